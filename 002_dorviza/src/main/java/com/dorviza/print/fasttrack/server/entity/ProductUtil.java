/*
 * Finds the Product local home through JNDI under ProductLocalHome.JNDI_NAME and returns it cast
 * to that interface.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for Product.
 */
public class ProductUtil {

	/**
	 * Uses the default environment when passed null, and closes the context in finally. For
	 * ProductLocalHome.class the Remote instance test is false, so the lookup result is returned
	 * unnarrowed.
	 */
	private static Object lookupHome(java.util.Hashtable environment, String jndiName, Class narrowTo)
	throws NamingException {
		InitialContext initialContext = new javax.naming.InitialContext(environment);
		try {
			Object objRef = initialContext.lookup(jndiName);
			if (!narrowTo.isInstance(java.rmi.Remote.class)) {
				return objRef;
			}
			return PortableRemoteObject.narrow(objRef, narrowTo);
		} finally {
			initialContext.close();
		}
	}

	
	/**
	 * Get initial context and lookup Home interface.
	 */
	public static ProductLocalHome getLocalHome() throws NamingException {
		return (ProductLocalHome)lookupHome(null, ProductLocalHome.JNDI_NAME, ProductLocalHome.class);
	}

	}
