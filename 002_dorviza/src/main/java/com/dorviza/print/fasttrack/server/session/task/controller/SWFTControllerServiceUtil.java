/*
 * JNDI lookup helpers for the SWFT controller's remote and local homes. Each getter hands
 * lookupHome a name constant from the home interface plus the expected class. lookupHome opens a
 * new InitialContext, resolves the name, narrows only Remote types, and closes the context in
 * every case.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SWFTControllerServiceUtil {
    private static Object lookupHome(Hashtable hashtable, String jndiName, Class homeClass)
            throws NamingException {
        InitialContext context = new InitialContext(hashtable);
        try {
            Object ref = context.lookup(jndiName);
            // SWFTControllerServiceLocalHome extends EJBLocalHome, not Remote, so getLocalHome
            // gets the raw reference. SWFTControllerServiceHome extends EJBHome and is passed
            // through narrow.
            if (!(Remote.class.isAssignableFrom(homeClass)))
                return ref;
            return PortableRemoteObject.narrow(ref, homeClass);
        } finally {
            context.close();
        }
    }

    public static SWFTControllerServiceHome getHome()
            throws NamingException {
        return (SWFTControllerServiceHome)
                lookupHome(null, SWFTControllerServiceHome.JNDI_NAME, SWFTControllerServiceHome.class);
    }

    public static SWFTControllerServiceHome getHome(Hashtable hashtable)
            throws NamingException {
        return (SWFTControllerServiceHome)
                lookupHome(hashtable, SWFTControllerServiceHome.JNDI_NAME, SWFTControllerServiceHome.class);
    }

    public static SWFTControllerServiceLocalHome getLocalHome()
            throws NamingException {
        return (SWFTControllerServiceLocalHome)
                lookupHome(null, SWFTControllerServiceLocalHome.JNDI_NAME, SWFTControllerServiceLocalHome.class);
    }
}
