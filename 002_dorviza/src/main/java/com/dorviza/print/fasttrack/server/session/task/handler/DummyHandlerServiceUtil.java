/*
 * Finds the dummy handler homes in JNDI. The public getters pass a home's JNDI_NAME and class to
 * lookupHome, which builds a new InitialContext each time, narrows remote homes, and closes the
 * context before returning.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class DummyHandlerServiceUtil {

    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext ic = new InitialContext(env);
        try {
            Object objref = ic.lookup(jndiName);
	    // EJBHome extends Remote but EJBLocalHome does not, so only the remote home is narrowed; a
	    // mismatched binding makes narrow throw ClassCastException.
	    if (Remote.class.isAssignableFrom(narrowTo)) {
	        return PortableRemoteObject.narrow(objref, narrowTo);
	    } else {
	        return objref;
	    }
        } finally {
            // Closing in finally frees the context even if the lookup or narrow throws.
            ic.close();
        }
    }

    public static DummyHandlerServiceHome getHome()
        throws NamingException {
        return (DummyHandlerServiceHome)lookupHome(null, DummyHandlerServiceHome.JNDI_NAME, DummyHandlerServiceHome.class);
    }

    /**
     * Uses the caller's JNDI properties, whereas the no-argument form passes null and gets the
     * default environment.
     */
    public static DummyHandlerServiceHome getHome(Hashtable env)
        throws NamingException {
        return (DummyHandlerServiceHome)lookupHome(env, DummyHandlerServiceHome.JNDI_NAME, DummyHandlerServiceHome.class);
    }

    public static DummyHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (DummyHandlerServiceLocalHome)lookupHome(null, DummyHandlerServiceLocalHome.JNDI_NAME, DummyHandlerServiceLocalHome.class);
    }
}
