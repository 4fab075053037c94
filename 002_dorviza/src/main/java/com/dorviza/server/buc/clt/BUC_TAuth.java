/*
 * Wraps one row of the accounts table in typed accessors: getters read their column from mRow and
 * cast it, and setters go through the base class's set. BUC_TProxy sends getRow() to the service
 * and wraps each row QueryAuthAll answers through the package constructor.
 */
package com.dorviza.server.buc.clt;

import java.util.Date;
import java.util.Hashtable;

/** One cloud storage account of the BUC service: its name is its key. */
public class BUC_TAuth extends BUC_TRow
{
	public BUC_TAuth()
	{
		// Starts from an empty row, so every getter answers null until its column is set.
		this(new Hashtable<String, Object>());
	}

	BUC_TAuth(Hashtable<String, Object> aRow)
	{
		super(aRow);
	}

	public String getName() { return (String)mRow.get("Name"); }
	public void setName(String aName) { set("Name", aName); }
	public String getDescription() { return (String)mRow.get("Description"); }
	public void setDescription(String aDescription) { set("Description", aDescription); }
	public String getProtocol() { return (String)mRow.get("Protocol"); }
	public void setProtocol(String aProtocol) { set("Protocol", aProtocol); }
	public String getUser() { return (String)mRow.get("User"); }
	public void setUser(String aUser) { set("User", aUser); }
	public String getTokenData() { return (String)mRow.get("TokenData"); }
	public void setTokenData(String aTokenData) { set("TokenData", aTokenData); }
	public Date getCreationDate() { return (Date)mRow.get("CreationDate"); }
	public void setCreationDate(Date aCreationDate) { set("CreationDate", aCreationDate); }

	@Override
	public BUC_TAuth clone()
	{
		// A new account built around copyRow()'s row.
		return new BUC_TAuth(copyRow());
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
