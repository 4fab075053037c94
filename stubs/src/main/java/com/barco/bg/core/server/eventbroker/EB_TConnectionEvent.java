// Stand-in for the platform's event broker connection event (EB_TConnectionEvent): which listener lost or regained the broker.
package com.barco.bg.core.server.eventbroker;

import java.util.EventObject;

public class EB_TConnectionEvent extends EventObject
{
  public EB_TConnectionEvent(Object pSource)
  {
    super(pSource);
  }
}
