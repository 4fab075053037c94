/*
 * Holds the option keys and undefined-spot values used by the digital-conversion panel. It does
 * not override update, so this class itself fills in no defaults and only changes the
 * public-parameter flag.
 */
package com.dorviza.server.palprocessor.convertfordigital;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class ConvertForDigitalModel extends TGF_TDefaultOptionsModel
{
	//********************************************************************************************
	// Globals
	//********************************************************************************************
	// Options
	static final String OPTION_COLOR_STRATEGY = "CCFD_ColorStrategy";

	static final String OPTION_UNDEFINED_SPOTS = "CCFD_UndefinedSpots";
	static final String OPTION_FLATTEN = "CCFD_Flatten";
	
	// Possible values for the CCFD_UndefinedSpots parameter
	static final String UNDEFINED_SPOTS_KEEP = "keep";
	/**
	 * The panel offers keep, convert and fail in that order, matched by position with their
	 * labels.
	 */
	static final String UNDEFINED_SPOTS_CONVERT = "convert";
	static final String UNDEFINED_SPOTS_FAIL = "fail";

	//********************************************************************************************
	// Overrides
	//********************************************************************************************
	
	public boolean getAllowPublicParameters()
	{
		return true;
	}
}
