// Stand-in for the platform's measure format (BG_TMeasureFormat): writes a measure (core.measure) as a number and unit symbol, converted to a display unit where one is given.
package com.barco.bg.core.server.ui.general.measure;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.MeasureFormat;
import com.dorviza.core.measure.Unit;

public class BG_TMeasureFormat extends Format
{
	private final NumberFormat iNumberFormat;
	private final BG_TUnitFormatSymbols iSymbols;
	private final Unit iUnit;

	public BG_TMeasureFormat(NumberFormat pNumberFormat, BG_TUnitFormatSymbols pSymbols, Unit pUnit)
	{
		iNumberFormat = pNumberFormat;
		iSymbols = pSymbols;
		iUnit = pUnit;
	}

	public static BG_TMeasureFormat getInstance()
	{
		return new BG_TMeasureFormat(NumberFormat.getInstance(), BG_TUnitFormatSymbols.getInstance(), null);
	}

	@Override
	public StringBuffer format(Object pValue, StringBuffer pTo, FieldPosition pPos)
	{
		if (!(pValue instanceof Measure))
			throw new IllegalArgumentException("Not a measure: " + pValue);
		Measure measure = (Measure) pValue;
		if (iUnit != null && measure.canConvert(iUnit))
			measure = measure.convert(iUnit);
		pTo.append(iNumberFormat.format(measure.getValue()));
		if (!measure.getUnit().isScalar())
		{
			String symbol = iSymbols.getSymbol(measure.getUnit());
			pTo.append(' ').append(symbol != null ? symbol : measure.getUnit().toString());
		}
		return pTo;
	}

	@Override
	public Object parseObject(String pSource, ParsePosition pPos)
	{
		return MeasureFormat.getInstance().parseObject(pSource, pPos);
	}
}
