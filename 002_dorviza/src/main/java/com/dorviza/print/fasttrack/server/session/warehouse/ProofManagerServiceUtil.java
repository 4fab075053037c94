package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ProofManagerServiceUtil {

	/**
	 * The finally block closes the context even when lookup or narrow fails. A null env selects
	 * the default JNDI environment.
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

	public static ProofManagerServiceHome getHome() throws NamingException {
		// A remote home needs narrow, so the result must not be cast directly from a raw lookup.
		return (ProofManagerServiceHome)lookupHome(null, ProofManagerServiceHome.JNDI_NAME, ProofManagerServiceHome.class);
	}
	
	public static ProofManagerServiceHome getHome(Hashtable env) throws NamingException {
		return (ProofManagerServiceHome)lookupHome(env, ProofManagerServiceHome.JNDI_NAME, ProofManagerServiceHome.class);
	}
	
	public static ProofManagerServiceLocalHome getLocalHome() throws NamingException {
		// The local home is returned without narrow and can be reached only from the same JVM.
		return (ProofManagerServiceLocalHome)lookupHome(null, ProofManagerServiceLocalHome.JNDI_NAME, ProofManagerServiceLocalHome.class);
	}
}
