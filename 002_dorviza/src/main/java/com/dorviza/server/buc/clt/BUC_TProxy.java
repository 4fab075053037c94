/*
 * Forwards each operation as one RPC on a BGM client bound to a host's BUCServer service, created
 * once for each proxy. Typed rows are sent as their getRow() maps, and answered rows are wrapped
 * back into BUC_TAuth, BUC_TAppAuth or BUC_TSite. Yes/no answers count as true only when the
 * service answers Boolean.TRUE. The static column tables turn the short indexes used in column
 * arrays into names.
 */
package com.dorviza.server.buc.clt;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** Client of the BGM service "BUCServer": cloud storage accounts, application credentials and upload sites, sent and answered as rows keyed by column name. */
public class BUC_TProxy
{
	/**
	 * The service name the client connects to on the given host.
	 */
	public static final String SERVICE = "BUCServer";

	/** Columns of the accounts table and of the application credentials table, by index. */
	private static final String[] sAuthCols = {"Name", "Protocol", "User", "Description", "CreationDate"};
	/**
	 * A different order from the accounts table: here Id is column 1 and Protocol column 2.
	 */
	private static final String[] sAppAuthsCols = {"Name", "Id", "Protocol", "Description", "User", "CreationDate"};
	/**
	 * Parallel to sAppAuthsCols: index 1, Id, allows 64.
	 */
	private static final int[] sAppAuthsColLengths = {255, 64, 32, 1024, 255, 32};
	private static final String[] sUplSiteCols = {"Name", "Protocol", "Host", "User", "Description", "CreationDate"};

	/**
	 * Shared by every call of this proxy.
	 */
	private final BGM_TClient mClient;

	public BUC_TProxy(String aHost)
	{
		mClient = new BGM_TClient(aHost, SERVICE);
	}

	/**
	 * An index outside its table throws ArrayIndexOutOfBoundsException; for example, 5 is out of
	 * range for the accounts table, which has columns 0 to 4.
	 */
	public static String AuthColumnName(short aIndex) { return sAuthCols[aIndex]; }
	public static String AppAuthsColumnName(short aIndex) { return sAppAuthsCols[aIndex]; }
	public static String UplSiteColumnName(short aIndex) { return sUplSiteCols[aIndex]; }

	/**
	 * Reads the same static table from any instance.
	 */
	public int AppAuthsColumnLength(short aIndex)
	{
		return sAppAuthsColLengths[aIndex];
	}

	private Object call(String aMethod, Object... aArgs) throws Exception
	{
		// Every call passes 0 as the RPC's first argument, followed by the method name and its
		// arguments.
		return mClient.RPC(0, aMethod, aArgs);
	}

	// accounts
	public void CreateAuth(BUC_TAuth aAuth, Hashtable<String, Object> aAuthCtx) throws Exception { call("CreateAuth", aAuth.getRow(), aAuthCtx); }
	/**
	 * aName picks the stored account to change, as the name is the key.
	 */
	public void UpdateAuth(String aName, BUC_TAuth aAuth, Hashtable<String, Object> aAuthCtx) throws Exception { call("UpdateAuth", aName, aAuth.getRow(), aAuthCtx); }
	public void DeleteAuth(String aName) throws Exception { call("DeleteAuth", aName); }

	@SuppressWarnings("unchecked")
	public Vector<BUC_TAuth> QueryAuthAll(DB_TFilterSet aFilter, short[] aColumns, int aMaxRows) throws Exception
	{
		Vector<BUC_TAuth> out = new Vector<BUC_TAuth>();
		// A null answer makes the loop throw NullPointerException.
		for (Hashtable<String, Object> row : (Vector<Hashtable<String, Object>>)call("QueryAuthAll", aFilter, aColumns, aMaxRows))
			out.add(new BUC_TAuth(row));
		return out;
	}

