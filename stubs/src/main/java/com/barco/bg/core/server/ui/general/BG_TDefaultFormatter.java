// Stand-in for the platform's default formatter (BG_TDefaultFormatter): the text of a value through a java.text.Format, or its toString.
package com.barco.bg.core.server.ui.general;

import java.text.Format;

public class BG_TDefaultFormatter implements BG_IFormatter<Object>
{
	private final Format iFormat;

	public BG_TDefaultFormatter()
	{
		this(null);
	}

	public BG_TDefaultFormatter(Format pFormat)
	{
		iFormat = pFormat;
	}

	public Format getFormat()
	{
		return iFormat;
	}

	@Override
	public String getString(Object pValue)
	{
		if (pValue == null)
			return "";
		if (iFormat == null)
			return pValue.toString();
		try
		{
			return iFormat.format(pValue);
		}
		catch (IllegalArgumentException e)
		{
			return pValue.toString();
		}
	}
}
