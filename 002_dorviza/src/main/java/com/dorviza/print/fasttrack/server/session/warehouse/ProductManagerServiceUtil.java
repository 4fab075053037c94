package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ProductManagerServiceUtil {

	/**
	 * The finally block releases the context even if the lookup or narrow throws. Passing null as
	 * env gives the default JNDI environment.
	 */
	private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
		// Obtain the default initial JNDI context using the passed environment properties.
		InitialContext initialContext = new InitialContext(env);
		try {
			// Look up the home interface using the passed JNDI name.
			Object home = initialContext.lookup(jndiName);
			// Local home interfaces are returned as they are.
			if ( ! Remote.class.isAssignableFrom(narrowTo) )
				return home;
			// Only narrow the object if it is a declared remote home interface.
			return PortableRemoteObject.narrow(home, narrowTo);
		} finally {
			// Release all resources held by this context.
			initialContext.close();
		}
	}

	public static ProductManagerServiceHome getHome() throws NamingException {
		// A remote home must go through narrow, so a plain cast of the raw lookup result cannot
		// replace this call.
		return (ProductManagerServiceHome)lookupHome(null, ProductManagerServiceHome.JNDI_NAME, ProductManagerServiceHome.class);
	}
	
	public static ProductManagerServiceHome getHome(Hashtable env) throws NamingException {
		return (ProductManagerServiceHome)lookupHome(env, ProductManagerServiceHome.JNDI_NAME, ProductManagerServiceHome.class);
	}
	
	public static ProductManagerServiceLocalHome getLocalHome() throws NamingException {
		// Local homes skip narrow and are reachable only from the same JVM.
		return (ProductManagerServiceLocalHome)lookupHome(null, ProductManagerServiceLocalHome.JNDI_NAME, ProductManagerServiceLocalHome.class);
	}
}
