/*
 * JNDI lookups for the DB configuration homes; the two getHome overloads differ only in using the
 * default or a caller-supplied InitialContext environment.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class DBConfigurationServiceUtil
{
	private static Object lookupHome(Hashtable environment, String jndiHomeName, Class narrowTo) throws NamingException
	{
		InitialContext initialContext = new InitialContext(environment);
		try
		{
			Object objRef = initialContext.lookup(jndiHomeName);
			// The remote home extends EJBHome, which is Remote, so it is narrowed for RMI-IIOP;
			// the local home is returned as looked up.
			return Remote.class.isAssignableFrom(narrowTo) ? PortableRemoteObject.narrow(objRef,narrowTo) : objRef;
		}
		finally
		{
			initialContext.close();
		}
	}
	public static DBConfigurationServiceHome getHome() throws NamingException
	{
		return (DBConfigurationServiceHome)lookupHome(null, DBConfigurationServiceHome.JNDI_NAME, DBConfigurationServiceHome.class);
	}
	/**
	 * Environment entries such as the context factory or provider URL let a client reach a naming
	 * service other than the default one.
	 */
	public static DBConfigurationServiceHome getHome(Hashtable environment) throws NamingException
	{
		return (DBConfigurationServiceHome)lookupHome(environment, DBConfigurationServiceHome.JNDI_NAME, DBConfigurationServiceHome.class);
	}
	public static DBConfigurationServiceLocalHome getLocalHome() throws NamingException
	{
		return (DBConfigurationServiceLocalHome)lookupHome(null, DBConfigurationServiceLocalHome.JNDI_NAME, DBConfigurationServiceLocalHome.class);
	}
}
