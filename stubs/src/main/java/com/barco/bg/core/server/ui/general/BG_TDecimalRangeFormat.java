// Stand-in for the platform's decimal range format (BG_TDecimalRangeFormat): a decimal format that parses only numbers within an optional minimum and maximum.
package com.barco.bg.core.server.ui.general;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class BG_TDecimalRangeFormat extends DecimalFormat
{
	private Double iMinimum;
	private Double iMaximum;

	public BG_TDecimalRangeFormat()
	{
		super();
		setGroupingUsed(false);
	}

	public void setMinimumValue(double pMinimum)
	{
		iMinimum = pMinimum;
	}

	public void setMaximumValue(double pMaximum)
	{
		iMaximum = pMaximum;
	}

	@Override
	public Number parse(String pText, ParsePosition pPos)
	{
		int start = pPos.getIndex();
		Number result = super.parse(pText, pPos);
		if (result == null)
			return null;
		if (isParseIntegerOnly() && !(result instanceof Long))
			result = Long.valueOf(result.longValue());
		double value = result.doubleValue();
		if ((iMinimum != null && value < iMinimum) || (iMaximum != null && value > iMaximum))
		{
			pPos.setIndex(start);
			pPos.setErrorIndex(start);
			return null;
		}
		return result;
	}
}
