/*
 * Profiles the SQL logged by the JBoss CMP JDBC layer: once started, an appender on that log
 * category records each "Executing SQL: " message while recording is enabled, counting executions
 * per job id, per statement text and per full call stack. info turns the counts into an HTML
 * fragment with a small script, listing statements by total count with collapsible per-stack
 * details. The recorded data and the enabled flag's setters and getter all lock on iProfilerData.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggingEvent;
import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

public class SqlProfilerService implements SqlProfilerServiceMBean
{
	private Logger logger = Logger.getLogger(SqlProfilerService.class.getName());
	/**
	 * Created and registered by start; removed from the logger and cleared by stop.
	 */
	private SqlProfilerAppender iAppender;

	// Hashtable <JobId, Hashtable <SQL-statement, Hashtable Stack-trace, Execution-Count>>>
	private Hashtable<String, Hashtable<String, Hashtable<Vector<StackTraceElement>, Integer>>> iProfilerData = new Hashtable<String, Hashtable<String, Hashtable<Vector<StackTraceElement>, Integer>>>();
	/**
	 * Starts false, so nothing is recorded until enable is called, even after start.
	 */
	private boolean iEnabled;

	public SqlProfilerService() {

	}

	@Override
	public void disable()
		throws RemoteException
	{
		synchronized (iProfilerData) {
			iEnabled = false;
		}
	}

	@Override
	public void enable()
		throws RemoteException
	{
		synchronized (iProfilerData) {
			iEnabled = true;
		}
	}

	/**
	 * Drops all recorded counts but leaves the enabled flag and the appender as they are.
	 */
	@Override
	public void flush()
		throws RemoteException
	{
		synchronized (iProfilerData) {
			iProfilerData.clear();
		}
	}

	@Override
	public boolean getEnabled()
		throws RemoteException
	{
		synchronized (iProfilerData) {
			return iEnabled;
		}
	}

	/**
	 * Emits the swap script the report depends on: it toggles display between the listN_collapsed
	 * and listN_expanded pair that addInfo writes for each statement.
	 */
	private void addHeader(StringBuffer pBuffer)
	{
		pBuffer.append("<script>\n");
		pBuffer.append("  function swap(listIdPrefix) {\n");
		pBuffer.append("    collapsedList = document.getElementById(listIdPrefix + \"_collapsed\");\n");
		pBuffer.append("    expandedList = document.getElementById(listIdPrefix + \"_expanded\");\n");
		pBuffer.append("    if(collapsedList.style.display == \"block\") {\n");
		pBuffer.append("      collapsedList.style.display = \"none\";\n");
		pBuffer.append("      expandedList.style.display = \"block\";\n");
		pBuffer.append("    } else {\n");
		pBuffer.append("      collapsedList.style.display = \"block\";\n");
		pBuffer.append("      expandedList.style.display = \"none\";\n");
		pBuffer.append("    }\n");
		pBuffer.append("  }\n");
		pBuffer.append("</script>\n");
	}

	/**
	 * A null or empty job id reports every job, with list numbers carried across jobs so element
	 * ids stay distinct; no data, or an unknown job id, yields a plain message instead of HTML.
	 */
	@Override
	public String info(String pJid)
		throws RemoteException
	{
		StringBuffer b = new StringBuffer();
		synchronized (iProfilerData) {
			if (pJid == null || pJid.length() <= 0) {
				if (iProfilerData.isEmpty()) {
					return "No profiling data available"; //$NON-NLS-1$
				}
				addHeader(b);
				int listCnt = 0;
				for (String jid : iProfilerData.keySet()) {
					listCnt = addInfo(jid, b, listCnt);
				}
			} else {
				if (!iProfilerData.containsKey(pJid)) {
					return "No profiling data available"; //$NON-NLS-1$
				}
				addHeader(b);
				addInfo(pJid, b, 0);
			}
		}
		return b.toString();
	}

	/**
	 * For each statement builds a Vector with its total count at index 0, its header line at 1 and
	 * one line per distinct stack from 2 on, then sorts them by total descending; returns the last
	 * list number used so the next job continues after it.
	 */
	@SuppressWarnings("unchecked")
	private int addInfo(String pJid, StringBuffer pBuffer, int pStartListCnt)
	{
		int retVal = pStartListCnt;
		Hashtable<String, Hashtable<Vector<StackTraceElement>, Integer>> jData = iProfilerData.get(pJid);
		pBuffer.append(pJid).append(":\n"); //$NON-NLS-1$
		Vector allData = new Vector();
		for (String sql : jData.keySet()) {
			int count = 0;
			Vector sqlData = new Vector();
			for (Vector<StackTraceElement> stack : jData.get(sql).keySet()) {
				int c = jData.get(sql).get(stack);
				sqlData.add((String.format("&nbsp;&nbsp;&nbsp;&nbsp;%4dx ", c)) + //$NON-NLS-1$
					stackString(stack, 10, "&nbsp;", "<br>") + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
				count += c;
			}
			// After the shared prefix each line starts with the count padded to four places, so
			// sorting the text and reversing puts larger counts first: "  12x" sorts after "   3x"
			// because a space precedes a digit.
			Collections.sort(sqlData);
			Collections.reverse(sqlData);
			// Inserting at the front in this order leaves the count before the header, matching
			// the indexes the comparator and output loop read.
			sqlData.add(0, String.format("&nbsp;&nbsp;%4dx %s", count, sql)); //$NON-NLS-1$
			sqlData.add(0, new Integer(count));
			allData.add(sqlData);
		}
		Collections.sort(allData, new Comparator<Vector> () {
			@Override
			public int compare(Vector pO1, Vector pO2)
			{
				int c1 = ((Integer) pO1.get(0)).intValue();
				int c2 = ((Integer) pO2.get(0)).intValue();
				// The negated difference puts higher totals first: totals 5 and 9 give -(5-9)=4,
				// so 9 precedes 5.
				return -(c1 - c2);
			}
		});

		for (Vector sqlData : (Vector<Vector>) allData) {
			// Each entry closes a preformatted block before its divs and reopens one after them.
			pBuffer.append("</pre>\n"); //$NON-NLS-1$
			pBuffer.append("<div id=\"list").append(++retVal).append("_collapsed\" style=\"display:block\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pBuffer.append("<a href=\"javascript:swap('list").append(retVal).append("')\">+ ").append(sqlData.get(1)).append("</a><br>"); //$NON-NLS-1$ //$NON-NLS-2$
			pBuffer.append("</div>\n"); //$NON-NLS-1$
			pBuffer.append("<div id=\"list").append(retVal).append("_expanded\" style=\"display:none\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pBuffer.append("<a href=\"javascript:swap('list").append(retVal).append("')\">- ").append(sqlData.get(1)).append("</a><br>"); //$NON-NLS-1$ //$NON-NLS-2$
			// Entries from index 2 on are the per-stack lines.
			for (int i = 2; i < sqlData.size(); ++i) {
				pBuffer.append(sqlData.get(i));
			}
			pBuffer.append("</div>\n"); //$NON-NLS-1$
			pBuffer.append("<pre>\n"); //$NON-NLS-1$
		}
		pBuffer.append("\n"); //$NON-NLS-1$
		return retVal;
	}

	/**
	 * Keeps only frames of classes under com.dorviza.print.fasttrack, leaving out those whose text
	 * mentions the profiler appender's append or Interceptor.invoke past the first character; each
	 * line after the first is indented by pNspaces copies of the space text, and every line ends
	 * with the break text.
	 */
	private String stackString(Vector<StackTraceElement> pStack, int pNspaces, String pSpaceRepresentation, String pLineBreakRepresentation)
	{
		StringBuffer b = new StringBuffer();
		boolean firstCall = true;
		for (StackTraceElement codeLoc : pStack) {
			if (codeLoc.toString().indexOf("SqlProfilerService$SqlProfilerAppender.append") <= 0) { //$NON-NLS-1$
				if (codeLoc.toString().indexOf("Interceptor.invoke") <= 0) { //$NON-NLS-1$
					if (codeLoc.getClassName().startsWith("com.dorviza.print.fasttrack")) { //$NON-NLS-1$
						if (firstCall) {
							firstCall = false;
						} else {
							for (int ik = 0; ik < pNspaces; ++ik) {
								b.append(pSpaceRepresentation);
							}
						}
						b.append(codeLoc.toString()).append(pLineBreakRepresentation);
					}
				}
			}
		}
		return b.toString();
	}

	@Override
	public void start()
		throws RemoteException
	{
		// The appender accepts events at DEBUG and above; through log4j additivity it also sees
		// child categories of org.jboss.ejb.plugins.cmp.jdbc.
		iAppender = this.new SqlProfilerAppender();
		iAppender.setThreshold(Level.DEBUG);
		LogManager.getLogger("org.jboss.ejb.plugins.cmp.jdbc").addAppender(iAppender); //$NON-NLS-1$
		logger.info("service started"); //$NON-NLS-1$
	}

	@Override
	public void stop()
		throws RemoteException
	{
		// Stopping also clears the recorded data, so info afterwards reports none.
		LogManager.getLogger("org.jboss.ejb.plugins.cmp.jdbc").removeAppender(iAppender); //$NON-NLS-1$
		synchronized (iProfilerData) {
			iProfilerData.clear();
		}
		iAppender = null;
		logger.info("service stopped"); //$NON-NLS-1$
	}

	public static SqlProfilerServiceMBean getService()
		throws RemoteException
	{
		try {
			MBeanServer mbeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
			ObjectName fasttrackServiceName = new ObjectName("fasttrack:service=SqlProfilerService"); //$NON-NLS-1$
			return (SqlProfilerServiceMBean) MBeanProxy.get(SqlProfilerServiceMBean.class,
				fasttrackServiceName, mbeanServer);
		} catch (Exception e) {
			if (e instanceof RemoteException) {
				// rethrow RemoteException thrown by remote service
				throw (RemoteException) e;
			} else {
				throw new RemoteException("Unable to locate sql profiler service", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Inner class so that append can reach the enclosing service's enabled flag and recorded data.
	 */
	public class SqlProfilerAppender extends AppenderSkeleton
	{
		@Override
		public boolean requiresLayout()
		{
			return false;
		}

		@Override
		protected void append(LoggingEvent pLoggingEvent)
		{
			// While disabled, events are ignored entirely and nothing accumulates.
			if (!iEnabled) {
				return;
			}
			// Only messages with this prefix count; the rest of the message is the statement text
			// used as the aggregation key.
			if (!pLoggingEvent.getRenderedMessage().startsWith("Executing SQL: ")) { //$NON-NLS-1$
				return;
			}
			String sql = pLoggingEvent.getRenderedMessage().substring("Executing SQL: ".length()); //$NON-NLS-1$
			// Events without a job id are grouped under UnknownJob.
			String jid = UpdateInfo.getJobId();
			if (jid == null) {
				jid = "UnknownJob"; //$NON-NLS-1$
			}
			synchronized (iProfilerData) {
				Hashtable<String, Hashtable<Vector<StackTraceElement>, Integer>> jData = iProfilerData.get(jid);
				if (jData == null) {
					jData = new Hashtable<String, Hashtable<Vector<StackTraceElement>, Integer>>();
					iProfilerData.put(jid, jData);
				}
				Hashtable<Vector<StackTraceElement>, Integer> sqlData = jData.get(sql);
				if (sqlData == null) {
					sqlData = new Hashtable<Vector<StackTraceElement>, Integer>();
					jData.put(sql, sqlData);
				}
				// The whole current stack, copied into a Vector, becomes the key; Vector equality
				// compares elements, so executions from an identical call path add to one counter.
				StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
				Vector<StackTraceElement> stack = new Vector<StackTraceElement>();
				for (int i = 0; i < stackTrace.length; ++i) {
					stack.add(stackTrace[i]);
				}
				// A first sighting stores 1; later sightings add one to the stored count.
				Integer numExec = sqlData.get(stack);
				if (numExec == null) {
					sqlData.put(stack, new Integer(1));
				} else {
					sqlData.put(stack, new Integer(numExec.intValue() + 1));
				}
			}
		}

		/**
		 * Nothing to release, since the appender holds no resources of its own.
		 */
		@Override
		public void close()
		{

		}
	}
}
