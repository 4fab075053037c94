package com.dorviza.server.palprocessor.applyoutputmarks;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

/**
 * Defines a model for the Apply Output MarksTask PAL.
 *
 */
public final class ApplyOutputMarksModel extends TGF_TDefaultOptionsModel
{
    /* The option key constants. */
    public static final String OPTION_MARKSET = "AOM_MarkSet";

    /**Option name for smart names */
    public static final String OPTION_SMARTNAMES = "AOM_OutputSmartNames";

    /**
     * Always returns true, so the options of this task can always be offered as public parameters.
     */
    @Override
	public boolean getAllowPublicParameters()
    {
    	return true;
    }
}
