// Stand-in for the platform's unsigned 32-bit integer type (BG_TUInt32): a mutable number.
package com.barco.bg.core.server.bgtypes;

public class BG_TUInt32 extends Number implements Comparable<BG_TUInt32>
{
	private static final long serialVersionUID = 1L;

	private long iValue;

	public BG_TUInt32()
	{
	}

	public BG_TUInt32(int pValue)
	{
		setValue(pValue);
	}

	public BG_TUInt32(long pValue)
	{
		setValue(pValue);
	}

	public void setValue(int pValue)
	{
		iValue = pValue & 0xFFFFFFFFL;
	}

	public void setValue(long pValue)
	{
		iValue = pValue & 0xFFFFFFFFL;
	}

	public void increment(int pDelta)
	{
		setValue(iValue + pDelta);
	}

	public long Value()
	{
		return iValue;
	}

	@Override
	public int intValue()
	{
		return (int) iValue;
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

	public int compareTo(BG_TUInt32 pOther)
	{
		return Long.compare(iValue, pOther.iValue);
	}

	@Override
	public boolean equals(Object pOther)
	{
		return pOther instanceof BG_TUInt32 && ((BG_TUInt32) pOther).iValue == iValue;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(iValue);
	}

	@Override
	public String toString()
	{
		return Long.toString(iValue);
	}
}
