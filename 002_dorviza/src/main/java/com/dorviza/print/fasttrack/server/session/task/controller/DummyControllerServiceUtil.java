package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * <p>Title: DummyControllerServiceUtil</p>
 * <p>Description: Utility Helper Class to EJB Access.</p>
 */

public class DummyControllerServiceUtil {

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
        // Null properties select the default JNDI environment from system properties and
        // jndi.properties.
        InitialContext context = new InitialContext(contextProperties);
        try {
            home = context.lookup(jndiName);

            // check if the invoked home supports remote invocation and if so, use
            // RMI/IIOP narrowing to obtain the home stub reference
            if (!Remote.class.isAssignableFrom(homeInterfaceType)) {
                // A local home does not extend Remote, so the lookup result is returned
                // unnarrowed.
                return home;
            }

            // A remote home is narrowed so the IIOP stub becomes the home interface type. A plain
            // cast could fail.
            home = PortableRemoteObject.narrow(home, homeInterfaceType);
        }
        finally {
            // Always close the Initial Context before exiting the
            // lookup method to release all lookup resources.
            context.close();
        }
        return home;
    }

    /**
     * The EJB Naming lookup for remote home interface.
     */
    public static DummyControllerServiceHome getHome() throws NamingException {
        // Relies on the default environment to resolve the global JNDI name.
        return (DummyControllerServiceHome) lookupHome(null, DummyControllerServiceHome.JNDI_NAME, DummyControllerServiceHome.class);
    }

    /**
     * The EJB Naming lookup for remote home interface using
     * the application supplied initialization properties.
     */
    public static DummyControllerServiceHome getHome(Hashtable contextProperties) throws NamingException {
        // The given properties replace the default environment, for example to reach another
        // server.
        return (DummyControllerServiceHome) lookupHome(contextProperties, DummyControllerServiceHome.JNDI_NAME, DummyControllerServiceHome.class);
    }

    /**
     * The EJB Naming lookup for local home interface.
     */
    public static DummyControllerServiceLocalHome getLocalHome() throws NamingException {
        // No properties variant exists, because local homes are reachable only in the same JVM.
        return (DummyControllerServiceLocalHome) lookupHome(null, DummyControllerServiceLocalHome.JNDI_NAME, DummyControllerServiceLocalHome.class);
    }
}
