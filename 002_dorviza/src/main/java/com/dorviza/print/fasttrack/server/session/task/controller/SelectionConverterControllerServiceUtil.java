/*
 * Static JNDI helpers that return the selection-converter controller's remote home, with a default
 * or caller-given environment, and its local home. Every getter funnels into lookupHome with the
 * home interface's JNDI_NAME and class, then casts the result.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SelectionConverterControllerServiceUtil {
    /**
     * Opens a new InitialContext for each call, where a null hashtable means the default
     * environment. It looks up the name and closes the context in finally, so the context is
     * released even if the lookup or narrow throws.
     */
    private static Object lookupHome(Hashtable hashtable, String jndiName, Class homeClass)
            throws NamingException {
        InitialContext context = new InitialContext(hashtable);
        try {
            Object ref = context.lookup(jndiName);
            // The local home is not a Remote type, so its reference is returned directly. Only the
            // remote home goes through PortableRemoteObject.narrow.
            if (!(Remote.class.isAssignableFrom(homeClass)))
                return ref;
            return PortableRemoteObject.narrow(ref, homeClass);
        } finally {
            context.close();
        }
    }

    public static SelectionConverterControllerServiceHome getHome()
            throws NamingException {
        return (SelectionConverterControllerServiceHome)
                lookupHome(null, SelectionConverterControllerServiceHome.JNDI_NAME, SelectionConverterControllerServiceHome.class);
    }

    public static SelectionConverterControllerServiceHome getHome(Hashtable hashtable)
            throws NamingException {
        return (SelectionConverterControllerServiceHome)
                lookupHome(hashtable, SelectionConverterControllerServiceHome.JNDI_NAME, SelectionConverterControllerServiceHome.class);
    }

    public static SelectionConverterControllerServiceLocalHome getLocalHome()
            throws NamingException {
        return (SelectionConverterControllerServiceLocalHome)
                lookupHome(null, SelectionConverterControllerServiceLocalHome.JNDI_NAME, SelectionConverterControllerServiceLocalHome.class);
    }
}
