/*
 * Static helpers that fetch the automatization bean's remote or local home from JNDI; nothing is
 * cached, so each call performs a fresh lookup.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class AutomatizationManagerServiceUtil
{
	/**
	 * Opens a context with the given environment, or the default one when null, and looks up the
	 * name. It narrows through PortableRemoteObject only when the target type is a Remote subtype:
	 * the remote home passes that test through EJBHome, while the local home is returned
	 * unchanged.
	 */
	private static Object lookupHome(Hashtable environment, String jndiHomeName, Class narrowTo) throws NamingException
	{
		InitialContext initialContext = new InitialContext(environment);
		try
		{
			Object objRef = initialContext.lookup(jndiHomeName);
			return Remote.class.isAssignableFrom(narrowTo) ? PortableRemoteObject.narrow(objRef,narrowTo) : objRef;
		}
		finally
		{
			// Closed in finally so the context is released even when the lookup throws
			// NamingException.
			initialContext.close();
		}
	}
	public static AutomatizationManagerServiceHome getHome() throws NamingException
	{
		return (AutomatizationManagerServiceHome)lookupHome(null, AutomatizationManagerServiceHome.JNDI_NAME, AutomatizationManagerServiceHome.class);
	}
	public static AutomatizationManagerServiceHome getHome(Hashtable environment) throws NamingException
	{
		return (AutomatizationManagerServiceHome)lookupHome(environment, AutomatizationManagerServiceHome.JNDI_NAME, AutomatizationManagerServiceHome.class);
	}
	public static AutomatizationManagerServiceLocalHome getLocalHome() throws NamingException
	{
		return (AutomatizationManagerServiceLocalHome)lookupHome(null, AutomatizationManagerServiceLocalHome.JNDI_NAME, AutomatizationManagerServiceLocalHome.class);
	}
}
