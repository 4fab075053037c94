/*
 * Looks up the remote or local home of FastTrackTaskControllerService by the JNDI_NAME constants
 * of its two home interfaces. Every getter calls lookupHome, which opens a fresh InitialContext,
 * looks the name up, and closes it, so repeated calls repeat the lookup.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for EJB.
 */
public class FastTrackTaskControllerServiceUtil {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object lookupHome(final Hashtable env,
			final String jndiName, final Class type)
			throws javax.naming.NamingException {
		final InitialContext ctx = new InitialContext(env);
		try {
			final Object objRef = ctx.lookup(jndiName);
			// getHome takes this branch since EJBHome extends Remote; getLocalHome does not,
			// because EJBLocalHome is not Remote.
			if (Remote.class.isAssignableFrom(type)) {
				return PortableRemoteObject.narrow(objRef, type);
			} else {
				return objRef;
			}
		} finally {
			// Closes the context even when lookup fails.
			ctx.close();
		}
	}

	public static FastTrackTaskControllerServiceHome getHome()
			throws javax.naming.NamingException {
		return (FastTrackTaskControllerServiceHome) lookupHome(null,
				FastTrackTaskControllerServiceHome.JNDI_NAME,
				FastTrackTaskControllerServiceHome.class);
	}

	/**
	 * Lets the caller supply the JNDI environment; the other getters pass null for the default.
	 */
	@SuppressWarnings("rawtypes")
	public static FastTrackTaskControllerServiceHome getHome(
			final Hashtable env) throws javax.naming.NamingException {
		return (FastTrackTaskControllerServiceHome) lookupHome(env,
				FastTrackTaskControllerServiceHome.JNDI_NAME,
				FastTrackTaskControllerServiceHome.class);
	}

	public static FastTrackTaskControllerServiceLocalHome getLocalHome()
			throws javax.naming.NamingException {
		return (FastTrackTaskControllerServiceLocalHome) lookupHome(
				null, FastTrackTaskControllerServiceLocalHome.JNDI_NAME,
				FastTrackTaskControllerServiceLocalHome.class);
	}
}
