/*
 * Finds the change-layout homes in JNDI, with each getter delegating to lookupHome and casting to
 * the home type. No result is kept between calls, so every lookup opens and then closes its own
 * InitialContext.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ChangeLayoutServiceUtil {

    /**
     * Narrowing is applied only when narrowTo is a Remote type. ChangeLayoutServiceHome is
     * narrowed, while ChangeLayoutServiceLocalHome is returned without narrowing.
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
            // The context is closed in finally so that it is released on any outcome.
            ctx.close();
        }
    }

    public static ChangeLayoutServiceHome getHome() throws NamingException {
        return (ChangeLayoutServiceHome) lookupHome(null, ChangeLayoutServiceHome.JNDI_NAME, ChangeLayoutServiceHome.class);
    }

    public static ChangeLayoutServiceHome getHome(Hashtable env) throws NamingException {
        return (ChangeLayoutServiceHome) lookupHome(env, ChangeLayoutServiceHome.JNDI_NAME, ChangeLayoutServiceHome.class);
    }

    public static ChangeLayoutServiceLocalHome getLocalHome() throws NamingException {
        return (ChangeLayoutServiceLocalHome) lookupHome(null, ChangeLayoutServiceLocalHome.JNDI_NAME,
                ChangeLayoutServiceLocalHome.class);
    }
}
