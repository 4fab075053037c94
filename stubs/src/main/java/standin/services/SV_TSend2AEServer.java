// Stand-in for the platform's send-to-AE service (BGM "sendtoae"): answers the workflows and their public parameters of the Automation Engine server that the config server names, from its data file (send2ae-workflows.txt, by the server's host).
package standin.services;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SV_TSend2AEServer extends SV_TService
{
	private final Map<String, List<Hashtable<String, Object>>> iWorkflows = new Hashtable<String, List<Hashtable<String, Object>>>();
	private final Map<String, Hashtable<String, Object>> iParameters = new Hashtable<String, Hashtable<String, Object>>();

	/** The data file holds the workflows of each host: Name, UserName (who last changed it), Groups (group name to its parameters' names) and Values (by parameter name). */
	@SuppressWarnings("unchecked")
	public SV_TSend2AEServer() throws Exception
	{
		super("sendtoae");
		Map<String, List<Map<String, Object>>> lHosts = (Map<String, List<Map<String, Object>>>) Data("send2ae-workflows.txt");
		for (Map.Entry<String, List<Map<String, Object>>> h : lHosts.entrySet())
			for (Map<String, Object> w : h.getValue()) {
				List<AT_TPublicParameterGroup> lGroups = new ArrayList<AT_TPublicParameterGroup>();
				for (Map.Entry<String, List<String>> g : ((Map<String, List<String>>) w.get("Groups")).entrySet()) {
					AT_TPublicParameterGroup lGroup = new AT_TPublicParameterGroup(g.getKey());
					for (String p : g.getValue())
						lGroup.getChildren().add(new AT_TPublicParameter(p, p));
					lGroups.add(lGroup);
				}
				AddWorkflow(h.getKey(), (String) w.get("Name"), (BG_TUserInfo) w.get("UserName"), lGroups, (Map<String, Object>) w.get("Values"));
			}
	}

	/** A workflow of the server on a host with its public parameter groups and their values by option name. */
	private void AddWorkflow(String pHost, String pName, BG_TUserInfo pUser, List<AT_TPublicParameterGroup> pGroups, Map<String, Object> pValues)
	{
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		lRow.put("Name", pName);
		lRow.put("CreationTime", new Date());
		lRow.put("UserName", pUser);
		iWorkflows.computeIfAbsent(pHost, k -> new ArrayList<Hashtable<String, Object>>()).add(lRow);
		Hashtable<String, Object> lParams = new Hashtable<String, Object>();
		lParams.put("Groups", new Vector<AT_TPublicParameterGroup>(pGroups));
		lParams.put("Values", new Hashtable<String, Object>(pValues));
		iParameters.put(pHost + "/" + pName, lParams);
	}

	/** The host of the AE server the config server names (its Address: ae://host:port or a host). */
	private static String Host(String pServer) throws Exception
	{
		String lAddress = (String) Finder.getConfigServer().Get("/Resources/WFS/AE/" + pServer + "/Address");
		return lAddress.startsWith("ae://") ? new URI(lAddress).getHost() : lAddress;
	}

	private List<Hashtable<String, Object>> Server(String pServer) throws Exception
	{
		List<Hashtable<String, Object>> lWorkflows = iWorkflows.get(Host(pServer));
		if (lWorkflows == null)
			throw new Exception("AE server " + pServer + " does not answer");
		return lWorkflows;
	}

	public synchronized Vector<Hashtable<String, Object>> ListWFS(String pServer) throws Exception
	{
		return new Vector<Hashtable<String, Object>>(Server(pServer));
	}

	/** 0 when the server answers. */
	public synchronized Integer TestConnection(String pServer) throws Exception
	{
		Server(pServer);
		return 0;
	}

	/** "Groups" and "Values" (by option name) of a workflow. */
	public synchronized Hashtable<String, Object> LoadPublicParameters(String pServer, String pWorkflow, Vector<String> pFileNames) throws Exception
	{
		Server(pServer);
		Hashtable<String, Object> lParams = iParameters.get(Host(pServer) + "/" + pWorkflow);
		if (lParams == null)
			throw new Exception("No workflow " + pWorkflow + " on " + pServer);
		return new Hashtable<String, Object>(lParams);
	}
}
