// Stand-in for the platform's event broker sender (EB_TSender): broadcasts events through the in-JVM broker.
package com.barco.bg.core.server.eventbroker;

import java.util.Hashtable;

public class EB_TSender
{
  private final String iHost;

  public EB_TSender(String pHost) throws Exception
  {
    iHost = pHost;
  }

  public void Broadcast(Hashtable<?, ?> pEvent) throws Exception
  {
    EB_TBroker.GetInstance().Send(pEvent);
  }

  public String toString()
  {
    return "EB_TSender(" + iHost + ")";
  }
}
