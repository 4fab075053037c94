// Stand-in for the smart name helper (SmartName): whether a text holds smart name templates, written as [Name].
package com.barco.bg.core.server.ui.general.smartnames;

public class SmartName
{
	public static boolean ContainsTemplates(String pText)
	{
		if (pText == null)
			return false;
		int lOpen = pText.indexOf('[');
		return lOpen >= 0 && pText.indexOf(']', lOpen + 1) > lOpen + 1;
	}
}
