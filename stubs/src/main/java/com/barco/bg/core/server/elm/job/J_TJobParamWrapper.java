// Stand-in for the platform's job parameter record (J_TJobParamWrapper): a named value of a job.
package com.barco.bg.core.server.elm.job;

import java.util.Date;

public class J_TJobParamWrapper implements java.io.Serializable
{
  private String iJID;
  private String iName;
  private String iValue;
  private Date iCreated;

  public J_TJobParamWrapper()
  {
  }

  public String getJID()
  {
    return iJID;
  }

  public void setJID(String pJID)
  {
    iJID = pJID;
  }

  public String getName()
  {
    return iName;
  }

  public void setName(String pName)
  {
    iName = pName;
  }

  public String getValue()
  {
    return iValue;
  }

  public void setValue(String pValue)
  {
    iValue = pValue;
  }

  public void setCreated(Date pCreated)
  {
    iCreated = pCreated;
  }

  J_TJobParamWrapper Copy()
  {
    J_TJobParamWrapper aCopy = new J_TJobParamWrapper();
    aCopy.iJID = iJID;
    aCopy.iName = iName;
    aCopy.iValue = iValue;
    aCopy.iCreated = iCreated;
    return aCopy;
  }
}
