/*
 * Locates the Rip controller homes in JNDI: getHome, with or without an env table, for the remote
 * home, and getLocalHome with the default environment.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class RipControllerServiceUtil
{
	/**
	 * A null env gives the default InitialContext. After the lookup, Remote types are narrowed
	 * with PortableRemoteObject and anything else is returned directly; finally closes the context
	 * even when NamingException is thrown.
	 */
	static private Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException
	{
		InitialContext ic = new InitialContext(env);
		Object ref = null;
		try
		{
			ref = ic.lookup(jndiName);
			if (Remote.class.isAssignableFrom(narrowTo))
			{
			return PortableRemoteObject.narrow(ref, narrowTo);
			}else{
				return ref;
			}
		}
		finally
		{
			ic.close();
		}
	}
	public static RipControllerServiceHome getHome() throws NamingException
	{
		return (RipControllerServiceHome)lookupHome(null,RipControllerServiceHome.JNDI_NAME, RipControllerServiceHome.class);
	}
	public static RipControllerServiceHome getHome(Hashtable env) throws NamingException
	{
		return (RipControllerServiceHome)lookupHome(env,RipControllerServiceHome.JNDI_NAME, RipControllerServiceHome.class);
	}
	public static RipControllerServiceLocalHome getLocalHome() throws NamingException
	{
		return (RipControllerServiceLocalHome)lookupHome(null,RipControllerServiceLocalHome.JNDI_NAME, RipControllerServiceLocalHome.class);
	}
}
