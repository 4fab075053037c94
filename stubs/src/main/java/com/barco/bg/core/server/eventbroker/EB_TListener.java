// Stand-in for the platform's event broker listener (EB_TListener): receives the broker's events that match one of its filters (every key of the filter equal in the event) and hands them to its handler.
package com.barco.bg.core.server.eventbroker;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class EB_TListener
{
  private final String iHost;
  private final Vector<Hashtable<?, ?>> iFilters = new Vector<Hashtable<?, ?>>();
  private volatile EB_IHandler iHandler = null;

  public EB_TListener() throws Exception
  {
    this(null);
  }

  public EB_TListener(String pHost) throws Exception
  {
    iHost = pHost;
    EB_TBroker.GetInstance().Register(this);
  }

  public void SetHandler(EB_IHandler pHandler)
  {
    iHandler = pHandler;
  }

  public void AddFilter(Hashtable<?, ?> pFilter) throws Exception
  {
    iFilters.add(new Hashtable<Object, Object>(pFilter));
  }

  public void AddFilter(Map<?, ?> pFilter) throws Exception
  {
    AddFilter(new Hashtable<Object, Object>(pFilter));
  }

  public void Broadcast(Hashtable<?, ?> pEvent) throws Exception
  {
    EB_TBroker.GetInstance().Send(pEvent);
  }

  public void Stop() throws Exception
  {
    EB_TBroker.GetInstance().Unregister(this);
  }

  /** Called when the connection with the broker comes back. */
  public void Reconnected()
  {
  }

  /** Called when the connection with the broker is lost. */
  public void ConnectionLost()
  {
  }

  boolean Matches(Hashtable<?, ?> pEvent)
  {
    synchronized (iFilters)
    {
      for (Hashtable<?, ?> aFilter : iFilters)
      {
        boolean bMatch = true;
        for (Map.Entry<?, ?> aEntry : aFilter.entrySet())
        {
          if (!aEntry.getValue().equals(pEvent.get(aEntry.getKey())))
          {
            bMatch = false;
            break;
          }
        }
        if (bMatch)
          return true;
      }
    }
    return false;
  }

  public String toString()
  {
    return "EB_TListener(" + iHost + ")";
  }

  void Deliver(Hashtable<?, ?> pEvent)
  {
    EB_IHandler aHandler = iHandler;
    if (aHandler != null)
      aHandler.HandleEvent(pEvent);
  }
}
