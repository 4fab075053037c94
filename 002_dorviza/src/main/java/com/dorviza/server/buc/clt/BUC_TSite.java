package com.dorviza.server.buc.clt;

import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_IPackable;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

/** One upload site (an SFTP server) of the BUC service: its id, given by the service, is its key. It travels to and from the service as a row of its table, keyed by column name (packed as that row). */
public class BUC_TSite implements BG_IPackable, Cloneable
{
	private Hashtable<String, Object> mRow;

	public BUC_TSite()
	{
		this(new Hashtable<String, Object>());
	}

	BUC_TSite(Hashtable<String, Object> aRow)
	{
		mRow = aRow;
	}

	Hashtable<String, Object> getRow()
	{
		return mRow;
	}

	private void set(String aColumn, Object aValue)
	{
		if (aValue == null)
			mRow.remove(aColumn);
		else
			mRow.put(aColumn, aValue);
	}

	public String getId() { return (String)mRow.get("Id"); }
	public void setId(String aId) { set("Id", aId); }
	public String getName() { return (String)mRow.get("Name"); }
	public void setName(String aName) { set("Name", aName); }
	public String getDescription() { return (String)mRow.get("Description"); }
	public void setDescription(String aDescription) { set("Description", aDescription); }
	public String getProtocol() { return (String)mRow.get("Protocol"); }
	public void setProtocol(String aProtocol) { set("Protocol", aProtocol); }
	public String getHost() { return (String)mRow.get("Host"); }
	public void setHost(String aHost) { set("Host", aHost); }
	public String getUser() { return (String)mRow.get("User"); }
	public void setUser(String aUser) { set("User", aUser); }
	public String getPassword() { return (String)mRow.get("Password"); }
	public void setPassword(String aPassword) { set("Password", aPassword); }
	public String getPassPhrase() { return (String)mRow.get("PassPhrase"); }
	public void setPassPhrase(String aPassPhrase) { set("PassPhrase", aPassPhrase); }
	public byte[] getPrivKey() { return (byte[])mRow.get("PrivKey"); }
	public void setPrivKey(byte[] aPrivKey) { set("PrivKey", aPrivKey); }
	public Date getCreationDate() { return (Date)mRow.get("CreationDate"); }
	public void setCreationDate(Date aCreationDate) { set("CreationDate", aCreationDate); }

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

	@Override
	@SuppressWarnings("unchecked")
	public BUC_TSite clone()
	{
		return new BUC_TSite((Hashtable<String, Object>)mRow.clone());
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
