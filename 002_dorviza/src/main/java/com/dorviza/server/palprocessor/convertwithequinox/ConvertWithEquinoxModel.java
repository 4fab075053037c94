/*
 * Defines the option keys and allowed string values for the Convert With Equinox task and seeds
 * defaults for five of its options. update() runs setDefaultOption for each of those options. A
 * value is written only when its key is absent, so choices already stored in the options survive
 * repeated updates. The separations predicate option gets no default here.
 */
package com.dorviza.server.palprocessor.convertwithequinox;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class ConvertWithEquinoxModel extends TGF_TDefaultOptionsModel {

	/* === General Tab Parameters === */

	static final String OPTION_FLATTEN = "CWEQ_Flatten"; 
	static final String OPTION_COLOR_STRATEGY = "CWEQ_ColorStrategy";
	static final String OPTION_UNDEFINED_SPOTS = "CWEQ_UndefinedSpots";
	static final String OPTION_OBJECTS = "CWEQ_Objects";

	/* === Separations Tab Parameters === */

	static final String OPTION_SELECT_SEPARATIONS = "CWEQ_SelectSeparations";
	static final String OPTION_SEPARATIONS_PREDICATE = "CWEQ_SeparationsPredicate";

	/* === Possible Parameter Values === */
	
	static final String OBJECTS_ALL = "all";
	static final String OBJECTS_LINEWORK = "linework";
	static final String OBJECTS_IMAGES = "images";

	static final String UNDEFINED_SPOTS_KEEP = "keep";
	static final String UNDEFINED_SPOTS_CONVERT = "convert";
	static final String UNDEFINED_SPOTS_FAIL = "fail";

	static final String SELECT_SEPARATIONS_ALL = "all";
	static final String SELECT_SEPARATIONS_PREDICATE = "selectioncriteria";
	static final String SELECT_SEPARATIONS_MANUAL = "manually";

	public boolean getAllowPublicParameters() {
		return true;
	}
	
	public void update() {
		// The colour strategy starts as an empty string. The strategy list is filled in later by
		// the general tab.
		setDefaultOption(OPTION_COLOR_STRATEGY, "");
		setDefaultOption(OPTION_UNDEFINED_SPOTS, UNDEFINED_SPOTS_KEEP);
		setDefaultOption(OPTION_OBJECTS, OBJECTS_ALL);
		// Flatten is stored as the string "true", not as a Boolean, so readers of this option
		// compare text.
		setDefaultOption(OPTION_FLATTEN, "true");
		setDefaultOption(OPTION_SELECT_SEPARATIONS, SELECT_SEPARATIONS_ALL);
	}
	
	/**
	 * Returns the existing value when the key is present, otherwise the result of setOption. For
	 * example, if the objects option already holds "images", update() leaves it as "images". A
	 * null name, null value or null options map writes nothing and returns null.
	 */
	public Object setDefaultOption(String inOptionName, Object inDefaultValue) {
		if (inOptionName != null && inDefaultValue != null && getOptions() != null) {
			if (getOptions().containsKey(inOptionName)) {
				return getOption(inOptionName);
			} else {
				return setOption(inOptionName, inDefaultValue);
			}
		}
		
		return null;
	}
}
