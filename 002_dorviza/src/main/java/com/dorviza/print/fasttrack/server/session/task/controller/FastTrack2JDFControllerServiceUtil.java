/*
 * Resolves the remote or local home of FastTrack2JDFControllerService from the JNDI_NAME constants
 * on the two home interfaces, so a renamed binding is edited in one place. Every getter delegates
 * to lookupHome, which uses a fresh context per call.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for EJB.
 */
public class FastTrack2JDFControllerServiceUtil {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object lookupHome(final Hashtable env, final String jndiName, final Class type)
			throws javax.naming.NamingException {
		final InitialContext ctx = new InitialContext(env);
		try {
			final Object objRef = ctx.lookup(jndiName);
			// EJBHome extends Remote, so getHome takes this narrow branch. EJBLocalHome does not,
			// so getLocalHome receives the bound object unchanged.
			if (Remote.class.isAssignableFrom(type)) {
				return PortableRemoteObject.narrow(objRef, type);
			} else {
				return objRef;
			}
		} finally {
			// Runs even when lookup fails, so no context is left open.
			ctx.close();
		}
	}

	public static FastTrack2JDFControllerServiceHome getHome() throws javax.naming.NamingException {
		return (FastTrack2JDFControllerServiceHome) lookupHome(null, FastTrack2JDFControllerServiceHome.JNDI_NAME,
				FastTrack2JDFControllerServiceHome.class);
	}

	/**
	 * env is handed to the InitialContext for callers that must name a provider or factory; the
	 * null used by the other getters means the default environment.
	 */
	@SuppressWarnings("rawtypes")
	public static FastTrack2JDFControllerServiceHome getHome(final Hashtable env) throws javax.naming.NamingException {
		return (FastTrack2JDFControllerServiceHome) lookupHome(env, FastTrack2JDFControllerServiceHome.JNDI_NAME, FastTrack2JDFControllerServiceHome.class);
	}

	public static FastTrack2JDFControllerServiceLocalHome getLocalHome() throws javax.naming.NamingException {
		return (FastTrack2JDFControllerServiceLocalHome) lookupHome(null, FastTrack2JDFControllerServiceLocalHome.JNDI_NAME,
				FastTrack2JDFControllerServiceLocalHome.class);
	}
}
