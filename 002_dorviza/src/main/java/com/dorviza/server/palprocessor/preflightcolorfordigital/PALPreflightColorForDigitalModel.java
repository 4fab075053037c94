/*
 * Supplies defaults for the preflight color-for-digital options. On update, keys that are absent
 * get a value: an empty strategy, a delta E limit of "2.0" and an empty report file. Public
 * parameters are always allowed.
 */
package com.dorviza.server.palprocessor.preflightcolorfordigital;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;

public class PALPreflightColorForDigitalModel extends TGF_TDefaultOptionsModel
{
   static final String OPTION_STRATEGY = "PCDP_Strategy";
   static final String OPTION_DELTAELIMIT = "PCDP_DeltaELimit";
   static final String OPTION_REPORTFILE = "PCDP_ReportFile";
   
   public void update()
   {
		Hashtable<String, String> options = getOptions();
      // Values already stored are kept, so update can be called repeatedly without resetting user
      // choices.
      if (options.containsKey(OPTION_STRATEGY) == false)
      {
    	  options.put(OPTION_STRATEGY, "");
      }
      if (options.containsKey(OPTION_DELTAELIMIT) == false)
      {
    	  options.put(OPTION_DELTAELIMIT, "2.0");
      }
      if (options.containsKey(OPTION_REPORTFILE) == false)
      {
          options.put(OPTION_REPORTFILE, "");
      }
    }

	public boolean getAllowPublicParameters()
	{
        return true;
	}

}
