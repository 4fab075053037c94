// Stand-in for the platform's event broker (the server behind EB_TSender/EB_TListener): one in-JVM broker that delivers each sent event, in order, on its own thread, to every listener with a matching filter.
package com.barco.bg.core.server.eventbroker;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

final class EB_TBroker implements Runnable
{
  private static final EB_TBroker sInstance = new EB_TBroker();

  private final List<EB_TListener> iListeners = new ArrayList<EB_TListener>();
  private final LinkedList<Hashtable<?, ?>> iQueue = new LinkedList<Hashtable<?, ?>>();
  private Thread iThread = null;

  static EB_TBroker GetInstance()
  {
    return sInstance;
  }

  synchronized void Register(EB_TListener pListener)
  {
    if (!iListeners.contains(pListener))
      iListeners.add(pListener);
  }

  synchronized void Unregister(EB_TListener pListener)
  {
    iListeners.remove(pListener);
  }

  synchronized void Send(Hashtable<?, ?> pEvent)
  {
    if (pEvent == null)
      throw new IllegalArgumentException("No event");
    iQueue.addLast(new Hashtable<Object, Object>(pEvent));
    if (iThread == null)
    {
      iThread = new Thread(this, "EventBroker");
      iThread.setDaemon(true);
      iThread.start();
    }
    notifyAll();
  }

  public void run()
  {
    for (;;)
    {
      Hashtable<?, ?> aEvent;
      List<EB_TListener> aListeners;
      synchronized (this)
      {
        while (iQueue.isEmpty())
        {
          try
          {
            wait();
          }
          catch (InterruptedException e)
          {
            return;
          }
        }
        aEvent = iQueue.removeFirst();
        aListeners = new ArrayList<EB_TListener>(iListeners);
      }
      for (EB_TListener aListener : aListeners)
      {
        if (aListener.Matches(aEvent))
        {
          try
          {
            aListener.Deliver(aEvent);
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
        }
      }
    }
  }
}
