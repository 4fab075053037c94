// Stand-in for the platform's unit symbols (BG_TUnitFormatSymbols): the symbol each unit is written with, from the program's own UCUM symbol table (core.measure).
package com.barco.bg.core.server.ui.general.measure;

import com.dorviza.core.measure.Unit;
import com.dorviza.core.measure.UnitFormatSymbols;

public class BG_TUnitFormatSymbols
{
	private final UnitFormatSymbols iSymbols;

	private BG_TUnitFormatSymbols(UnitFormatSymbols pSymbols)
	{
		iSymbols = pSymbols;
	}

	public static BG_TUnitFormatSymbols getInstance()
	{
		return new BG_TUnitFormatSymbols(UnitFormatSymbols.getUCUMInstance());
	}

	/** The symbol of a unit; null where none names it. */
	public String getSymbol(Unit pUnit)
	{
		return iSymbols.getSymbol(pUnit);
	}
}
