/*
 * JNDI helpers for the convertor homes; nothing is cached, so each call opens, queries and closes
 * its own InitialContext.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EntityConvertorServiceUtil
{
	private static Object lookupHome(Hashtable environment, String jndiHomeName, Class narrowTo) throws NamingException
	{
		InitialContext initialContext = new InitialContext(environment);
		try
		{
			Object objRef = initialContext.lookup(jndiHomeName);
			// isAssignableFrom asks whether narrowTo is a Remote subtype: true for
			// EntityConvertorServiceHome through EJBHome, false for the local home, which skips
			// PortableRemoteObject.narrow.
			return Remote.class.isAssignableFrom(narrowTo) ? PortableRemoteObject.narrow(objRef,narrowTo) : objRef;
		}
		finally
		{
			initialContext.close();
		}
	}
	public static EntityConvertorServiceHome getHome() throws NamingException
	{
		// Both getHome overloads cast the narrowed result; narrow throws ClassCastException if the
		// bound object cannot be narrowed to the home type.
		return (EntityConvertorServiceHome)lookupHome(null, EntityConvertorServiceHome.JNDI_NAME, EntityConvertorServiceHome.class);
	}
	public static EntityConvertorServiceHome getHome(Hashtable environment) throws NamingException
	{
		return (EntityConvertorServiceHome)lookupHome(environment, EntityConvertorServiceHome.JNDI_NAME, EntityConvertorServiceHome.class);
	}
	public static EntityConvertorServiceLocalHome getLocalHome() throws NamingException
	{
		return (EntityConvertorServiceLocalHome)lookupHome(null, EntityConvertorServiceLocalHome.JNDI_NAME, EntityConvertorServiceLocalHome.class);
	}
}
