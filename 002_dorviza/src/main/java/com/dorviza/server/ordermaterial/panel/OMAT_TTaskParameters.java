/*
 * Option keys: ElementName holds the element setting; the others key entries in the "Map" option.
 */
package com.dorviza.server.ordermaterial.panel;

class OMAT_TTaskParameters {
	static final String XML_ELEMENT_NAME ="ElementName";
	static final String NAME="name";
	static final String DESCRIPTION="description";
	static final String THICKNESS="thickness";
	static final String WEIGHT="weight";
}
