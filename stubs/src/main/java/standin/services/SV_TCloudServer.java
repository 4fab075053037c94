// Stand-in for the platform's cloud link service (BGM "CloudServer"): keeps the equipment's link, its settings, and the sites, workflows and users it was told of.
package standin.services;

import javax.json.Json;
import javax.json.JsonObject;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SV_TCloudServer extends SV_TService
{
	private final Hashtable<String, Object> iInfo = new Hashtable<String, Object>();
	private final List<Hashtable<String, Object>> iSites = new ArrayList<Hashtable<String, Object>>();
	private final List<Hashtable<String, Object>> iWorkflows = new ArrayList<Hashtable<String, Object>>();
	private final List<Hashtable<String, Object>> iUsers = new ArrayList<Hashtable<String, Object>>();

	public SV_TCloudServer()
	{
		super("CloudServer");
		iInfo.put("connected", false);
		iInfo.put("configured", false);
	}

	private static Hashtable<String, Object> Row(Object... pPairs)
	{
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		for (int i = 0; i + 1 < pPairs.length; i += 2)
			if (pPairs[i + 1] != null)
				lRow.put((String) pPairs[i], pPairs[i + 1]);
		return lRow;
	}

	public synchronized void AddSite(String pName, String pFullPath, String pNodeId)
	{
		iSites.add(Row("name", pName, "fullPath", pFullPath, "nodeId", pNodeId));
	}

	public synchronized void AddWorkflow(String pName, String pPath)
	{
		iWorkflows.add(Row("name", pName, "path", pPath, "resourcePath", pPath));
	}

	public synchronized void AddUser(String pName, String pEmail)
	{
		iUsers.add(Row("name", pName, "email", pEmail));
	}

	public synchronized Hashtable<String, Object> getInfo()
	{
		return new Hashtable<String, Object>(iInfo);
	}

	public synchronized void setSettings(Hashtable<String, Object> pSettings)
	{
		iInfo.putAll(pSettings);
	}

	/** Token details link the equipment to the cloud, none unlink it. */
	public synchronized Hashtable<String, Object> link2Equipment(String pUserId, String pTokenDetails)
	{
		boolean lLinked = pTokenDetails != null && pTokenDetails.length() > 0;
		iInfo.put("connected", lLinked);
		iInfo.put("configured", lLinked);
		if (lLinked)
			iInfo.put("linkedBy", pUserId);
		else
			iInfo.remove("linkedBy");
		return getInfo();
	}

	public synchronized void resetEquipment(String pUser)
	{
		link2Equipment(pUser, null);
	}

	public synchronized Vector<Hashtable<String, Object>> getAllSitesEx(Boolean pRefresh)
	{
		return new Vector<Hashtable<String, Object>>(iSites);
	}

	/** Answers [total, the page "from"/"size" of the query]. */
	public synchronized Vector<Object> ListS2Workflows(String pQuery)
	{
		JsonObject lQuery = Json.createReader(new StringReader(pQuery)).readObject();
		return Page(iWorkflows, lQuery.getInt("from", 0), lQuery.getInt("size", iWorkflows.size()));
	}

	public synchronized Vector<Object> ListUsersInCloud(Integer pOffset, Integer pCount, final String pSortField, String pFilter)
	{
		List<Hashtable<String, Object>> lUsers = new ArrayList<Hashtable<String, Object>>();
		for (Hashtable<String, Object> u : iUsers)
			if (pFilter == null || String.valueOf(u.get("email")).contains(pFilter) || String.valueOf(u.get("name")).contains(pFilter))
				lUsers.add(u);
		if (pSortField != null)
			lUsers.sort(Comparator.comparing((Map<String, Object> u) -> String.valueOf(u.get(pSortField))));
		return Page(lUsers, pOffset, pCount);
	}

	private static Vector<Object> Page(List<Hashtable<String, Object>> pAll, int pFrom, int pSize)
	{
		Vector<Object> lOut = new Vector<Object>();
		lOut.add(pAll.size());
		lOut.add(new ArrayList<Hashtable<String, Object>>(pAll.subList(Math.min(pFrom, pAll.size()), Math.min(pFrom + pSize, pAll.size()))));
		return lOut;
	}
}
