// Stand-in for the platform's shared client event broker listener (BG_TEBListener): one listener per JVM, always following config server changes (Type "CFS"), that hands each matching event to every registered handler and tells connection listeners about broker connection changes.
package com.barco.bg.core.server.gen.eb;

import com.barco.bg.core.server.eventbroker.EB_IConnectionListener;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.eventbroker.EB_TConnectionEvent;
import com.barco.bg.core.server.eventbroker.EB_TListener;

import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

public class BG_TEBListener extends EB_TListener implements EB_IHandler
{
  private static BG_TEBListener sInstance = null;

  private final CopyOnWriteArrayList<EB_IHandler> iHandlers = new CopyOnWriteArrayList<EB_IHandler>();
  private final CopyOnWriteArrayList<EB_IConnectionListener> iConnectionListeners = new CopyOnWriteArrayList<EB_IConnectionListener>();
  private volatile boolean iWatcherEnabled = true;
  private volatile boolean iConnectionMonitoring = false;

  private BG_TEBListener() throws Exception
  {
    super();
    SetHandler(this);
    // panels wait for config server changes without asking for them
    Hashtable<String, String> lFilter = new Hashtable<String, String>();
    lFilter.put("Type", "CFS");
    AddFilter(lFilter);
  }

  public static synchronized BG_TEBListener GetInstance()
  {
    if (sInstance == null)
    {
      try
      {
        sInstance = new BG_TEBListener();
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    }
    return sInstance;
  }

  public void AddEBListener(EB_IHandler pHandler)
  {
    iHandlers.addIfAbsent(pHandler);
  }

  public void RemoveEBListener(EB_IHandler pHandler)
  {
    iHandlers.remove(pHandler);
  }

  /** Watcher events (Type "Watcher") reach the handlers only while enabled. */
  public void setWatcherEnabled(boolean pEnabled)
  {
    iWatcherEnabled = pEnabled;
  }

  public void setConnectionMonitoringEnabled(boolean pEnabled)
  {
    iConnectionMonitoring = pEnabled;
  }

  public void addConnectionListener(EB_IConnectionListener pListener)
  {
    iConnectionListeners.addIfAbsent(pListener);
  }

  public void HandleEvent(Hashtable<?, ?> pEvent)
  {
    if (!iWatcherEnabled && "Watcher".equals(pEvent.get("Type")))
      return;
    for (EB_IHandler aHandler : iHandlers)
      aHandler.HandleEvent(pEvent);
  }

  public void ConnectionLost()
  {
    if (iConnectionMonitoring)
      for (EB_IConnectionListener aListener : iConnectionListeners)
        aListener.connectionLost(new EB_TConnectionEvent(this));
  }

  public void Reconnected()
  {
    if (iConnectionMonitoring)
      for (EB_IConnectionListener aListener : iConnectionListeners)
        aListener.connectionRestored(new EB_TConnectionEvent(this));
  }
}
