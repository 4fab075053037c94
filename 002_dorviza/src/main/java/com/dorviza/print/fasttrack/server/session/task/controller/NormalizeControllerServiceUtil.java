/*
 * Static lookup helpers for the normalize controller homes: each public method passes a JNDI_NAME
 * constant and the home's class to lookupHome, then casts the result.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class NormalizeControllerServiceUtil
{
	/**
	 * Builds an InitialContext from env, where null means the default environment, and closes it
	 * in finally so it is released even if the lookup throws NamingException. Remote types such as
	 * EJBHome are narrowed with PortableRemoteObject as RMI-IIOP requires; local homes are not
	 * Remote and come back as found.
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
	public static NormalizeControllerServiceHome getHome() throws NamingException
	{
		return (NormalizeControllerServiceHome)lookupHome(null,NormalizeControllerServiceHome.JNDI_NAME, NormalizeControllerServiceHome.class);
	}
	public static NormalizeControllerServiceHome getHome(Hashtable env) throws NamingException
	{
		return (NormalizeControllerServiceHome)lookupHome(env,NormalizeControllerServiceHome.JNDI_NAME, NormalizeControllerServiceHome.class);
	}
	public static NormalizeControllerServiceLocalHome getLocalHome() throws NamingException
	{
		return (NormalizeControllerServiceLocalHome)lookupHome(null,NormalizeControllerServiceLocalHome.JNDI_NAME, NormalizeControllerServiceLocalHome.class);
	}
}
