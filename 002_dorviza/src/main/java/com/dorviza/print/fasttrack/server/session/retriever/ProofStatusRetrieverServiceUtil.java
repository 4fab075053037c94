/*
 * Static JNDI lookup helpers for the proof status retriever homes. Each getter passes a home's
 * JNDI_NAME constant and class to lookupHome. lookupHome opens an InitialContext, looks up the
 * name, narrows only Remote target types, and closes the context before returning or throwing.
 * Nothing is cached between calls.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ProofStatusRetrieverServiceUtil {

    /**
     * ProofStatusRetrieverServiceHome extends EJBHome, which is Remote, so it gets narrowed. The
     * local home extends EJBLocalHome and is returned as it was looked up.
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

    public static ProofStatusRetrieverServiceHome getHome() throws NamingException {
        return (ProofStatusRetrieverServiceHome) lookupHome(null,
            ProofStatusRetrieverServiceHome.JNDI_NAME,
            ProofStatusRetrieverServiceHome.class);
    }

    /**
     * Lets the caller supply its own JNDI environment properties in place of the defaults that the
     * no-argument getHome uses.
     */
    public static ProofStatusRetrieverServiceHome getHome(Hashtable env) throws NamingException {
        return (ProofStatusRetrieverServiceHome) lookupHome(env,
            ProofStatusRetrieverServiceHome.JNDI_NAME,
            ProofStatusRetrieverServiceHome.class);
    }

    public static ProofStatusRetrieverServiceLocalHome getLocalHome() throws NamingException {
        return (ProofStatusRetrieverServiceLocalHome) lookupHome(null,
            ProofStatusRetrieverServiceLocalHome.JNDI_NAME,
            ProofStatusRetrieverServiceLocalHome.class);
    }
}
