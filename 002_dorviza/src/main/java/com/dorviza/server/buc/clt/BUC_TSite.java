/*
 * Gives typed access to one site row: each getter casts the value under its column name, and each
 * setter goes through set, so the row packs through BUC_TRow unchanged.
 */
package com.dorviza.server.buc.clt;

import java.util.Date;
import java.util.Hashtable;

/** One upload site (an SFTP server) of the BUC service: its id, given by the service, is its key. */
public class BUC_TSite extends BUC_TRow
{
	public BUC_TSite()
	{
		// Starts with an empty row, so every getter answers null until its column is set.
		this(new Hashtable<String, Object>());
	}

	/**
	 * Keeps the given table itself as the row, without copying it; clone relies on this to wrap
	 * its fresh copy.
	 */
	BUC_TSite(Hashtable<String, Object> aRow)
	{
		super(aRow);
	}

	public String getId() { return (String)mRow.get("Id"); }
	/**
	 * Passing null removes the Id column instead of storing null, which a Hashtable refuses.
	 */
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
	public BUC_TSite clone()
	{
		// The clone gets its own shallow table copy, so setting a column on it leaves this site
		// unchanged, but both share value objects such as the PrivKey array.
		return new BUC_TSite(copyRow());
	}

	@Override
	public String toString()
	{
		// Answers null when no Name is set.
		return getName();
	}
}
