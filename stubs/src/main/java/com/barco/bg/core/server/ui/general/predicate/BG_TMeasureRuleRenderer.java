// Stand-in for the predicate editor's measure renderer (BG_TMeasureRuleRenderer): a measure condition shown in one unit (core.measure).
package com.barco.bg.core.server.ui.general.predicate;

import com.barco.bg.core.server.ui.general.measure.BG_TMeasureFormat;
import com.barco.bg.core.server.ui.general.measure.BG_TUnitFormatSymbols;
import com.dorviza.core.measure.Unit;

public class BG_TMeasureRuleRenderer
{
	private final Unit iUnit;

	public BG_TMeasureRuleRenderer(Unit pUnit)
	{
		iUnit = pUnit;
	}

	public Unit getUnit()
	{
		return iUnit;
	}

	/** Writes a measure in the renderer's unit. */
	public java.text.Format getFormat()
	{
		return new BG_TMeasureFormat(java.text.NumberFormat.getInstance(), BG_TUnitFormatSymbols.getInstance(), iUnit);
	}
}
