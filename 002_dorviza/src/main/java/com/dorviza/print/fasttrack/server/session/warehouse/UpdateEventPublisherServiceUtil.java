package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Static JNDI lookups for the UpdateEventPublisherService homes; each call opens and closes its
 * own context.
 */
public class UpdateEventPublisherServiceUtil {
	/**
	 * Look up a home interface and return it.
	 * 
	 * @return home
	 */
	private static Object lookupHome(Hashtable env, String jndiName,
			Class narrowTo) throws NamingException {
		// Passing null uses the default JNDI environment.
		InitialContext ic = new InitialContext(env);
		try {
			Object objref = ic.lookup(jndiName);
			if (!Remote.class.isAssignableFrom(narrowTo))
				return objref;
			return PortableRemoteObject.narrow(objref, narrowTo);
		} finally {
			// Runs whether or not the lookup throws, so no context is left open.
			ic.close();
		}
	}

	/**
	 * Get a reference to the home interface for the stateless EJB.
	 */

	public static UpdateEventPublisherServiceHome getHome()
			throws NamingException {
		// Takes the name from the home's JNDI_NAME constant, so a change of binding is made in
		// that constant.
		return (UpdateEventPublisherServiceHome) lookupHome(null,
				UpdateEventPublisherServiceHome.JNDI_NAME,
				UpdateEventPublisherServiceHome.class);
	}

	/**
	 * Get a reference to the home interface for the stateless EJB.
	 */
	public static UpdateEventPublisherServiceHome getHome(Hashtable env)
			throws NamingException {
		return (UpdateEventPublisherServiceHome) lookupHome(env,
				UpdateEventPublisherServiceHome.JNDI_NAME,
				UpdateEventPublisherServiceHome.class);
	}

	/**
	 * Get a reference to the local home interface for the stateless EJB.
	 */
	public static UpdateEventPublisherServiceLocalHome getLocalHome()
			throws NamingException {
		return (UpdateEventPublisherServiceLocalHome) lookupHome(null,
				UpdateEventPublisherServiceLocalHome.JNDI_NAME,
				UpdateEventPublisherServiceLocalHome.class);
	}
}
