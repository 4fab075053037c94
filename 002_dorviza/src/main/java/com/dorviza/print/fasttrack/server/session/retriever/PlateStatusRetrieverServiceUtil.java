/*
 * Static helpers that find the plate status retriever homes through JNDI. Each getter passes a
 * name and a target class to lookupHome. lookupHome opens an InitialContext, looks up the name,
 * narrows the result only when the target type is Remote, and closes the context. No state is kept
 * between calls, so every call does a fresh lookup.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PlateStatusRetrieverServiceUtil {

    /**
     * A null env makes InitialContext use the default JNDI environment. The finally block closes
     * the context whether the lookup succeeds or throws NamingException. Only Remote target types
     * go through PortableRemoteObject.narrow; any other type is returned exactly as the lookup
     * found it.
     */
    private static Object lookupHome(Hashtable env, String jndiHomeName, Class narrowTo) throws NamingException {
        // Obtain the default initial JNDI context.
        InitialContext initial = new InitialContext(env);
        try {
            // Look up the home interface.
            Object objref = initial.lookup(jndiHomeName);
            // Home interface is Remote, so needs to be narrowed.
            if (Remote.class.isAssignableFrom(narrowTo))
              return PortableRemoteObject.narrow(objref, narrowTo);
            else
              return objref;
        } finally {
            // In all cases, close the context.
            initial.close();
        }
    }

    public static PlateStatusRetrieverServiceHome getHome() throws NamingException {
        return (PlateStatusRetrieverServiceHome) lookupHome(null,
            "com.dorviza.print.fasttrack.server.session.retriever/PlateStatusRetrieverService/Home",
            PlateStatusRetrieverServiceHome.class);
    }

    public static PlateStatusRetrieverServiceHome getHome(Hashtable env) throws NamingException {
        return (PlateStatusRetrieverServiceHome) lookupHome(env,
            "com.dorviza.print.fasttrack.server.session.retriever/PlateStatusRetrieverService/Home",
            PlateStatusRetrieverServiceHome.class);
    }

    /**
     * The name comes from the local home's own constant. That interface extends EJBLocalHome
     * rather than Remote, so lookupHome returns it without narrowing.
     */
    public static PlateStatusRetrieverServiceLocalHome getLocalHome() throws NamingException {
        return (PlateStatusRetrieverServiceLocalHome) lookupHome(null,
            PlateStatusRetrieverServiceLocalHome.JNDI_NAME,
            PlateStatusRetrieverServiceLocalHome.class);
    }
}
