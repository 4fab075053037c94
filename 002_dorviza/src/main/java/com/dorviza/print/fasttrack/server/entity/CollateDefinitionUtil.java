package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * 
 * This 'util' class is used to retrieve the local home object through JNDI lookup operations. To retrieve it you simply call the static 'getLocalHome()' method.
 * 
 * 
 */
public class CollateDefinitionUtil {

    /**
     * retrieve home object through JNDI.
     */
    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
        // A null environment makes InitialContext use the default JNDI settings of the running
        // container.
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objref = initialContext.lookup(jndiName);
            if (narrowTo.isInstance(Remote.class)) {
                return PortableRemoteObject.narrow(objref, narrowTo);
            } else {
                return objref;
            }
        } finally {
            // Closed in finally so the context is released even when lookup throws. The object
            // already returned stays usable.
            initialContext.close();
        }
    }

    /**
     * retrieve the local home object.
     * 
     * @return CollateDefinitionLocalHome
     */
    public static CollateDefinitionLocalHome getLocalHome() throws NamingException {
        // Throws NamingException when JNDI_NAME is not bound.
        return (CollateDefinitionLocalHome) lookupHome(null, CollateDefinitionLocalHome.JNDI_NAME, CollateDefinitionLocalHome.class);
    }
}
