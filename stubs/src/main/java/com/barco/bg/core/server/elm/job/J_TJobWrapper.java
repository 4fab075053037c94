// Stand-in for the platform's job record (J_TJobWrapper): one job of the job server, with its id, name, folder, order ids and actor.
package com.barco.bg.core.server.elm.job;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class J_TJobWrapper implements java.io.Serializable
{
  private final String iJID;
  private final String iName;
  private final BG_TURL iUrl;
  private final String iOrderId;
  private final String iSubOrderId;
  private final String iActor;
  private final java.util.Date iDueDate;
  private final String iScopeMode;

  public J_TJobWrapper(String pJID, String pName, BG_TURL pUrl, String pOrderId, String pSubOrderId, String pActor, java.util.Date pDueDate, String pScopeMode)
  {
    iScopeMode = pScopeMode;
    iDueDate = pDueDate;
    iJID = pJID;
    iName = pName;
    iUrl = pUrl;
    iOrderId = pOrderId;
    iSubOrderId = pSubOrderId;
    iActor = pActor;
  }

  public String getJID()
  {
    return iJID;
  }

  public String getName()
  {
    return iName;
  }

  /** The job folder. */
  public BG_TURL getUrl()
  {
    return iUrl;
  }

  public String getOrderId()
  {
    return iOrderId;
  }

  public String getSubOrderId()
  {
    return iSubOrderId;
  }

  public String getActor()
  {
    return iActor;
  }

  public java.util.Date getDueDate()
  {
    return iDueDate;
  }

  /** What the job holds, e.g. "PDF". */
  public String getScopeMode()
  {
    return iScopeMode;
  }

  public String toString()
  {
    return iName + " (" + iJID + ")";
  }
}
