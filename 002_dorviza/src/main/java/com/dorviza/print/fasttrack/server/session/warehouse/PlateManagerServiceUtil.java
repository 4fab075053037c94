/*
 * Looks up the plate manager's remote and local homes through JNDI. Each public getter delegates
 * to lookupHome, which opens a new InitialContext on every call and looks up the home's JNDI_NAME.
 * It narrows the result with PortableRemoteObject only for Remote types, and closes the context in
 * a finally block. Nothing is cached, so every call repeats the lookup.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PlateManagerServiceUtil {
    /**
     * A null environment makes InitialContext use the default JNDI settings; a NamingException
     * from lookup propagates to the caller after the context is closed.
     */
    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
        InitialContext ctx = new InitialContext(environment);
        try {
            Object objRef = ctx.lookup(jndiName);
            // only remote homes need narrowing
            if (!Remote.class.isAssignableFrom(narrowTo)) {
                return (objRef);
            }
            return PortableRemoteObject.narrow(objRef, narrowTo);
        } finally {
            ctx.close();
        }
    }

    public static PlateManagerServiceHome getHome() throws NamingException {
        return (PlateManagerServiceHome)
                lookupHome(null,
                        PlateManagerServiceHome.JNDI_NAME,
                        PlateManagerServiceHome.class);
    }

    /**
     * Same as getHome() but passes the caller's environment, for example a provider URL, to
     * InitialContext.
     */
    public static PlateManagerServiceHome getHome(Hashtable environment)
            throws NamingException {
        return (PlateManagerServiceHome)
                lookupHome(environment,
                        PlateManagerServiceHome.JNDI_NAME,
                        PlateManagerServiceHome.class);
    }

    /**
     * Uses the default JNDI settings only, and the result is not narrowed because
     * PlateManagerServiceLocalHome extends EJBLocalHome, not Remote.
     */
    public static PlateManagerServiceLocalHome getLocalHome()
            throws NamingException {
        return (PlateManagerServiceLocalHome)
                lookupHome(null,
                        PlateManagerServiceLocalHome.JNDI_NAME,
                        PlateManagerServiceLocalHome.class);
    }
}
