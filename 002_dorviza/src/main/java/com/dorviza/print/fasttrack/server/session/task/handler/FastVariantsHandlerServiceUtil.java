/*
 * Looks up the fast variants handler homes in JNDI. Each public getter hands a home's JNDI_NAME
 * and interface class to lookupHome. That method opens a new InitialContext per call, narrows the
 * home only if it is remote, and closes the context before returning.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class FastVariantsHandlerServiceUtil {

    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext ic = new InitialContext(env);
        try {
            Object objref = ic.lookup(jndiName);
	    // Remote homes extend Remote through EJBHome and need PortableRemoteObject.narrow for
	    // RMI-IIOP. Local homes skip it and are returned as found.
	    if (Remote.class.isAssignableFrom(narrowTo)) {
	        return PortableRemoteObject.narrow(objref, narrowTo);
	    } else {
	        return objref;
	    }
        } finally {
            // Runs in finally, so the context is closed whether the lookup succeeds or throws
            // NamingException.
            ic.close();
        }
    }

    public static FastVariantsHandlerServiceHome getHome()
        throws NamingException {
        return (FastVariantsHandlerServiceHome)lookupHome(null, FastVariantsHandlerServiceHome.JNDI_NAME, FastVariantsHandlerServiceHome.class);
    }

    public static FastVariantsHandlerServiceHome getHome(Hashtable env)
        throws NamingException {
        return (FastVariantsHandlerServiceHome)lookupHome(env, FastVariantsHandlerServiceHome.JNDI_NAME, FastVariantsHandlerServiceHome.class);
    }

    /**
     * There is no environment overload here, so the local home is always resolved with the default
     * JNDI environment.
     */
    public static FastVariantsHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (FastVariantsHandlerServiceLocalHome)lookupHome(null, FastVariantsHandlerServiceLocalHome.JNDI_NAME, FastVariantsHandlerServiceLocalHome.class);
    }
}
