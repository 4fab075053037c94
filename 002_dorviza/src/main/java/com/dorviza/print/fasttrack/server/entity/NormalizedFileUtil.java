/*
 * Looks up the normalized file local home under its JNDI name and returns it cast to
 * NormalizedFileLocalHome.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class NormalizedFileUtil {
  private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
    // A null environment, as getLocalHome passes, builds the context from the default environment;
    // finally closes it whether or not the lookup succeeds.
    InitialContext initialContext = new InitialContext(env);
    try {
      Object objRef = initialContext.lookup(jndiName);
      if (!narrowTo.isInstance(Remote.class))
        return objRef;
      return PortableRemoteObject.narrow(objRef, narrowTo);
    }
    finally {
      initialContext.close();
    }
  }

  public static NormalizedFileLocalHome getLocalHome() throws NamingException {
    return (NormalizedFileLocalHome) NormalizedFileUtil.lookupHome(null, NormalizedFileLocalHome.JNDI_NAME, NormalizedFileLocalHome.class);
  }
}
