// Stand-in for the platform's task manager server behind TM_TProxy: keeps every created task in memory, runs a task through the handler registered for its task name, records tasks without a handler as launched, and broadcasts its task events on the event broker.
package com.barco.bg.core.server.taskmanager.jsrv;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.eventbroker.EB_TSender;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class TM_TServer
{
  static final class Task
  {
    String iId;
    AT_TTicket iTicket;
    List<String> iParents = new ArrayList<String>();
    boolean iAfterParents = true;
    Date iCreated = new Date();
    Date iQueued;
    Date iStarted;
    Date iFinished;
    boolean iHold;
    String iStage = "";
    int iProgress = 0;
    String iAnnotation;
    String iHandler;
    Integer iStatus;
    String iNode;
    Vector<Hashtable<?, ?>> iMessages = new Vector<Hashtable<?, ?>>();
  }

  private static final TM_TServer sInstance = new TM_TServer();

  private final LinkedHashMap<String, Task> iTasks = new LinkedHashMap<String, Task>();
  private final Map<String, TM_TProxy.Runner> iHandlers = new HashMap<String, TM_TProxy.Runner>();
  private int iLastId = 0;
  private EB_TSender iSender = null;

  static TM_TServer GetInstance()
  {
    return sInstance;
  }

  static String Node()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      return "localhost";
    }
  }

  synchronized void RegisterHandler(String pHandlerName, TM_TProxy.Runner pRunner)
  {
    iHandlers.put(pHandlerName, pRunner);
    // Tasks already waiting for this handler can run now.
    for (Task aTask : iTasks.values())
      if (aTask.iStarted == null && !aTask.iHold && pHandlerName.equals(aTask.iHandler))
        Schedule(aTask);
  }

  /** With pAfterParents the task runs only once its parents have finished (ordering); a sub task names its launcher as parent without waiting for it. */
  synchronized String CreateTask(AT_TTicket pTicket, BG_TList pParents, boolean pAfterParents, boolean pHold, String pHandler) throws Exception
  {
    Task aTask = new Task();
    aTask.iId = "T" + Long.toString(System.currentTimeMillis(), 36) + "-" + (++iLastId);
    pTicket.SetTaskID(aTask.iId);
    aTask.iTicket = new AT_TTicket(pTicket, true);
    aTask.iTicket.SetTaskID(aTask.iId);
    if (pParents != null)
      for (Object aParent : pParents)
        if (aParent != null)
          aTask.iParents.add(aParent.toString());
    aTask.iAfterParents = pAfterParents;
    aTask.iHold = pHold;
    aTask.iHandler = pHandler;
    aTask.iStage = pHandler == null ? "Launched (no handler for " + pTicket.TaskName() + ")" : "Created";
    if (!pHold)
      aTask.iQueued = aTask.iCreated;
    iTasks.put(aTask.iId, aTask);
    Broadcast(aTask, "Create", false);
    if (!pHold)
      Schedule(aTask);
    return aTask.iId;
  }

  synchronized Task Get(String pTaskId) throws Exception
  {
    Task aTask = iTasks.get(pTaskId);
    if (aTask == null)
      throw new Exception("Unknown task: " + pTaskId);
    return aTask;
  }

  synchronized List<Task> All()
  {
    return new ArrayList<Task>(iTasks.values());
  }

  synchronized void Release(String pTaskId) throws Exception
  {
    Task aTask = Get(pTaskId);
    if (aTask.iHold)
    {
      aTask.iHold = false;
      aTask.iQueued = new Date();
      Schedule(aTask);
    }
  }

  /** Waits until the task has finished, at most pMillis (0: no limit); answers whether it finished. */
  synchronized boolean Wait(String pTaskId, long pMillis) throws Exception
  {
    Task aTask = Get(pTaskId);
    long aEnd = System.currentTimeMillis() + pMillis;
    while (aTask.iFinished == null)
    {
      long aLeft = pMillis <= 0 ? 0 : aEnd - System.currentTimeMillis();
      if (pMillis > 0 && aLeft <= 0)
        return false;
      wait(aLeft);
    }
    return true;
  }

  synchronized void SetStage(String pTaskId, String pStage) throws Exception
  {
    Task aTask = Get(pTaskId);
    aTask.iStage = pStage;
    Hashtable<String, Object> aEvent = Event(aTask, "SetStage");
    aEvent.put("Stage", pStage);
    Send(aEvent);
  }

  private void Schedule(final Task pTask)
  {
    final TM_TProxy.Runner aRunner = pTask.iHandler == null ? null : iHandlers.get(pTask.iHandler);
    if (aRunner == null)
      return;
    pTask.iStarted = new Date(0);  // claimed; the real start time is set when it runs
    Thread aThread = new Thread("Task " + pTask.iId)
    {
      public void run()
      {
        Execute(pTask, aRunner);
      }
    };
    aThread.setDaemon(true);
    aThread.start();
  }

  private void Execute(Task pTask, TM_TProxy.Runner pRunner)
  {
    int aStatus;
    try
    {
      for (String aParent : pTask.iParents)
        if (pTask.iAfterParents && iTasks.containsKey(aParent))
          Wait(aParent, 0);
      synchronized (this)
      {
        pTask.iStarted = new Date();
        pTask.iNode = Node();
        pTask.iStage = "Running";
        Broadcast(pTask, "Started", false);
      }
      aStatus = pRunner.Run(pTask.iId, pTask.iTicket);
    }
    catch (Throwable t)
    {
      Hashtable<String, Object> aMessage = new Hashtable<String, Object>();
      aMessage.put("Severity", "ERROR");
      aMessage.put("Message", String.valueOf(t));
      pTask.iMessages.add(aMessage);
      aStatus = t.getClass().getSimpleName().equals("TW_ETaskCanceled") ? 4 : 3;
    }
    synchronized (this)
    {
      pTask.iStatus = aStatus;
      pTask.iTicket.SetExecutionStatus(aStatus);
      pTask.iFinished = new Date();
      pTask.iStage = StatusText(aStatus);
      pTask.iProgress = 100;
      Broadcast(pTask, "Executed", true);
      Broadcast(pTask, "Finished", false);
      notifyAll();
    }
  }

  static String StatusText(Integer pStatus)
  {
    if (pStatus == null)
      return null;
    switch (pStatus.intValue())
    {
      case 0: return TM_IIF.sTESOK;
      case 1: return TM_IIF.sTESWarning;
      case 4: return TM_IIF.sTESCanceled;
      default: return TM_IIF.sTESError;
    }
  }

  private Hashtable<String, Object> Event(Task pTask, String pOperation)
  {
    Hashtable<String, Object> aEvent = new Hashtable<String, Object>();
    aEvent.put("Type", "TaskManager");
    aEvent.put("Operation", pOperation);
    aEvent.put("TaskID", pTask.iId);
    aEvent.put("Time", new Date());
    if (pTask.iTicket.TaskName() != null)
      aEvent.put("TaskName", pTask.iTicket.TaskName());
    if (pTask.iTicket.JID() != null)
      aEvent.put("JID", pTask.iTicket.JID());
    if (pTask.iStatus != null)
      aEvent.put("Status", pTask.iStatus.shortValue()); // the broker carries the status as a 16-bit number
    return aEvent;
  }

  private void Broadcast(Task pTask, String pOperation, boolean pWithTicket)
  {
    Hashtable<String, Object> aEvent = Event(pTask, pOperation);
    if (pWithTicket)
      aEvent.put("Ticket", pTask.iTicket);
    Send(aEvent);
  }

  private void Send(Hashtable<String, Object> pEvent)
  {
    try
    {
      if (iSender == null)
        iSender = new EB_TSender(Node());
      iSender.Broadcast(pEvent);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /** File name of the ticket's first input. */
  private static String FileName(AT_TTicket pTicket)
  {
    if (pTicket.Inputs() == null || pTicket.Inputs().isEmpty() || pTicket.Inputs().firstElement() == null)
      return null;
    Object aInput = pTicket.Inputs().firstElement();
    return aInput instanceof BG_TURL ? ((BG_TURL) aInput).FilePart() : aInput.toString();
  }

  /** One WIPTasks row of a task, column name -> value. */
  static Map<String, Object> Row(Task pTask)
  {
    String[] c = TM_IIF.sWIPCols;
    Map<String, Object> aRow = new LinkedHashMap<String, Object>();
    AT_TTicket t = pTask.iTicket;
    aRow.put(c[0], pTask.iId);
    aRow.put(c[1], pTask.iParents.isEmpty() ? null : pTask.iParents.get(0));
    aRow.put(c[2], "tsk");
    aRow.put(c[3], t.GetSWFTID() != null ? "swft" : "task");
    aRow.put(c[4], t.TaskName());
    aRow.put(c[5], t.GetWFID());
    aRow.put(c[6], t.UserName() == null ? null : t.UserName().toString2());
    aRow.put(c[7], FileName(t));
    aRow.put(c[8], pTask.iNode);
    aRow.put(c[9], pTask.iCreated);
    aRow.put(c[10], pTask.iQueued);
    aRow.put(c[11], pTask.iStarted == null || pTask.iStarted.getTime() == 0 ? null : pTask.iStarted);
    aRow.put(c[12], pTask.iFinished);
    aRow.put(c[13], StatusText(pTask.iStatus));
    aRow.put(c[14], (short) pTask.iProgress);
    aRow.put(c[15], pTask.iStage);
    aRow.put(c[16], pTask.iAnnotation);
    aRow.put(c[17], pTask.iHold);
    aRow.put(c[18], pTask.iHandler);
    aRow.put(c[19], (short) t.Priority());
    aRow.put(c[20], t.JID());
    aRow.put(c[21], t.GetSWFTID());
    aRow.put(c[22], t.DeviceName());
    aRow.put(c[23], t.SourceType());
    aRow.put(c[24], t.JobName());
    aRow.put(c[25], t.OutputName());
    aRow.put(c[26], t.LogID());
    aRow.put(c[27], t.WFStatus());
    aRow.put(c[28], t.Name());
    return aRow;
  }

  /** Ends a task that has not finished with the status Canceled (4); a running handler is not stopped but its result is ignored. */
  synchronized void Cancel(String pTaskId) throws Exception
  {
    Task aTask = Get(pTaskId);
    if (aTask.iFinished != null)
      return;
    aTask.iHold = false;
    aTask.iStatus = 4;
    aTask.iTicket.SetExecutionStatus(4);
    aTask.iFinished = new Date();
    aTask.iStage = StatusText(4);
    Broadcast(aTask, "Finished", false);
    notifyAll();
  }

  /** Removes a finished task from the task list. */
  synchronized void Delete(String pTaskId) throws Exception
  {
    Task aTask = Get(pTaskId);
    if (aTask.iFinished == null)
      throw new Exception("Task " + pTaskId + " has not finished");
    iTasks.remove(pTaskId);
  }
}
