package com.dorviza.server.cloud.map.clt;

import com.barco.bg.core.server.bgmware.BGM_TClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Client of the BGM service "CloudServer": the link of this equipment to the cloud, its settings, sites, workflows and users. */
public class CM_TProxy
{
	public static final String SERVICE = "CloudServer";

	private final BGM_TClient mClient;

	public CM_TProxy(String aHost)
	{
		mClient = new BGM_TClient(aHost, SERVICE);
	}

	private Object call(String aMethod, Object... aArgs) throws Exception
	{
		return mClient.RPC(0, aMethod, aArgs);
	}

	/** The link state and settings: "connected", "configured", "Location", "jobcreation", "nearline.site", ... */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getInfo() throws Exception
	{
		return (Map<String, Object>)call("getInfo");
	}

	public void setSettings(Map<String, Object> aSettings) throws Exception
	{
		call("setSettings", new Hashtable<String, Object>(aSettings));
	}

	/** Links this equipment with the token details of a signed-in user, or unlinks it when they are null; answers the new state. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> link2Equipment(String aUserId, String aTokenDetails, int aTimeOut) throws Exception
	{
		return (Map<String, Object>)mClient.RPC(aTimeOut, "link2Equipment", new Object[]{aUserId, aTokenDetails});
	}

	public void resetEquipment(String aUser) throws Exception
	{
		call("resetEquipment", aUser);
	}

	@SuppressWarnings("unchecked")
	public List<CM_TSite> getAllSitesEx(boolean aRefresh) throws Exception
	{
		List<CM_TSite> sites = new ArrayList<CM_TSite>();
		for (Map<String, Object> row : (List<Map<String, Object>>)call("getAllSitesEx", aRefresh))
			sites.add(new CM_TSite(row));
		return sites;
	}

	/** Adds the workflows the JSON query selects (with its "from" and "size") to aOut; answers how many match in all. */
	@SuppressWarnings("unchecked")
	public int ListS2Workflows(ArrayList<CM_TS2Workflow> aOut, String aQuery) throws Exception
	{
		Vector<Object> answer = (Vector<Object>)call("ListS2Workflows", aQuery);
		for (Map<String, Object> row : (List<Map<String, Object>>)answer.get(1))
			aOut.add(new CM_TS2Workflow(row));
		return (Integer)answer.get(0);
	}

	/** Adds aCount users from aOffset, sorted on aSortField and matching aFilter when given, to aOut; answers how many there are in all. */
	@SuppressWarnings("unchecked")
	public int ListUsersInCloud(ArrayList<CM_TUserEntry> aOut, int aOffset, int aCount, String aSortField, String aFilter) throws Exception
	{
		Vector<Object> answer = (Vector<Object>)call("ListUsersInCloud", aOffset, aCount, aSortField, aFilter);
		for (Map<String, Object> row : (List<Map<String, Object>>)answer.get(1))
			aOut.add(new CM_TUserEntry(row));
		return (Integer)answer.get(0);
	}

	/** aPath relative to aRoot ("/a/b" in "/a/b/c/d" gives "c/d"); a path outside aRoot is answered unchanged. */
	public static String relativizePath(String aRoot, String aPath)
	{
		if (aRoot == null || aPath == null)
			return aPath;
		String root = aRoot.endsWith("/") ? aRoot : aRoot + "/";
		if (aPath.equals(aRoot) || aPath.equals(root))
			return "";
		return aPath.startsWith(root) ? aPath.substring(root.length()) : aPath;
	}

	/** A cloud path with its %-escapes decoded ("my%20job" gives "my job"). */
	public static String decodePath(String aPath)
	{
		if (aPath == null)
			return null;
		try {
			return URLDecoder.decode(aPath.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return aPath;
		}
	}
}
