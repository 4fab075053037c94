/*
 * Looks up the remote or local home of FastTrack2PDFControllerService under the JNDI_NAME
 * constants of its home interfaces. FT2PDFControllerServiceUtil resolves the same names through
 * literal strings. Each call opens, uses and closes its own InitialContext.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for EJB.
 */
public class FastTrack2PDFControllerServiceUtil {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object lookupHome(final Hashtable env, final String jndiName, final Class type)
			throws javax.naming.NamingException {
		final InitialContext ctx = new InitialContext(env);
		try {
			final Object objRef = ctx.lookup(jndiName);
			// getHome takes this branch because EJBHome extends Remote, and narrow throws
			// ClassCastException if the bound stub cannot serve as the home. getLocalHome skips
			// it.
			if (Remote.class.isAssignableFrom(type)) {
				return PortableRemoteObject.narrow(objRef, type);
			} else {
				return objRef;
			}
		} finally {
			// Runs even when lookup throws NamingException.
			ctx.close();
		}
	}

	public static FastTrack2PDFControllerServiceHome getHome() throws javax.naming.NamingException {
		return (FastTrack2PDFControllerServiceHome) lookupHome(null, FastTrack2PDFControllerServiceHome.JNDI_NAME,
				FastTrack2PDFControllerServiceHome.class);
	}

	/**
	 * Performs the same lookup with a caller-supplied environment instead of the default one.
	 */
	@SuppressWarnings("rawtypes")
	public static FastTrack2PDFControllerServiceHome getHome(final Hashtable env) throws javax.naming.NamingException {
		return (FastTrack2PDFControllerServiceHome) lookupHome(env, FastTrack2PDFControllerServiceHome.JNDI_NAME, FastTrack2PDFControllerServiceHome.class);
	}

	public static FastTrack2PDFControllerServiceLocalHome getLocalHome() throws javax.naming.NamingException {
		return (FastTrack2PDFControllerServiceLocalHome) lookupHome(null, FastTrack2PDFControllerServiceLocalHome.JNDI_NAME,
				FastTrack2PDFControllerServiceLocalHome.class);
	}
}
