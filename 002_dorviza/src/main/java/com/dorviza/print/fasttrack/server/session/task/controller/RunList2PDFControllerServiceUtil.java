/*
 * Static helpers that fetch the RunList2PDF controller's home objects from JNDI and cast them to
 * the home type. Each public getter passes a name and an expected class to lookupHome. getHome
 * uses a literal global name ending in /Home, while getLocalHome uses
 * RunList2PDFControllerServiceLocalHome.JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class RunList2PDFControllerServiceUtil {
    private static Object lookupHome(Hashtable hashtable, String jndiName, Class homeClass)
            throws NamingException {
        // A null hashtable selects the default JNDI environment. A fresh context is created for
        // each lookup and closed in finally, even when the lookup throws.
        InitialContext context = new InitialContext(hashtable);
        try {
            Object ref = context.lookup(jndiName);
            // RunList2PDFControllerServiceLocalHome extends EJBLocalHome rather than Remote, so
            // its reference is returned unchanged. Remote home types go through narrow, which
            // RMI-IIOP stubs need before a cast.
            if (!(Remote.class.isAssignableFrom(homeClass)))
                return ref;
            return PortableRemoteObject.narrow(ref, homeClass);
        } finally {
            context.close();
        }
    }

    public static com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceHome getHome()
            throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceHome)
                lookupHome(null, "com.dorviza.print.fasttrack.server.session.task.controller/RunList2PDFControllerService/Home", RunList2PDFControllerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceHome getHome(
            Hashtable hashtable)
            throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceHome)
                lookupHome(hashtable, "com.dorviza.print.fasttrack.server.session.task.controller/RunList2PDFControllerService/Home", RunList2PDFControllerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceLocalHome getLocalHome()
            throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceLocalHome)
                lookupHome(null, RunList2PDFControllerServiceLocalHome.JNDI_NAME, RunList2PDFControllerServiceLocalHome.class);
    }
}
