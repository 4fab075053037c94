/*
 * Looks up the layer local home under its JNDI name and returns it cast to LayerLocalHome.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class LayerUtil {
  private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
    InitialContext initialContext = new InitialContext(env);
    try {
      Object objRef = initialContext.lookup(jndiName);
      if (!narrowTo.isInstance(Remote.class))
        return objRef;
      return PortableRemoteObject.narrow(objRef, narrowTo);
    }
    finally {
      // Closing in finally releases the context whether the lookup succeeds or throws.
      initialContext.close();
    }
  }

  public static LayerLocalHome getLocalHome() throws NamingException {
    return (LayerLocalHome) LayerUtil.lookupHome(null, LayerLocalHome.JNDI_NAME, LayerLocalHome.class);
  }
}
