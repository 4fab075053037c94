/*
 * Looks up the publish handler bean's homes through JNDI. getHome and getLocalHome hand a fixed
 * name and the expected home class to the private lookupHome. lookupHome opens an InitialContext,
 * resolves the name, narrows the object only for remote types, and closes the context. The name
 * strings equal JNDI_NAME in PublishHandlerServiceHome and PublishHandlerServiceLocalHome, so a
 * rename must touch both places.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PublishHandlerServiceUtil {

    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objRef = initialContext.lookup(jndiName);
            // PublishHandlerServiceLocalHome extends EJBLocalHome, which is not Remote, so local
            // lookups return the raw object and rely on the caller's cast.
            // PublishHandlerServiceHome extends EJBHome, which is a Remote, and takes the narrow
            // path.
            if (!Remote.class.isAssignableFrom(narrowTo)) {
                return objRef;
            } else {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
        } finally {
            initialContext.close();
        }
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceHome getHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/PublishHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceHome.class);
    }

    /**
     * Same remote lookup, but the caller's properties configure the naming context instead of the
     * defaults.
     */
    public static com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceHome getHome(
        Hashtable environment)
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceHome) lookupHome(
            environment, 
            "com.dorviza.print.fasttrack.server.session.task.handler/PublishHandlerService/Home",
            com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceHome.class);
    }

    public static com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceLocalHome) lookupHome(
            null, 
            "com.dorviza.print.fasttrack.server.session.task.handler/PublishHandlerService/LocalHome",
            com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceLocalHome.class);
    }
}
