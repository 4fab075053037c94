/*
 * Looks up the RippedPlate local home by its global JNDI name through a new initial context with
 * the default environment. That context is closed in finally, whether the lookup succeeds or
 * throws.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class RippedPlateUtil {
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
	
	public static RippedPlateLocalHome getLocalHome()
	throws NamingException 
	{
		// A NamingException from the lookup propagates to the caller unchanged.
		return (RippedPlateLocalHome)lookupHome(null, RippedPlateLocalHome.JNDI_NAME, RippedPlateLocalHome.class);
	}
}
