// Stand-in for the platform's workflow engine bridge (BGM "WFETasks"): lists the engines' workflows and their parameters from its data file (wfe-workflows.xml) and keeps the engines' jobs, their logs, questions and holds in memory.
package standin.services;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SV_TWFETasksServer extends SV_TService
{
	/** A job an engine holds: its log, and while it waits for an answer the question and its answers. */
	private static class TJob
	{
		String iState;
		final Vector<String> iLog = new Vector<String>();
		Vector<String> iAttention;
	}

	/** Error codes of execJobAtt and releaseJob (0 is success). */
	public static final int sNoSuchJob = 1;
	public static final int sNotWaiting = 2;

	private static final String[] sLevels = { "ALL", "DEBUG", "INFO", "WARN", "ERROR", "OFF" };
	private static final Level[] sJulLevels = { Level.ALL, Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE, Level.OFF };

	/** The workflows read per proxy key ("wf" + workflow type), each URI with its parameter document; dropped by ClearCaches. */
	private final Map<String, Map<String, String>> iWorkflows = new HashMap<String, Map<String, String>>();
	private final Map<String, TJob> iJobs = new LinkedHashMap<String, TJob>();
	/** The loggers whose level was set, held so they keep it. */
	private final Map<String, Logger> iLoggers = new HashMap<String, Logger>();

	public SV_TWFETasksServer() throws Exception
	{
		super("WFETasks");
		for (Element lJob : Children(Read(), "Job"))
		{
			TJob lNew = new TJob();
			lNew.iState = lJob.getAttribute("state");
			for (Element lLine : Children(lJob, "Log"))
				lNew.iLog.add(lLine.getTextContent());
			for (Element lAtt : Children(lJob, "Attention"))
			{
				lNew.iAttention = new Vector<String>();
				lNew.iAttention.add(lAtt.getAttribute("text"));
				for (Element lAnswer : Children(lAtt, "Answer"))
					lNew.iAttention.add(lAnswer.getTextContent());
			}
			iJobs.put(lJob.getAttribute("id"), lNew);
		}
	}

	private static Element Read() throws Exception
	{
		DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
		lFactory.setNamespaceAware(true);
		try (InputStream lIn = SV_TWFETasksServer.class.getResourceAsStream("wfe-workflows.xml")) {
			return lFactory.newDocumentBuilder().parse(lIn).getDocumentElement();
		}
	}

	private static List<Element> Children(Element pParent, String pName)
	{
		List<Element> lOut = new ArrayList<Element>();
		NodeList lNodes = pParent.getChildNodes();
		for (int i = 0; i < lNodes.getLength(); i++)
			if (lNodes.item(i) instanceof Element && pName.equals(lNodes.item(i).getNodeName()))
				lOut.add((Element) lNodes.item(i));
		return lOut;
	}

	/** The workflows of a type, read from the engines (the data file) when not cached: pProxyKey "wfae" names the type "ae". */
	private synchronized Map<String, String> Workflows(String pProxyKey) throws Exception
	{
		Map<String, String> lWorkflows = iWorkflows.get(pProxyKey);
		if (lWorkflows == null)
		{
			lWorkflows = new LinkedHashMap<String, String>();
			Transformer lOut = TransformerFactory.newInstance().newTransformer();
			lOut.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			for (Element lWF : Children(Read(), "Workflow"))
			{
				String lUri = lWF.getAttribute("uri");
				if (!pProxyKey.equals("wf" + new URI(lUri).getScheme()))
					continue;
				StringWriter lParams = new StringWriter();
				lOut.transform(new DOMSource(Children(lWF, "WFParams").get(0)), new StreamResult(lParams));
				lWorkflows.put(lUri, lParams.toString());
			}
			iWorkflows.put(pProxyKey, lWorkflows);
		}
		return lWorkflows;
	}

	/** Drops the cached workflows of the proxy key: the next request reads them from the engines again. */
	public synchronized Boolean ClearCaches(String pProxyKey)
	{
		iWorkflows.remove(pProxyKey);
		return Boolean.TRUE;
	}

	/** The URIs of the workflows of the type pExtFilter names ("wf" + type); all workflows served are uncompressed. */
	public Vector<String> ListWFs(String pExtFilter, Boolean pUncompressedOnly) throws Exception
	{
		return new Vector<String>(Workflows(pExtFilter).keySet());
	}

	/** The parameter document of a workflow, as XML text. */
	public String ListWFParams(String pProxyKey, String pURI, Boolean pUncompressedOnly) throws Exception
	{
		String lParams = Workflows(pProxyKey).get(pURI);
		if (lParams == null)
			throw new Exception("No workflow " + pURI);
		return lParams;
	}

	/** The workflows the engine at the address (type://host:port) runs; an address no engine answers refuses the connection. */
	public Vector<String> FetchWFs(String pAddress) throws Exception
	{
		URI lEngine = new URI(pAddress);
		Vector<String> lOut = new Vector<String>();
		boolean lFound = false;
		for (Element lWF : Children(Read(), "Workflow"))
		{
			URI lUri = new URI(lWF.getAttribute("uri"));
			if (lUri.getScheme().equals(lEngine.getScheme()) && lUri.getHost().equalsIgnoreCase(lEngine.getHost()) && lUri.getPort() == lEngine.getPort())
			{
				lFound = true;
				lOut.add(lUri.toString());
			}
		}
		if (!lFound)
			throw new ConnectException("Connection refused: no workflow engine at " + pAddress);
		return lOut;
	}

	public synchronized Vector<String> getJobLog(String pJobId)
	{
		TJob lJob = iJobs.get(pJobId);
		return lJob == null ? null : new Vector<String>(lJob.iLog);
	}

	/** The question a job waits on followed by its answers; null when the job waits on none. */
	public synchronized Vector<String> getJobAtt(String pJobId)
	{
		TJob lJob = iJobs.get(pJobId);
		return lJob == null || lJob.iAttention == null ? null : new Vector<String>(lJob.iAttention);
	}

	/** Answers the job's question: the job runs on. */
	public synchronized Integer execJobAtt(String pJobId, String pExecName)
	{
		TJob lJob = iJobs.get(pJobId);
		if (lJob == null)
			return sNoSuchJob;
		if (lJob.iAttention == null || !lJob.iAttention.subList(1, lJob.iAttention.size()).contains(pExecName))
			return sNotWaiting;
		lJob.iLog.add(lJob.iAttention.get(0) + " " + pExecName);
		lJob.iAttention = null;
		lJob.iState = "Running";
		return 0;
	}

	public synchronized Integer releaseJob(String pJobId)
	{
		TJob lJob = iJobs.get(pJobId);
		if (lJob == null)
			return sNoSuchJob;
		if (!"Hold".equals(lJob.iState))
			return sNotWaiting;
		lJob.iLog.add("Job released");
		lJob.iState = "Running";
		return 0;
	}

	/** Sets the level of the server's logger of that name: ALL, DEBUG, INFO, WARN, ERROR or OFF. */
	public synchronized void SetLog4jLvl(String pLogger, String pLevel) throws Exception
	{
		for (int i = 0; i < sLevels.length; i++)
			if (sLevels[i].equalsIgnoreCase(pLevel))
			{
				iLoggers.put(pLogger, Logger.getLogger(pLogger));
				iLoggers.get(pLogger).setLevel(sJulLevels[i]);
				return;
			}
		throw new Exception("Unknown level " + pLevel);
	}
}
