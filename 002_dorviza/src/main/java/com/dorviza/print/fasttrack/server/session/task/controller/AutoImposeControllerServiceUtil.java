/*
 * Looks up the auto-impose controller's homes in JNDI by the JNDI_NAME constants of its two home
 * interfaces. getHome results are narrowed, since EJBHome extends java.rmi.Remote. The
 * getLocalHome result is returned as bound, since EJBLocalHome does not extend Remote. No home is
 * cached, so each call opens, queries and closes its own InitialContext.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class AutoImposeControllerServiceUtil {
  private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
    InitialContext ic = new InitialContext(environment);

    try {
      Object objref = ic.lookup(jndiName);
      // Only remote types pass through narrow, which throws ClassCastException on an incompatible
      // object.
      if (Remote.class.isAssignableFrom(narrowTo)) {
        return PortableRemoteObject.narrow(objref, narrowTo);
      } else {
        return objref;
      }
    } finally {
      // Closes the context on both the normal return and a lookup NamingException.
      ic.close();
    }
  }

  public static AutoImposeControllerServiceHome getHome() throws NamingException {
    return (AutoImposeControllerServiceHome) lookupHome(null, AutoImposeControllerServiceHome.JNDI_NAME, AutoImposeControllerServiceHome.class);
  }

  public static AutoImposeControllerServiceHome getHome(Hashtable env) throws NamingException {
    return (AutoImposeControllerServiceHome) lookupHome(env, AutoImposeControllerServiceHome.JNDI_NAME, AutoImposeControllerServiceHome.class);
  }

  public static AutoImposeControllerServiceLocalHome getLocalHome() throws NamingException {
    return (AutoImposeControllerServiceLocalHome) lookupHome(null, AutoImposeControllerServiceLocalHome.JNDI_NAME, AutoImposeControllerServiceLocalHome.class);
  }
}
