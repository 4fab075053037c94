// Stand-in for the platform's localized value (BG_TLocalizedValue): a value with the text it is shown as.
package com.barco.bg.core.server.ui.general;

public class BG_TLocalizedValue<T>
{
	private final T iValue;
	private final String iText;

	public BG_TLocalizedValue(T pValue, String pText)
	{
		iValue = pValue;
		iText = pText;
	}

	public T getValue()
	{
		return iValue;
	}

	public String getText()
	{
		return iText;
	}

	@Override
	public String toString()
	{
		return iText;
	}
}
