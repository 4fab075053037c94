// Stand-in for the platform's matcher (BG_TMatcher): whether a value's formatted text contains a search text, ignoring case.
package com.barco.bg.core.server.ui.general;

public class BG_TMatcher<T>
{
	private final BG_IFormatter<T> iFormatter;

	public BG_TMatcher(BG_IFormatter<T> pFormatter)
	{
		iFormatter = pFormatter;
	}

	public boolean matches(T pValue, String pSearch)
	{
		String lText = iFormatter.getString(pValue);
		return lText != null && lText.toLowerCase().contains(pSearch.toLowerCase());
	}
}
