/*
 * Defines the option keys and allowed values for checking a job's separations and barcodes, and
 * fills in defaults whenever update runs. Each update writes "NoCheck" for both options unless
 * they already hold a String, so values that were already chosen survive repeated updates.
 */
package com.dorviza.server.palprocessor.checkjobparameters;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class CheckJobParametersModel extends TGF_TDefaultOptionsModel 
{
	//********************************************************************************************
	// Option names
	//********************************************************************************************
	static final String OPTION_CHECKSEPARATIONS = "CJP_Separations";
	static final String OPTION_CHECKBARCODES = "CJP_Barcodes";
	
	//********************************************************************************************
	// Option values
	//********************************************************************************************
	static final String OPTION_CHECKSEPARATIONS_NOCHECK = "NoCheck";
	static final String OPTION_CHECKSEPARATIONS_APPLYINKS = "ApplyInks";
	static final String OPTION_CHECKSEPARATIONS_APPLYINKSANDORDER = "ApplyInksAndOrder";
	/**
	 * The stored string is "CheckInks", so code reading the option must compare against this
	 * constant and not against a string built from the constant's name.
	 */
	static final String OPTION_CHECKSEPARATIONS_CHECKINKSANDORDER = "CheckInks";

	/**
	 * This is the same string as the separations NoCheck value. The two options are stored under
	 * different keys, so the shared value does not clash.
	 */
	static final String OPTION_CHECKBARCODES_NOCHECK = "NoCheck";
	static final String OPTION_CHECKBARCODES_APPLY = "ApplyBarcodes";
	static final String OPTION_CHECKBARCODES_CHECK = "CheckBarcodes";
	static final String OPTION_CHECKBARCODES_CHECKRECURSIVE = "CheckBarcodesRecursive";
		
	//********************************************************************************************
	// Model overrides
	//********************************************************************************************	

	public boolean getAllowPublicParameters()
	{
		return true;
	}

    public void update() {
        addDefaults();
    }

    private void addDefault(String name, String value) {
        // Only a String counts as already set. A missing option, or one holding any other type, is
        // replaced by the default.
        if(getOption(name) instanceof String) {
            return;
        }
        setOption(name, value);
    }
    
    private void addDefaults() {
        
    	addDefault(OPTION_CHECKSEPARATIONS, OPTION_CHECKSEPARATIONS_NOCHECK);
        addDefault(OPTION_CHECKBARCODES, OPTION_CHECKBARCODES_NOCHECK);
    }
}
