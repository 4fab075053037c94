/*
 * Wraps one row of the application credentials table in typed accessors: each getter reads its
 * column from mRow and casts it, and each setter goes through the base class's set. BUC_TProxy
 * sends getRow() to the service and wraps each row the service answers with the package
 * constructor.
 */
package com.dorviza.server.buc.clt;

import java.util.Date;
import java.util.Hashtable;

/** One application credential (mail or cloud app sign-in) of the BUC service: its id, given by the service, is its key. */
public class BUC_TAppAuth extends BUC_TRow
{
	public BUC_TAppAuth()
	{
		// A new credential starts from an empty row, so every getter answers null until its column
		// is set.
		this(new Hashtable<String, Object>());
	}

	/**
	 * BUC_TProxy.listAppAuths wraps each answered row through this constructor.
	 */
	BUC_TAppAuth(Hashtable<String, Object> aRow)
	{
		super(aRow);
	}

	/**
	 * A column holding another type makes its getter throw ClassCastException.
	 */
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
	public BUC_TAppAuth clone()
	{
		// The clone wraps copyRow()'s row in a new object instead of returning this one.
		return new BUC_TAppAuth(copyRow());
	}

	@Override
	public String toString()
	{
		// Lists show the credential by name; a credential without one answers null.
		return getName();
	}
}
