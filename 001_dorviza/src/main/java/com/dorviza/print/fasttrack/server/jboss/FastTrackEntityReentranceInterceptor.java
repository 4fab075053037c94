package com.dorviza.print.fasttrack.server.jboss;

import java.lang.reflect.Method;

import org.jboss.ejb.plugins.EntityReentranceInterceptor;
import org.jboss.invocation.Invocation;

/**
 * Extension of EntityReentranceInterceptor that treats lifecycle notification methods (e.g.
 * notifyUpdate) as reentrant.
 */
public class FastTrackEntityReentranceInterceptor
  extends EntityReentranceInterceptor
{
  protected boolean isReentrantMethod(Invocation mi)
  {
    Method m = mi.getMethod();
    // Reentrance is granted by method name alone, whatever the declaring interface or parameters.
    // A null method falls through to the default rule.
    if( m != null )
    {
      // notifyCreate, notifyUpdate and notifyRemove calls are allowed to reenter
      if( "notifyCreate".equals(m.getName()) || "notifyUpdate".equals(m.getName()) || "notifyRemove".equals(m.getName()) )
      {
        return true;
      }
    }

    return super.isReentrantMethod( mi );
  }
}
