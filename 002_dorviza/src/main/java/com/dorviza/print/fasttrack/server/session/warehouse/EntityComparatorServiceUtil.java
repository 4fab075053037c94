/*
 * Fetches the comparator service's local home from JNDI, opening a fresh context on every call.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EntityComparatorServiceUtil
{
	private static Object lookupHome(Hashtable environment, String jndiHomeName, Class narrowTo) throws NamingException
	{
		InitialContext initialContext = new InitialContext(environment);
		try
		{
			Object objRef = initialContext.lookup(jndiHomeName);
			return narrowTo.isInstance(Remote.class) ? PortableRemoteObject.narrow(objRef,narrowTo) : objRef;
		}
		finally
		{
			// Closing in finally releases the context whether or not the lookup succeeds.
			initialContext.close();
		}
	}
	public static EntityComparatorServiceLocalHome getLocalHome() throws NamingException
	{
		// Passes null, so InitialContext takes its settings from system properties or
		// jndi.properties.
		return (EntityComparatorServiceLocalHome)lookupHome(null, EntityComparatorServiceLocalHome.JNDI_NAME, EntityComparatorServiceLocalHome.class);
	}
}
