/*
 * Finds the job export homes in JNDI. Each getter passes a name constant from a home interface and
 * that interface's class to lookupHome. lookupHome opens an InitialContext, looks the name up,
 * narrows it when the type is remote and then closes the context.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class used by clients to get reference to the JobExportService home object.
 * 
 */
public class JobExportServiceUtil {

    /**
     * With a null env, InitialContext takes its settings from system properties and
     * jndi.properties.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws javax.naming.NamingException {
        InitialContext initialContext = new InitialContext(env);
        try {
            Object objRef = initialContext.lookup(jndiName);
            Object home = objRef;
            // Remote homes are RMI-IIOP stubs and must be narrowed before the cast; local homes
            // are used as looked up.
            if (Remote.class.isAssignableFrom(narrowTo)) {
                home = PortableRemoteObject.narrow(objRef, narrowTo);
            }
            return home;
        } finally {
            initialContext.close();
        }
    }

    public static JobExportServiceHome getHome() throws javax.naming.NamingException {
        return (JobExportServiceHome) lookupHome(null, JobExportServiceHome.JNDI_NAME, JobExportServiceHome.class);
    }

    /**
     * env lets a client outside the server give its own provider and factory settings.
     */
    public static JobExportServiceHome getHome(Hashtable env) throws javax.naming.NamingException {
        return (JobExportServiceHome) lookupHome(env, JobExportServiceHome.JNDI_NAME, JobExportServiceHome.class);
    }

    public static JobExportServiceLocalHome getLocalHome() throws javax.naming.NamingException {
        return (JobExportServiceLocalHome) lookupHome(null, JobExportServiceLocalHome.JNDI_NAME, JobExportServiceLocalHome.class);
    }

}
