/*
 * Holds the compare-and-report options and prepares them on each update. It first upgrades option
 * sets written in the older V1 layout, then fills in defaults for any missing key. The order
 * matters: upgradeTicket tests whether the alignment key is absent, and if addDefaults ran first
 * that key would already be present.
 */
package com.dorviza.server.palprocessor.compareandreportpdf;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;
import java.util.Vector;

public final class CompareAndReportPDFModel extends TGF_TDefaultOptionsModel implements ICompareAndReportPDFParams
{
	//********************************************************************************************
	// Model overrides
	//********************************************************************************************	
	
	public boolean getAllowPublicParameters()
	{
		return true;
	}

	public void update()
	{
		upgradeTicket(); // V1
		addDefaults();
	}

	//********************************************************************************************
	// Implementation 
	//********************************************************************************************	

    private void upgradeTicket()
    {
        Hashtable options = getOptions();
        // OPTION_V1_COMPAREREGION and OPTION_COMPAREREGION are the same key, so this branch runs
        // whenever a region is stored but no alignment is. The stored region must be a String, or
        // the cast below throws ClassCastException. Example: a region of "AlignAll" with no
        // alignment becomes region "mediabox" and alignment "alignall".
        if(options.containsKey(OPTION_V1_COMPAREREGION) && !options.containsKey(OPTION_COMPAREALIGNMENT)) {
            // A V1 ticket may hold 'alignall' as its compare region; that value now belongs to OPTION_COMPAREALIGNMENT.
            String region = (String) options.get(OPTION_V1_COMPAREREGION);
            if(COMPAREALIGNMENT_ALIGNALL.equalsIgnoreCase(region)) {
                region = COMPAREREGION_MEDIA;
            }
            // Fall back to the media box when the region is not fully resolved
            if(! T_TName.IsFullyResolved(region)) {
                region = COMPAREREGION_MEDIA;
            }
            options.put(OPTION_COMPAREALIGNMENT, COMPAREALIGNMENT_ALIGNALL);
            options.put(OPTION_COMPAREREGION, region);
        }
        // The alignment is always set to alignall
        options.put(OPTION_COMPAREALIGNMENT, COMPAREALIGNMENT_ALIGNALL);
    }
    
    private void addDefault(String name, Object value) {
        // Any key that is present is kept, whatever its value, so an empty string stays empty
        // rather than being replaced.
        if (getOptions().containsKey(name)) {
        	return;
        }
        setOption(name, value);
    }
    
    private void addDefaults() {
    	
    	addDefault(OPTION_REPORTFORMAT, REPORTFORMAT_XML);
    	
    	// no sensible default exists for the reference
    	addDefault(OPTION_REFERENCE, "");
    	
    	addDefault(OPTION_COMPAREMODE, COMPAREMODE_DOCUMENTS);
    	addDefault(OPTION_INCLUDEBLEEDANDMARKS, Boolean.FALSE.toString());

    	addDefault(OPTION_COMPAREMETHOD, COMPAREMETHOD_SEPARATIONS);
    	addDefault(OPTION_COMPAREALIGNMENT, COMPAREALIGNMENT_ALIGNALL);
    	addDefault(OPTION_COMPAREREGION, COMPAREREGION_MEDIA);
    	// Numbers are stored as strings, in the same way as the boolean above.
    	addDefault(OPTION_RESOLUTION, "600.0");
    	addDefault(OPTION_SEPARATIONSTHRESHOLD, "2.0");
    	addDefault(OPTION_HSVTHRESHOLD, "10.0");
    	
    	// A new empty Vector is created on every call, but it is stored only when the key is
    	// missing.
    	addDefault(OPTION_SEPARATIONS, new Vector());
    	
    	addDefault(OPTION_UNMATCHEDREFERENCE, UNMATCHEDREFERENCE_WARN);
    }
}
