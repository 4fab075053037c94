/*
 * Locates the PDF-page assignment homes in JNDI. Each getter delegates to lookupHome with the
 * home's JNDI_NAME and interface class, then casts the result. Lookups are not cached, so each
 * call pays for a new InitialContext.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class AssignPDFPagesServiceUtil {

    /**
     * Narrowing depends on narrowTo: a Remote type such as AssignPDFPagesServiceHome goes through
     * PortableRemoteObject.narrow, and a local home is returned directly.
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
            // This is closed in finally so that no context is left open when the lookup fails.
            ctx.close();
        }
    }

    public static AssignPDFPagesServiceHome getHome() throws NamingException {
        // Passing null uses the default InitialContext environment.
        return (AssignPDFPagesServiceHome) lookupHome(null, AssignPDFPagesServiceHome.JNDI_NAME,
                AssignPDFPagesServiceHome.class);
    }

    public static AssignPDFPagesServiceHome getHome(Hashtable env) throws NamingException {
        return (AssignPDFPagesServiceHome) lookupHome(env, AssignPDFPagesServiceHome.JNDI_NAME,
                AssignPDFPagesServiceHome.class);
    }

    public static AssignPDFPagesServiceLocalHome getLocalHome() throws NamingException {
        return (AssignPDFPagesServiceLocalHome) lookupHome(null, AssignPDFPagesServiceLocalHome.JNDI_NAME,
                AssignPDFPagesServiceLocalHome.class);
    }
}
