package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class to ease acquiring of PagelistManagerService home interface.
 */
public class PagelistManagerServiceUtil {
    
    /**
     * Shared by getHome and getLocalHome. Every call builds a new InitialContext.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
        // Obtain the initial JNDI context.
        InitialContext initialContext = new InitialContext(env);  
        try {
            // Lookup the home interface.
            Object objRef = initialContext.lookup(jndiName);
            
            // Takes care of PortableRemoteObject.narrow call when needed.
            if (!(Remote.class.isAssignableFrom(narrowTo))) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
        } finally {
            // This is in finally so the context is closed whether the lookup returns or throws
            // NamingException.
            initialContext.close();
        }
    }
    
    /**
     * Method that obtains the default initial JNDI Context and lookup
     * narrowed PagelistManagerService home as a Java EE component reference.
     * 
     * @return a narrowed reference to PagelistManagerService home
     * @throws NamingException if an initial JNDI Context could not be
     * created or the JNDI lookup fails.
     */
    public static PagelistManagerServiceHome getHome() throws NamingException {
        // A null environment makes InitialContext use its default properties.
        return (PagelistManagerServiceHome) lookupHome(
            null, PagelistManagerServiceHome.JNDI_NAME, PagelistManagerServiceHome.class);
    }

    /**
     * This method obtains the initial JNDI Context with Environment
     * properties given and lookup narrowed PagelistManagerService home
     * as a Java EE component reference.
     *
     * @param environment object to use in any future naming operations. This
     * parameter can be null.
     * @return a narrowed reference to PagelistManagerService home
     * @throws NamingException if an initial JNDI Context could not be
     * created or the JNDI lookup fails.
     */
    public static PagelistManagerServiceHome getHome(Hashtable environment) throws NamingException {
        return (PagelistManagerServiceHome) lookupHome(
            environment, PagelistManagerServiceHome.JNDI_NAME, PagelistManagerServiceHome.class);
    }

    /**
     * This method makes a JNDI lookup for the local home interface
     * under its JNDI name.
     * 
     * @return a reference to PagelistManagerService local home
     * @throws NamingException if the JNDI lookup fails.
     */
    public static PagelistManagerServiceLocalHome getLocalHome() throws NamingException {
        // The cast throws ClassCastException if an object of another type is bound under this
        // name.
        return (PagelistManagerServiceLocalHome) lookupHome(null, PagelistManagerServiceLocalHome.JNDI_NAME, PagelistManagerServiceLocalHome.class);
    }
    
}
