// Stand-in for the task widgets' unit formatter (TGC_NumericUnitEditFieldFormatter): shows a stored number in a unit of its unit set, e.g. "12.7 mm".
package com.barco.bg.core.server.ui.tgc.format;

import com.barco.bg.core.server.ui.general.BG_IFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TGC_NumericUnitEditFieldFormatter implements BG_IFormatter<Object>
{
	private final String[] iUnits;
	private final String iUnit;

	public TGC_NumericUnitEditFieldFormatter(String[] pUnits)
	{
		this(pUnits, pUnits[0]);
	}

	public TGC_NumericUnitEditFieldFormatter(String[] pUnits, String pUnit)
	{
		iUnits = pUnits;
		iUnit = pUnit;
	}

	/** Factor from each unit to the stored unit: points for dimensions, per inch for resolution and ruling, the number itself for percent. */
	public static double factorOf(String pUnit)
	{
		if ("mm".equals(pUnit))
			return 72.0 / 25.4;
		if ("cm".equals(pUnit))
			return 720.0 / 25.4;
		if ("in".equals(pUnit))
			return 72.0;
		if ("ppcm".equals(pUnit) || "lpcm".equals(pUnit))
			return 2.54;
		if ("ppmm".equals(pUnit))
			return 25.4;
		return 1.0;
	}

	public String getString(Object pValue)
	{
		if (!(pValue instanceof Number))
			return pValue == null ? "" : pValue.toString();
		double lValue = ((Number) pValue).doubleValue() / factorOf(iUnit);
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(lValue) + " " + iUnit;
	}

	/** The stored value of a text such as "10", "10 cm" or "3.5in"; null when it is no number or names a unit outside the set. */
	public static Double parse(String pText, String[] pUnits, String pDefaultUnit)
	{
		String lText = pText == null ? "" : pText.trim();
		int lEnd = 0;
		while (lEnd < lText.length() && "0123456789.,-+".indexOf(lText.charAt(lEnd)) >= 0)
			lEnd++;
		String lUnit = lText.substring(lEnd).trim();
		if (lUnit.length() == 0)
			lUnit = pDefaultUnit;
		else if (!java.util.Arrays.asList(pUnits).contains(lUnit))
			return null;
		try
		{
			return Double.parseDouble(lText.substring(0, lEnd).replace(',', '.')) * factorOf(lUnit);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
