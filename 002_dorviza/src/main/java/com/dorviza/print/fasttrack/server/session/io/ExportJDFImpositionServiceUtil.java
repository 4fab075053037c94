/*
 * Resolves the remote and local homes of the export bean through JNDI. Each getter delegates to
 * lookupHome with its home's JNDI_NAME and class, and the caller casts the result. The context
 * opened for each lookup is closed in a finally block, so it never outlives the call.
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
public class ExportJDFImpositionServiceUtil
{
	private static Object lookupHome(Hashtable env, String jndiHomeName, Class homeClass) throws NamingException
	{
		// Passing null, as the no-argument getters do, lets InitialContext fall back to its
		// default environment properties.
		InitialContext initialcontext = new InitialContext(env);
		try
		{
			Object objref = initialcontext.lookup(jndiHomeName);

			// Only homes that extend Remote are narrowed through PortableRemoteObject. The local
			// home comes back as the raw looked-up object.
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
	public static ExportJDFImpositionServiceHome getHome() throws NamingException
	{
		return (ExportJDFImpositionServiceHome)lookupHome(null, ExportJDFImpositionServiceHome.JNDI_NAME,
				ExportJDFImpositionServiceHome.class);
	}

	/**
	 * Get the remote-home interface.
	 * 
	 * @param env
	 *            properties to use during context creation
	 */
	public static ExportJDFImpositionServiceHome getHome(java.util.Hashtable env) throws NamingException
	{
		return (ExportJDFImpositionServiceHome)lookupHome(env, ExportJDFImpositionServiceHome.JNDI_NAME,
				ExportJDFImpositionServiceHome.class);
	}

	/**
	 * Get the local-home interface.
	 */
	public static ExportJDFImpositionServiceLocalHome getLocalHome() throws NamingException
	{
		return (ExportJDFImpositionServiceLocalHome)lookupHome(null, ExportJDFImpositionServiceLocalHome.JNDI_NAME,
				ExportJDFImpositionServiceLocalHome.class);
	}

}
