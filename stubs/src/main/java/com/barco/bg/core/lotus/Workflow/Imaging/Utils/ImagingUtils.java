// Stand-in for the imaging workflow's string helpers (ImagingUtils): case-insensitive membership of a list of names.
package com.barco.bg.core.lotus.Workflow.Imaging.Utils;

import java.util.Collection;

public class ImagingUtils
{
	/** Whether pNames holds pName, ignoring case. */
	public static boolean containsIgnoreCase(Collection<String> pNames, String pName)
	{
		for (String lName : pNames)
			if (lName == null ? pName == null : lName.equalsIgnoreCase(pName))
				return true;
		return false;
	}
}
