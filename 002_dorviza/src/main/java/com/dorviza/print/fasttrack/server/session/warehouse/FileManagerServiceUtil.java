/*
 * Finds the file manager service homes in JNDI. Each public getter hands a name and an expected
 * home type to lookupHome. lookupHome opens a fresh InitialContext, looks the name up, narrows
 * remote homes and closes the context before returning.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class used by clients to get reference to the FileManagerService home object.
 * 
 */
public class FileManagerServiceUtil {

    /**
     * If env is null, InitialContext takes its settings from system properties and
     * jndi.properties; a failed lookup throws NamingException.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws javax.naming.NamingException {
        InitialContext initialContext = new InitialContext(env);
        try {
            Object objRef = initialContext.lookup(jndiName);
            Object home = objRef;
            // Only types extending java.rmi.Remote are narrowed, since RMI-IIOP stubs need
            // PortableRemoteObject.narrow before a cast; local homes are returned exactly as
            // looked up.
            if (Remote.class.isAssignableFrom(narrowTo)) {
                home = PortableRemoteObject.narrow(objRef, narrowTo);
            }
            return home;
        } finally {
            initialContext.close();
        }
    }

    public static FileManagerServiceHome getHome() throws javax.naming.NamingException {
        // Unlike the local getter, the remote name is written as a literal here, so it must match
        // the name the bean is bound under.
        return (FileManagerServiceHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/FileManagerService/Home", FileManagerServiceHome.class);
    }

    public static FileManagerServiceHome getHome(Hashtable env) throws javax.naming.NamingException {
        return (FileManagerServiceHome) lookupHome(env, "com.dorviza.print.fasttrack.server.session.warehouse/FileManagerService/Home", FileManagerServiceHome.class);
    }

    public static FileManagerServiceLocalHome getLocalHome() throws javax.naming.NamingException {
        return (FileManagerServiceLocalHome) lookupHome(null, FileManagerServiceLocalHome.JNDI_NAME, FileManagerServiceLocalHome.class);
    }

}
