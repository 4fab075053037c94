/*
 * Looks up the Section local home by its global JNDI name through a new initial context with the
 * default environment. That context is closed in finally even when the lookup throws, and a
 * NamingException reaches the caller.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SectionUtil {
	private static Object lookupHome(Hashtable jndiEnv,
			String name,
			Class narrowTo) 
	throws NamingException
	{
		InitialContext h = new InitialContext(jndiEnv);
		try {
			Object objref = h.lookup(name);
			if (narrowTo.isInstance(Remote.class)) {
				return PortableRemoteObject.narrow(objref, narrowTo); 
			} else {
				return objref;
			}
		} finally {
			h.close();
		}
	}
	
	public static SectionLocalHome getLocalHome()
	throws NamingException 
	{
		return (SectionLocalHome)lookupHome(null, SectionLocalHome.JNDI_NAME, SectionLocalHome.class);
	}
}
