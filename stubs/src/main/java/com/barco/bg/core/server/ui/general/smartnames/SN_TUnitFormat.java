// Stand-in for the smart name unit format (SN_TUnitFormat): a value stored in one unit, shown and typed in another (mm, cm, inch, point, pica; ppi, ppcm; percent), with limits.
package com.barco.bg.core.server.ui.general.smartnames;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

public class SN_TUnitFormat extends NumberFormat
{
	private static final Map<String, Double> sFactors = new HashMap<String, Double>();

	static
	{
		sFactors.put("mm", 1.0);
		sFactors.put("cm", 10.0);
		sFactors.put("m", 1000.0);
		sFactors.put("micron", 0.001);
		sFactors.put("inch", 25.4);
		sFactors.put("in", 25.4);
		sFactors.put("point", 25.4 / 72);
		sFactors.put("pt", 25.4 / 72);
		sFactors.put("pica", 25.4 / 6);
		sFactors.put("ppi", 1.0);
		sFactors.put("dpi", 1.0);
		sFactors.put("lpi", 1.0);
		sFactors.put("ppcm", 2.54);
		sFactors.put("ppmm", 25.4);
		sFactors.put("percent_one", 1.0);
		sFactors.put("percent", 0.01);
	}

	private final double iFactor;
	private final String iLabel;
	private Double iMinimum;
	private Double iMaximum;
	private final DecimalFormat iNumber = new DecimalFormat("0.###");

	/** pStoredUnit: unit of the option's value; pShownUnit: unit shown, with its label. */
	public SN_TUnitFormat(String pStoredUnit, String pShownUnit, String pLabel)
	{
		this(factor(pStoredUnit) / factor(pShownUnit), pLabel);
	}

	protected SN_TUnitFormat(double pFactor, String pLabel)
	{
		iFactor = pFactor;
		iLabel = pLabel;
	}

	private static double factor(String pUnit)
	{
		Double lFactor = pUnit == null ? null : sFactors.get(pUnit.toLowerCase());
		return lFactor == null ? 1.0 : lFactor.doubleValue();
	}

	public void setMinimumValue(double pMinimum)
	{
		iMinimum = pMinimum;
	}

	public void setMaximumValue(double pMaximum)
	{
		iMaximum = pMaximum;
	}

	public void setMaximumFractionDigits(int pDigits)
	{
		super.setMaximumFractionDigits(pDigits);
		iNumber.setMaximumFractionDigits(pDigits);
	}

	public void setMinimumFractionDigits(int pDigits)
	{
		super.setMinimumFractionDigits(pDigits);
		iNumber.setMinimumFractionDigits(pDigits);
	}

	/** Formats a stored value (a number, or a number as text) in the shown unit. */
	public StringBuffer format(Object pValue, StringBuffer pBuffer, FieldPosition pPosition)
	{
		if (pValue instanceof String)
			pValue = Double.valueOf(((String) pValue).trim());
		return super.format(pValue, pBuffer, pPosition);
	}

	public StringBuffer format(double pValue, StringBuffer pBuffer, FieldPosition pPosition)
	{
		pBuffer.append(iNumber.format(pValue * iFactor));
		if (iLabel != null && iLabel.length() > 0)
			pBuffer.append(' ').append(iLabel);
		return pBuffer;
	}

	public StringBuffer format(long pValue, StringBuffer pBuffer, FieldPosition pPosition)
	{
		return format((double) pValue, pBuffer, pPosition);
	}

	/** Parses a shown value back to the stored unit; values outside the limits are refused. */
	public Number parse(String pText, ParsePosition pPosition)
	{
		int lStart = pPosition.getIndex();
		Number lShown = iNumber.parse(pText, pPosition);
		if (lShown == null)
			return null;
		double lStored = lShown.doubleValue() / iFactor;
		if ((iMinimum != null && lStored < iMinimum) || (iMaximum != null && lStored > iMaximum))
		{
			pPosition.setIndex(lStart);
			pPosition.setErrorIndex(lStart);
			return null;
		}
		String lRest = pText.substring(pPosition.getIndex()).trim();
		if (iLabel != null && lRest.equals(iLabel))
			pPosition.setIndex(pText.length());
		if (isParseIntegerOnly())
			return Long.valueOf(Math.round(lStored));
		return Double.valueOf(lStored);
	}
}
