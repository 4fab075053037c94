// Stand-in for the platform's send-to-AE service (BGM "sendtoae"): keeps the workflows of each Automation Engine server it is told of and the workflows' public parameters.
package standin.services;

import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;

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

	public SV_TSend2AEServer()
	{
		super("sendtoae");
	}

	/** A workflow of a server with its public parameter groups and their values by option name. */
	public synchronized void AddWorkflow(String pServer, String pName, String pUser, List<AT_TPublicParameterGroup> pGroups, Map<String, Object> pValues)
	{
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		lRow.put("Name", pName);
		lRow.put("CreationTime", new Date());
		lRow.put("UserName", pUser);
		iWorkflows.computeIfAbsent(pServer, k -> new ArrayList<Hashtable<String, Object>>()).add(lRow);
		Hashtable<String, Object> lParams = new Hashtable<String, Object>();
		lParams.put("Groups", new Vector<AT_TPublicParameterGroup>(pGroups));
		lParams.put("Values", new Hashtable<String, Object>(pValues));
		iParameters.put(pServer + "/" + pName, lParams);
	}

	private List<Hashtable<String, Object>> Server(String pServer) throws Exception
	{
		List<Hashtable<String, Object>> lWorkflows = pServer == null ? null : iWorkflows.get(pServer);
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
		Hashtable<String, Object> lParams = iParameters.get(pServer + "/" + pWorkflow);
		if (lParams == null)
			throw new Exception("No workflow " + pWorkflow + " on " + pServer);
		return new Hashtable<String, Object>(lParams);
	}
}
