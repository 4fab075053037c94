package com.dorviza.server.ndlserver;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/** Client of the BGM service "NDLServer": PDF action lists (PAL), the fonts of the server and the boxes of a PDF sheet. */
public class NDL_TProxy
{
	public static final String SERVICE = "NDLServer";

	private final BGM_TClient mClient;

	public NDL_TProxy(String aHost)
	{
		mClient = new BGM_TClient(aHost, SERVICE);
	}

	public void CancelConnection()
	{
		mClient.CancelConnection();
	}

	public boolean PALExists(String aPath) throws Exception
	{
		return Boolean.TRUE.equals(mClient.RPC(0, "PALExists", new Object[]{aPath}));
	}

	/** "Version", "Description" and "ActionListParameters" (a Vector of Hashtables) of an action list. */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Object> GetPALProperties(String aPath) throws Exception
	{
		return (Hashtable<String, Object>)mClient.RPC(0, "GetPALProperties", new Object[]{aPath});
	}

	/** Font family to the names of its fonts. */
	@SuppressWarnings("unchecked")
	public Map<String, Vector<String>> GetAllFonts() throws Exception
	{
		return (Map<String, Vector<String>>)mClient.RPC(0, "GetAllFonts", new Object[0]);
	}

	/** "MediaBox" and, when set, "TrimBox" of the first sheet, each with "Bounds.L/B/R/T" in points. */
	public Hashtable SheetIteratorInfoExt(BG_TURL aURL) throws Exception
	{
		return (Hashtable)mClient.RPC(0, "SheetIteratorInfoExt", new Object[]{aURL});
	}
}
