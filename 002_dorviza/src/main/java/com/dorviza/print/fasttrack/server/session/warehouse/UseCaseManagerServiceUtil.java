package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Static JNDI lookups for the UseCaseManagerService homes, with a new context per call and no
 * caching.
 */
public class UseCaseManagerServiceUtil {
	/**
	 * Look up a home interface and return it.
	 * 
	 * @return home
	 */
	private static Object lookupHome(Hashtable env, String jndiName,
			Class narrowTo) throws NamingException {
		// With env null the default JNDI environment applies.
		InitialContext ic = new InitialContext(env);
		try {
			Object objref = ic.lookup(jndiName);
			if (!Remote.class.isAssignableFrom(narrowTo))
				return objref;
			return PortableRemoteObject.narrow(objref, narrowTo);
		} finally {
			// Closed in finally so a failed lookup does not leave the context open.
			ic.close();
		}
	}

	/**
	 * Get a reference to the home interface for the stateless EJB.
	 */

	public static UseCaseManagerServiceHome getHome() throws NamingException {
		return (UseCaseManagerServiceHome) lookupHome(null,
				UseCaseManagerServiceHome.JNDI_NAME,
				UseCaseManagerServiceHome.class);
	}

	/**
	 * Get a reference to the home interface for the stateless EJB.
	 */
	public static UseCaseManagerServiceHome getHome(Hashtable env)
			throws NamingException {
		return (UseCaseManagerServiceHome) lookupHome(env,
				UseCaseManagerServiceHome.JNDI_NAME,
				UseCaseManagerServiceHome.class);
	}

	/**
	 * Get a reference to the local home interface for the stateless EJB.
	 */
	public static UseCaseManagerServiceLocalHome getLocalHome()
			throws NamingException {
		// A local home serves only callers in the same JVM as the bean.
		return (UseCaseManagerServiceLocalHome) lookupHome(null,
				UseCaseManagerServiceLocalHome.JNDI_NAME,
				UseCaseManagerServiceLocalHome.class);
	}
}
