// Stand-in for the platform's job parameter system (JP_TSys): which ticket parameter each job parameter sets per task, read at Initialize from the config server entry Resources/JobParameters/<task name>/<job parameter> = <ticket parameter>.
package com.barco.bg.core.server.gen.jp;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class JP_TSys
{
  static final String sPath = "Resources/JobParameters";

  /** task name -> job parameter name -> ticket parameter name */
  private static Map<String, Map<String, String>> sMapping = null;

  public static synchronized boolean IsInitialized()
  {
    return sMapping != null;
  }

  public static synchronized void Initialize(CFS_TProxy pConfigServer) throws Exception
  {
    Map<String, Map<String, String>> aMapping = new HashMap<String, Map<String, String>>();
    Object aTasks = Get(pConfigServer, sPath);
    if (aTasks instanceof BG_TTree)
    {
      for (String aTask : ((BG_TTree) aTasks).GetChildrenList())
      {
        Map<String, String> aParams = new HashMap<String, String>();
        Object aTree = Get(pConfigServer, sPath + "/" + aTask);
        if (aTree instanceof BG_TTree)
          for (String aParam : ((BG_TTree) aTree).GetChildrenList())
            aParams.put(aParam, String.valueOf(pConfigServer.Get(sPath + "/" + aTask + "/" + aParam)));
        aMapping.put(aTask, aParams);
      }
    }
    sMapping = aMapping;
  }

  private static Object Get(CFS_TProxy pConfigServer, String pPath) throws Exception
  {
    try
    {
      return pConfigServer.Get(pPath);
    }
    catch (CFS_TProxy.CFS_EValueNotSet e)
    {
      return null;
    }
  }

  public static synchronized boolean IsSomeJobParamApplicable(AT_TTicket pTicket)
  {
    Map<String, String> aParams = sMapping == null ? null : sMapping.get(pTicket.TaskName());
    return aParams != null && !aParams.isEmpty();
  }

  /** Sets the ticket parameters the job parameters map to; existing values only with pOverwrite. */
  public static synchronized void ApplyJobParameters(AT_TTicket pTicket, J_TJobParamWrapper[] pParams, boolean pOverwrite)
  {
    Map<String, String> aMap = sMapping == null ? null : sMapping.get(pTicket.TaskName());
    if (aMap == null)
      return;
    Hashtable aTicketParams = pTicket.Parameters();
    for (J_TJobParamWrapper p : pParams)
    {
      String aKey = aMap.get(p.getName());
      if (aKey != null && p.getValue() != null && (pOverwrite || !aTicketParams.containsKey(aKey)))
        aTicketParams.put(aKey, p.getValue());
    }
  }
}
