package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility Helper Class to EJB Access.
 */

public class CreateRunListControllerServiceUtil {
    /**
     * The EJB home lookup method combined with the home and remote
     * interface narrowing.
     *
     * @param contextProperties Context properties appropriate to initialize the context for
     *                          the type of the peer component.
     * @param jndiName          EJB home JNDI name.
     * @param homeInterfaceType Home interface class type.
     * @return Narrowed home object ready for use.
     */
    private static Object lookupHome(Hashtable contextProperties, String jndiName, Class homeInterfaceType) throws NamingException {
        Object home = null;
        // Null properties mean the default JNDI environment from system properties and
        // jndi.properties.
        InitialContext context = new InitialContext(contextProperties);
        try {
            home = context.lookup(jndiName);

            // check if the invoked home supports remote invocation and if so, use
            // RMI/IIOP narrowing to obtain the home stub reference
            if (!Remote.class.isAssignableFrom(homeInterfaceType)) {
                // A local home is not Remote, so the plain lookup result already has the right
                // type.
                return home;
            }

            // A remote home is narrowed so the IIOP stub becomes the home interface type. It
            // throws ClassCastException if it cannot.
            home = PortableRemoteObject.narrow(home, homeInterfaceType);
        }
        finally {
            // The close sits in finally, so the context is released on both return paths and when
            // the lookup or narrowing throws.
            context.close();
        }
        return home;
    }

    /**
     * The EJB Naming lookup for remote home interface.
     */
    public static CreateRunListControllerServiceHome getHome() throws NamingException {
        // Uses the default environment to resolve the global JNDI name.
        return (CreateRunListControllerServiceHome) lookupHome(null, CreateRunListControllerServiceHome.JNDI_NAME, CreateRunListControllerServiceHome.class);
    }

    /**
     * The EJB Naming lookup for remote home interface using
     * the application supplied initialization properties.
     */
    public static CreateRunListControllerServiceHome getHome(Hashtable contextProperties) throws NamingException {
        // The given properties replace the default environment, which allows lookup on another
        // server.
        return (CreateRunListControllerServiceHome) lookupHome(contextProperties, CreateRunListControllerServiceHome.JNDI_NAME, CreateRunListControllerServiceHome.class);
    }

    /**
     * The EJB Naming lookup for local home interface.
     */
    public static CreateRunListControllerServiceLocalHome getLocalHome() throws NamingException {
        // No properties variant exists, because local homes are reachable only within the same
        // JVM.
        return (CreateRunListControllerServiceLocalHome) lookupHome(null, CreateRunListControllerServiceLocalHome.JNDI_NAME, CreateRunListControllerServiceLocalHome.class);
    }
}
