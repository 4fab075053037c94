/*
 * Looks up the SelectionConverter bean homes in JNDI. Each public getter hands a fixed name and a
 * target class to one private helper. The helper narrows a remote home through RMI-IIOP and
 * returns a local home as found, opening and closing a fresh context each call.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This is a utility class facilitating lookup of the SelectionConverter
 * session bean.
 */
public class SelectionConverterServiceUtil  {

	private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
		// A null env falls back to the default environment from system properties and
		// jndi.properties.
		InitialContext ic = new InitialContext(env);
		try {
			Object objRef = ic.lookup(jndiName);
			// Remote home interfaces extend Remote, so they are narrowed before the caller's cast.
			// Local homes skip this step.
			if(Remote.class.isAssignableFrom(narrowTo)) {
				return PortableRemoteObject.narrow(objRef, narrowTo);
			}
			return objRef;
		} finally {
			// Closing in finally frees the context even when lookup or narrow throws a
			// NamingException or a ClassCastException.
			ic.close();
		}
	}

	public static SelectionConverterServiceHome getHome() throws NamingException {
		return (SelectionConverterServiceHome) lookupHome(null, SelectionConverterServiceHome.JNDI_NAME, SelectionConverterServiceHome.class);
	}

	public static SelectionConverterServiceHome getHome(Hashtable env) throws NamingException {
		return (SelectionConverterServiceHome) lookupHome(env, SelectionConverterServiceHome.JNDI_NAME, SelectionConverterServiceHome.class);
	}

	/**
	 * No env overload exists, so the default context settings are always used.
	 */
	public static SelectionConverterServiceLocalHome getLocalHome() throws NamingException {
		return (SelectionConverterServiceLocalHome) lookupHome(null, SelectionConverterServiceLocalHome.JNDI_NAME, SelectionConverterServiceLocalHome.class);
	}

}
