package com.dorviza.server.sendtoae.clt;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Client of the send-to-AE service. The Automation Engine servers are configured on the config
 * server under /Resources/WFS/AE/&lt;name&gt; with an "Address" (ae://host:port or a host name);
 * workflows, their public parameters and connection tests are asked of the BGM service "sendtoae"
 * on the platform host (P1 is always the AE server name).
 */
public class Send2AE_TProxy
{
	private static final String sServersPath = "/Resources/WFS/AE";
	private static final int sTimeOut = 90000;

	private final String iHost;
	private BGM_TClient iClient;

	public Send2AE_TProxy(String aHost)
	{
		iHost = aHost;
	}

	private BGM_TClient client()
	{
		if (iClient == null)
			iClient = new BGM_TClient(iHost, "sendtoae");
		return iClient;
	}

	private BG_TTree servers() throws Exception
	{
		try
		{
			Object lServers = new CFS_TProxy(iHost).Get(sServersPath);
			return lServers instanceof BG_TTree ? (BG_TTree) lServers : new BG_TTree();
		}
		catch (CFS_TProxy.CFS_EValueNotSet e)
		{
			return new BG_TTree();
		}
	}

	/** The names of the configured AE servers. */
	public Vector<String> ListServers() throws Exception
	{
		Vector<String> lNames = new Vector<String>();
		for (String lName : servers().GetChildrenList())
			lNames.add(lName);
		return lNames;
	}

	/** The host an AE server runs on, from its configured address. */
	public String getHostOfAEServer(String aServer) throws Exception
	{
		BG_TTree lServer = servers().GetChild(aServer);
		Object lAddress = lServer == null ? null : lServer.GetDataOfChild("Address");
		if (lAddress == null)
			throw new Exception("No AE server " + aServer);
		String lText = lAddress.toString();
		return lText.startsWith("ae://") ? new URI(lText).getHost() : lText;
	}

	/** The name of the configured AE server on that host. */
	public String findAEServerByHost(String aHost) throws Exception
	{
		for (String lName : ListServers())
		{
			if (getHostOfAEServer(lName).equalsIgnoreCase(aHost))
				return lName;
		}
		throw new Exception("No AE server on " + aHost);
	}

	/** The workflows of an AE server, one map (Name, ...) each. */
	public Collection<Map<String, Object>> ListWorkflows(String aServer) throws Exception
	{
		Collection<Map<String, Object>> lWorkflows = new ArrayList<Map<String, Object>>();
		Object lAnswer = client().RPC(sTimeOut, "ListWFS", new Object[] { aServer });
		if (lAnswer instanceof Collection)
		{
			for (Object lWorkflow : (Collection) lAnswer)
				lWorkflows.add((Map<String, Object>) lWorkflow);
		}
		return lWorkflows;
	}

	/**
	 * Fills aGroups with the public parameters of the workflow and aValues with their values: the
	 * stored value (aValuesAsStrings, by option name) where there is one, else the workflow's own.
	 */
	public void LoadPublicParametersAndValuesStr(String aServer, String aWorkflow, List<AT_TPublicParameterGroup> aGroups,
		Map<String, Object> aValuesAsStrings, Map<AT_TPublicParameter, Object> aValues, List<String> aFileNames) throws Exception
	{
		Hashtable lAnswer = (Hashtable) client().RPC(sTimeOut, "LoadPublicParameters", new Object[] { aServer, aWorkflow, new Vector<String>(aFileNames) });
		Map lDefaults = lAnswer.get("Values") instanceof Map ? (Map) lAnswer.get("Values") : new Hashtable();
		for (Object lGroup : (Collection) lAnswer.get("Groups"))
		{
			AT_TPublicParameterGroup lParameters = (AT_TPublicParameterGroup) lGroup;
			aGroups.add(lParameters);
			for (AT_TPublicParameter lParameter : lParameters.getChildren())
			{
				String lOption = lParameter.getOptionNames().isEmpty() ? lParameter.getDisplayName() : lParameter.getOptionNames().get(0);
				Object lValue = aValuesAsStrings != null && aValuesAsStrings.containsKey(lOption) ? aValuesAsStrings.get(lOption) : lDefaults.get(lOption);
				if (lValue != null)
					aValues.put(lParameter, lValue);
			}
		}
	}

	/** Asks the AE server to answer; the service's result code. */
	public int TestConnection(String aServer) throws Exception
	{
		return ((Number) client().RPC(sTimeOut, "TestConnection", new Object[] { aServer })).intValue();
	}

	public void CancelConnection()
	{
		if (iClient != null)
			iClient.CancelConnection();
		iClient = null;
	}
}
