// Stand-in for the platform's site printing methods monitor (AE_TPrintingMethodsMonitor): the custom printing methods of the site, the children of the config server entry SitePreferences/PrintingMethods.
package com.barco.bg.core.server.siteprefs.printingmethods;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.util.ArrayList;
import java.util.List;

public class AE_TPrintingMethodsMonitor
{
	private static final AE_TPrintingMethodsMonitor sInstance = new AE_TPrintingMethodsMonitor();

	public static AE_TPrintingMethodsMonitor getRegisteredInstance(Object pResources)
	{
		return sInstance;
	}

	public String[] getCustomPrintingMethods() throws Exception
	{
		List<String> lMethods = new ArrayList<String>();
		Object lEntry;
		try
		{
			lEntry = Finder.getConfigServer().Get("SitePreferences/PrintingMethods");
		}
		catch (CFS_TProxy.CFS_EValueNotSet e)
		{
			lEntry = null;
		}
		if (lEntry instanceof BG_TTree)
		{
			for (Object lName : ((BG_TTree) lEntry).GetChildrenList())
				lMethods.add(String.valueOf(lName));
		}
		return lMethods.toArray(new String[lMethods.size()]);
	}
}
