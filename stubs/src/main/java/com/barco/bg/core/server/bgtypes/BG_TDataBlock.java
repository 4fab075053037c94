// Stand-in for the platform's binary block type (BG_TDataBlock): a byte array.
package com.barco.bg.core.server.bgtypes;

public class BG_TDataBlock implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final byte[] iData;

	public BG_TDataBlock(byte[] pData)
	{
		iData = pData == null ? new byte[0] : pData;
	}

	public byte[] GetData()
	{
		return iData;
	}

	public int GetSize()
	{
		return iData.length;
	}

	@Override
	public boolean equals(Object pOther)
	{
		return pOther instanceof BG_TDataBlock && java.util.Arrays.equals(iData, ((BG_TDataBlock) pOther).iData);
	}

	@Override
	public int hashCode()
	{
		return java.util.Arrays.hashCode(iData);
	}
}
