package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * 
 * This 'util' class is used to retrieve the local home object
 * through JNDI lookup operations. To retrieve it you simply call
 * the static 'getLocalHome()' method.
 * 
 * 
 */
public class CreepDefinitionUtil {

	/**
	 * retrieve home object through JNDI.
	 */
	private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
		// With a null environment, InitialContext uses the default JNDI settings of the container.
		InitialContext initialContext = new InitialContext(environment);
		try {
			Object objref = initialContext.lookup(jndiName);
			if (narrowTo.isInstance(Remote.class)) {
				return PortableRemoteObject.narrow(objref, narrowTo);
			} else {
				return objref;
			}
		} finally {
			// Runs even when lookup throws, so the context is always closed. The home returned
			// stays usable.
			initialContext.close();
		}
	}

	/**
	 * retrieve the local home object.
	 * 
	 * @return CreepDefinitionLocalHome
	 */
	public static CreepDefinitionLocalHome getLocalHome() throws NamingException {
		// Throws NamingException when JNDI_NAME is not bound.
		return (CreepDefinitionLocalHome) lookupHome(null, CreepDefinitionLocalHome.JNDI_NAME, CreepDefinitionLocalHome.class);
	}
}
