/*
 * Finds the approval handler homes in JNDI. The three public getters hand a home's JNDI_NAME and
 * class to lookupHome. That method builds a fresh InitialContext, narrows remote homes, and always
 * closes the context.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ApprovalHandlerServiceUtil {

    /**
     * A null env, as passed by the no-argument getters, makes InitialContext use the default JNDI
     * environment from system properties and jndi.properties.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo)
        throws NamingException {
        InitialContext ic = new InitialContext(env);
        try {
            Object objref = ic.lookup(jndiName);
	    // Only remote homes extend Remote and need narrowing for RMI-IIOP. If the bound object
	    // does not match narrowTo, narrow throws ClassCastException.
	    if (Remote.class.isAssignableFrom(narrowTo)) {
	        return PortableRemoteObject.narrow(objref, narrowTo);
	    } else {
	        return objref;
	    }
        } finally {
            // Closing in finally releases the context even when the lookup throws NamingException.
            ic.close();
        }
    }

    public static ApprovalHandlerServiceHome getHome()
        throws NamingException {
        return (ApprovalHandlerServiceHome)lookupHome(null, ApprovalHandlerServiceHome.JNDI_NAME, ApprovalHandlerServiceHome.class);
    }

    /**
     * Same lookup, but with caller-supplied JNDI properties, for example to reach a naming service
     * other than the default one.
     */
    public static ApprovalHandlerServiceHome getHome(Hashtable env)
        throws NamingException {
        return (ApprovalHandlerServiceHome)lookupHome(env, ApprovalHandlerServiceHome.JNDI_NAME, ApprovalHandlerServiceHome.class);
    }

    public static ApprovalHandlerServiceLocalHome getLocalHome()
        throws NamingException {
        return (ApprovalHandlerServiceLocalHome)lookupHome(null, ApprovalHandlerServiceLocalHome.JNDI_NAME, ApprovalHandlerServiceLocalHome.class);
    }
}
