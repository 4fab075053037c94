/*
 * Queues automation events per job and runs them later, each job on its own low-priority daemon
 * thread. After a transaction commits, afterCompletion forwards the pending automations of each
 * job to addAutomations. That method reuses the job's JobHandler, or starts a new one when there
 * is none or it has retired. Each handler keeps one set of ids per automation kind and waits until
 * its deadline. It then drains the lowest non-empty kind, calls the matching manager method, waits
 * for the returned tasks and reschedules. A handler that is idle at its deadline retires and
 * leaves the table; stop interrupts every handler.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.AutomatizationManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.AutomatizationManagerServiceUtil;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

/** FastTrack strategy for handling delayed automated events
 **/
public class AutomatizationService implements AutomatizationServiceMBean, Synchronization
{
  protected final static Logger logger = Logger.getLogger(AutomatizationService.class.getName());

  /**
   * Current handler per job id; the get-then-put and removal steps run under a lock on this table.
   */
  private Hashtable<String,JobHandler> iJobHandlers = new Hashtable<String,JobHandler>();
  /**
   * Set by stop; only while it is true does an interrupt end a handler's wait, otherwise the
   * handler keeps waiting.
   */
  private boolean iStopAllJobHandlers = false;

  // Cached references used by the job handlers
  private AutomatizationManagerServiceLocal iAutomatizationManager = null;
  private TaskLauncherServiceLocal iTaskLauncher = null;

  /**
   * Assigned by the constructor and read by getService; it stays null until an instance is built,
   * or if building the name fails.
   */
  public static ObjectName OBJECT_NAME = null;

  /** Maximum time in milliseconds that the service will wait for a launched task to finish */
  public static long WAIT_FOR_TASKS = 12000000l;
  
  /** Delay in milliseconds before a queued event is handled */
  public static long WAIT_FOR_HANDLING = 30*1000l;

  /** Constructor */
  public AutomatizationService()
  {
    try
    {
      OBJECT_NAME = new ObjectName("fasttrack:service=AutomatizationService");
    }
    catch (Exception e)
    {
      logger.error("Unable to create object name.", e);
    }
  }

  /** @see AutomatizationServiceMBean.start() */
  public void start() throws RemoteException
  {
    try
    {
      // Cleared first, so interrupts are again ignored by handlers after a restart.
      iStopAllJobHandlers = false;
      // Both beans are cached here and read by every handler thread; stop sets them back to null.
      iAutomatizationManager = AutomatizationManagerServiceUtil.getLocalHome().create();
      iTaskLauncher = TaskLauncherServiceUtil.getLocalHome().create();
      logger.debug("Automation service started.");
      UpdateInfo.addSyncListener(this);
    }
    catch (Exception e)
    {
      logger.error("Unable to start automation service.", e);
    }
  }

  /** @see AutomatizationServiceMBean.stop() */
  public void stop() throws RemoteException
  {
    try
    {
      UpdateInfo.removeSyncListener(this);
      // Set before the interrupts, so each handler waiting in run rethrows the
      // InterruptedException and leaves its loop.
      iStopAllJobHandlers = true;
      synchronized (iJobHandlers)
      {
        Iterator<JobHandler> aIt = iJobHandlers.values().iterator();
        while (aIt.hasNext())
        {
          JobHandler aHandler = aIt.next();
          aHandler.interrupt();
        }
        // After clearing, a handler that still retires finds no entry for its job and removes
        // nothing.
        iJobHandlers.clear();
      }
      iAutomatizationManager = null;
      iTaskLauncher = null;
      logger.debug("Automation service stopped.");
    }
    catch (Exception e)
    {
      logger.error("Unable to stop automation service.", e);
    }
  }

