/*
 * Batches update messages and info tables per job name and publishes them through a warehouse
 * publisher bean, either immediately or when each batch's deadline passes. A zero-delay call for a
 * job with no pending batch publishes at once. Every other call merges into that job's batch and
 * can move its deadline earlier. The jobQueues table is the shared state: callers and a daemon
 * dispatcher thread both lock it, and the thread waits on it until the earliest deadline or a
 * notifyAll. start() must run first, since it creates the publisher and the thread.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.interfaces.UpdateMessage;
import com.dorviza.print.fasttrack.server.session.warehouse.UpdateEventPublisherServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.UpdateEventPublisherServiceUtil;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

public class UpdateDispatcherService implements UpdateDispatcherServiceMBean {
	protected static final Logger logger = Logger.getLogger(UpdateDispatcherService.class.getName());
	/**
	 * Null until start() creates it, so publishing before start fails.
	 */
	private UpdateEventPublisherServiceLocal iUpdateEventPublisher = null;
	/**
	 * Static and reassigned by each constructor call; getService() uses it to look up the
	 * registered MBean.
	 */
	public static ObjectName OBJECT_NAME = null;
	private DispatcherThread dispatcher = null;
	/**
	 * Maps job name to its pending UpdateBatch, and is the single monitor for all locking and
	 * wait/notify between callers and the dispatcher thread.
	 */
	Hashtable jobQueues = new Hashtable();

	public UpdateDispatcherService()
	{
		try
		{
			OBJECT_NAME = new ObjectName("fasttrack:service=UpdateDispatcherService");
		} catch (Exception x)
		{
			logger.error("Unable to create objec name", x);
		}
	}
	/**
	 * @see com.dorviza.print.fasttrack.server.services.UpdateDispatcherServiceMBean#start()
	 */
	public void start() throws RemoteException {
		try
		{
			iUpdateEventPublisher = UpdateEventPublisherServiceUtil.getLocalHome().create();
			dispatcher = new DispatcherThread();
			dispatcher.setPriority(Thread.NORM_PRIORITY);
			// Daemon, so a thread left running does not keep the JVM alive.
			dispatcher.setDaemon(true);
			dispatcher.start();
		} catch (Exception xx)
		{
			logger.error("Unable to start update dispatcher service", xx);
			throw new RemoteException("Unable to start update dispatcher service", xx);
		}		
	}
	/**
	 * @see com.dorviza.print.fasttrack.server.services.UpdateDispatcherServiceMBean#stop()
	 */
	public void stop() throws RemoteException {
		try
		{
			// stopThread sets the flag before interrupting, because run() only exits on an
			// interrupt while the flag is set.
			dispatcher.stopThread();
		} catch (Exception xx)
		{
			logger.error("Unable to stop update dispatcher service", xx);
		}		
	}
	/**
	 * @see com.dorviza.print.fasttrack.server.services.UpdateDispatcherServiceMBean#sendUpdateMessage(java.lang.String, com.dorviza.print.fasttrack.server.interfaces.UpdateMessage, java.util.Hashtable, long)
	 */
	public void sendUpdateMessage(String aJobName, UpdateMessage aMessage, Hashtable aInfo, long aDelay) throws RemoteException {
		synchronized (jobQueues)
		{
			// Absolute deadline in milliseconds; for example, now 1000 with delay 500 gives 1500.
			long when = System.currentTimeMillis() + aDelay;
			UpdateBatch jobQueue = (UpdateBatch) jobQueues.get(aJobName);
			if (jobQueue == null)
			{
				// No pending batch and no delay: the queue is bypassed and only the non-empty
				// parts are published.
				if (aDelay == 0)
				{
					try
					{
						logger.trace("Sending simple message in job " + aJobName);
						if (!aMessage.isEmpty()) iUpdateEventPublisher.sendUpdateMessage(aJobName, aMessage);
						if (!aInfo.isEmpty()) iUpdateEventPublisher.sendInfoMessage(aJobName, aInfo);
					} catch (Exception x)
					{
						logger.error("Exception while sending simple message in job " + aJobName, x);
					}
					return;
				}
				logger.trace("Creating new update queue in job " + aJobName);
				jobQueue = new UpdateBatch();
				jobQueues.put(aJobName, jobQueue);
			}
			// A new batch starts with deadline Long.MAX_VALUE, so its first add always sets the
			// deadline below.
			jobQueue.add(aMessage, aInfo);
			// Deadlines only move earlier: an existing 1500 with a new when of 1200 becomes 1200,
			// while 1800 leaves 1500. notifyAll wakes the dispatcher to recompute its sleep.
			if (jobQueue.deadline > when)
			{
				logger.trace("Adjusting deadline to " + when + " (was " + jobQueue.deadline + ") in job " + aJobName);
				jobQueue.deadline = when;
				jobQueues.notifyAll();
			}
		}
	}
	/**
	 * @see com.dorviza.print.fasttrack.server.services.UpdateDispatcherServiceMBean#sync(java.lang.String, java.lang.Object)
	 */
	public void sync(String aJobName, Object aCheckpoint) throws RemoteException {
		synchronized (jobQueues)
		{
			UpdateBatch jobQueue = (UpdateBatch) jobQueues.get(aJobName);
			if (jobQueue == null)
			{
				jobQueue = new UpdateBatch();
				jobQueue.getMessage().addCheckpoint(aCheckpoint);
				iUpdateEventPublisher.sendUpdateMessage(aJobName, jobQueue.getMessage());
			} 
			jobQueue.getMessage().addCheckpoint(aCheckpoint);
			// A deadline of now makes the woken dispatcher flush this batch on its next pass.
			jobQueue.deadline = System.currentTimeMillis();
			jobQueues.notifyAll();
		}					
	}
	public static UpdateDispatcherServiceMBean getService() throws RemoteException
	{
		try
		{
			// Uses the first MBean server found; an empty list throws and is wrapped below.
			MBeanServer mbeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
			return (UpdateDispatcherServiceMBean) MBeanProxy.get(UpdateDispatcherServiceMBean.class, OBJECT_NAME, mbeanServer);
		} catch (Exception x)
		{
			if (x instanceof RemoteException) throw (RemoteException) x;
			throw new RemoteException("Unable to locate update dispatcher service", x);
		}
	}
	private class DispatcherThread extends Thread
	{
		volatile boolean stop = false;
		
		public void stopThread()
		{
			stop = true;
			// The interrupt breaks the thread out of jobQueues.wait.
			if (isAlive()) interrupt();
		}
		
		public void run()
		{
			try
			{
				logger.debug("Dispatching thread started");
				while (true)
				{
					logger.trace("Dispatching thread running...");
					synchronized (jobQueues)
					{
						long now = System.currentTimeMillis();
						// Holds the earliest unexpired deadline; it stays MAX_VALUE when nothing
						// is pending, so the wait below lasts until a notify.
						long nextTime = Long.MAX_VALUE;
						for (Iterator iter = jobQueues.keySet().iterator(); iter.hasNext();)
						{
							String key = (String) iter.next();
							UpdateBatch jobQueue = (UpdateBatch) jobQueues.get(key);
							if (jobQueue.deadline <= now)
							{
								logger.trace("Dispatching thread: flushing job " + key + " (" + jobQueue.getCount() + " messages)");
								try
								{
									if (!jobQueue.getMessage().isEmpty()) iUpdateEventPublisher.sendUpdateMessage(key, jobQueue.getMessage());
									if (!jobQueue.getInfo().isEmpty()) iUpdateEventPublisher.sendInfoMessage(key, jobQueue.getInfo());
								} catch (Exception x)
								{
									logger.error("Exception while flushing job " + key, x);
								}
								// The batch is removed even when publishing threw, so a failed
								// flush is not retried.
								iter.remove();
							} else nextTime = Math.min(nextTime, jobQueue.deadline);
						}
						try
						{
							logger.trace("Dispatcher thread: sleep for " + (nextTime - now) + "ms");
							// Every remaining deadline is greater than now, so the timeout is
							// positive.
							jobQueues.wait(nextTime - now);
						} catch (InterruptedException x)
						{
							// An interrupt without the stop flag is ignored and the loop
							// continues.
							if (stop) throw x;
						}
					}
				}
			} catch (InterruptedException x)
			{
				logger.debug("Dispatcher thread stopped");
			}
		}
	}
	/**
	 * Accumulates one job's merged message and info, the number of merged calls, and the flush
	 * deadline.
	 */
	private class UpdateBatch
	{
		private UpdateMessage message = new UpdateMessage();
		private Hashtable info = new Hashtable();
		private int count = 0;
		public long deadline = Long.MAX_VALUE;
		
		public int getCount()
		{
			return count;
		}
		public void add(UpdateMessage aMessage, Hashtable aInfo)
		{
			message.merge(aMessage);
			// Info values are merged at most two levels deep.
			merge(info, aInfo, 2);
			count++;
		}
		public UpdateMessage getMessage()
		{
			return message;
		}
		public Hashtable getInfo()
		{
			return info;
		}
		/**
		 * Copies keys missing from aTable by reference. For an existing key with aNested above
		 * zero, a HashSet value is unioned and any other value is merged as a Hashtable one level
		 * shallower. At depth zero the existing table's contents are replaced. An exception is
		 * logged and ends the merge partway.
		 */
		private void merge(Hashtable aTable, Hashtable aWith, int aNested)
		{
			try
			{
				for (Iterator iter = aWith.keySet().iterator(); iter.hasNext();)
				{
					Object key = iter.next();
					Object value = aWith.get(key);
					Object myValue = aTable.get(key);
					if (myValue != null)
					{
						if (aNested > 0)
						{
							if (value instanceof HashSet) ((HashSet) myValue).addAll((HashSet) value);
							else merge((Hashtable) myValue, (Hashtable) value, aNested - 1);
						} else
						{
							((Hashtable) myValue).clear();
							((Hashtable) myValue).putAll((Hashtable) value);
						}
					} else aTable.put(key, value);
				}
			} catch (Exception x)
			{
				logger.error("unable to merge(" + aNested + "): " + aWith.toString() + " into " + aTable.toString(), x);
			}
		}
	}
}
