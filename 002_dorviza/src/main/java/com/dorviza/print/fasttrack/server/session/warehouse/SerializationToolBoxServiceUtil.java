package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SerializationToolBoxServiceUtil {

	/**
	 * The finally block closes the context even if the lookup or narrow throws. Passing null as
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

	public static SerializationToolBoxServiceHome getHome() throws NamingException {
		// A remote home must go through narrow; a direct cast of the raw lookup result is not a
		// substitute.
		return (SerializationToolBoxServiceHome)lookupHome(null, SerializationToolBoxServiceHome.JNDI_NAME, SerializationToolBoxServiceHome.class);
	}
	
	public static SerializationToolBoxServiceHome getHome(Hashtable env) throws NamingException {
		return (SerializationToolBoxServiceHome)lookupHome(env, SerializationToolBoxServiceHome.JNDI_NAME, SerializationToolBoxServiceHome.class);
	}
	
	public static SerializationToolBoxServiceLocalHome getLocalHome() throws NamingException {
		// Local homes skip narrow and resolve only inside the same JVM, so no env overload is
		// offered.
		return (SerializationToolBoxServiceLocalHome)lookupHome(null, SerializationToolBoxServiceLocalHome.JNDI_NAME, SerializationToolBoxServiceLocalHome.class);
	}
}
