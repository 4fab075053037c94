package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * ReaderSpread utility class.
 */
public class ReaderSpreadUtil {
  
  /**
   * Looks up a home by JNDI name. A null env makes InitialContext use the default environment.
   */
  private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
    // Obtain the initial JNDI context
    InitialContext context = new InitialContext(env);
    try {
      // Perform the JNDI lookup
      Object home = context.lookup(jndiName);
      // Narrow the reference to the appropriate type
      // If this is a remote home interface then use the RMI-IIOP Portable Remote Object Narrowing
      if(narrowTo.isInstance(Remote.class)) {
      	return PortableRemoteObject.narrow(home, narrowTo);
      }
      else{
        // Otherwise narrow the reference using the Java cast keyword
        return home;
      }
    }
    finally {
      // Runs whether or not the lookup throws, so the context never stays open.
      context.close();
    }
  }
  
  public static ReaderSpreadLocalHome getLocalHome() throws NamingException {
    // The cast throws ClassCastException if something other than this home is bound under the
    // name.
    return (ReaderSpreadLocalHome) lookupHome(null, ReaderSpreadLocalHome.JNDI_NAME, ReaderSpreadLocalHome.class);
  }
}
