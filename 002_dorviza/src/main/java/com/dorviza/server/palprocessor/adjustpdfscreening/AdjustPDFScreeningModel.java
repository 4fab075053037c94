/*
 * Holds the option keys for PDF screening adjustment: two top-level options plus the keys of each
 * screening-rule entry. It also turns on public parameters for the default options model.
 */
package com.dorviza.server.palprocessor.adjustpdfscreening;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class AdjustPDFScreeningModel extends TGF_TDefaultOptionsModel 
{
	static final String OPTION_SCREENING_RULES = "ASCR_Rules";
    static final String OPTION_APPLY_TO_UNSCREENED = "ASCR_ApplyToUnscreened";
    /**
     * Keys inside each rule Hashtable stored in the rules list; the panel's formatters and
     * renderer read them.
     */
    static final String RULE_NAME = "NAME"; 
    static final String USE_CONDITION = "USE_CONDITION"; 
    static final String CONDITION = "CONDITION"; 
    static final String SCREEN_RULING = "SCREEN_RULING"; 
    static final String SCREEN_ANGLE = "SCREEN_ANGLE"; 
    static final String DOTSHAPE = "DOTSHAPE"; 
    static final String ADJUST_SCREEN_RULING = "ADJUST_SCREEN_RULING"; 
    static final String ADJUST_SCREEN_ANGLE = "ADJUST_SCREEN_ANGLE"; 
    static final String ADJUST_DOTSHAPE = "ADJUST_DOTSHAPE"; 

	@Override
	public boolean getAllowPublicParameters()
	{
		return true;
	}

}
