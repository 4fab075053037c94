/*
 * Finds the info retriever homes by the JNDI_NAME constants of the two home interfaces, so
 * renaming a constant there also changes this lookup. lookupHome opens a context, narrows the
 * result only when the target type extends Remote, and closes the context in every case.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class InfoRetrieverServiceUtil {

  private static Object lookupHome(
    Hashtable env,
    String jndiName,
    Class narrowTo)
    throws NamingException {
    InitialContext ic = new InitialContext(env);
    try {
      Object objref = ic.lookup(jndiName);
      // EJBHome extends Remote, so the remote home takes the narrow path; EJBLocalHome does not,
      // so the local home is returned as found.
      if (Remote.class.isAssignableFrom(narrowTo)) {
        return PortableRemoteObject.narrow(objref, narrowTo);
      } else {
        return objref;
      }
    } finally {
      ic.close();
    }
  }

  public static InfoRetrieverServiceHome getHome() throws NamingException {
    return (InfoRetrieverServiceHome)lookupHome(
      null,
      com.dorviza.print.fasttrack.server.session.retriever.InfoRetrieverServiceHome.JNDI_NAME,
      InfoRetrieverServiceHome.class);
  }

  public static InfoRetrieverServiceHome getHome(Hashtable env)
    throws NamingException {
    return (InfoRetrieverServiceHome)lookupHome(
      env,
      com.dorviza.print.fasttrack.server.session.retriever.InfoRetrieverServiceHome.JNDI_NAME,
      InfoRetrieverServiceHome.class);
  }

  /**
   * There is no env overload, so the local home is always looked up in the default environment.
   */
  public static InfoRetrieverServiceLocalHome getLocalHome() throws NamingException {
    return (InfoRetrieverServiceLocalHome)lookupHome(
      null,
      com.dorviza.print.fasttrack.server.session.retriever.InfoRetrieverServiceLocalHome.JNDI_NAME,
      InfoRetrieverServiceLocalHome.class);
  }
}
