// Stand-in for the platform's unsigned 8-bit integer type (BG_TUInt8): an immutable number.
package com.barco.bg.core.server.bgtypes;

public class BG_TUInt8 extends Number
{
	private static final long serialVersionUID = 1L;

	private final int iValue;

	public BG_TUInt8(int pValue)
	{
		iValue = pValue & 0xFF;
	}

	@Override
	public int intValue()
	{
		return iValue;
	}

	@Override
	public long longValue()
	{
		return iValue;
	}

	@Override
	public float floatValue()
	{
		return iValue;
	}

	@Override
	public double doubleValue()
	{
		return iValue;
	}

	@Override
	public boolean equals(Object pOther)
	{
		return pOther instanceof BG_TUInt8 && ((BG_TUInt8) pOther).iValue == iValue;
	}

	@Override
	public int hashCode()
	{
		return iValue;
	}

	@Override
	public String toString()
	{
		return Integer.toString(iValue);
	}
}
