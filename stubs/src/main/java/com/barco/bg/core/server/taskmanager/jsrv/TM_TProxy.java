// Stand-in for the platform's task manager client (TM_TProxy): talks to the in-process task manager (TM_TServer); task handlers come from the config server entry TaskManager/TaskHandlers/<task name> = <handler name>.
package com.barco.bg.core.server.taskmanager.jsrv;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TM_TProxy
{
  public static final String sHandlersPath = "TaskManager/TaskHandlers";

  /** What a task handler registers: runs one ticket of a task and answers its execution status. */
  public interface Runner
  {
    int Run(String pTaskId, AT_TTicket pTicket) throws Exception;
  }

  private final String iHost;
  private List<Map<String, Object>> iQueryRows = null;
  private String[] iQueryCols = null;

  public TM_TProxy(String pHost)
  {
    iHost = pHost;
  }

  /** Name of WIPTasks column pIndex. */
  public static String ColumnName(short pIndex)
  {
    return TM_IIF.sWIPCols[pIndex];
  }

  /** Called by the task wrapper: the tasks routed to pHandlerName run through pRunner from now on. */
  public static void RegisterHandler(String pHandlerName, Runner pRunner)
  {
    TM_TServer.GetInstance().RegisterHandler(pHandlerName, pRunner);
  }

  private String HandlerFor(String pTaskName) throws Exception
  {
    if (pTaskName == null)
      return null;
    try
    {
      Object aHandler = new CFS_TProxy(iHost).Get(sHandlersPath + "/" + pTaskName);
      return aHandler instanceof String ? (String) aHandler : null;
    }
    catch (CFS_TProxy.CFS_EValueNotSet e)
    {
      return null;
    }
  }

  public String CreateTask(AT_TTicket pTicket, BG_TList pParents, boolean pHold) throws Exception
  {
    return TM_TServer.GetInstance().CreateTask(pTicket, pParents, true, pHold, HandlerFor(pTicket.TaskName()));
  }

  /** Called by the task wrapper: creates pTicket as a sub task of the running task pParentId. */
  public String CreateSubTask(AT_TTicket pTicket, String pParentId) throws Exception
  {
    BG_TList aParents = new BG_TList();
    aParents.addElement(pParentId);
    return TM_TServer.GetInstance().CreateTask(pTicket, aParents, false, false, HandlerFor(pTicket.TaskName()));
  }

  public void ReleaseTask(String pTaskId) throws Exception
  {
    TM_TServer.GetInstance().Release(pTaskId);
  }

  public void WaitForTask(String pTaskId) throws Exception
  {
    TM_TServer.GetInstance().Wait(pTaskId, 0);
  }

  /** Waits at most pMillis; answers whether the task finished. */
  public boolean WaitForTask(String pTaskId, int pMillis) throws Exception
  {
    return TM_TServer.GetInstance().Wait(pTaskId, Math.max(1, pMillis));
  }

  public AT_TTicket GetTaskTicket(String pTaskId) throws Exception
  {
    return TM_TServer.GetInstance().Get(pTaskId).iTicket;
  }

  public Hashtable GetTaskInfo(String pTaskId) throws Exception
  {
    TM_TServer aServer = TM_TServer.GetInstance();
    synchronized (aServer)
    {
      TM_TServer.Task aTask = aServer.Get(pTaskId);
      Hashtable<String, Object> aInfo = new Hashtable<String, Object>();
      for (Map.Entry<String, Object> aEntry : TM_TServer.Row(aTask).entrySet())
        if (aEntry.getValue() != null)
          aInfo.put(aEntry.getKey(), aEntry.getValue());
      BG_TList aParents = new BG_TList();
      for (String aParent : aTask.iParents)
        aParents.addElement(aParent);
      aInfo.put("Parents", aParents);
      BG_TList aChildren = new BG_TList();
      for (TM_TServer.Task aOther : aServer.All())
        if (aOther.iParents.contains(pTaskId))
          aChildren.addElement(aOther.iId);
      aInfo.put("Children", aChildren);
      if (aTask.iStatus != null)
        aInfo.put("Status", aTask.iStatus);
      aInfo.put("Messages", new Vector<Hashtable<?, ?>>(aTask.iMessages));
      return aInfo;
    }
  }

  /** Information on the tasks of workflow (or job) pWFID; BG_TAnyNull when the task manager has none. */
  public Object GetInfoOfWF(String pWFID, String pLevel) throws Exception
  {
    BG_TList aIds = new BG_TList();
    int aRunning = 0;
    for (TM_TServer.Task aTask : TM_TServer.GetInstance().All())
    {
      if (pWFID.equals(aTask.iTicket.GetWFID()) || pWFID.equals(aTask.iTicket.JID()))
      {
        aIds.addElement(aTask.iId);
        if (aTask.iFinished == null)
          aRunning++;
      }
    }
    if (aIds.isEmpty())
      return BG_TAnyNull.sInstance;
    Hashtable<String, Object> aInfo = new Hashtable<String, Object>();
    aInfo.put("WFID", pWFID);
    aInfo.put("Tasks", aIds);
    aInfo.put("Running", aRunning);
    return aInfo;
  }

  public void SetStage(String pTaskId, String pStage) throws Exception
  {
    TM_TServer.GetInstance().SetStage(pTaskId, pStage);
  }

  public void SetProgress(String pTaskId, int pProgress) throws Exception
  {
    TM_TServer.GetInstance().Get(pTaskId).iProgress = pProgress;
  }

  public void SetAnnotation(String pTaskId, String pAnnotation) throws Exception
  {
    TM_TServer.GetInstance().Get(pTaskId).iAnnotation = pAnnotation;
  }

  public void AddMessage(String pTaskId, Hashtable pMessage) throws Exception
  {
    TM_TServer.GetInstance().Get(pTaskId).iMessages.add(new Hashtable<Object, Object>(pMessage));
  }

  /** Selects the WIPTasks rows matching pFilter for Query; answers their count. */
  public int QueryTasksOpen(DB_TFilterSet pFilter, short[] pCols) throws Exception
  {
    iQueryRows = new ArrayList<Map<String, Object>>();
    for (TM_TServer.Task aTask : TM_TServer.GetInstance().All())
    {
      Map<String, Object> aRow = TM_TServer.Row(aTask);
      if (pFilter == null || pFilter.Matches(aRow))
        iQueryRows.add(aRow);
    }
    if (pCols == null || pCols.length == 0)
      iQueryCols = TM_IIF.sWIPCols;
    else
    {
      iQueryCols = new String[pCols.length];
      for (int i = 0; i < pCols.length; i++)
        iQueryCols[i] = TM_IIF.sWIPCols[pCols[i]];
    }
    return iQueryRows.size();
  }

  /** Rows pFrom..pTo (1-based, inclusive) of the open query; row 0 holds the column names. */
  public Object[][] Query(int pFrom, int pTo) throws Exception
  {
    if (iQueryRows == null)
      throw new Exception("No query open");
    int aTo = Math.min(pTo, iQueryRows.size());
    int aCount = Math.max(0, aTo - pFrom + 1);
    Object[][] aData = new Object[aCount + 1][];
    aData[0] = iQueryCols.clone();
    for (int i = 0; i < aCount; i++)
    {
      Map<String, Object> aRow = iQueryRows.get(pFrom - 1 + i);
      aData[i + 1] = new Object[iQueryCols.length];
      for (int c = 0; c < iQueryCols.length; c++)
        aData[i + 1][c] = aRow.get(iQueryCols[c]);
    }
    return aData;
  }

  public void QueryTasksClose()
  {
    iQueryRows = null;
    iQueryCols = null;
  }

  private static final Pattern sSelect = Pattern.compile(
      "select\\s+(.+?)\\s+from\\s+WIPTasks(?:\\s+where\\s+(.+?))?(?:\\s+group\\s+by\\s+(.+?))?\\s*",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern sCondition = Pattern.compile("(\\w+)\\s+is\\s+(not\\s+)?null", Pattern.CASE_INSENSITIVE);

  /**
   * Runs a select on WIPTasks (columns and count(*), where-conditions "col is [not] null" joined with AND,
   * group by) and appends rows pFrom..pTo (1-based) to pResult.
   */
  public void listQueryResults(List<List<Object>> pResult, String pSQL, int pFrom, int pTo) throws Exception
  {
    Matcher m = sSelect.matcher(pSQL.trim());
    if (!m.matches())
      throw new Exception("Unsupported query: " + pSQL);
    String[] aSelect = m.group(1).split("\\s*,\\s*");
    List<Object[]> aConditions = new ArrayList<Object[]>();
    if (m.group(2) != null)
    {
      for (String aPart : m.group(2).split("(?i)\\s+and\\s+"))
      {
        Matcher c = sCondition.matcher(aPart.trim());
        if (!c.matches())
          throw new Exception("Unsupported condition: " + aPart);
        aConditions.add(new Object[] { c.group(1), c.group(2) != null });
      }
    }
    List<String> aGroup = new ArrayList<String>();
    if (m.group(3) != null)
      for (String g : m.group(3).split("\\s*,\\s*"))
        aGroup.add(g.trim());
    LinkedHashMap<List<Object>, List<Map<String, Object>>> aGroups = new LinkedHashMap<List<Object>, List<Map<String, Object>>>();
    for (TM_TServer.Task aTask : TM_TServer.GetInstance().All())
    {
      Map<String, Object> aRow = Row(TM_TServer.Row(aTask));
      boolean bMatch = true;
      for (Object[] aCond : aConditions)
        bMatch &= (aRow.get(((String) aCond[0]).toLowerCase()) != null) == (Boolean) aCond[1];
      if (!bMatch)
        continue;
      List<Object> aKey = new ArrayList<Object>();
      for (String g : aGroup)
        aKey.add(aRow.get(g.toLowerCase()));
      if (aGroup.isEmpty())
        aKey.add(aRow.get(TM_IIF.sWIPCols[0].toLowerCase()));
      List<Map<String, Object>> aMembers = aGroups.get(aKey);
      if (aMembers == null)
        aGroups.put(aKey, aMembers = new ArrayList<Map<String, Object>>());
      aMembers.add(aRow);
    }
    int aIndex = 0;
    for (List<Map<String, Object>> aMembers : aGroups.values())
    {
      aIndex++;
      if (aIndex < pFrom || aIndex > pTo)
        continue;
      List<Object> aOut = new ArrayList<Object>();
      for (String s : aSelect)
        aOut.add(s.replace(" ", "").equalsIgnoreCase("count(*)") ? (Object) Integer.valueOf(aMembers.size())
                                                                  : aMembers.get(0).get(s.trim().toLowerCase()));
      pResult.add(aOut);
    }
  }

  private static Map<String, Object> Row(Map<String, Object> pRow)
  {
    Map<String, Object> aRow = new HashMap<String, Object>();
    for (Map.Entry<String, Object> e : pRow.entrySet())
      aRow.put(e.getKey().toLowerCase(), e.getValue());
    return aRow;
  }

  /**
   * "impl2": node -> "task name and number of tasks run" for every task name run through a handler;
   * "sat": "MNP-Tasks" -> node -> task names launched for which no handler exists.
   */
  public Object GetDebugInfo(String pWhat) throws Exception
  {
    Map<String, Integer> aRun = new LinkedHashMap<String, Integer>();
    List<String> aNotProcessed = new ArrayList<String>();
    for (TM_TServer.Task aTask : TM_TServer.GetInstance().All())
    {
      String aName = aTask.iTicket.TaskName();
      if (aTask.iHandler != null)
        aRun.put(aName, aRun.containsKey(aName) ? aRun.get(aName) + 1 : 1);
      else if (!aNotProcessed.contains(aName))
        aNotProcessed.add(aName);
    }
    String aNode = TM_TServer.Node();
    if ("impl2".equals(pWhat))
    {
      List<String> aList = new ArrayList<String>();
      for (Map.Entry<String, Integer> e : aRun.entrySet())
        aList.add(e.getKey() + " " + e.getValue());
      Map<String, List<String>> aInfo = new HashMap<String, List<String>>();
      aInfo.put(aNode, aList);
      return aInfo;
    }
    if ("sat".equals(pWhat))
    {
      Map<String, List<String>> aNP = new HashMap<String, List<String>>();
      aNP.put(aNode, aNotProcessed);
      Map<String, Object> aInfo = new HashMap<String, Object>();
      aInfo.put("MNP-Tasks", aNP);
      return aInfo;
    }
    throw new Exception("Unknown debug info: " + pWhat);
  }

  /** Which store holds the tasks. */
  public Hashtable<String, Object> reportDBInfo()
  {
    Hashtable<String, Object> aReport = new Hashtable<String, Object>();
    aReport.put("Derby", Boolean.FALSE);
    aReport.put("Server", TM_TServer.Node());
    aReport.put("Edition", "in-memory");
    aReport.put("Version", TM_TServer.GetInstance().All().size() + " tasks");
    return aReport;
  }

  public void CancelConnection()
  {
    QueryTasksClose();
  }

  public String toString()
  {
    return "TM_TProxy(" + iHost + ")";
  }

  public void CancelTask(String pTaskId) throws Exception
  {
    TM_TServer.GetInstance().Cancel(pTaskId);
  }

  public void DeleteTask(String pTaskId) throws Exception
  {
    TM_TServer.GetInstance().Delete(pTaskId);
  }
}
