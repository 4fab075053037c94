/*
 * Looks up the Add2ProofView handler homes in JNDI. Each public getter passes a home's JNDI_NAME
 * and interface class to lookupHome. That method opens a new InitialContext on every call, narrows
 * the home if it is remote, and closes the context before returning.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class Add2ProofViewHandlerServiceUtil {

    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext ic = new InitialContext(env);
        try {
            Object objref = ic.lookup(jndiName);
	    // EJBHome extends java.rmi.Remote, so remote homes go through PortableRemoteObject.narrow
	    // as RMI-IIOP requires; local homes are not Remote and are returned as looked up.
	    if (Remote.class.isAssignableFrom(narrowTo)) {
	        return PortableRemoteObject.narrow(objref, narrowTo);
	    } else {
	        return objref;
	    }
        } finally {
            // Runs whether the lookup or the narrow succeeds or throws, so no context is left
            // open.
            ic.close();
        }
    }

    public static Add2ProofViewHandlerServiceHome getHome()
        throws NamingException {
        return (Add2ProofViewHandlerServiceHome)lookupHome(null, Add2ProofViewHandlerServiceHome.JNDI_NAME, Add2ProofViewHandlerServiceHome.class);
    }

    public static Add2ProofViewHandlerServiceHome getHome(Hashtable env)
        throws NamingException {
        return (Add2ProofViewHandlerServiceHome)lookupHome(env, Add2ProofViewHandlerServiceHome.JNDI_NAME, Add2ProofViewHandlerServiceHome.class);
    }

    /**
     * Local homes have no overload that takes an environment, so this lookup always uses the
     * default JNDI environment.
     */
    public static Add2ProofViewHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (Add2ProofViewHandlerServiceLocalHome)lookupHome(null, Add2ProofViewHandlerServiceLocalHome.JNDI_NAME, Add2ProofViewHandlerServiceLocalHome.class);
    }
}
