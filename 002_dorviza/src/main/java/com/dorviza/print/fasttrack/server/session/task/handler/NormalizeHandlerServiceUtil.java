/*
 * Looks up the normalize handler's remote and local homes in JNDI. Every public method hands
 * lookupHome its home's JNDI_NAME and class, then casts what comes back. Homes are not kept
 * between calls.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

  /**
   * Utility class used for home interface lookup
   */
  public class NormalizeHandlerServiceUtil {
    /**
     * Each call opens its own InitialContext, and finally closes it on success or on a
     * NamingException.
     */
    private static Object lookupHome(Hashtable aContext, String anEjbHomeJndiName, Class aClass) throws NamingException {
      InitialContext context = new InitialContext(aContext);
      try {
        Object ref = context.lookup(anEjbHomeJndiName);
        // Only Remote classes are narrowed. The remote home is Remote through EJBHome, and the
        // local home is returned as bound.
        return (Remote.class.isAssignableFrom(aClass)) ?
          PortableRemoteObject.narrow(ref, aClass) :
          ref;
      } finally { context.close(); }
    }

    /**
     * A null environment falls back to the JVM's default JNDI settings.
     */
    public static NormalizeHandlerServiceHome getHome() throws NamingException {
      return (NormalizeHandlerServiceHome) lookupHome(null, NormalizeHandlerServiceHome.JNDI_NAME, NormalizeHandlerServiceHome.class);
    }

    public static NormalizeHandlerServiceHome getHome(Hashtable aContext) throws NamingException {
      return (NormalizeHandlerServiceHome) lookupHome(aContext, NormalizeHandlerServiceHome.JNDI_NAME, NormalizeHandlerServiceHome.class);
    }

    /**
     * The local home is always looked up with a null environment, since no overload accepts one.
     */
    public static NormalizeHandlerServiceLocalHome getLocalHome() throws NamingException {
      return (NormalizeHandlerServiceLocalHome) lookupHome(null, NormalizeHandlerServiceLocalHome.JNDI_NAME, NormalizeHandlerServiceLocalHome.class);
    }
  }
