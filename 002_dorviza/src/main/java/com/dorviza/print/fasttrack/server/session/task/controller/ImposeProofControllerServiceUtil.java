/*
 * Finds the ImposeProofControllerService homes through JNDI. Every getter opens a new
 * InitialContext and repeats the lookup, so nothing is cached between calls.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ImposeProofControllerServiceUtil {
  /**
   * With a null environment, InitialContext uses its default properties. Local homes are not
   * Remote subtypes and are returned as found. Remote homes are narrowed through
   * PortableRemoteObject, which throws ClassCastException on a mismatch. The context is closed in
   * finally even when the lookup fails.
   */
  private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
    InitialContext initialContext = new InitialContext(environment);
    try {
      Object objRef = initialContext.lookup(jndiName);
      if (!Remote.class.isAssignableFrom(narrowTo))
        return objRef; 
      return PortableRemoteObject.narrow(objRef, narrowTo);
    } finally {
      initialContext.close();
    } 
  }
  
  public static ImposeProofControllerServiceHome getHome() throws NamingException {
    return (ImposeProofControllerServiceHome)lookupHome(null, "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home", ImposeProofControllerServiceHome.class);
  }
  
  /**
   * Lets a caller pass its own JNDI properties instead of relying on the defaults.
   */
  public static ImposeProofControllerServiceHome getHome(Hashtable environment) throws NamingException {
    return (ImposeProofControllerServiceHome)lookupHome(environment, "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home", ImposeProofControllerServiceHome.class);
  }
  
  public static ImposeProofControllerServiceLocalHome getLocalHome() throws NamingException {
    return (ImposeProofControllerServiceLocalHome)lookupHome(null, "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/LocalHome", ImposeProofControllerServiceLocalHome.class);
  }
}
