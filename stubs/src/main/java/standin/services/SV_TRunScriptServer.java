// Stand-in for the platform's script runner (BGM "RUNSCRIPT"): keeps the script assistants it is told of, the central scripts downloaded from them, and each script end reported to it.
package standin.services;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SV_TRunScriptServer extends SV_TService
{
	private final Map<String, Object[]> iAssistants = new LinkedHashMap<String, Object[]>();
	private final Map<String, Vector<String>> iCentral = new LinkedHashMap<String, Vector<String>>();
	private final List<Object[]> iFinished = new ArrayList<Object[]>();
	private boolean iStopped;

	public SV_TRunScriptServer()
	{
		super("RUNSCRIPT");
	}

	/** An assistant under its name (and at host:port for agent pAgent), with its scripts by script type. */
	public synchronized void AddAssistant(String pName, String pHost, int pPort, String pAgent, Map<String, List<String>> pScripts)
	{
		iAssistants.put(pName, new Object[] { pHost, pPort, pAgent, new LinkedHashMap<String, List<String>>(pScripts) });
	}

	public synchronized List<Object[]> GetFinished()
	{
		return new ArrayList<Object[]>(iFinished);
	}

	public synchronized boolean IsStopped()
	{
		return iStopped;
	}

	@SuppressWarnings("unchecked")
	private Hashtable<String, Object> Info(Object[] pAssistant)
	{
		Map<String, List<String>> lRemote = (Map<String, List<String>>) pAssistant[3];
		Hashtable<String, Object> lInfo = new Hashtable<String, Object>();
		Hashtable<String, Vector<String>> lRemoteFiles = new Hashtable<String, Vector<String>>();
		Hashtable<String, Vector<String>> lCentralFiles = new Hashtable<String, Vector<String>>();
		Hashtable<String, Vector<String>> lAll = new Hashtable<String, Vector<String>>();
		for (Map.Entry<String, List<String>> e : lRemote.entrySet()) {
			Vector<String> lCentral = new Vector<String>(iCentral.getOrDefault(e.getKey(), new Vector<String>()));
			lRemoteFiles.put(e.getKey(), new Vector<String>(e.getValue()));
			lCentralFiles.put(e.getKey(), lCentral);
			Vector<String> lBoth = new Vector<String>(e.getValue());
			for (String s : lCentral)
				if (!lBoth.contains(s))
					lBoth.add(s);
			lAll.put(e.getKey(), lBoth);
		}
		lInfo.put("ScriptTypes", new Vector<String>(lRemote.keySet()));
		lInfo.put("ScriptFiles", lAll);
		lInfo.put("RemoteScriptFiles", lRemoteFiles);
		lInfo.put("CentralScriptFiles", lCentralFiles);
		return lInfo;
	}

	private Object[] Assistant(String pName) throws Exception
	{
		Object[] lAssistant = iAssistants.get(pName);
		if (lAssistant == null)
			throw new Exception("No script assistant " + pName);
		return lAssistant;
	}

	public synchronized Hashtable<String, Object> getInfo(String pAssistant) throws Exception
	{
		return Info(Assistant(pAssistant));
	}

	public synchronized Hashtable<String, Object> getInfoViaHostAndPort(String pHost, Integer pPort, String pAgent) throws Exception
	{
		for (Object[] a : iAssistants.values())
			if (a[0].equals(pHost) && a[1].equals(pPort) && (pAgent == null || pAgent.equals(a[2])))
				return Info(a);
		throw new Exception("No script assistant at " + pHost + ":" + pPort);
	}

	/** Copies a script of an assistant into the central scripts. */
	@SuppressWarnings("unchecked")
	public synchronized void downloadScript(String pScript, String pType, String pAssistant) throws Exception
	{
		List<String> lScripts = ((Map<String, List<String>>) Assistant(pAssistant)[3]).get(pType);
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
