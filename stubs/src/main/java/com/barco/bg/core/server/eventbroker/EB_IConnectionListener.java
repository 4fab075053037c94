// Stand-in for the platform's event broker connection listener (EB_IConnectionListener).
package com.barco.bg.core.server.eventbroker;

public interface EB_IConnectionListener
{
  void connectionLost(EB_TConnectionEvent pEvent);

  void connectionRestored(EB_TConnectionEvent pEvent);
}
