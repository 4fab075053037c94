/*
 * Looks up the remote and local homes of the import bean by their global JNDI names. All three
 * getters funnel into lookupHome, which creates an InitialContext per call, looks the name up and
 * closes the context in finally. A NamingException from the lookup reaches the caller only after
 * that close.
 */
package com.dorviza.print.fasttrack.server.session.io;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class that ease the ejb look up
 */
public class ImportJDFImpositionServiceUtil
{
	private static Object lookupHome(Hashtable env, String jndiHomeName, Class homeClass) throws NamingException
	{
		// With a null env, used by getHome() and getLocalHome(), InitialContext reads its default
		// environment.
		InitialContext initialcontext = new InitialContext(env);
		try
		{
			Object objref = initialcontext.lookup(jndiHomeName);

			// Remote homes are narrowed via PortableRemoteObject before being returned. The local
			// home does not extend Remote and is returned unchanged.
			if (Remote.class.isAssignableFrom(homeClass))
			{
				return PortableRemoteObject.narrow(objref, homeClass);
			}
			else
			{
				return objref;
			}
		}
		finally
		{
			initialcontext.close();
		}
	}

	/**
	 * Get the remote-home interface.
	 */
	public static ImportJDFImpositionServiceHome getHome() throws NamingException
	{
		return (ImportJDFImpositionServiceHome)lookupHome(null, ImportJDFImpositionServiceHome.JNDI_NAME,
				ImportJDFImpositionServiceHome.class);
	}

	/**
	 * Get the remote-home interface.
	 * 
	 * @param env
	 *            properties to use during context creation
	 */
	public static ImportJDFImpositionServiceHome getHome(java.util.Hashtable env) throws NamingException
	{
		return (ImportJDFImpositionServiceHome)lookupHome(env, ImportJDFImpositionServiceHome.JNDI_NAME,
				ImportJDFImpositionServiceHome.class);
	}

	/**
	 * Get the local-home interface.
	 */
	public static ImportJDFImpositionServiceLocalHome getLocalHome() throws NamingException
	{
		return (ImportJDFImpositionServiceLocalHome)lookupHome(null, ImportJDFImpositionServiceLocalHome.JNDI_NAME,
				ImportJDFImpositionServiceLocalHome.class);
	}

}
