// Stand-in for the platform's script runner (BGM "RUNSCRIPT"): answers the script assistant at an address, or the one the config server names, from its data file (runscript-assistants.txt), keeps the central scripts downloaded from them and each script end reported to it.
package standin.services;

import com.barco.bg.core.server.gen.Finder.Finder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SV_TRunScriptServer extends SV_TService
{
	/** The scripts by script type of each assistant, by its address (host:port, then /agent where it has one). */
	private final Map<String, Map<String, List<String>>> iAssistants;
	private final Map<String, Vector<String>> iCentral = new LinkedHashMap<String, Vector<String>>();
	private final List<Object[]> iFinished = new ArrayList<Object[]>();
	private boolean iStopped;

	@SuppressWarnings("unchecked")
	public SV_TRunScriptServer() throws Exception
	{
		super("RUNSCRIPT");
		iAssistants = (Map<String, Map<String, List<String>>>) Data("runscript-assistants.txt");
	}

	public synchronized List<Object[]> GetFinished()
	{
		return new ArrayList<Object[]>(iFinished);
	}

	public synchronized boolean IsStopped()
	{
		return iStopped;
	}

	private Hashtable<String, Object> Info(Map<String, List<String>> pRemote)
	{
		Hashtable<String, Object> lInfo = new Hashtable<String, Object>();
		Hashtable<String, Vector<String>> lRemoteFiles = new Hashtable<String, Vector<String>>();
		Hashtable<String, Vector<String>> lCentralFiles = new Hashtable<String, Vector<String>>();
		Hashtable<String, Vector<String>> lAll = new Hashtable<String, Vector<String>>();
		for (Map.Entry<String, List<String>> e : pRemote.entrySet()) {
			Vector<String> lCentral = new Vector<String>(iCentral.getOrDefault(e.getKey(), new Vector<String>()));
			lRemoteFiles.put(e.getKey(), new Vector<String>(e.getValue()));
			lCentralFiles.put(e.getKey(), lCentral);
			Vector<String> lBoth = new Vector<String>(e.getValue());
			for (String s : lCentral)
				if (!lBoth.contains(s))
					lBoth.add(s);
			lAll.put(e.getKey(), lBoth);
		}
		lInfo.put("ScriptTypes", new Vector<String>(pRemote.keySet()));
		lInfo.put("ScriptFiles", lAll);
		lInfo.put("RemoteScriptFiles", lRemoteFiles);
		lInfo.put("CentralScriptFiles", lCentralFiles);
		return lInfo;
	}

	private Map<String, List<String>> Assistant(String pHost, Integer pPort, String pAgent) throws Exception
	{
		String lAddress = pHost + ":" + pPort + (pAgent == null || pAgent.isEmpty() ? "" : "/" + pAgent);
		Map<String, List<String>> lAssistant = iAssistants.get(lAddress);
		if (lAssistant == null)
			throw new Exception("No script assistant at " + lAddress);
		return lAssistant;
	}

	/** The assistant at the address the config server stores for the name (aescript://host:port, then /agent where it has one). */
	private Map<String, List<String>> Assistant(String pName) throws Exception
	{
		URI lAddress = new URI((String) Finder.getConfigServer().Get("/Resources/ScriptAssistants/" + pName + "/Address"));
		return Assistant(lAddress.getHost(), lAddress.getPort(), lAddress.getPath().replaceFirst("^/", ""));
	}

	public synchronized Hashtable<String, Object> getInfo(String pAssistant) throws Exception
	{
		return Info(Assistant(pAssistant));
	}

	public synchronized Hashtable<String, Object> getInfoViaHostAndPort(String pHost, Integer pPort, String pAgent) throws Exception
	{
		return Info(Assistant(pHost, pPort, pAgent));
	}

	/** Copies a script of an assistant into the central scripts. */
	public synchronized void downloadScript(String pScript, String pType, String pAssistant) throws Exception
	{
		List<String> lScripts = Assistant(pAssistant).get(pType);
		if (lScripts == null || !lScripts.contains(pScript))
			throw new Exception("Assistant " + pAssistant + " has no " + pType + " script " + pScript);
		Vector<String> lCentral = iCentral.computeIfAbsent(pType, k -> new Vector<String>());
		if (!lCentral.contains(pScript))
			lCentral.add(pScript);
	}

	public synchronized void scriptFinished(Map<?, ?> pResult, Object pInDir, String pOutputRegExp)
	{
		iFinished.add(new Object[] { pResult, pInDir, pOutputRegExp });
	}

	public synchronized void scriptFinishedExc(Object pException, Object pInDir, String pOutputRegExp)
	{
		iFinished.add(new Object[] { pException, pInDir, pOutputRegExp });
	}

	public synchronized void stopIt()
	{
		iStopped = true;
	}
}
