// Stand-in for the Pilot's smart name text helper (PL_TSNStringUtils): turns a display name into a smart name key.
package com.barco.bg.core.server.ui.pilot2.plugins.smartnames;

public class PL_TSNStringUtils
{
	private PL_TSNStringUtils()
	{
	}

	/** Letters and digits stay; every other character becomes '_' and its two hex digits ("Ship To" gives "Ship_20To"); a leading digit gets a '_' before it. */
	public static String encode(String pDisplayName)
	{
		StringBuilder lKey = new StringBuilder();
		for (char lChar : pDisplayName.toCharArray())
		{
			if (lChar < 128 && Character.isLetterOrDigit(lChar))
				lKey.append(lChar);
			else
				lKey.append('_').append(String.format(lChar < 256 ? "%02X" : "%04X", (int) lChar));
		}
		if (lKey.length() > 0 && Character.isDigit(lKey.charAt(0)))
			lKey.insert(0, '_');
		return lKey.toString();
	}
}
