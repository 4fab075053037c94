// Stand-in for the platform's measured ticket parameter type: a number in a unit (mm, pt, deg, ...).
package com.barco.bg.core.server.ticket;

import java.io.Serializable;

public class AT_TUnitType implements AT_ITypeInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Unit
	{
		MM("mm"), INCH("in"), POINT("pt"), DEG("deg"), RAD("rad"), Percent("%"), Fraction("frac"), LPI("lpi"), PPI("ppi");

		private final String iShortName;

		Unit(String pShortName)
		{
			iShortName = pShortName;
		}

		public String getShortName()
		{
			return iShortName;
		}

		/** The unit with the given short name ("mm", "in", "pt", ...), null when none has it. */
		public static Unit findByShortName(String pShortName)
		{
			for (Unit lUnit : values())
				if (lUnit.iShortName.equalsIgnoreCase(pShortName == null ? "" : pShortName.trim()))
					return lUnit;
			return null;
		}
	}

	private Unit iUnit;
	private boolean iSmart;

	public AT_TUnitType(Unit pUnit)
	{
		this(pUnit, false);
	}

	public AT_TUnitType(Unit pUnit, boolean pSmart)
	{
		iUnit = pUnit;
		iSmart = pSmart;
	}

	public Unit getUnit()
	{
		return iUnit;
	}

	public void setUnit(Unit pUnit)
	{
		iUnit = pUnit;
	}

	public boolean isSmart()
	{
		return iSmart;
	}

	public void setSmart(boolean pSmart)
	{
		iSmart = pSmart;
	}

	public String toString()
	{
		return "AT_TUnitType[" + iUnit + (iSmart ? ", smart]" : "]");
	}
}
