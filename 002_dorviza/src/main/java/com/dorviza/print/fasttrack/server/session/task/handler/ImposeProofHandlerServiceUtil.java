/*
 * Looks up the impose proof handler's remote and local homes through JNDI. The three public
 * methods all route through lookupHome, which differs only in the name and class it is given. The
 * lookup is repeated on every call because no home is kept.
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
  public class ImposeProofHandlerServiceUtil {
    /**
     * Builds a fresh InitialContext from the given table. The finally block releases it whether
     * the lookup returns or throws.
     */
    private static Object lookupHome(Hashtable aContext, String anEjbHomeJndiName, Class aClass) throws NamingException {
      InitialContext context = new InitialContext(aContext);
      try {
        Object ref = context.lookup(anEjbHomeJndiName);
        // Only a Remote class goes through PortableRemoteObject.narrow.
        // ImposeProofHandlerServiceHome qualifies through EJBHome, while the LocalHome reference
        // is returned as bound.
        return (Remote.class.isAssignableFrom(aClass)) ?
          PortableRemoteObject.narrow(ref, aClass) :
          ref;
      } finally { context.close(); }
    }

    public static ImposeProofHandlerServiceHome getHome() throws NamingException {
      // Passing null here falls back to the default JNDI environment.
      return (ImposeProofHandlerServiceHome) lookupHome(null, ImposeProofHandlerServiceHome.JNDI_NAME, ImposeProofHandlerServiceHome.class);
    }

    public static ImposeProofHandlerServiceHome getHome(Hashtable aContext) throws NamingException {
      return (ImposeProofHandlerServiceHome) lookupHome(aContext, ImposeProofHandlerServiceHome.JNDI_NAME, ImposeProofHandlerServiceHome.class);
    }

    /**
     * No overload takes an environment table, so this lookup always uses the default context.
     */
    public static ImposeProofHandlerServiceLocalHome getLocalHome() throws NamingException {
      return (ImposeProofHandlerServiceLocalHome) lookupHome(null, ImposeProofHandlerServiceLocalHome.JNDI_NAME, ImposeProofHandlerServiceLocalHome.class);
    }
  }
