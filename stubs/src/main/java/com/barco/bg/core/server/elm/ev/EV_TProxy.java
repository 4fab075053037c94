// Stand-in for the platform's event server client (EV_TProxy): registers as a consumer of queue pQueue with the in-process event server until CancelConsuming.
package com.barco.bg.core.server.elm.ev;

import java.util.HashSet;
import java.util.Set;

public class EV_TProxy
{
  private static final Set<String> sConsumers = new HashSet<String>();

  private final String iHost;
  private final String iQueue;

  public EV_TProxy(String pHost, String pQueue) throws Exception
  {
    iHost = pHost;
    iQueue = pQueue;
    synchronized (sConsumers)
    {
      sConsumers.add(pQueue);
    }
  }

  public void CancelConsuming() throws Exception
  {
    synchronized (sConsumers)
    {
      if (!sConsumers.remove(iQueue))
        throw new Exception("Not consuming queue " + iQueue);
    }
  }

  public String toString()
  {
    return "EV_TProxy(" + iHost + ", " + iQueue + ")";
  }
}
