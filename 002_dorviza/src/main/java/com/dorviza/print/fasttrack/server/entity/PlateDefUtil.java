package com.dorviza.print.fasttrack.server.entity;

/**
 * A utility class for getting the local home interface
 * of the bean. Convenient for clients because they do not 
 * have to worry about locating and narrowing the home interface.
 */
public  class  PlateDefUtil
{
  /**
   * Lookup the local home interface of the bean.
   * @return The local home interface of the bean.
   */
  public static PlateDefLocalHome getLocalHome()
    throws javax.naming.NamingException {

    // A null environment makes InitialContext use the default JNDI settings.
    java.util.Hashtable env = null;
    // Each call does a fresh lookup. The string must match PlateDefLocalHome.JNDI_NAME, and a
    // binding of another type fails this cast.
    return (PlateDefLocalHome)lookupHome(env, "com.dorviza.print.fasttrack.server.entity/PlateDef/LocalHome", PlateDefLocalHome.class);
  }

  /**
   * A helper method that performs the home look up. Looking up 
   * the home is done with JNDI to make the client independent
   * of a particular vendor implementation (or refactoring)
   * of home objects. 
   */
  private static Object lookupHome(java.util.Hashtable environment, String jndiName, Class narrowTo)
    throws javax.naming.NamingException
  {
    javax.naming.InitialContext initialContext = new javax.naming.InitialContext(environment);
    try {
          Object objRef = initialContext.lookup(jndiName);

          // only narrow if necessary
          if (  narrowTo.isInstance(java.rmi.Remote.class)) {
            return javax.rmi.PortableRemoteObject.narrow(objRef, narrowTo);
          } else {
            return objRef;
          }
      } finally {
        // Runs on both the return path and the exception path, so no context is left open.
        initialContext.close();
    }
  }

}
