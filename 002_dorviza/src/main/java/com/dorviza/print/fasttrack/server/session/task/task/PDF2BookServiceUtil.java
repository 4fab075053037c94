/*
 * Finds the PDF2Book bean homes in JNDI. Each public getter passes a fixed name and a target type
 * to one private helper. The helper narrows remote homes and returns local homes as looked up.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This is a utility class facilitating lookup of the PDF2Book
 * session bean.
 */
public class PDF2BookServiceUtil  {

	private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
		// A null env makes InitialContext use the default environment from system properties and
		// jndi.properties.
		InitialContext ic = new InitialContext(env);
		try {
			Object objRef = ic.lookup(jndiName);
			// Only Remote types go through PortableRemoteObject.narrow, since an RMI-IIOP stub may
			// not be castable directly. A local home extends no Remote and is returned unchanged.
			if(Remote.class.isAssignableFrom(narrowTo)) {
				return PortableRemoteObject.narrow(objRef, narrowTo);
			}
			return objRef;
		} finally {
			// Runs in finally, so the context is released even when lookup or narrow throws.
			ic.close();
		}
	}

	public static PDF2BookServiceHome getHome() throws NamingException {
		return (PDF2BookServiceHome) lookupHome(null, PDF2BookServiceHome.JNDI_NAME, PDF2BookServiceHome.class);
	}

	public static PDF2BookServiceHome getHome(Hashtable env) throws NamingException {
		return (PDF2BookServiceHome) lookupHome(env, PDF2BookServiceHome.JNDI_NAME, PDF2BookServiceHome.class);
	}

	public static PDF2BookServiceLocalHome getLocalHome() throws NamingException {
		return (PDF2BookServiceLocalHome) lookupHome(null, PDF2BookServiceLocalHome.JNDI_NAME, PDF2BookServiceLocalHome.class);
	}

}
