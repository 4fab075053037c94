package com.dorviza.server.buc.clt;

import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_IPackable;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

/** One application credential (mail or cloud app sign-in) of the BUC service: its id, given by the service, is its key. It travels to and from the service as a row of its table, keyed by column name (packed as that row). */
public class BUC_TAppAuth implements BG_IPackable, Cloneable
{
	private Hashtable<String, Object> mRow;

	public BUC_TAppAuth()
	{
		this(new Hashtable<String, Object>());
	}

	BUC_TAppAuth(Hashtable<String, Object> aRow)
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
	public String getUser() { return (String)mRow.get("User"); }
	public void setUser(String aUser) { set("User", aUser); }
	public String getAtt1() { return (String)mRow.get("Att1"); }
	public void setAtt1(String aAtt1) { set("Att1", aAtt1); }
	public String getClientId() { return (String)mRow.get("ClientId"); }
	public void setClientId(String aClientId) { set("ClientId", aClientId); }
	public String getClientSecret() { return (String)mRow.get("ClientSecret"); }
	public void setClientSecret(String aClientSecret) { set("ClientSecret", aClientSecret); }
	public String getRefreshToken() { return (String)mRow.get("RefreshToken"); }
	public void setRefreshToken(String aRefreshToken) { set("RefreshToken", aRefreshToken); }
	public String getTenant() { return (String)mRow.get("Tenant"); }
	public void setTenant(String aTenant) { set("Tenant", aTenant); }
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
	public BUC_TAppAuth clone()
	{
		return new BUC_TAppAuth((Hashtable<String, Object>)mRow.clone());
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
