/*
 * Before a one-argument, non-collection setter whose name starts with "setThe" runs, sends the
 * matching getter down the chain and queues the returned related object in UpdateInfo's indirect
 * queue. The original method and arguments are then restored and the setter proceeds, even when
 * this lookup fails.
 */
package com.dorviza.print.fasttrack.server.jboss;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.lang.reflect.Method;
import java.util.Collection;

import javax.ejb.EJBLocalObject;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * Interceptor helper class which supports UpdateInfo indirect queue population
 */
public class IndirectUpdateInterceptor extends AbstractInterceptor {

  /**
   * Intercept EntityEJB call; before a single-valued relation setter (setThe...) is executed, the
   * currently related object is added to the UpdateInfo indirect queue
   */
  public Object invoke (Invocation invocation) throws Exception
  {
    Method method = invocation.getMethod();
    // Kept because the invocation is reused for the getter call and must be put back afterwards.
    Object[] backupArguments = invocation.getArguments();
    Object oldValue = null;

    if (invocation.getMethod() != null)
    {
      String methodName = method.getName();
      if (methodName.startsWith ("setThe") &&
        method.getParameterTypes ().length == 1 &&
        !Collection.class.isAssignableFrom (method.getParameterTypes ()[0]))
      {
        try {
          // substring (3) drops "set", so setTheOwner becomes getTheOwner.
          String getMethodName = "get" + methodName.substring (3);
          Method getMethod = method.getDeclaringClass ().getMethod (getMethodName);
          invocation.setMethod (getMethod);
          invocation.setArguments (new Object[0]);
          try {
            Object o = getNext ().invoke (invocation);
            // Reference comparison, so the old object is queued only if it is a different instance
            // from the new value.
            if (o != null && o != backupArguments [0]) {
              UpdateInfo.addToIndirectQueue ((EJBLocalObject) o);
            }
          } finally {
            // Restored in finally so the setter call below still gets its own method and arguments
            // if the getter throws.
            invocation.setMethod (method);
            invocation.setArguments (backupArguments);
          }
        }
        catch (Exception e) {
          // Reached also when no matching getter exists; the setter still runs.
          log.error ("Indirect update initialization failed: " + e.getMessage ());
          // ignore
        }
      }
    }

    // intercept
    return getNext ().invoke (invocation);
  }
}
