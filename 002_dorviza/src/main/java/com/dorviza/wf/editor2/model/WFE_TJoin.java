package com.dorviza.wf.editor2.model;

import org.jdom.Element;

/**
 *	Represents a join component.
 */
public class WFE_TJoin extends WFE_TDataCollector {

	
	/**
	 * Return element represented as XML element
	 * @param theRM
	 */
	public Element toXML(WFE_IResourceManager theRM) {
        Element aRoot = new Element("join");
        // The ID is written as "name". fromXML does not read it back.
        aRoot.setAttribute("name", getID());
        
        Element aErrorPolicy = new Element("errorpolicy");
        aErrorPolicy.setText(getErrorPolicy());
        aRoot.addContent(aErrorPolicy);
        Element aGrouped = new Element("grouped");
        aGrouped.setText(getGrouped());
        aRoot.addContent(aGrouped);
        return aRoot;
	}
	
	/**
	 * Retrieve data from XML element
	 * @param theXML
	 * @param theRM
	 */
	public void fromXML(Element theXML, WFE_IResourceManager theRM) {
		// Parse Error policy and grouping
		Element aErrorPolicy = theXML.getChild("errorpolicy");
		Element aGrouped = theXML.getChild("grouped");
		// A missing child leaves the current error policy or grouping unchanged.
		if (aErrorPolicy != null)
			setErrorPolicy(aErrorPolicy.getText());
		if (aGrouped != null)
			setGrouped(aGrouped.getText());
	}
}
