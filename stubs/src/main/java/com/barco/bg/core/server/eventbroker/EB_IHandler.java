// Stand-in for the platform's event broker handler interface (EB_IHandler): receives each event whose filter matches.
package com.barco.bg.core.server.eventbroker;

import java.util.Hashtable;

public interface EB_IHandler
{
  void HandleEvent(Hashtable<?, ?> pEvent);
}
