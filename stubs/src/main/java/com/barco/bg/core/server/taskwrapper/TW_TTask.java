// Stand-in for the platform's task wrapper (TW_TTask): Init registers a task handler with the task manager; for each ticket routed to it a task object is made (through the factory set with SetTaskFactory), executed, and its messages and outputs go back to the task manager.
package com.barco.bg.core.server.taskwrapper;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

public abstract class TW_TTask
{
  private static volatile TW_ITaskFactory sFactory = null;

  private AT_TTicket iTicket;
  private String iTaskId;
  private TM_TProxy iTaskManager;
  private volatile boolean iCanceled = false;
  private final Vector<TW_TTaskOutput> iOutputs = new Vector<TW_TTaskOutput>();
  private T_TName iTName = null;
  private int iDebugLevel = 0;
  private int iDebugFlags = 0;

  public abstract int Execute(AT_TTicket pTicket) throws Exception;

  public static void SetTaskFactory(TW_ITaskFactory pFactory)
  {
    sFactory = pFactory;
  }

  /**
   * Registers pHandlerName with the task manager: each ticket routed to it is executed by a new task
   * from the factory, or else by a new instance of pTaskClass.
   */
  public static void Init(String[] pArgs, final String pTaskClass, String pHandlerName, boolean pMultiThreaded, int pMaxTasks, int pPriority)
    throws Exception
  {
    final Class<?> aClass = Class.forName(pTaskClass);
    TM_TProxy.RegisterHandler(pHandlerName, new TM_TProxy.Runner()
    {
      public int Run(String pTaskId, AT_TTicket pTicket) throws Exception
      {
        TW_ITaskFactory aFactory = sFactory;
        TW_TTask aTask = aFactory != null ? aFactory.CreateTask(pTicket) : (TW_TTask) aClass.getDeclaredConstructor().newInstance();
        return aTask.Run(pTaskId, pTicket);
      }
    });
  }

  private int Run(String pTaskId, AT_TTicket pTicket) throws Exception
  {
    iTaskId = pTaskId;
    iTicket = pTicket;
    iTaskManager = new TM_TProxy("localhost");
    int aStatus = Execute(pTicket);
    if (!iOutputs.isEmpty())
    {
      Vector<BG_TURL> aFiles = new Vector<BG_TURL>();
      for (TW_TTaskOutput aOutput : iOutputs)
        aFiles.addAll(aOutput.Files());
      pTicket.SetOutputs(aFiles);
    }
    return aStatus;
  }

  public void Cancel()
  {
    iCanceled = true;
  }

  /** Throws TW_ETaskCanceled once the task has been canceled. */
  public void Canceled() throws TW_ETaskCanceled
  {
    if (iCanceled)
      throw new TW_ETaskCanceled();
  }

  public String TaskName()
  {
    return iTicket.TaskName();
  }

  public int GetDebugLevel()
  {
    return iDebugLevel;
  }

  public int GetDebugFlags()
  {
    return iDebugFlags;
  }

  /** Adds a message (translated, arguments filled in) to the task's messages in the task manager. */
  public void AddMessage(String pLevel, String pMessage, Object... pArgs)
  {
    String aText = Loc.translate(pMessage);
    if (pArgs != null && pArgs.length > 0)
      aText = MessageFormat.format(aText, pArgs);
    Hashtable<String, Object> aMessage = new Hashtable<String, Object>();
    aMessage.put("Severity", pLevel);
    aMessage.put("Message", aText);
    try
    {
      iTaskManager.AddMessage(iTaskId, aMessage);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void AddTaskOutputContext(TW_TTaskOutput pOutput)
  {
    iOutputs.add(pOutput);
  }

  /** Input context pIndex of the task; the task has one, the ticket's inputs. */
  public Vector GetTaskInputContext(int pIndex)
  {
    if (pIndex != 0)
      throw new IndexOutOfBoundsException("No input context " + pIndex);
    return iTicket.Inputs();
  }

  /** Launches pTicket as a sub task of this task; with pWait, waits for it and answers its final ticket. */
  public AT_TTicket LaunchSubTask(AT_TTicket pTicket, boolean pWait) throws Exception
  {
    String aId = iTaskManager.CreateSubTask(pTicket, iTaskId);
    if (!pWait)
      return pTicket;
    iTaskManager.WaitForTask(aId);
    return iTaskManager.GetTaskTicket(aId);
  }

  /** The task's smart name resolver. */
  public synchronized T_TName GetTName()
  {
    if (iTName == null)
      iTName = new T_TName();
    return iTName;
  }

  public String ResolveSmartNames(String pText)
  {
    return GetTName().Resolve(pText);
  }

  /** The ticket's output name with its smart names resolved. */
  public String OutputName()
  {
    String aName = iTicket.OutputName();
    return aName == null ? null : ResolveSmartNames(aName);
  }

  /** Makes sure the ticket's output folder exists and answers it. */
  public BG_TURL PrepareOutputDirectory() throws Exception
  {
    Object o = iTicket.OutputDir();
    BG_TURL aDir = o == null || o instanceof BG_TURL ? (BG_TURL) o : new BG_TURL(o.toString());
    if (aDir != null)
      FS_TProxy.LocalFile(aDir).mkdirs();
    return aDir;
  }
}
