/*
 * Finds the homes of the page-proof handler bean through JNDI. Each public getter passes a fixed
 * JNDI name and the expected home class to one private lookup. That lookup opens a naming context,
 * looks the name up, narrows the result when the class is a remote type, and closes the context
 * before returning. The getters differ only in which name they use and whether the caller supplies
 * the environment.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PageProofHandlerServiceUtil {

    /**
     * Returns the bound object, narrowed to narrowTo only when that class extends java.rmi.Remote.
     * A null environment makes InitialContext fall back to the default JNDI configuration.
     */
    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objRef = initialContext.lookup(jndiName);
            if (!Remote.class.isAssignableFrom(narrowTo)) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
        } finally {
            // Runs whether the lookup or the narrow succeeds or throws, so each call releases its
            // own context.
            initialContext.close();
        }
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceHome getHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/PageProofHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceHome getHome(
        Hashtable environment)
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceHome) lookupHome(
            environment, 
            "com.dorviza.print.fasttrack.server.session.task.handler/PageProofHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceLocalHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/PageProofHandlerService/LocalHome",
            com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceLocalHome.class);
    }
}
