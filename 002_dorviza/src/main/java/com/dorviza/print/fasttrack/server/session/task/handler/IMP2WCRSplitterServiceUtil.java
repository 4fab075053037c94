/*
 * Finds the splitter bean's home objects by JNDI name so callers can then call create(). Each
 * public method passes the home's JNDI_NAME constant and class to lookupHome and casts the result.
 * Nothing is cached, so every call does a fresh lookup.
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
  public class IMP2WCRSplitterServiceUtil {
    /**
     * Opens a new context for each call and closes it in finally, even when the lookup throws.
     */
    private static Object lookupHome(Hashtable aContext, String anEjbHomeJndiName, Class aClass) throws NamingException {
      InitialContext context = new InitialContext(aContext);
      try {
        Object ref = context.lookup(anEjbHomeJndiName);
        // IMP2WCRSplitterServiceHome extends EJBHome, which is a Remote type, so it is narrowed.
        // The local home is not Remote and is returned as bound.
        return (Remote.class.isAssignableFrom(aClass)) ?
          PortableRemoteObject.narrow(ref, aClass) :
          ref;
      } finally { context.close(); }
    }

    public static IMP2WCRSplitterServiceHome getHome() throws NamingException {
      // A null environment makes InitialContext use the JVM's default JNDI settings.
      return (IMP2WCRSplitterServiceHome) lookupHome(null, IMP2WCRSplitterServiceHome.JNDI_NAME, IMP2WCRSplitterServiceHome.class);
    }

    public static IMP2WCRSplitterServiceHome getHome(Hashtable aContext) throws NamingException {
      return (IMP2WCRSplitterServiceHome) lookupHome(aContext, IMP2WCRSplitterServiceHome.JNDI_NAME, IMP2WCRSplitterServiceHome.class);
    }

    /**
     * This method passes null as the environment, so the local home is looked up only in the
     * default context.
     */
    public static IMP2WCRSplitterServiceLocalHome getLocalHome() throws NamingException {
      return (IMP2WCRSplitterServiceLocalHome) lookupHome(null, IMP2WCRSplitterServiceLocalHome.JNDI_NAME, IMP2WCRSplitterServiceLocalHome.class);
    }
  }
