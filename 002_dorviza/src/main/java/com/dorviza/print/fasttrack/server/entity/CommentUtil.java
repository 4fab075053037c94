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
public class CommentUtil {

    /**
     * retrieve home object through JNDI.
     */
    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
        // A null environment means the default JNDI settings of the container are used.
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objref = initialContext.lookup(jndiName);
            if (narrowTo.isInstance(Remote.class)) {
                return PortableRemoteObject.narrow(objref, narrowTo);
            } else {
                return objref;
            }
        } finally {
            // The finally block closes the context even if lookup fails. The returned home does
            // not depend on it staying open.
            initialContext.close();
        }
    }

    /**
     * retrieve the local home object.
     * 
     * @return CommentLocalHome
     */
    public static CommentLocalHome getLocalHome() throws NamingException {
        // Throws NamingException if JNDI_NAME is not bound.
        return (CommentLocalHome) lookupHome(null, CommentLocalHome.JNDI_NAME, CommentLocalHome.class);
    }
}
