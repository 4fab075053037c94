/*
 * Finds the remote and local homes of the page-assignment bean by their global JNDI names. Every
 * public getter goes through lookupHome, which opens a fresh InitialContext, fetches the object
 * and closes the context in a finally block. No context is kept between calls, even when the
 * lookup throws.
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
public class AssignJDFPagesServiceUtil
{
	private static Object lookupHome(Hashtable env, String jndiHomeName, Class homeClass) throws NamingException
	{
		// A null env, as passed by getHome() and getLocalHome(), makes InitialContext use the
		// default environment.
		InitialContext initialcontext = new InitialContext(env);
		try
		{
			Object objref = initialcontext.lookup(jndiHomeName);

			// Remote homes are narrowed with PortableRemoteObject, as portable RMI-IIOP clients
			// require. Local homes are not Remote and are returned exactly as looked up.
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
	public static AssignJDFPagesServiceHome getHome() throws NamingException
	{
		return (AssignJDFPagesServiceHome)lookupHome(null, AssignJDFPagesServiceHome.JNDI_NAME,
				AssignJDFPagesServiceHome.class);
	}

	/**
	 * Get the remote-home interface.
	 * 
	 * @param env
	 *            properties to use during context creation
	 */
	public static AssignJDFPagesServiceHome getHome(java.util.Hashtable env) throws NamingException
	{
		return (AssignJDFPagesServiceHome)lookupHome(env, AssignJDFPagesServiceHome.JNDI_NAME,
				AssignJDFPagesServiceHome.class);
	}

	/**
	 * Get the local-home interface.
	 */
	public static AssignJDFPagesServiceLocalHome getLocalHome() throws NamingException
	{
		return (AssignJDFPagesServiceLocalHome)lookupHome(null, AssignJDFPagesServiceLocalHome.JNDI_NAME,
				AssignJDFPagesServiceLocalHome.class);
	}

}