  /**
   * Turns a phase index into a log label; NUMBER_OF_AUTOMATIONS is the idle phase in which a
   * handler retires, and unlisted values print as unknown with their number.
   */
  private String automation2string(int stage)
  {
    switch (stage)
    {
      case FastTrackConstants.AUTO_FILE_DELIVERED : return "file delivered";
      case FastTrackConstants.AUTO_PAGE_DELIVERED : return "page delivered";
      case FastTrackConstants.AUTO_SEPARATION_INCOMPLETE : return "separation incomplete";
      case FastTrackConstants.AUTO_SEPARATION_COMPLETE : return "separation complete";
      case FastTrackConstants.AUTO_SEPARATION_UNREADY : return "separation unready";
      case FastTrackConstants.AUTO_SEPARATION_READY : return "separation ready";
      case FastTrackConstants.NUMBER_OF_AUTOMATIONS : return "HANDLER TERMINATION";
    }
    return "unknown ("+stage+")";
  }

  /** @see AutomatizationServiceMBean.addAutomations(String,HashSet[]) */
  public void addAutomations(String aJobId, HashSet[] aAutomations)
  {
    // Checked only when assertions are enabled; otherwise a null job id fails at the Hashtable
    // lookup.
    assert aJobId != null && aAutomations != null;

    JobHandler aHandler;
    synchronized (iJobHandlers)
    {
      aHandler = iJobHandlers.get(aJobId);
      // isRetired also pushes an idle handler's deadline 30 seconds out, so a handler about to be
      // reused does not retire first; a retired one is replaced.
      if (aHandler == null || aHandler.isRetired())
      {
        aHandler = new JobHandler(aJobId);
        iJobHandlers.put(aJobId,aHandler);
      }
    }
    // Called outside the table lock, so queueing into the handler takes only the handler's own
    // lock.
    aHandler.addAutomations(aAutomations);
  }

  public void beforeCompletion()
  {
  }

  public void afterCompletion(int aStatus)
  {
    // Only a committed transaction queues its events; each entry maps a job id to an array of id
    // sets indexed by automation kind.
    if (aStatus == Status.STATUS_COMMITTED)
    {
      for (Map.Entry aEntry : (Set<Map.Entry>) (Set) UpdateInfo.getAutomations().entrySet())
      {
        addAutomations((String) aEntry.getKey(), (HashSet[]) aEntry.getValue());
      }
    }
  }

  /**
   * One daemon thread per job. iLock guards iPhase (next kind to run, or NUMBER_OF_AUTOMATIONS
   * when idle), iTimestamp (earliest run time), iRunning (an event is executing outside the lock)
   * and the queued sets.
   */
  public class JobHandler extends Thread
  {
    private String iJobId;
    private HashSet<String>[] iAutomations;
    private int iPhase;
    private long iTimestamp;
    private boolean iRetired = false;
    private Object iLock = new Object();
    private boolean iRunning = false;

    /**
     * Starts at once in the idle phase with a deadline 30 seconds ahead; if nothing is added by
     * then, run retires it.
     */
    private JobHandler(String aJobId)
    {
      iJobId = aJobId;
      iPhase = FastTrackConstants.NUMBER_OF_AUTOMATIONS;
      iTimestamp = System.currentTimeMillis() + WAIT_FOR_HANDLING;
      iAutomations = new HashSet[FastTrackConstants.NUMBER_OF_AUTOMATIONS];
      for (int i=0;i<FastTrackConstants.NUMBER_OF_AUTOMATIONS;i++)
      {
        iAutomations[i] = new HashSet<String>();
      }
      setDaemon(true);
      setPriority(MIN_PRIORITY);
      start();
    }

    /**
     * Example: an idle handler whose deadline is 5 seconds away gets a new one 30 seconds from
     * now; a handler with queued work keeps its deadline.
     */
    public boolean isRetired()
    {
      synchronized (iLock)
      {
        if (iRetired)
        {
          return true;
        }
        if (iPhase == FastTrackConstants.NUMBER_OF_AUTOMATIONS)
        {
          iTimestamp = System.currentTimeMillis() + WAIT_FOR_HANDLING;
        }
        return false;
      }
    }

