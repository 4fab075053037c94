/*
 * Receives event broker messages, queues them for a worker thread and dispatches each by its Type
 * and Operation to job, task, file, container and approval handling. start launches the workers
 * and job logging, then runs enablePolling only if canRun confirms that BGMD is ready and this
 * server is the BGM master. enablePolling loads the task handler registry, broadcasts
 * SystemStartup and starts a filtered listener whose handler is this object. HandleEvent hands
 * each event to a worker, waiting up to one second, and processes it on the calling thread if none
 * took it. Shared state is the event queue, the task monitors keyed by task id, and the set of
 * deleted job ids whose ElemServer messages are skipped.
 */
package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.eventbroker.EB_TListener;
import com.barco.bg.core.server.eventbroker.EB_TSender;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.varia.LevelRangeFilter;
import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

/**
 * Serves as a JMX MBean and as the event broker handler; the listener built in startEbListener is
 * given this object through SetHandler.
 */
public class EventPollerService
	implements EventPollerServiceMBean, EB_IHandler
{
	protected static final Logger logger = Logger.getLogger(EventPollerService.class.getName());
	private static final String CFS_TASK_HANDLERS = "FastTrack/Tasks/Handlers";

	/**
	 * With a single worker, an event that arrives while the worker is busy stays queued, and after
	 * one second HandleEvent processes it on the caller's thread.
	 */
	protected static final int sNumberOfThreads = 1;

	// task monitor event types
	private static final int CREATED = 0;
	private static final int STARTED = 1;
	private static final int EXECUTED = 2;
	private static final int FINISHED = 3;

	static
	{
		// Runs once when the class loads, before this class creates any BGM client objects.
		BGM_TClient.SetClientIdentification("FastTrack");
	}

	/**
	 * Handler name to String value, rebuilt by fetchHandlers and passed to every task launcher
	 * call; getHandlers treats null or empty as not initialized.
	 */
	private Hashtable iHandlers = null;
	private MyEB_TListener iEBListener = null;
	private EB_TSender iEBSender = null;
	/**
	 * iServicing stops enablePolling from repeating setup; iInitialized records that setup ran,
	 * and setBackStageServer reads it to decide whether to restart polling.
	 */
	private boolean iServicing = false;
	private boolean iInitialized = false;

	private JobLoggingAppender iAppender = null;
	/**
	 * All reads and writes synchronize on this table; a task's set is dropped once it gets
	 * FINISHED or EXECUTED.
	 */
	private Hashtable<String, HashSet<TaskMonitor>> iTaskMonitors = 
		new Hashtable<String, HashSet<TaskMonitor>>();

	/**
	 * Never reset, so worker ids keep growing across stop and start.
	 */
	private int iLastId = 0;
	/**
	 * FIFO of pending events; its own monitor guards it and wakes idle workers.
	 */
	private LinkedList iEventQueue = new LinkedList();
	private Vector iEventHandlers = new Vector();

	/**
	 * Holds job ids that got JobDeleted; UsageStarted for the same id removes it again.
	 */
	private HashSet<String> jobRemoved = new HashSet<String>();

	/**
	 * Each worker is a low-priority daemon thread; if creating or starting one throws, the loop
	 * ends and the error is logged.
	 */
	private void startEventHandlers()
	{
		try
		{
			for (int i = 0; i < sNumberOfThreads; ++i)
			{
				EventHandler eventHandler = new EventHandler();
				iEventHandlers.addElement(eventHandler);
				eventHandler.start();
			}
		}
		catch(Exception e)
		{
			logger.error("Unable to start event handlers.", e);
		}
	}

	private void stopEventHandlers()
	{
		try
		{
			// Each worker gets its stop flag set and an interrupt; the method does not wait for
			// the threads to end.
			Enumeration enumeration = iEventHandlers.elements();
			while (enumeration.hasMoreElements())
			{
				EventHandler eventHandler = (EventHandler) enumeration.nextElement();
				eventHandler.stopThread();
			}
		}
		catch(Exception e)
		{
			logger.error("Unable to stop event handlers.", e);
		}

		// Cleared so that a later start builds fresh workers rather than reusing stopped threads.
		iEventHandlers.clear();
	}

	private void configureJobLoggings()
	{
		try
		{
			// Returning here keeps repeated start calls from attaching a second appender.
			if (iAppender != null)
			{
				return;
			}

			iAppender = new JobLoggingAppender();
			// A range filter with only a minimum of INFO that accepts on match passes INFO and
			// above to the job appender.
			LevelRangeFilter levelFilter = new LevelRangeFilter();
			levelFilter.setLevelMin(Level.toLevel("INFO"));
			levelFilter.setAcceptOnMatch(true);
			iAppender.addFilter(levelFilter);
			LogManager.getLogger("fasttrack").addAppender(iAppender);
		}
		catch(Exception e)
		{
			logger.error("Unable to configure job logging.", e);
		}
	}

	private void removeJobLoggings()
	{
		try
		{
			if (iAppender == null)
			{
				return;
			}

			LogManager.getLogger("fasttrack").removeAppender(iAppender);
			iAppender.close();
			// Cleared so that configureJobLoggings can attach a new appender later.
			iAppender = null;
		}
		catch(Exception e)
		{
			logger.error("Unable to configure job logging.", e);
		}
	}

	/* (non-Javadoc)
         * @see com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean#canRun()
         */
	public boolean canRun()
		throws RemoteException
	{
		// first test if is the master server and bgmd is running
		try
		{
			// Returns true only when BGMD is ready and the master server name equals the
			// configured BackStage server; any exception during these checks counts as not ready.
			ConfigurationServiceMBean cfsService = ConfigurationService.getService();

			BGM_TProxy bgmServer = cfsService.getBGMServer();
			if (!bgmServer.IsBGMDReady())
			{
				logger.info("EventPooler disabled: BGMD is not ready.");
				return false;
			}

			// A null master name counts as not master.
			if (bgmServer.MasterServerName() == null ||
				!bgmServer.MasterServerName().equals(cfsService.getBackStageServer()))
			{
				logger.info("EventPooler disabled: this is not master server (" + cfsService.getBackStageServer() +
							"!=" + bgmServer.MasterServerName() + ").");
				return false;
			}
		}
		catch(Exception e)
		{
			logger.info("EventPooler disabled: not ready (" + e.getMessage() + ").");
			return false;
		}

		return true;
	}


	private static void addSimpleFilter(EB_TListener listener,Object key, Object value)
		throws Exception
	{
		// Each call registers its own one-entry filter, so the repeated "Type" calls in
		// startEbListener add one filter per type.
		Hashtable hFilter = new Hashtable(1);
		hFilter.put(key, value);
		listener.AddFilter(hFilter);
	}

	/**
	 * read the Handlers from the Config Server
	 */
	private void fetchHandlers()
	{
		try
		{
			ConfigurationServiceMBean cfsService = ConfigurationService.getService();
			// If this read throws, iHandlers keeps its previous table; a value that is not a
			// BG_TTree leaves a new empty table.
			Object oTmp = cfsService.getConfigServer().Get(CFS_TASK_HANDLERS);
			iHandlers = new Hashtable();

			if (oTmp != null && oTmp instanceof BG_TTree)
			{
				BG_TTree tree = (BG_TTree) oTmp;
				String[] saTmp = tree.GetChildrenList();
				for (int i = 0; i < saTmp.length; ++i)
				{
					// Only children whose data is a String are kept; others are logged at trace
					// level and skipped.
					oTmp = tree.GetDataOfChild(saTmp[i], 47);
					logger.trace("  " + saTmp[i] + "..." + oTmp);
					if (oTmp != null && oTmp instanceof String)
					{
						iHandlers.put(saTmp[i], oTmp);
					}
				}
			}
		}
		catch(Exception e)
		{
			logger.error("EventPoller could not retrieve registration of handlers from CFS", e);
		}
	}

	/**
	 * Setup (fetch, SystemStartup broadcast, iInitialized) runs only when not servicing, but
	 * startEbListener runs on every call and only acts if no listener exists.
	 */
	private void enablePolling()
	{
		if (!iServicing)
		{
			iServicing = true;
			logger.debug("enablePolling()");

			fetchHandlers();

			try
			{
				if (iEBSender == null)
				{
					iEBSender = new EB_TSender(ConfigurationService.getService().getBackStageServer());
				}

				Hashtable hData = new Hashtable();
				hData.put("Version", "4.0.0");
				hData.put("Operation", "SystemStartup");
				hData.put("Time", new java.util.Date());
				hData.put("Build", BG_TBuildInfo.GetBuildNumber() + ";" + BG_TBuildInfo.GetDate());
				hData.put("Type", "FastTrack");
				hData.put("PID", new Integer(BGTypesNativeProxy.getProcessId()));
				iEBSender.Broadcast(hData);
				logger.debug("Event <SystemStartup> broadcasted.");
			}
			catch(Exception e)
			{
				logger.error("Unable to broadcast <SystemStartup> message", e);

				// Dropping the sender makes the next broadcast call build a new one; iInitialized
				// is still set below.
				iEBSender = null;
			}

			iInitialized = true;
		}
		else
		{
			logger.info("Already servicing");
		}
		startEbListener();
	}

	/**
	 * Starts the Listener for Events that come via Eventbroker (BGM)
	 */
	public void startEbListener()
	{
		try
		{
			if (iEBListener == null)
			{
				// The listener starts only when the FastTrack database holds at least one job;
				// with none, no events arrive until enablePolling runs again with jobs present.
				Set ids = LookupMgr.getJobManagerLocal().getAllJobIds();
				logger.info("Number of jobs in FastTrack database: " + ids.size());
				if (ids.isEmpty())
					logger.info("Event Broker Listener not started.");
				else
				{
					logger.info("Starting Event Broker Listener");
					iEBListener = new MyEB_TListener(ConfigurationService.getService().getBackStageServer());
					// The handler is set before the filters are added.
					iEBListener.SetHandler(this);
					addSimpleFilter(iEBListener, "BE", Boolean.TRUE);

					addSimpleFilter(iEBListener, "Type", "FileUploaded");
					// receive updates from taskmanagerservice and publishmanager
					addSimpleFilter(iEBListener, "Type", "TaskManager");
					addSimpleFilter(iEBListener, "Type", "ElemServer");
					addSimpleFilter(iEBListener, "Type", "Publish");
					addSimpleFilter(iEBListener, "Type", "ContainerServer");
					addSimpleFilter(iEBListener, "FILEEVENT", Boolean.TRUE);
				}
			}
			else
			{
				logger.info("Event Broker Listener Already Servicing.");
			}
		}
		catch(Exception e)
		{
			logger.warn("Unable to start event broker listener", e);
		}
	}

	/**
	 * Unlike enablePolling, a failure here propagates to the caller; the sender is built on first
	 * use.
	 */
	public void broadcast(Hashtable hData)
		throws Exception
	{
		if (iEBSender == null)
		{
			iEBSender = new EB_TSender(ConfigurationService.getService().getBackStageServer());
		}
		iEBSender.Broadcast(hData);
	}

	/* (non-Javadoc)
         * @see com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean#disablePolling()
         */
	public void disablePolling()
	{
		disablePolling(true);
	}

	/**
	 * With pShutdown false (stop, lost connection) only iServicing is cleared and the listener and
	 * sender stay; with true the listener is stopped, Servicing_stopped is broadcast and the
	 * sender is dropped.
	 */
	private void disablePolling(boolean pShutdown)
	{
		logger.debug("disablePolling(" + pShutdown + ")");
		if (iServicing)
		{
			iServicing = false;

			if (pShutdown)
			{
				try
				{
					if (iEBListener != null)
					{
						iEBListener.Stop();
						iEBListener = null;
						logger.debug("Event broker listener stopped.");
					}
				}
				catch(Exception e)
				{
					logger.error("Unable to stop event broker listener", e);
					// Dropping the sender here means no Servicing_stopped broadcast is attempted
					// after a failed stop.
					iEBSender = null;
				}

				// broadcast <servicing_stopped> message

				try
				{
					if (iEBSender != null)
					{
						Hashtable hData = new Hashtable();
						hData.put("Version", "3.0.0");
						hData.put("Operation", "Servicing_stopped");
						hData.put("Time", new java.util.Date());
						hData.put("Build", BG_TBuildInfo.GetBuildNumber() + ";" + BG_TBuildInfo.GetDate());
						hData.put("Type", "FastTrack");

						iEBSender.Broadcast(hData);
						// The next broadcast or enablePolling creates a fresh sender.
						iEBSender = null;
						logger.debug("Event <Servicing_stopped> broadcasted.");
					}
				}
				catch(Exception e)
				{
					logger.error("Unable to broadcast <Servicing_stopped> event", e);

					iEBSender = null;
				}
			}
		}
		else
		{
			logger.warn("not servicing");
		}
	}

	public void HandleEvent(Hashtable hEvent)
	{
		boolean bHandledSync = false;
		// The event's lock is taken before enqueuing, so a worker cannot call notify on it until
		// wait below has released the lock, and the wakeup cannot be lost.
		synchronized (hEvent)
		{
			synchronized (iEventQueue)
			{
				iEventQueue.addLast(hEvent);
				iEventQueue.notify();
			}

			// only wait for 1 sec for an eventhandler to pick up the event
			try
			{
				// Returns on a worker's notify or after one second; an interrupt is swallowed and
				// the queue check below decides what happens.
				hEvent.wait(1000);
				// continue here if no eventhandler processed this event
			}
			catch(InterruptedException e) {}
		}

		synchronized (iEventQueue)
		{
			for (Iterator i = iEventQueue.iterator();
				 i.hasNext(); )
			{
				// Compared by identity, since Hashtable equals compares contents and another
				// queued event with the same data would match; finding it under the queue lock
				// means no worker took it, and removing it keeps it from being processed twice.
				if (i.next() == hEvent)
				{
					bHandledSync = true;
					i.remove();
					break;
				}
			}
		}

		if (bHandledSync)
		{
			logger.debug("No EventHandler thread available, handling event synchronously");
			try
			{
				processEvent(hEvent);
			}
			catch(Throwable t)
			{
				logger.error("ERROR: Could not handle event (sync): " + hEvent, t);
			}
		}
	}

	/**
	 * Reads the job id from "ID", not "JID". Example: JobDeleted for J1 adds J1 to jobRemoved, a
	 * later JobUpdated for J1 is skipped, and UsageStarted for J1 clears it again.
	 */
	private void handleElemServerJobEvents(String pOperation, Hashtable hEvent)
		throws Exception
	{
		String jid = (String) hEvent.get("ID");
		if (jid == null || pOperation == null)
			return;

		// Checked before the removed-job test, so UsageStarted is always handled, even for a
		// deleted job.
		if ("UsageStarted".equals(pOperation))
		{
			FileAvailabilityPollerService.getService().usageStarted(jid);
			// reenable the handling of a new job if it was removed
			synchronized (jobRemoved)
			{
				jobRemoved.remove(jid);
			}
			return;
		}

		// after job was delete, skip all messages for the job
		boolean bJobRemoved;
		synchronized (jobRemoved)
		{
			bJobRemoved = jobRemoved.contains(jid);
		}
		if (bJobRemoved)
		{
			logger.debug("Skipping handler for removed job" + jid);
			return;
		}

		if ("JobDeleted".equals(pOperation))
		{
			// ELEMSERVER informs that a job was delete
			synchronized (jobRemoved)
			{
				jobRemoved.add(jid);
			}

			// in fast track database, remove/cleanup all imposition files (DAT)
			if (Boolean.TRUE.equals(hEvent.get("FilesKept")))
			{
				LookupMgr.getJobManagerLocal().updateImpFiles(jid);
			}

			// remove the job in fasttrack database		
			LookupMgr.getJobManagerLocal().removeJob(jid);
		}
		else if ("JobUpdated".equals(pOperation))
		{
			BG_TURL oldJobURL = (BG_TURL) hEvent.get("JobURLOld");
			BG_TURL jobURL = (BG_TURL) hEvent.get("JobURL");
			// check if URL was updated
			if (jid != null && oldJobURL != null && jobURL != null)
			{
				LookupMgr.getJobManagerLocal().handleJobRelocation(jid, oldJobURL, jobURL);
			}
		}
	}

	/**
	 * The first matching branch wins, so an ElemServer job event whose Operation is "Finished"
	 * goes to handleElemServerJobEvents, not the Finished branch; a null event is ignored.
	 */
	public void processEvent(Hashtable hEvent)
		throws Throwable
	{
		if (hEvent == null)
		{
			return;
		}

		String pOperation = (String) hEvent.get("Operation");
		String pType = (String) hEvent.get("Type");
		logger.debug("Processing event " + pOperation + " " + pType + ".");
		try
		{
			// A failure while formatting the trace text is ignored so that it cannot stop
			// processing.
			logger.trace("Processing event: " + FastTrackToolBox.toString(hEvent));
		}
		catch(Exception e) {}

		String taskId = null;

		// TaskID may be a BG_TList, whose first element is used and the rest ignored, or a String.
		// Example: a list of T1 and T2 gives T1.
		Object oTaskIDs = hEvent.get("TaskID");
		if (oTaskIDs != null && oTaskIDs instanceof BG_TList)
		{
			BG_TList taskList = (BG_TList) oTaskIDs;
			if (taskList.size() > 0)
			{
				taskId = (String) taskList.firstElement();
			}
			if (taskList.size() > 1)
			{
				logger.debug("ignoring multiple taskids per event in eventpoller");
			}
		}
		else if (oTaskIDs != null && oTaskIDs instanceof String)
		{
			taskId = (String) oTaskIDs;
		}

		String jid = (String) hEvent.get("JID");
		AT_TTicket ticket = (AT_TTicket) hEvent.get("Ticket");
		String taskName = (String) hEvent.get("TaskName");
		// The ticket supplies the job id and task id only where the event lacks them.
		if (jid == null && ticket != null)
		{
			jid = ticket.JID();
		}

		if (taskId == null && ticket != null)
		{
			taskId = ticket.TaskID();
		}

		if ("ContainerServer".equals(pType) && "ContainerRelocated".equals(pOperation))
		{
			BG_TURL oldJobURL = (BG_TURL) hEvent.get("OldURL");
			BG_TURL jobURL = (BG_TURL) hEvent.get("NewURL");
			LookupMgr.getJobManagerLocal().moveContainer(oldJobURL, jobURL);
		}
		//ELEMSERVER
		else if ("ElemServer".equals(pType) &&
				 "job".equals(hEvent.get("ElemType")))
		{
			handleElemServerJobEvents(pOperation, hEvent);
		}
		// check when task is finished
		else if ("Finished".equals(pOperation))
		{
			// With a ticket the ticket form of taskFinished is used; otherwise the task id form is
			// used with Status, or -1 when Status is absent. Monitors get FINISHED in both cases.
			if (ticket != null)
			{
				logger.debug("pagelist approval task detected, status remains running, should check for success!!!");
				LookupMgr.getTaskLauncherLocal().taskFinished(jid, ticket, iHandlers, true);
			}
			else if (taskId != null)
			{
				Number statusCode = (Number) hEvent.get("Status");
				LookupMgr.getTaskLauncherLocal().taskFinished(jid, taskId, statusCode == null ? -1 : statusCode.intValue(), iHandlers, true);
			}
			executeTaskMonitors(taskId, FINISHED);
		}
		// REMOVE TASK
		else if ("Remove".equals(pOperation))
		{
			removeTask(taskId, jid);
		}
		else if ("ElemServer".equals(pType) && "Shutdown received".equals(pOperation))
		{
			disablePolling(true);
		}
		//JDF Events
		else if ("JDF".equals(pType) && "AssignPages".equals(pOperation))
		{
			BG_TURL jobURL = (BG_TURL) hEvent.get("JDFFile");
			if (jid != null && jobURL != null)
			{
				LookupMgr.getAssignJDFPagesLocal().assignPages(jid, jobURL);
			}
		}
		else if ("TaskManager".equals(pType))
		{
			if ("Started".equals(pOperation))
			{
				executeTaskMonitors(taskId, STARTED);
			}
			else if ("Executed".equals(pOperation))
			{
				// check for normalize task
				if (FastTrackToolBox.getChainedTicket(ticket, "PDFNORMALIZE") != null)
				{
					if (jid == null)
					{
						logger.debug("Task " + taskId + " finished event for job NULL ignored");
					}
					else
					{
						Number statusCode = (Number) hEvent.get("Status");
						LookupMgr.getTaskLauncherLocal().taskFinished(jid, taskId, statusCode == null ? -1 : statusCode.intValue(), iHandlers, false);
					}
				}
				executeTaskMonitors(taskId, FINISHED);
			}
			else if ("Servicing_stopped".equals(pOperation) || "Shutdown received".equals(pOperation) || "SystemStopped".equals(pOperation))
			{
				// stop notifications are ignored
			}
			else if ("Booting".equals(pOperation))
			{
				// Clears cached proxies, then runs setup if not yet servicing; the flag ends up
				// true either way.
				ConfigurationService.getService().clearProxyCache();

				boolean bStarted = iServicing;
				if (!bStarted)
				{
					enablePolling();
				}
				iServicing = true;
			}
			else if ("Create".equals(pOperation))
			{
				if (jid == null)
				{
					logger.debug("Task " + taskId + " started event for job NULL ignored");
				}
				else
				{
					LookupMgr.getTaskLauncherLocal().taskStarted(jid, taskId, iHandlers);
				}
				executeTaskMonitors(taskId, CREATED);
			}
		} // Ticket related events ...
		// Approval
		else if ("Publish".equals(pType) &&
				 "Approval".equals(pOperation))
		{
			ConfigurationServiceMBean cfsService = ConfigurationService.getService();
			// The approval ticket comes from the task manager using the event's raw TaskID as a
			// String, not the taskId derived above.
			AT_TTicket ticketExt = cfsService.getTaskManager().GetTaskTicket((String) hEvent.get("TaskID"));
			LookupMgr.getApprovalHandlerLocal().handlePartialApproval(jid, ticketExt, (Vector) hEvent.get("Approvals"));
		}
		else if (hEvent.containsKey("FILEEVENT") && (Boolean) hEvent.get("FILEEVENT"))
		{
			if (hEvent.containsKey("Files"))
			{
				// Loop over all files and make sure the modified time and size is up to date
				Hashtable files = (Hashtable) hEvent.get("Files");

				for (Iterator<BG_TURL> itr = files.keySet().iterator(); itr.hasNext(); )
				{
					BG_TURL url = itr.next();

					for (Iterator<String> itr1 = ((Vector<String>) files.get(url)).iterator(); itr1.hasNext(); )
					{
						String s = itr1.next();
						if (s != null)
						{
							String fileUrl = new BG_TURL(url, URLEncoder.encode(s, "UTF-8")).toString();
							for (Iterator<FileProxy> fileItr = FileProxyUtil.getLocalHome().findByUrl(fileUrl).iterator(); fileItr.hasNext(); )
							{
								FileProxy fp = fileItr.next();
								LookupMgr.getFileManagerLocal().updateFileProxyLocal(fp.getJid(), fp);
							}
						}
					}
				}
			}
			if (hEvent.containsKey("Folders"))
			{
				// Loop over all files in the folders and make sure the modified time and size is up to date
				Hashtable folders = (Hashtable) hEvent.get("Folders");

				for (Iterator<BG_TURL> itr = folders.keySet().iterator(); itr.hasNext(); )
				{
					BG_TURL url = itr.next();

					for (Iterator<String> itr1 = ((Vector<String>) folders.get(url)).iterator(); itr1.hasNext(); )
					{
						String s = itr1.next();
						String fileUrl = new BG_TURL(url, URLEncoder.encode(s, "UTF-8")).toString();
						// get all files in the folder with a LIKE query ('|' escapes the wildcards) and update them locally
						String likeURL = fileUrl.replaceAll("%", "|%").replaceAll("_", "|_") + "%";
						for (Iterator<FileProxy> fileItr = FileProxyUtil.getLocalHome().findLikeUrl(likeURL, '|').iterator(); fileItr.hasNext(); )
						{
							FileProxy fp = fileItr.next();
							LookupMgr.getFileManagerLocal().updateFileProxyLocal(fp.getJid(), fp);
						}
					}
				}
			}
		}
		else
		{
			logger.trace("Unhandled event: " + FastTrackToolBox.toString(hEvent));
		}
	}

	private void removeTask(String taskID, String jobNumber)
		throws FastTrackException, NoSuchFieldException, CreateException, NamingException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		logger.trace("Removing task " + taskID);
		// Nothing happens when no history exists for this job and task.
		TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobNumber, taskID);
		if (th != null)
		{
			LookupMgr.getTaskHistoryManagerLocal().removeTaskLocal(jobNumber, th, true);
		}
	}

	private void executeTaskMonitors(String taskId, int eventType)
	{
		// Monitors run while this lock is held, so add and remove calls from other threads wait
		// until every monitor has returned.
		synchronized(iTaskMonitors)
		{
			HashSet<TaskMonitor> taskMonitors = iTaskMonitors.get(taskId);

			if (taskMonitors != null)
			{
				for (Iterator<TaskMonitor> iter=taskMonitors.iterator(); iter.hasNext();)
				{
					TaskMonitor tm = iter.next();
					switch (eventType)
					{
						case STARTED: 		tm.taskStarted(taskId); break;
						case EXECUTED: 		tm.taskExecuted(taskId); break;
						case FINISHED: 		tm.taskFinished(taskId); break;
					}
				}
	
				// After a finish the whole set is dropped, so its monitors fire once; STARTED
				// keeps them for the later finish.
				if (eventType == FINISHED || eventType == EXECUTED)
				{
					iTaskMonitors.remove(taskId);
				}
			}
		}
	}

	public void stop()
		throws RemoteException
	{
		logger.info("Stopping");

		// Workers stop first, then only the servicing flag is cleared (the listener is kept), job
		// logging is detached and the BGM client resources are freed.
		stopEventHandlers();
		disablePolling(false);
		removeJobLoggings();
		BGM_TClient.FreeResources();
	}

	/* (non-Javadoc)
         * @see com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean#start()
         */
	public void start()
		throws RemoteException
	{
		// Workers and job logging start even when canRun fails; in that case iInitialized stays
		// false.
		startEventHandlers();
		configureJobLoggings();

		if (canRun())
		{
			try
			{
				// Invalid jobs are purged before polling starts; any failure is ignored so that
				// polling still starts.
				LookupMgr.getJobManagerLocal().removeInvalidJobs();
			}
			catch(Exception e)
			{}

			enablePolling();
		}
		else
		{
			iInitialized = false;
		}
	}

	public void addTaskMonitor(String taskId, TaskMonitor taskMonitor)
		throws RemoteException
	{
		synchronized(iTaskMonitors)
		{
			// Sets are made on demand; as a HashSet, adding the same monitor twice keeps one
			// entry.
			HashSet<TaskMonitor> taskMonitors = iTaskMonitors.get(taskId);

			if (taskMonitors == null)
			{
				taskMonitors = new HashSet<TaskMonitor>();
				iTaskMonitors.put(taskId, taskMonitors);
			}

			taskMonitors.add(taskMonitor);
		}
	}

	public void removeTaskMonitor(String taskId, TaskMonitor taskMonitor)
		throws RemoteException
	{
		synchronized(iTaskMonitors)
		{
			HashSet<TaskMonitor> taskMonitors = iTaskMonitors.get(taskId);

			if (taskMonitors != null)
			{
				// The task's entry is dropped only when this monitor was present and its removal
				// left the set empty.
				if (taskMonitors.remove(taskMonitor) && taskMonitors.isEmpty())
				{
					iTaskMonitors.remove(taskId);
				}
			}
		}
	}

	public String getName()
	{
		return "EventPollerService";
	}

	public static EventPollerServiceMBean getService()
		throws RemoteException
	{
		try
		{
			// Uses the first MBeanServer found; a missing server or proxy failure is wrapped in a
			// RemoteException, which is passed through as is.
			MBeanServer mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
			ObjectName service = new ObjectName("fasttrack:service=EventPollerService");

			return (EventPollerServiceMBean) MBeanProxy.get(EventPollerServiceMBean.class, service, mBeanServer);
		}
		catch(Exception e2)
		{
			if (e2 instanceof RemoteException)
			{
				throw (RemoteException) e2;
			}
			else
			{
				throw new RemoteException("Unable to locate event pooler service", e2);
			}
		}
	}

	/* (non-Javadoc)
         * @see com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean#setBackStageServer(java.lang.String)
         */
	public void setBackStageServer(String server)
		throws RemoteException
	{
		try
		{
			// When already set up, the old listener is stopped and Servicing_stopped is broadcast
			// before the server changes; otherwise only the stored name changes.
			if (iInitialized)
			{
				disablePolling(true);
			}

			ConfigurationService.getService().setBackStageServer(server);

			if (iInitialized)
			{
				// Setting the flag first makes enablePolling skip the handler fetch and
				// SystemStartup, so it only starts a new listener, which is new because
				// disablePolling(true) cleared the old one.
				iServicing = true;
				if (canRun())
				{
					enablePolling();
				}
				else
				{
					iInitialized = false;
				}
			}
		}
		catch(Exception e)
		{
			logger.error("Unable to change BackStage server to" + server, e);
		}
	}

	/* (non-Javadoc)
         * @see com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean#getBackStageServer()
         */
	public String getBackStageServer()
		throws RemoteException
	{
		try
		{
			return ConfigurationService.getService().getBackStageServer();
		}
		catch(Exception e)
		{
			throw (e instanceof RemoteException) ? (RemoteException) e : new RemoteException("Unable to retrieve BackStage server name", e);
		}
	}

	/* (non-Javadoc)
		 * @see com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean#isServicing()
		 */
	public boolean isServicing()
		throws RemoteException
	{
		return iServicing;
	}

	/* (non-Javadoc)
		 * @see com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean#getHandlers()
		 */
	public Hashtable getHandlers()
		throws RemoteException
	{
		// Forcing iServicing false makes enablePolling rerun the full setup; a RemoteException
		// follows if the registry is still empty.
		if (iHandlers == null || iHandlers.isEmpty())
		{
			logger.error("Eventpoller was not (correctly) initialized, (re)initializing ..");
			iServicing = false;

			enablePolling();
			logger.error("... (re)initializing done.");
		}

		if (iHandlers != null && !iHandlers.isEmpty())
		{
			return iHandlers;
		}

		throw new RemoteException("Could not initialize handlers.");
	}

	public void ejbCreate()
		throws CreateException
	{}

	public void startPolling()
		throws RemoteException
	{
		enablePolling();
	}

	/**
	 * Worker thread that takes events from the shared queue and runs processEvent on them until
	 * told to stop.
	 */
	public class EventHandler extends Thread
	{
		int iId = 0;
		volatile boolean iStop = false;

		public EventHandler()
		{
			// Ids start at 1 for the first worker.
			iId = ++iLastId;
			setPriority(MIN_PRIORITY);
			setDaemon(true);
		}

		public int getHandlerId()
		{
			return iId;
		}

		public void stopThread()
		{
			// The flag is set before the interrupt so that run sees it and rethrows rather than
			// swallowing the interrupt.
			iStop = true;
			if (isAlive())
			{
				interrupt();
			}
		}

		public void run()
		{
			try
			{
				for (;;)
				{
					Hashtable hEvent = null;
					synchronized (iEventQueue)
					{
						try
						{
							// wait for INFINITE
							if (iEventQueue.isEmpty())
							{
								// Waits only when empty; an interrupt without the stop flag is
								// swallowed and the loop goes on.
								iEventQueue.wait();
							}
						}
						catch(InterruptedException e)
						{
							if (iStop)
							{
								throw e;
							}
						}

						// Checked again after waking, since the event that caused the notify may
						// already have been taken by HandleEvent's own fallback.
						if (iEventQueue.isEmpty())
						{
							continue;
						}

						hEvent = (Hashtable) iEventQueue.removeFirst();
					}

					synchronized (hEvent)
					{
						// Wakes HandleEvent, which then no longer finds the event in the queue and
						// does not process it a second time; done outside the queue lock.
						hEvent.notify();
					}

					try
					{
						processEvent(hEvent);
					}
					catch(InterruptedException e)
					{
						// An interrupt during processing ends the thread only if stopThread was
						// called; any other failure is logged and the loop goes on.
						if (iStop)
						{
							throw e;
						}
					}
					catch(Throwable t)
					{
						logger.error("ERROR: Could not handle event: " + hEvent, t);
					}
				}
			}
			catch(InterruptedException e)
			{
				logger.warn("Handler thread #" + getHandlerId() + " stopped (reason:" + e.getMessage() + ").");
			}
			catch(Exception e)
			{
				logger.error("Handler thread #" + getHandlerId() + " failed (reason:" + e.getMessage() + ").", e);
			}

			logger.debug("Pooler thread #" + getHandlerId() + " is dead.");
		}
	}

	/**
	 * Links the connection to polling: on loss, disablePolling(false) clears only iServicing, so
	 * the next Reconnected runs the full setup again, refetching handlers and broadcasting
	 * SystemStartup while keeping the existing listener.
	 */
	public class MyEB_TListener
		extends EB_TListener
	{
		public MyEB_TListener()
			throws Exception
		{
			super();
		}

		public MyEB_TListener(String s)
			throws Exception
		{
			super(s);
		}

		public void Reconnected()
		{
			logger.info("Reconnected");
			super.Reconnected();

			// enablePolling leaves the current listener in place because iEBListener is still set.
			enablePolling();
		}

		public void ConnectionLost()
		{
			logger.info("Connection lost");
			super.ConnectionLost();

			disablePolling(false);
		}
	}
}
