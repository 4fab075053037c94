package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PlateMappingManagerServiceUtil {

	/**
	 * The finally block closes the context even when lookup or narrow throws. A null env gives the
	 * default JNDI environment.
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

	public static PlateMappingManagerServiceHome getHome() throws NamingException {
		// Uses a literal name rather than a constant, so a renamed remote home binding must be
		// matched here and in the Hashtable overload.
		return (PlateMappingManagerServiceHome)lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/PlateMappingManagerService/Home", PlateMappingManagerServiceHome.class);
	}
	
	public static PlateMappingManagerServiceHome getHome(Hashtable env) throws NamingException {
		return (PlateMappingManagerServiceHome)lookupHome(env, "com.dorviza.print.fasttrack.server.session.warehouse/PlateMappingManagerService/Home", PlateMappingManagerServiceHome.class);
	}
	
	public static PlateMappingManagerServiceLocalHome getLocalHome() throws NamingException {
		// Uses the default context; a local home lookup works only within the same JVM.
		return (PlateMappingManagerServiceLocalHome)lookupHome(null, PlateMappingManagerServiceLocalHome.JNDI_NAME, PlateMappingManagerServiceLocalHome.class);
	}
}
