// Stand-in for the smart name measure format (SN_TMeasureFormat): a value stored in one measure unit, shown in another; the units and measures are the program's own (core.measure: a unit's getScale() gives the conversion, a measure has getValue() and getUnit()).
package com.barco.bg.core.server.ui.general.smartnames;

public class SN_TMeasureFormat extends SN_TUnitFormat
{
	private final double iStoredScale;

	public SN_TMeasureFormat(Object pStoredUnit, Object pShownUnit)
	{
		super(scale(pStoredUnit) / scale(pShownUnit), String.valueOf(pShownUnit));
		iStoredScale = scale(pStoredUnit);
	}

	private static Object call(Object pObject, String pMethod)
	{
		try
		{
			return pObject.getClass().getMethod(pMethod).invoke(pObject);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Not a measure unit or measure: " + pObject, e);
		}
	}

	private static double scale(Object pUnit)
	{
		return ((Number) call(pUnit, "getScale")).doubleValue();
	}

	/** A measure in the stored unit. */
	private double stored(Object pMeasure)
	{
		return ((Number) call(pMeasure, "getValue")).doubleValue() * scale(call(pMeasure, "getUnit")) / iStoredScale;
	}

	public void setMinimumValue(Object pMeasure)
	{
		setMinimumValue(stored(pMeasure));
	}

	public void setMaximumValue(Object pMeasure)
	{
		setMaximumValue(stored(pMeasure));
	}
}