    /**
     * Picks the lowest kind with queued ids, or the array length (the idle value) when there are
     * none. The next run is now when aBurst is set, else 30 seconds later. Only run passes
     * aClearRunning as true. No notify is sent; run reads the deadline when it next waits.
     */
    public void reschedule(boolean aClearRunning, boolean aBurst)
    {
      synchronized (iLock)
      {
        if (aClearRunning)
        {
          iRunning = false;
        }
        iPhase = iAutomations.length;
        for (int i=0;i<iAutomations.length;i++)
        {
          if (!iAutomations[i].isEmpty())
          {
            iPhase = i;
            break;
          }
        }
        iTimestamp = System.currentTimeMillis();
        if (aBurst)
        {
          debug("no action performed, next event will be scheduled immediately");
        }
        else
        {
          iTimestamp+= WAIT_FOR_HANDLING;
        }
        if (iRunning)
        {
          debug("next event "+automation2string(iPhase)+" waiting for current event completion");
        }
        else
        {
          debug("next event "+automation2string(iPhase)+" at "+new Date(iTimestamp));
        }
      }
    }

    /**
     * All tasks share one deadline, WAIT_FOR_TASKS from the start, so time spent on earlier tasks
     * shortens the wait for later ones. True means tasks were launched, finished in time or not.
     * False, when nothing was launched, makes the next event run at once.
     */
    private boolean waitForTasks(Collection<String> aTaskIds) throws FastTrackException
    {
      if (aTaskIds == null || aTaskIds.isEmpty())
      {
        return false;
      }
      long aBoundary = System.currentTimeMillis()+WAIT_FOR_TASKS;
      Iterator<String> aIt = aTaskIds.iterator();
      while (aIt.hasNext())
      {
        String aId = aIt.next();
        long aRemainingTime = aBoundary-System.currentTimeMillis();
        int aExitCode;
        // Once time is used up, the launcher is not asked; the short-circuit leaves aExitCode
        // unassigned.
        if (aRemainingTime <= 0 ||
            (aExitCode = iTaskLauncher.waitForTaskHandler(iJobId,aId,aRemainingTime)) == FastTrackConstants.TASK_STATUS_NO_STATUS || aExitCode == FastTrackConstants.TASK_STATUS_RUNNING)
        {
          logger.warn("Timed out waiting for task finished event: "+aId);
          return true;
        }
      }
      return true;
    }

    private void debug(String aText)
    {
      logger.debug("Job handler "+iJobId+": "+aText);
    }

