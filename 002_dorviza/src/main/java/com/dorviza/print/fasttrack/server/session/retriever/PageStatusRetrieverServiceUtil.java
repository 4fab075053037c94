/*
 * Finds the page status retriever homes by the JNDI_NAME constants of
 * PageStatusRetrieverServiceHome and PageStatusRetrieverServiceLocalHome. Each public getter calls
 * lookupHome, which builds an InitialContext from the given env (or from the defaults when env is
 * null), looks up the name, narrows only Remote types and closes the context.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PageStatusRetrieverServiceUtil {

  private static Object lookupHome(
    Hashtable env,
    String jndiName,
    Class narrowTo)
    throws NamingException {
    InitialContext ic = new InitialContext(env);
    try {
      Object objref = ic.lookup(jndiName);
      if (Remote.class.isAssignableFrom(narrowTo)) {
        return PortableRemoteObject.narrow(objref, narrowTo);
      } else {
        return objref;
      }
    } finally {
      ic.close();
    }
  }

  public static PageStatusRetrieverServiceHome getHome() throws NamingException {
    // A ClassCastException results if the object bound under the name is not of the home type it
    // is cast to.
    return (PageStatusRetrieverServiceHome)lookupHome(
      null,
      com.dorviza.print.fasttrack.server.session.retriever.PageStatusRetrieverServiceHome.JNDI_NAME,
      PageStatusRetrieverServiceHome.class);
  }

  public static PageStatusRetrieverServiceHome getHome(Hashtable env)
    throws NamingException {
    return (PageStatusRetrieverServiceHome)lookupHome(
      env,
      com.dorviza.print.fasttrack.server.session.retriever.PageStatusRetrieverServiceHome.JNDI_NAME,
      PageStatusRetrieverServiceHome.class);
  }

  public static PageStatusRetrieverServiceLocalHome getLocalHome() throws NamingException {
    return (PageStatusRetrieverServiceLocalHome)lookupHome(
      null,
      com.dorviza.print.fasttrack.server.session.retriever.PageStatusRetrieverServiceLocalHome.JNDI_NAME,
      PageStatusRetrieverServiceLocalHome.class);
  }
}