	/** Opens a sign-in session for a protocol; "url" holds the address where the user signs in. */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Object> getAuthCtx(String aProtocol) throws Exception
	{
		return (Hashtable<String, Object>)call("getAuthCtx", aProtocol);
	}

	public void freeAuthCtx(Hashtable<String, Object> aAuthCtx) throws Exception { call("freeAuthCtx", aAuthCtx); }

	public boolean validateAuthCode(Hashtable<String, Object> aAuthCtx, String aCode) throws Exception
	{
		// Null or any non-Boolean answer is false.
		return Boolean.TRUE.equals(call("validateAuthCode", aAuthCtx, aCode));
	}

	public boolean validateS3AuthCode(Hashtable<String, Object> aAuthCtx, String aTokenData, String aRegion) throws Exception
	{
		return Boolean.TRUE.equals(call("validateS3AuthCode", aAuthCtx, aTokenData, aRegion));
	}

	@SuppressWarnings("unchecked")
	public List<String> listAWSRegions() throws Exception
	{
		return (List<String>)call("listAWSRegions");
	}

	// application credentials
	public String createAppAuth(BUC_TAppAuth aAppAuth) throws Exception { return (String)call("createAppAuth", aAppAuth.getRow()); }
	/**
	 * aId, the id createAppAuth answered, picks the credential to change.
	 */
	public void updateAppAuth(String aId, BUC_TAppAuth aAppAuth) throws Exception { call("updateAppAuth", aId, aAppAuth.getRow()); }
	public void deleteAppAuth(String aId) throws Exception { call("deleteAppAuth", aId); }

	/** Adds rows aFirst..aLast (1-based, inclusive) of the matching credentials to aOut; answers how many match in all. */
	@SuppressWarnings("unchecked")
	public int listAppAuths(List<BUC_TAppAuth> aOut, DB_TFilterSet aFilter, short[] aColumns, int aFirst, int aLast) throws Exception
	{
		// Element 0 of the answer is the total and element 1 the rows; for example, aFirst 1 and
		// aLast 10 over 25 matches adds at most 10 rows and answers 25.
		Vector<Object> answer = (Vector<Object>)call("listAppAuths", aFilter, aColumns, aFirst, aLast);
		for (Hashtable<String, Object> row : (List<Hashtable<String, Object>>)answer.get(1))
			aOut.add(new BUC_TAppAuth(row));
		// A null count fails unboxing with NullPointerException.
		return (Integer)answer.get(0);
	}

	/** Signs the credential in; answers its refresh token. */
	public String loginAppAuth(BUC_TAppAuth aAppAuth) throws Exception { return (String)call("loginAppAuth", aAppAuth.getRow()); }
	public boolean validateAppAuth(BUC_TAppAuth aAppAuth) throws Exception { return Boolean.TRUE.equals(call("validateAppAuth", aAppAuth.getRow())); }

	// upload sites
	public String CreateSite(BUC_TSite aSite) throws Exception { return (String)call("CreateSite", aSite.getRow()); }
	public void UpdateSite(String aId, BUC_TSite aSite) throws Exception { call("UpdateSite", aId, aSite.getRow()); }
	/**
	 * Answers the service's integer result; a null answer fails unboxing.
	 */
	public int DeleteSite(String aId) throws Exception { return (Integer)call("DeleteSite", aId); }

	@SuppressWarnings("unchecked")
	public Vector<BUC_TSite> QuerySiteAll(DB_TFilterSet aFilter, short[] aColumns, int aMaxRows) throws Exception
	{
		Vector<BUC_TSite> out = new Vector<BUC_TSite>();
		// The same pattern as QueryAuthAll, wrapping each row as a BUC_TSite.
		for (Hashtable<String, Object> row : (Vector<Hashtable<String, Object>>)call("QuerySiteAll", aFilter, aColumns, aMaxRows))
			out.add(new BUC_TSite(row));
		return out;
	}

	public boolean validateSite(BUC_TSite aSite) throws Exception { return Boolean.TRUE.equals(call("validateSite", aSite.getRow())); }
}
