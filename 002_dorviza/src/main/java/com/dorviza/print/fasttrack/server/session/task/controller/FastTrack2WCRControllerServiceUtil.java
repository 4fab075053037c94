/*
 * Finds the remote or local home of FastTrack2WCRControllerService under the JNDI_NAME constants
 * of its two home interfaces. All getters share lookupHome, which opens a new InitialContext per
 * call and closes it before returning.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for EJB.
 */
public class FastTrack2WCRControllerServiceUtil {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object lookupHome(final Hashtable env, final String jndiName, final Class type) throws javax.naming.NamingException {
		final InitialContext ctx = new InitialContext(env);
		try {
			final Object objRef = ctx.lookup(jndiName);
			// Taken by getHome because EJBHome extends Remote; getLocalHome returns the bound
			// object as is, since EJBLocalHome does not.
			if (Remote.class.isAssignableFrom(type)) {
				return PortableRemoteObject.narrow(objRef, type);
			} else {
				return objRef;
			}
		} finally {
			// Also runs when lookup throws NamingException.
			ctx.close();
		}
	}

	public static FastTrack2WCRControllerServiceHome getHome() throws javax.naming.NamingException {
		return (FastTrack2WCRControllerServiceHome) lookupHome(null, FastTrack2WCRControllerServiceHome.JNDI_NAME,
				FastTrack2WCRControllerServiceHome.class);
	}

	/**
	 * Uses the caller's environment table in place of the default used when env is null.
	 */
	@SuppressWarnings("rawtypes")
	public static FastTrack2WCRControllerServiceHome getHome(final Hashtable env) throws javax.naming.NamingException {
		return (FastTrack2WCRControllerServiceHome) lookupHome(env, FastTrack2WCRControllerServiceHome.JNDI_NAME, FastTrack2WCRControllerServiceHome.class);
	}

	public static FastTrack2WCRControllerServiceLocalHome getLocalHome() throws javax.naming.NamingException {
		return (FastTrack2WCRControllerServiceLocalHome) lookupHome(null, FastTrack2WCRControllerServiceLocalHome.JNDI_NAME,
				FastTrack2WCRControllerServiceLocalHome.class);
	}
}
