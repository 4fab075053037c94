/*
 * Resolves the apply-marks homes through JNDI, with each getter handing its home's name and class
 * to lookupHome. There is no caching: every call builds a fresh InitialContext and closes it
 * before returning.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ApplyMarksServiceUtil {

  /**
   * Only classes assignable to Remote are narrowed. ApplyMarksServiceHome, as an EJBHome,
   * qualifies, while ApplyMarksServiceLocalHome is returned unnarrowed.
   */
  private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo)
      throws NamingException {
    InitialContext ctx = new InitialContext(env);
    try {
      Object home = ctx.lookup(jndiName);
      // only remote homes need narrowing
      if (!Remote.class.isAssignableFrom(narrowTo)) {
        return home;
      }
      return (PortableRemoteObject.narrow(home, narrowTo));
      
    } finally {
      // Placing this in finally closes the context even if lookup or narrow throws.
      ctx.close();
    }
  }
  
  public static ApplyMarksServiceHome getHome() throws NamingException {
    return (ApplyMarksServiceHome) lookupHome(null, ApplyMarksServiceHome.JNDI_NAME,
        ApplyMarksServiceHome.class);
  }
  
  public static ApplyMarksServiceHome getHome(Hashtable env)
      throws NamingException {
    // The caller's env configures the InitialContext instead of the defaults used by getHome().
    return (ApplyMarksServiceHome) lookupHome(env, ApplyMarksServiceHome.JNDI_NAME,
        ApplyMarksServiceHome.class);
  }
  
  public static ApplyMarksServiceLocalHome getLocalHome() throws NamingException {
    return (ApplyMarksServiceLocalHome) lookupHome(null, ApplyMarksServiceLocalHome.JNDI_NAME,
        ApplyMarksServiceLocalHome.class);
  }
}
