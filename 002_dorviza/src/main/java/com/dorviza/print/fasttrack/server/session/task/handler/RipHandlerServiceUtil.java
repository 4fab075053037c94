/*
 * Resolves the rip handler bean's remote and local homes through JNDI. All three getters route
 * through lookupHome with a hard-coded name and target class. lookupHome builds an InitialContext
 * and looks the name up. It applies PortableRemoteObject.narrow only when the class is a Remote
 * type and closes the context in finally.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class RipHandlerServiceUtil {

    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objRef = initialContext.lookup(jndiName);
            // RipHandlerServiceLocalHome extends EJBLocalHome, not Remote, so the local path skips
            // narrowing. RipHandlerServiceHome extends EJBHome and is narrowed, which throws
            // ClassCastException if the bound object is not of that type.
            if (!Remote.class.isAssignableFrom(narrowTo)) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
        } finally {
            initialContext.close();
        }
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceHome getHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/RipHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceHome.class);
    }

    /**
     * Only the remote home has an overload taking JNDI properties; getLocalHome always uses the
     * default context.
     */
    public static com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceHome getHome(
        Hashtable environment)
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceHome) lookupHome(
            environment, 
            "com.dorviza.print.fasttrack.server.session.task.handler/RipHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceLocalHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/RipHandlerService/LocalHome",
            com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceLocalHome.class);
    }
}
