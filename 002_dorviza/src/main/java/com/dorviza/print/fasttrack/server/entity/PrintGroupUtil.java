package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PrintGroupUtil {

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
	 * Same lookup as PlateUtil, but uses the JNDI_NAME constant so the name matches the home
	 * interface. The context is closed before the home is returned.
	 */
	public static PrintGroupLocalHome getLocalHome() throws NamingException {
		return (PrintGroupLocalHome) lookupHome(null, PrintGroupLocalHome.JNDI_NAME, PrintGroupLocalHome.class);	
	}

}
