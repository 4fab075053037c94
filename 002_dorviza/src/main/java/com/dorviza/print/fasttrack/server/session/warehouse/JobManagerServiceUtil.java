/*
 * Finds the job manager homes in JNDI. Each getter hands lookupHome a home interface's name
 * constant and class. lookupHome opens an InitialContext, looks the name up, narrows remote homes
 * and closes the context whether or not the lookup succeeds.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class used by clients to get reference to the JobManagerService home object.
 * 
 */
public class JobManagerServiceUtil {

    /**
     * A null env means InitialContext reads system properties and jndi.properties; lookup failures
     * throw NamingException.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws javax.naming.NamingException {
        InitialContext initialContext = new InitialContext(env);
        try {
            Object objRef = initialContext.lookup(jndiName);
            Object home = objRef;
            // Remote homes are narrowed because RMI-IIOP stubs need it before the cast.
            if (Remote.class.isAssignableFrom(narrowTo)) {
                home = PortableRemoteObject.narrow(objRef, narrowTo);
            }
            return home;
        } finally {
            initialContext.close();
        }
    }

    public static JobManagerServiceHome getHome() throws javax.naming.NamingException {
        return (JobManagerServiceHome) lookupHome(null, JobManagerServiceHome.JNDI_NAME, JobManagerServiceHome.class);
    }

    /**
     * env lets a client outside the server supply its own JNDI provider and factory settings.
     */
    public static JobManagerServiceHome getHome(Hashtable env) throws javax.naming.NamingException {
        return (JobManagerServiceHome) lookupHome(env, JobManagerServiceHome.JNDI_NAME, JobManagerServiceHome.class);
    }

    public static JobManagerServiceLocalHome getLocalHome() throws javax.naming.NamingException {
        return (JobManagerServiceLocalHome) lookupHome(null, JobManagerServiceLocalHome.JNDI_NAME, JobManagerServiceLocalHome.class);
    }

}
