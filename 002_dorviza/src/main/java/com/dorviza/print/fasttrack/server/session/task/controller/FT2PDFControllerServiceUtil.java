/*
 * Looks up the FastTrack2PDFControllerService homes by fixed global JNDI names and returns them
 * typed as FT2PDFControllerServiceHome or FT2PDFControllerServiceLocalHome. All three getters go
 * through lookupHome. Each call opens and closes its own context, so nothing is cached and every
 * getter call repeats the lookup.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class FT2PDFControllerServiceUtil {
	/**
	 * Narrows only when type extends java.rmi.Remote, because a remote home obtained over RMI-IIOP
	 * must be narrowed rather than plainly cast. Any other type is returned exactly as bound.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object lookupHome(final Hashtable env, final String jndiName, final Class type)
			throws javax.naming.NamingException {
		final InitialContext ctx = new InitialContext(env);
		try {
			final Object objRef = ctx.lookup(jndiName);
			if (Remote.class.isAssignableFrom(type)) {
				return PortableRemoteObject.narrow(objRef, type);
			} else {
				return objRef;
			}
		} finally {
			// Closes the context on every path, including when lookup throws NamingException.
			ctx.close();
		}
	}

	public static FT2PDFControllerServiceHome getHome() throws javax.naming.NamingException {
		// The literal name here equals FastTrack2PDFControllerServiceHome.JNDI_NAME, so the two
		// must change together.
		return (FT2PDFControllerServiceHome) lookupHome(null,
				"com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2PDFControllerService/Home",
				FT2PDFControllerServiceHome.class);
	}

	@SuppressWarnings("rawtypes")
	public static FT2PDFControllerServiceHome getHome(final Hashtable env) throws javax.naming.NamingException {
		return (FT2PDFControllerServiceHome) lookupHome(env,
				"com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2PDFControllerService/Home",
				FT2PDFControllerServiceHome.class);
	}

	public static FT2PDFControllerServiceLocalHome getLocalHome() throws javax.naming.NamingException {
		return (FT2PDFControllerServiceLocalHome) lookupHome(null,
				"com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2PDFControllerService/LocalHome",
				FT2PDFControllerServiceLocalHome.class);
	}
}
