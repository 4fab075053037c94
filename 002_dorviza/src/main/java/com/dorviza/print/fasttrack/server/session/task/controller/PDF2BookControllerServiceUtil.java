/*
 * Finds the PDF2Book controller homes in JNDI; getHome has a default overload and an env overload,
 * while getLocalHome always uses the default naming environment.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PDF2BookControllerServiceUtil
{
	/**
	 * Opens an InitialContext on env (null for defaults) and looks up jndiName. It narrows the
	 * result with PortableRemoteObject only when narrowTo is a Remote type such as an EJBHome;
	 * local homes are returned unchanged. The finally block closes the context on both success and
	 * NamingException.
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
	public static PDF2BookControllerServiceHome getHome() throws NamingException
	{
		return (PDF2BookControllerServiceHome)lookupHome(null,PDF2BookControllerServiceHome.JNDI_NAME, PDF2BookControllerServiceHome.class);
	}
	public static PDF2BookControllerServiceHome getHome(Hashtable env) throws NamingException
	{
		return (PDF2BookControllerServiceHome)lookupHome(env,PDF2BookControllerServiceHome.JNDI_NAME, PDF2BookControllerServiceHome.class);
	}
	public static PDF2BookControllerServiceLocalHome getLocalHome() throws NamingException
	{
		return (PDF2BookControllerServiceLocalHome)lookupHome(null,PDF2BookControllerServiceLocalHome.JNDI_NAME, PDF2BookControllerServiceLocalHome.class);
	}
}
