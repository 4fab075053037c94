// Stand-in for the options framework's numeric field with a unit (TGC_NumericUnitEditField): the unit sets a value can be shown in, by unit name.
package com.barco.bg.core.server.ui.tgc;

public class TGC_NumericUnitEditField
{
	public static final String[] UNITSET_DIMENSION = { "mm", "cm", "in", "pt" };
	public static final String[] UNITSET_RESOLUTION = { "ppi", "ppcm" };
	public static final String[] UNITSET_RULING = { "lpi", "lpcm" };
	public static final String[] UNITSET_RELATIVE = { "%" };
}
