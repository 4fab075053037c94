/*
 * Finds the job logging homes in JNDI. Each public getter gives lookupHome a home interface's name
 * constant and class. lookupHome opens an InitialContext, looks the name up, narrows remote homes
 * and closes the context before returning.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class used by clients to get reference to the JobLoggingService home object.
 * 
 */
public class JobLoggingServiceUtil {

    /**
     * env may be null, in which case InitialContext takes system properties and jndi.properties.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws javax.naming.NamingException {
        InitialContext initialContext = new InitialContext(env);
        try {
            Object objRef = initialContext.lookup(jndiName);
            Object home = objRef;
            // Only remote home types are narrowed through PortableRemoteObject; local homes are
            // returned unchanged.
            if (Remote.class.isAssignableFrom(narrowTo)) {
                home = PortableRemoteObject.narrow(objRef, narrowTo);
            }
            return home;
        } finally {
            initialContext.close();
        }
    }

    public static JobLoggingServiceHome getHome() throws javax.naming.NamingException {
        return (JobLoggingServiceHome) lookupHome(null, JobLoggingServiceHome.JNDI_NAME, JobLoggingServiceHome.class);
    }

    public static JobLoggingServiceHome getHome(Hashtable env) throws javax.naming.NamingException {
        return (JobLoggingServiceHome) lookupHome(env, JobLoggingServiceHome.JNDI_NAME, JobLoggingServiceHome.class);
    }

    public static JobLoggingServiceLocalHome getLocalHome() throws javax.naming.NamingException {
        return (JobLoggingServiceLocalHome) lookupHome(null, JobLoggingServiceLocalHome.JNDI_NAME, JobLoggingServiceLocalHome.class);
    }

}
