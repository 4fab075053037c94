// Stand-in for the platform's element server client (ELM_TProxy): the base of the job server proxy; reports its in-memory store and counts view-file-generation reconfigurations.
package com.barco.bg.core.server.elm;

import java.util.Hashtable;

public class ELM_TProxy
{
  private static int sVFGConfigurations = 0;

  protected final String iHost;

  public ELM_TProxy(String pHost)
  {
    iHost = pHost;
  }

  /** Makes the element server reread the view file generation settings. */
  public void ReconfigureVFG() throws Exception
  {
    synchronized (ELM_TProxy.class)
    {
      sVFGConfigurations++;
    }
  }

  /** Which store holds the elements. */
  public Hashtable<String, Object> reportDBInfo() throws Exception
  {
    Hashtable<String, Object> aReport = new Hashtable<String, Object>();
    aReport.put("Derby", Boolean.FALSE);
    aReport.put("Server", java.net.InetAddress.getLocalHost().getHostName());
    aReport.put("Edition", "in-memory");
    aReport.put("Version", "VFG configuration " + sVFGConfigurations);
    return aReport;
  }

  public void CancelConnection()
  {
  }

  public String toString()
  {
    return getClass().getSimpleName() + "(" + iHost + ")";
  }
}
