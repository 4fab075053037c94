/*
 * Finds the apply-creep homes in JNDI. Each public getter passes its home's JNDI_NAME and class to
 * lookupHome and casts what comes back. Nothing is cached, so every call opens, uses and closes a
 * new InitialContext.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ApplyCreepServiceUtil {

    /**
     * The result is narrowed only for remote homes, and local homes are returned as found. For
     * example, ApplyCreepServiceHome extends EJBHome, which is a Remote, so it is narrowed, while
     * ApplyCreepServiceLocalHome is not.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
        InitialContext ctx = new InitialContext(env);
        try {
            Object home = ctx.lookup(jndiName);
            // only remote homes need narrowing
            if (!Remote.class.isAssignableFrom(narrowTo)) {
                return home;
            }
            return (PortableRemoteObject.narrow(home, narrowTo));

        } finally {
            // This runs whether lookup succeeds or throws NamingException, so the context is
            // closed on both paths.
            ctx.close();
        }
    }

  
    public static ApplyCreepServiceHome getHome() throws NamingException {
        // A null environment lets InitialContext fall back to its default configuration.
        return (ApplyCreepServiceHome) lookupHome(null, ApplyCreepServiceHome.JNDI_NAME,
                ApplyCreepServiceHome.class);
    }

    public static ApplyCreepServiceHome getHome(Hashtable env) throws NamingException {
        return (ApplyCreepServiceHome) lookupHome(env, ApplyCreepServiceHome.JNDI_NAME,
                ApplyCreepServiceHome.class);
    }

    public static ApplyCreepServiceLocalHome getLocalHome() throws NamingException {
        return (ApplyCreepServiceLocalHome) lookupHome(null, ApplyCreepServiceLocalHome.JNDI_NAME,
                ApplyCreepServiceLocalHome.class);
    }
}
