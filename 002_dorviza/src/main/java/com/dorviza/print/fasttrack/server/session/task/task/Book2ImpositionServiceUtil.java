/*
 * Looks up the book-to-imposition homes in JNDI through lookupHome, one fresh InitialContext per
 * call and no caching. getHome has default and caller-environment forms, and getLocalHome uses
 * defaults only.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class Book2ImpositionServiceUtil {

    /**
     * Remote homes are narrowed and others are returned as they are. For example,
     * Book2ImpositionServiceHome extends EJBHome, which is Remote, so it is narrowed, while
     * Book2ImpositionServiceLocalHome is not.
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
            // The finally block closes the context on both the success and the NamingException
            // paths.
            ctx.close();
        }
    }

    public static Book2ImpositionServiceHome getHome() throws NamingException {
        return (Book2ImpositionServiceHome) lookupHome(null, Book2ImpositionServiceHome.JNDI_NAME,
                Book2ImpositionServiceHome.class);
    }

    public static Book2ImpositionServiceHome getHome(Hashtable env) throws NamingException {
        // The env table is handed straight to InitialContext to select the naming provider
        // settings.
        return (Book2ImpositionServiceHome) lookupHome(env, Book2ImpositionServiceHome.JNDI_NAME,
                Book2ImpositionServiceHome.class);
    }

    public static Book2ImpositionServiceLocalHome getLocalHome() throws NamingException {
        return (Book2ImpositionServiceLocalHome) lookupHome(null, Book2ImpositionServiceLocalHome.JNDI_NAME,
                Book2ImpositionServiceLocalHome.class);
    }
}
