// Stand-in for the platform's job server client (J_TProxy): jobs, their parameters, inks and job tickets held in memory by the in-process job server (filled from the config server entry JobServer/Jobs), plus per-user ticket history and misc settings.
package com.barco.bg.core.server.elm.job;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.elm.ELM_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public class J_TProxy extends ELM_TProxy
{
  public J_TProxy(String pHost)
  {
    super(pHost);
  }

  private J_TServer Server() throws Exception
  {
    return J_TServer.GetInstance(iHost);
  }

  public J_TJobWrapper GetJob(String pJID) throws Exception
  {
    J_TServer.Job aJob = Server().Job(pJID);
    if (aJob == null)
      throw new Exception("No such job: " + pJID);
    return aJob.iWrapper;
  }

  public J_TJobWrapper GetJobByIDOrName(String pIDOrName) throws Exception
  {
    J_TServer.Job aJob = Server().Job(pIDOrName);
    if (aJob == null)
      aJob = Server().JobByName(pIDOrName);
    if (aJob == null)
      throw new Exception("No such job: " + pIDOrName);
    return aJob.iWrapper;
  }

  public J_TJobParamWrapper[] GetJobParameters(String pJID) throws Exception
  {
    J_TServer.Job aJob = Server().Job(pJID);
    if (aJob == null)
      throw new Exception("No such job: " + pJID);
    synchronized (aJob)
    {
      J_TJobParamWrapper[] aParams = new J_TJobParamWrapper[aJob.iParameters.size()];
      int i = 0;
      for (J_TJobParamWrapper p : aJob.iParameters.values())
        aParams[i++] = p.Copy();
      return aParams;
    }
  }

  /** Adds parameters to their jobs; a parameter the job already has is an error. */
  public void AddJobParameters(J_TJobParamWrapper[] pParams) throws Exception
  {
    for (J_TJobParamWrapper p : pParams)
    {
      J_TServer.Job aJob = Server().Job(p.getJID());
      if (aJob == null)
        throw new Exception("No such job: " + p.getJID());
      synchronized (aJob)
      {
        if (aJob.iParameters.containsKey(p.getName()))
          throw new Exception("Job " + p.getJID() + " already has parameter " + p.getName());
        aJob.iParameters.put(p.getName(), p.Copy());
      }
    }
  }

  /** Changes parameters of their jobs; a parameter the job does not have is an error. */
  public void UpdJobParameters(J_TJobParamWrapper[] pParams) throws Exception
  {
    for (J_TJobParamWrapper p : pParams)
    {
      J_TServer.Job aJob = Server().Job(p.getJID());
      if (aJob == null)
        throw new Exception("No such job: " + p.getJID());
      synchronized (aJob)
      {
        if (!aJob.iParameters.containsKey(p.getName()))
          throw new Exception("Job " + p.getJID() + " has no parameter " + p.getName());
        aJob.iParameters.put(p.getName(), p.Copy());
      }
    }
  }

  public J_TInkWrapper[] GetJobInks(String pJID) throws Exception
  {
    J_TServer.Job aJob = Server().Job(pJID);
    if (aJob == null)
      throw new Exception("No such job: " + pJID);
    return aJob.iInks.toArray(new J_TInkWrapper[0]);
  }

  /** Job tickets of a job: ticket name -> its task names joined with ";". */
  public Hashtable GetJobTickets(String pJID, String pTaskName) throws Exception
  {
    J_TServer.Job aJob = Server().Job(pJID);
    Hashtable<String, String> aTickets = new Hashtable<String, String>();
    if (aJob == null)
      return aTickets;
    for (Map.Entry<String, String> e : aJob.iTickets.entrySet())
    {
      AT_TTicket aTicket = new AT_TProxy(iHost).Load(e.getValue());
      if (aTicket == null)
        continue;
      String aTasks = TaskNames(aTicket);
      if (pTaskName == null || aTasks.equals(pTaskName) || aTasks.startsWith(pTaskName + ";"))
        aTickets.put(e.getKey(), aTasks);
    }
    return aTickets;
  }

  private static String TaskNames(AT_TTicket pTicket)
  {
    StringBuilder b = new StringBuilder(pTicket.TaskName());
    if (pTicket.TicketChain() != null)
      for (java.util.Enumeration e = pTicket.TicketChain().elements(); e.hasMoreElements();)
        b.append(';').append(TaskNames((AT_TTicket) e.nextElement()));
    return b.toString();
  }

  /** Job ticket pName of job pJID, loaded from the ticket server path the job names for it. */
  public AT_TTicket LoadJobTicket(String pJID, String pName) throws Exception
  {
    J_TServer.Job aJob = Server().Job(pJID);
    String aPath = aJob == null ? null : aJob.iTickets.get(pName);
    if (aPath == null)
      throw new Exception("Job " + pJID + " has no ticket " + pName);
    return new AT_TProxy(iHost).Load(aPath);
  }

  /** The pCount tickets pUser launched last, most recent first. */
  public String[] GetTicRecentlyUsed(String pUser, int pCount) throws Exception
  {
    LinkedList<String> aList = Server().RecentTickets(pUser);
    synchronized (aList)
    {
      return aList.subList(0, Math.min(pCount, aList.size())).toArray(new String[0]);
    }
  }

  public void MarkTicUsed(String pUser, String pTicket) throws Exception
  {
    LinkedList<String> aList = Server().RecentTickets(pUser);
    synchronized (aList)
    {
      aList.remove(pTicket);
      aList.addFirst(pTicket);
    }
  }

  /** [Boolean inside, job folder, job id] for a file inside a job folder, [Boolean.FALSE] otherwise. */
  public Vector InsideJob(BG_TURL pUrl, boolean pFolderToo) throws Exception
  {
    Vector<Object> aAnswer = new Vector<Object>();
    J_TServer.Job aJob = Server().JobOf(FS_TProxy.LocalFile(pUrl), pFolderToo);
    aAnswer.add(aJob != null);
    if (aJob != null)
    {
      aAnswer.add(aJob.iWrapper.getUrl());
      aAnswer.add(aJob.iWrapper.getJID());
    }
    return aAnswer;
  }

  /** Id of the job whose folder pFolder is, or null. */
  public String IsFolderOfJob(BG_TURL pFolder) throws Exception
  {
    File aFolder = FS_TProxy.LocalFile(pFolder).getAbsoluteFile();
    for (J_TServer.Job aJob : Server().Jobs())
      if (FS_TProxy.LocalFile(aJob.iWrapper.getUrl()).getAbsoluteFile().equals(aFolder))
        return aJob.iWrapper.getJID();
    return null;
  }

  public void StoreMiscSetting(String pApplication, String pKey, byte[] pData) throws Exception
  {
    Server().iMiscSettings.put(pApplication + "/" + pKey, pData.clone());
  }

  public byte[] RetrieveMiscSetting(String pApplication, String pKey) throws Exception
  {
    byte[] aData = Server().iMiscSettings.get(pApplication + "/" + pKey);
    return aData == null ? null : aData.clone();
  }

  /** Records that pUser uses element pName of type pType. */
  public void UseElem(String pType, String pName, String pUser) throws Exception
  {
    if ("job".equals(pType) && Server().JobByName(pName) == null && Server().Job(pName) == null)
      throw new Exception("No such job: " + pName);
    Server().iUsage.put(pType + "/" + pName, pUser);
  }

  public BGM_TClient GetBGMClient()
  {
    return new BGM_TClient(iHost, "ELM");
  }

  /** Adds each job parameter to the template as a smart name. */
  public static void JP2TName(J_TJobParamWrapper[] pParams, T_TName pTemplate)
  {
    BG_TTree aNames = new BG_TTree();
    for (J_TJobParamWrapper p : pParams)
      aNames.Add(p.getName(), new BG_TTree(p.getValue()));
    pTemplate.Define(aNames);
  }
}
