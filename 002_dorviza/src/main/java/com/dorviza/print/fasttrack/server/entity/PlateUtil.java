package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PlateUtil {

	private static Object lookupHome(Hashtable jndiProps, String jndiName, Class narrowTo) throws NamingException {
		Object result;
		// get a InitialContext, without any parameters it assumes it runs inside the container 
		InitialContext initCtx = new InitialContext(jndiProps);
		try {
			// Lookup ...
			java.lang.Object objRef = initCtx.lookup(jndiName);
			// eventually narrow the lookup result
			if (narrowTo.isInstance(Remote.class)) {
				result = PortableRemoteObject.narrow(objRef, narrowTo);
			} else {
				result = objRef;
			}
		} finally {
			// and close the context.
			initCtx.close();
		} 
		return result;
	}


	/**
	 * Looks up the home under its global JNDI name. Null properties make InitialContext use the
	 * default environment. The context is closed before returning, so callers get the home but
	 * never the context.
	 */
	public static PlateLocalHome getLocalHome() throws NamingException {
		return (PlateLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.entity/Plate/LocalHome", PlateLocalHome.class);	
	}

}
