package com.dorviza.server.buc.clt;

import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_IPackable;

import java.io.IOException;
import java.util.Hashtable;

/** A record of the BUC service: it travels to and from the service as a row of its table, keyed by column name (packed as that row). */
public abstract class BUC_TRow implements BG_IPackable, Cloneable
{
	protected Hashtable<String, Object> mRow;

	BUC_TRow(Hashtable<String, Object> aRow)
	{
		mRow = aRow;
	}

	Hashtable<String, Object> getRow()
	{
		return mRow;
	}

	/** A copy of the row, for clone(). */
	@SuppressWarnings("unchecked")
	Hashtable<String, Object> copyRow()
	{
		return (Hashtable<String, Object>)mRow.clone();
	}

	protected void set(String aColumn, Object aValue)
	{
		if (aValue == null)
			mRow.remove(aColumn);
		else
			mRow.put(aColumn, aValue);
	}

	@Override
	public void BG_Pack(BG_IOutputStream aOut) throws IOException
	{
		aOut.WriteObject(mRow);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void BG_UnPack(BG_IInputStream aIn) throws IOException
	{
		mRow = (Hashtable<String, Object>)aIn.ReadObject();
	}
}
