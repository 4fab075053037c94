/*
 * Resolves the SWFT handler bean's homes from JNDI. Each getter passes lookupHome a hard-coded
 * name, matching the JNDI_NAME constants of SWFTHandlerServiceHome and
 * SWFTHandlerServiceLocalHome, plus the target class. lookupHome creates a context from the given
 * environment and fetches the binding. It narrows the binding for Remote types and closes the
 * context before the caller casts the result.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SWFTHandlerServiceUtil {

    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objRef = initialContext.lookup(jndiName);
            // The local home extends EJBLocalHome, which is not a Remote, so its object is
            // returned as found; the remote home extends EJBHome and goes through narrow.
            if (!Remote.class.isAssignableFrom(narrowTo)) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
        } finally {
            // Sits in finally, so a failed lookup or narrow still closes the context; the context
            // is created before the try, so a failure there leaves nothing to close.
            initialContext.close();
        }
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceHome getHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/SWFTHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceHome getHome(
        Hashtable environment)
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceHome) lookupHome(
            environment, 
            "com.dorviza.print.fasttrack.server.session.task.handler/SWFTHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceLocalHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/SWFTHandlerService/LocalHome",
            com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerServiceLocalHome.class);
    }
}
