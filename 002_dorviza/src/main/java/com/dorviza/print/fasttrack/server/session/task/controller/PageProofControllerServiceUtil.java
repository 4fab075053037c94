/*
 * JNDI lookups for the page proof controller homes; the public methods differ only in which
 * JNDI_NAME and class they pass to lookupHome and in the optional env.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PageProofControllerServiceUtil
{
	/**
	 * env may be null for the default InitialContext environment. Only classes assignable to
	 * Remote are narrowed through PortableRemoteObject; others are returned as looked up. The
	 * context is closed in finally whether the lookup succeeds or throws NamingException.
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
	public static PageProofControllerServiceHome getHome() throws NamingException
	{
		return (PageProofControllerServiceHome)lookupHome(null,PageProofControllerServiceHome.JNDI_NAME, PageProofControllerServiceHome.class);
	}
	public static PageProofControllerServiceHome getHome(Hashtable env) throws NamingException
	{
		return (PageProofControllerServiceHome)lookupHome(env,PageProofControllerServiceHome.JNDI_NAME, PageProofControllerServiceHome.class);
	}
	public static PageProofControllerServiceLocalHome getLocalHome() throws NamingException
	{
		return (PageProofControllerServiceLocalHome)lookupHome(null,PageProofControllerServiceLocalHome.JNDI_NAME, PageProofControllerServiceLocalHome.class);
	}
}
