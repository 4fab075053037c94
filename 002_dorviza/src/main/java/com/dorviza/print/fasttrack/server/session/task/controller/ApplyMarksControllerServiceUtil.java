/*
 * Finds the marks controller's homes in JNDI from the JNDI_NAME constants of its two home
 * interfaces. getHome narrows the found object because its home type extends EJBHome and so
 * java.rmi.Remote. getLocalHome returns the object as bound, since EJBLocalHome does not extend
 * Remote. A new InitialContext is created and closed per call.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ApplyMarksControllerServiceUtil {
  private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
    InitialContext ic = new InitialContext(environment);

    try {
      Object objref = ic.lookup(jndiName);
      // The Remote test picks the path: remote homes go through narrow, which throws
      // ClassCastException if the object does not fit.
      if (Remote.class.isAssignableFrom(narrowTo)) {
        return PortableRemoteObject.narrow(objref, narrowTo);
      } else {
        return objref;
      }
    } finally {
      // Runs after both a successful lookup and a thrown NamingException, so the context is always
      // closed.
      ic.close();
    }
  }

  public static ApplyMarksControllerServiceHome getHome() throws NamingException {
    return (ApplyMarksControllerServiceHome) lookupHome(null, ApplyMarksControllerServiceHome.JNDI_NAME, ApplyMarksControllerServiceHome.class);
  }

  public static ApplyMarksControllerServiceHome getHome(Hashtable env) throws NamingException {
    return (ApplyMarksControllerServiceHome) lookupHome(env, ApplyMarksControllerServiceHome.JNDI_NAME, ApplyMarksControllerServiceHome.class);
  }

  public static ApplyMarksControllerServiceLocalHome getLocalHome() throws NamingException {
    return (ApplyMarksControllerServiceLocalHome) lookupHome(null, ApplyMarksControllerServiceLocalHome.JNDI_NAME, ApplyMarksControllerServiceLocalHome.class);
  }
}
