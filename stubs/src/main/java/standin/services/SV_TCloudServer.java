// Stand-in for the platform's cloud link service (BGM "CloudServer"): keeps the equipment's link, its settings, and the sites, workflows, users, partners, jobs and files it holds, filled at start from its data file (cloud-content.txt), and what it is told of afterwards.
package standin.services;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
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
	private final List<Hashtable<String, Object>> iPartners = new ArrayList<Hashtable<String, Object>>();
	private final List<Hashtable<String, Object>> iEntries = new ArrayList<Hashtable<String, Object>>();
	private final Hashtable<String, String> iJobFolders = new Hashtable<String, String>();

	@SuppressWarnings("unchecked")
	public SV_TCloudServer() throws Exception
	{
		super("CloudServer");
		iInfo.put("connected", false);
		iInfo.put("configured", false);
		Map<String, List<Object>> lContent = (Map<String, List<Object>>) Data("cloud-content.txt");
		for (Object o : lContent.get("sites"))
			AddSite((String) ((Map) o).get("name"), (String) ((Map) o).get("fullPath"), (String) ((Map) o).get("nodeId"));
		for (Object o : lContent.get("workflows"))
			AddWorkflow((String) ((Map) o).get("name"), (String) ((Map) o).get("path"));
		for (Object o : lContent.get("partners"))
			AddPartner((String) ((Map) o).get("id"), (String) ((Map) o).get("name"));
		for (Object o : lContent.get("users"))
			AddUser((String) ((Map) o).get("name"), (String) ((Map) o).get("email"));
		for (Object o : lContent.get("folders"))
			AddEntry((String) o, true);
		for (Object o : lContent.get("files"))
			AddEntry((String) o, false);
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
		iWorkflows.add(Row("name", pName, "path", pPath, "resourcePath", pPath, "nodeType", "WFE:WorkflowDefinition"));
	}

	public synchronized void AddPartner(String pId, String pName)
	{
		iPartners.add(Row("id", pId, "name", pName));
	}

	/** A file or folder at the full path ("/a/b/c.pdf"); its folders are added too. */
	public synchronized void AddEntry(String pFullPath, boolean pFolder)
	{
		for (Hashtable<String, Object> e : iEntries)
			if (e.get("fullPath").equals(pFullPath))
				return;
		int lSlash = pFullPath.lastIndexOf('/');
		String lParent = lSlash <= 0 ? "/" : pFullPath.substring(0, lSlash);
		if (lSlash > 0)
			AddEntry(lParent, true);
		iEntries.add(Row("name", pFullPath.substring(lSlash + 1), "path", lParent, "fullPath", pFullPath, "folder", pFolder));
	}

	/** The cloud folder of a job (its files are browsed from there). */
	public synchronized void AddJob(String pJobId, String pFolder)
	{
		iJobFolders.put(pJobId, pFolder);
		AddEntry(pFolder, true);
	}

	public synchronized String GetJobFolder(String pJobId)
	{
		return iJobFolders.get(pJobId);
	}

	/** The files and folders in the folder, folders first, by name. */
	public synchronized Vector<Hashtable<String, Object>> ListFolder(String pFullPath)
	{
		Vector<Hashtable<String, Object>> lOut = new Vector<Hashtable<String, Object>>();
		for (Hashtable<String, Object> e : iEntries)
			if (e.get("path").equals(pFullPath.length() > 1 && pFullPath.endsWith("/") ? pFullPath.substring(0, pFullPath.length() - 1) : pFullPath))
				lOut.add(e);
		lOut.sort(Comparator.comparing((Hashtable<String, Object> e) -> !(Boolean) e.get("folder")).thenComparing(e -> (String) e.get("name")));
		return lOut;
	}

	/** The partners whose id or name holds the filter (all without one), by name. */
	public synchronized Vector<Hashtable<String, Object>> ListIAMPartners(String pFilter)
	{
		Vector<Hashtable<String, Object>> lOut = new Vector<Hashtable<String, Object>>();
		for (Hashtable<String, Object> p : iPartners)
			if (pFilter == null || String.valueOf(p.get("id")).toLowerCase().contains(pFilter.toLowerCase()) || String.valueOf(p.get("name")).toLowerCase().contains(pFilter.toLowerCase()))
				lOut.add(p);
		lOut.sort(Comparator.comparing((Hashtable<String, Object> p) -> String.valueOf(p.get("name"))));
		return lOut;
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

	/** Answers [total, the page "from"/"size" of the workflows the "query" selects, in the "sort" order]. */
	public synchronized Vector<Object> ListS2Workflows(String pQuery)
	{
		JsonObject lQuery = Json.createReader(new StringReader(pQuery)).readObject();
		List<Hashtable<String, Object>> lFound = new ArrayList<Hashtable<String, Object>>();
		for (Hashtable<String, Object> w : iWorkflows)
			if (!lQuery.containsKey("query") || Matches(w, lQuery.getJsonObject("query")))
				lFound.add(w);
		if (lQuery.containsKey("sort"))
			for (JsonValue lSort : lQuery.getJsonArray("sort"))
				for (Map.Entry<String, JsonValue> lKey : ((JsonObject) lSort).entrySet())
				{
					Comparator<Hashtable<String, Object>> lOrder = Comparator.comparing(w -> String.valueOf(Field(w, lKey.getKey())));
					lFound.sort("\"desc\"".equals(lKey.getValue().toString()) ? lOrder.reversed() : lOrder);
				}
		return Page(lFound, lQuery.getInt("from", 0), lQuery.getInt("size", lFound.size()));
	}

	/** A field of the row; "x.norm" is x in lower case. */
	private static Object Field(Map<String, Object> pRow, String pField)
	{
		if (!pField.endsWith(".norm"))
			return pRow.get(pField);
		Object lValue = pRow.get(pField.substring(0, pField.length() - 5));
		return lValue == null ? null : lValue.toString().toLowerCase();
	}

	/** Whether the row meets the search clause (bool must/should/must_not, wildcard, term, exists). */
	private static boolean Matches(Map<String, Object> pRow, JsonObject pClause)
	{
		String lKind = pClause.keySet().iterator().next();
		JsonObject lBody = pClause.getJsonObject(lKind);
		if ("bool".equals(lKind))
		{
			boolean lAny = !lBody.containsKey("should");
			for (String lOccur : lBody.keySet())
				for (JsonValue c : lBody.getJsonArray(lOccur))
				{
					boolean m = Matches(pRow, (JsonObject) c);
					if ("must".equals(lOccur) && !m || "must_not".equals(lOccur) && m)
						return false;
					lAny |= "should".equals(lOccur) && m;
				}
			return lAny;
		}
		if ("exists".equals(lKind))
			return Field(pRow, lBody.getString("field")) != null;
		String lField = lBody.keySet().iterator().next();
		Object lValue = Field(pRow, lField);
		if (lValue == null)
			return false;
		if ("term".equals(lKind))
			return lValue.toString().equals(lBody.getString(lField));
		StringBuilder lRegex = new StringBuilder();
		String lPattern = lField.endsWith(".norm") ? lBody.getString(lField).toLowerCase() : lBody.getString(lField);
		for (int i = 0; i < lPattern.length(); i++)
		{
			char c = lPattern.charAt(i);
			lRegex.append(c == '*' ? ".*" : c == '?' ? "." : c == '\\' && i + 1 < lPattern.length() ? java.util.regex.Pattern.quote(String.valueOf(lPattern.charAt(++i))) : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return lValue.toString().matches(lRegex.toString());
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
