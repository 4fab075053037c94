/*
 * Looks up the flat local home in JNDI under FlatLocalHome.JNDI_NAME, creating a fresh initial
 * context for each lookup and closing it afterwards.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class FlatUtil
{
	private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException
	{
		InitialContext initialContext = new InitialContext(environment);
		try
		{
			Object objref = initialContext.lookup(jndiName);

			// only narrow if necessary
			if (!narrowTo.isInstance(Remote.class)) { return objref; }
			return PortableRemoteObject.narrow(objref, narrowTo);
		}
		finally
		{
			// This runs whether the lookup succeeds or throws, so no naming context stays open.
			initialContext.close();
		}
	}

	public static FlatLocalHome getLocalHome() throws NamingException
	{
		// A null environment makes InitialContext use its default environment settings.
		return (FlatLocalHome) lookupHome(null, FlatLocalHome.JNDI_NAME, FlatLocalHome.class);
	}

}
