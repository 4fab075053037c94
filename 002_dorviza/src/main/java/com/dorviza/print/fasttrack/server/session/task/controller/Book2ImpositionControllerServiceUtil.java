package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility Helper Class to EJB Access.
 */

public class Book2ImpositionControllerServiceUtil {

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
        // With null properties, InitialContext falls back to the default JNDI environment from
        // system properties and jndi.properties.
        InitialContext context = new InitialContext(contextProperties);
        try {
            home = context.lookup(jndiName);

            // check if the invoked home supports remote invocation and if so, use
            // RMI/IIOP narrowing to obtain the home stub reference
            if (!Remote.class.isAssignableFrom(homeInterfaceType)) {
                // Local homes are not Remote types. The lookup result is used as is, because
                // narrowing only applies to RMI-IIOP stubs.
                return home;
            }

            // A remote home may come back as a generic IIOP stub that a plain cast would reject.
            // Narrowing yields an object of the home interface type, or throws ClassCastException.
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
    public static Book2ImpositionControllerServiceHome getHome() throws NamingException {
        // Uses the default environment, so this finds the home only where the default provider can
        // see this JNDI name.
        return (Book2ImpositionControllerServiceHome) lookupHome(null, Book2ImpositionControllerServiceHome.JNDI_NAME, Book2ImpositionControllerServiceHome.class);
    }

    /**
     * The EJB Naming lookup for remote home interface using
     * the application supplied initialization properties.
     */
    public static Book2ImpositionControllerServiceHome getHome(Hashtable contextProperties) throws NamingException {
        // The supplied properties replace the default environment. This lets a client reach the
        // home on another server.
        return (Book2ImpositionControllerServiceHome) lookupHome(contextProperties, Book2ImpositionControllerServiceHome.JNDI_NAME, Book2ImpositionControllerServiceHome.class);
    }

    /**
     * The EJB Naming lookup for local home interface.
     */
    public static Book2ImpositionControllerServiceLocalHome getLocalHome() throws NamingException {
        // No properties overload exists here, because a local home is reachable only from within
        // the same JVM.
        return (Book2ImpositionControllerServiceLocalHome) lookupHome(null, Book2ImpositionControllerServiceLocalHome.JNDI_NAME, Book2ImpositionControllerServiceLocalHome.class);
    }
}
