/*
 * Looks up the PDFStreamerService homes by JNDI name and returns them typed for the caller.
 * lookupHome does the naming work, and each public getter only picks the environment, the literal
 * name and the target type. Homes whose type extends Remote are narrowed, and other types are
 * returned as found.
 */
package com.dorviza.print.fasttrack.server.session.io;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PDFStreamerServiceUtil {

  private static Object lookupHome(
    Hashtable env,
    String jndiName,
    Class narrowTo)
    throws NamingException {
    // A null env gives the default context, built from system properties and jndi.properties.
    InitialContext ic = new InitialContext(env);
    try {
      Object objref = ic.lookup(jndiName);
      if (Remote.class.isAssignableFrom(narrowTo)) {
        return PortableRemoteObject.narrow(objref, narrowTo);
      } else {
        return objref;
      }
    } finally {
      // Runs in finally, so the context is closed even when lookup or narrowing throws.
      ic.close();
    }
  }

  public static PDFStreamerServiceHome getHome() throws NamingException {
    return (PDFStreamerServiceHome)lookupHome(
      null,
      "com.dorviza.print.fasttrack.server.session.io/PDFStreamerService/Home",
      PDFStreamerServiceHome.class);
  }

  public static PDFStreamerServiceHome getHome(Hashtable env)
    throws NamingException {
    return (PDFStreamerServiceHome)lookupHome(
      env,
      "com.dorviza.print.fasttrack.server.session.io/PDFStreamerService/Home",
      PDFStreamerServiceHome.class);
  }

  public static PDFStreamerServiceLocalHome getLocalHome()
    throws NamingException {
    return (PDFStreamerServiceLocalHome)lookupHome(
      null,
      "com.dorviza.print.fasttrack.server.session.io/PDFStreamerService/LocalHome",
      PDFStreamerServiceLocalHome.class);
  }
}