    private void error(String aText)
    {
      logger.error("Job handler "+iJobId+": "+aText);
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
      try
      {
        debug("started");
        // Carries the set taken for the current event from the locked section to its execution.
        HashSet<String> aAutomations = null;
        while (true)
        {
          int aPhase;
          synchronized (iLock)
          {
            iRunning = false;
            do
            {
              // Waits in slices until the deadline, recomputing what remains after each wake-up,
              // since addAutomations may have moved the deadline.
              long aRemainingTime = iTimestamp-System.currentTimeMillis();
              if (aRemainingTime <= 0)
              {
                aPhase = iPhase;
                if (iPhase != FastTrackConstants.NUMBER_OF_AUTOMATIONS)
                {
                  // The queued set is swapped for an empty one, so ids added during execution wait
                  // for a later run instead of changing the set being processed.
                  aAutomations = iAutomations[iPhase];
                  iAutomations[iPhase] = new HashSet<String>();
                  iRunning = true;
                }
                else
                {
                  // Marked retired under the lock, so any later addAutomations creates a new
                  // handler instead of queueing here.
                  iRetired = true;
                }
                break;
              }
              try
              {
                iLock.wait(aRemainingTime);
              }
              catch (InterruptedException e)
              {
                if (iStopAllJobHandlers)
                {
                  throw e;
                }
              }
            }
            while (true);
          }
          if (aPhase == FastTrackConstants.NUMBER_OF_AUTOMATIONS)
          {
            synchronized (iJobHandlers)
            {
              JobHandler aHandler = iJobHandlers.get(iJobId);
              // Removes the entry only if it still points at this handler, as a replacement may
              // already be registered.
              if (aHandler == this)
              {
                iJobHandlers.remove(iJobId);
              }
            }
            break;
          }

          debug("executing "+automation2string(aPhase)+" on "+aAutomations);
          boolean aWaited = false;
          try
          {
            // A kind without a case leaves aWaited false, so the next event runs at once; a
            // FastTrackException is logged and reschedules the same way.
            switch (aPhase)
            {
              case FastTrackConstants.AUTO_FILE_DELIVERED:
                aWaited = waitForTasks(iAutomatizationManager.filesDelivered(iJobId, aAutomations));
                break;
              case FastTrackConstants.AUTO_PAGE_DELIVERED:
                aWaited = waitForTasks(iAutomatizationManager.pagesDelivered(iJobId, aAutomations));
                break;
              case FastTrackConstants.AUTO_SEPARATION_COMPLETE:
                aWaited = waitForTasks(iAutomatizationManager.separationsComplete(iJobId, aAutomations));
                break;
              case FastTrackConstants.AUTO_SEPARATION_READY:
                aWaited = waitForTasks(iAutomatizationManager.separationsReady(iJobId, aAutomations));
                break;
            }
          }
          catch (FastTrackException x)
          {
            error("automation event failure: "+x.getMessage());
          }
          // Example: with ids queued for file delivered and page delivered, file delivered runs
          // first; page delivered follows 30 seconds after any launched tasks are waited on, else
          // immediately.
          reschedule(true,!aWaited);
        }
      }
      catch (InterruptedException e)
      {
        debug("interrupted");
      }
      debug("terminated");
    }

    public void addAutomations(HashSet[] aAutomations)
    {
      synchronized (iLock)
      {
        debug("adding automations queue 1"+aAutomations[1]);
        for (int i=0;i<FastTrackConstants.NUMBER_OF_AUTOMATIONS;i++)
        {
          // Incomplete and unready ids only withdraw matching ids from the queued complete and
          // ready sets and are never queued themselves. Other kinds add only ids not yet queued,
          // removing the rest from the caller's sets.
          if (aAutomations[i] != null && !aAutomations[i].isEmpty())
          {
            if (i == FastTrackConstants.AUTO_SEPARATION_INCOMPLETE)
            {
              iAutomations[FastTrackConstants.AUTO_SEPARATION_COMPLETE].removeAll(aAutomations[i]);
            }
            else if (i == FastTrackConstants.AUTO_SEPARATION_UNREADY)
            {
              iAutomations[FastTrackConstants.AUTO_SEPARATION_READY].removeAll(aAutomations[i]);
            }
            else
            {
              aAutomations[i].removeAll(iAutomations[i]);
              if (!aAutomations[i].isEmpty())
              {
                debug("added element ["+automation2string(i)+"]: "+FastTrackToolBox.toString(aAutomations[i]));
                iAutomations[i].addAll(aAutomations[i]);
              }
            }
            // A change at or before the current phase resets the phase to the lowest queued kind
            // and delays the next run by 30 seconds.
            if (iPhase >= i)
            {
              reschedule(false,false);
            }
          }
        }
        // Wakes run so it uses the new deadline at once.
        iLock.notifyAll();
      }
    }
  }

  /** Factory method to locate the service as exported in JMX */
  public static AutomatizationServiceMBean getService() throws RemoteException
  {
    try
    {
      // Uses the first MBean server found; a missing server or a proxy failure is thrown as a
      // RemoteException.
      MBeanServer aServer = MBeanServerFactory.findMBeanServer(null).get(0);
      return (AutomatizationServiceMBean) MBeanProxy.get(AutomatizationServiceMBean.class, AutomatizationService.OBJECT_NAME, aServer);
    }
    catch (Exception e)
    {
      if (e instanceof RemoteException) throw (RemoteException) e;
      else throw new RemoteException("Unable to locate automatization service", e);
    }
  }

}
