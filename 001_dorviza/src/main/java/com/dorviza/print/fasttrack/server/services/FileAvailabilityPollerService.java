/*
 * Runs file proxy checks for jobs on a low-priority daemon thread. usageStarted queues each job ID
 * once, remembering it in iCheckedJobs, and wakes the worker, which takes IDs in arrival order and
 * asks the file manager session bean to check that job's proxies. start must precede stop; stop
 * asks the worker to end and forgets all queued and seen IDs.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.LinkedList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

public class FileAvailabilityPollerService implements FileAvailabilityPollerServiceMBean
{

	//////////////////////////// Static fields /////////////////////////////////////

	protected static final Logger logger = Logger.getLogger(FileAvailabilityPollerService.class.getName());


	///////////////////////////// Fields////////////////////////////////////

	private HashSet iCheckedJobs = new HashSet();
	/**
	 * FIFO of job IDs still to check; its monitor is also what the worker waits on and what
	 * usageStarted notifies.
	 */
	private LinkedList iQueuedJobs = new LinkedList();
	private WorkerThread iWorker = null;
	public static ObjectName OBJECT_NAME = null;

	static
	{
		try
		{
			OBJECT_NAME = new ObjectName("fasttrack:service=FileAvailabilityPollerService");
		} catch (Exception e)
		{
			logger.error("Unable to create objec name.", e);
		}
	}


	///////////////////////////// Public operations ////////////////////////////////////////

	public FileAvailabilityPollerService()
	{
	}

	public void usageStarted(String aJobID) throws RemoteException
	{

		//queue the job for a file proxy check
		//prevent duplicate requests
		synchronized (iCheckedJobs)
		{

			// A job already seen since the last stop is ignored, even if its check has already
			// finished.
			if (iCheckedJobs.contains(aJobID))
			{
				return;
			}

			iCheckedJobs.add(aJobID);

			synchronized (iQueuedJobs)
			{
				iQueuedJobs.addLast(aJobID);
				iQueuedJobs.notify();
			}
		}
	}

	public void start()
	{

		iWorker = new WorkerThread();
		iWorker.start();
	}

	public void stop()
	{

		// Without an earlier start, iWorker is null and this throws NullPointerException.
		iWorker.stopThread();
		iWorker = null;

		synchronized (iCheckedJobs)
		{
			// Clearing the seen set lets the same job IDs be queued again after a restart.
			iCheckedJobs.clear();
		}

		synchronized (iQueuedJobs)
		{
			iQueuedJobs.clear();
		}
	}

	public static FileAvailabilityPollerServiceMBean getService() throws RemoteException
	{

		try
		{
			// Uses the first MBean server found; if there is none, get(0) throws and the failure
			// becomes a RemoteException.
			MBeanServer server = MBeanServerFactory.findMBeanServer(null).get(0);
			return (FileAvailabilityPollerServiceMBean) MBeanProxy.get(FileAvailabilityPollerServiceMBean.class, OBJECT_NAME, server);
		} catch (Exception e)
		{
			if (e instanceof RemoteException)
			{
				throw (RemoteException) e;
			} else
			{
				throw new RemoteException("Unable to locate file availability pooler service", e);
			}
		}
	}


	////////////////////////// Worker thread ///////////////////////////////////////////////

	public class WorkerThread extends Thread
	{

		volatile boolean iStop = false;

		public WorkerThread()
		{
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
		}

		public void stopThread()
		{

			// The flag is set before interrupting so the worker can tell a stop request from any
			// other interrupt, which just resumes waiting.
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
				while (true)
				{
					String lJobID = null;

					synchronized (iQueuedJobs)
					{
						try
						{
							while (iQueuedJobs.isEmpty())
							{
								iQueuedJobs.wait();
							}
						} catch (InterruptedException e)
						{
							if (iStop)
							{
								throw e;
							}
							continue;
						}

						lJobID = (String) iQueuedJobs.removeFirst();
					}

					try
					{
						logger.debug("Starting fileproxy check on " + lJobID);

						// Runs outside the queue lock so new IDs can be queued during a check; a
						// failure is logged and the loop moves on to the next ID.
						FileManagerServiceUtil.getLocalHome().create().checkFileProxies(lJobID);
					} catch (Throwable e)
					{
						logger.error("Could not check file proxies", e);
					}
				}
			} catch (InterruptedException e)
			{
				logger.warn("WorkerThread stopped: " + e.getMessage());
			} catch (Exception e)
			{
				logger.error("WorkerThread failed: " + e.getMessage());
			}

			logger.debug("WorkerThread is no more");
		}
	}
}
