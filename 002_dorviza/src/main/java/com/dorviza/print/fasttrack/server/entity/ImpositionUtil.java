package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Resolves the Imposition local home through JNDI, opening and closing an InitialContext on every
 * call.
 */
public class ImpositionUtil {
	/**
	 * Lookup the home interface of the requested ejb.
	 *
	 * @param environment			The environment to use for initialising the context.
	 * @param jndiName				The name of the ejb.
	 * @param narrowTo				The class to narrow the retrieved object to. If the narrowTo
	 * 								type is no remote object, a plain lookup is performed.
	 */
	private static Object lookupHome (Hashtable environment, String jndiName, Class narrowTo)
		throws NamingException
	{
		InitialContext initial = new InitialContext (environment);
		Object narrowedObject = null;
		try
		{
			Object objref = initial.lookup (jndiName);
			if (!narrowTo.isInstance (Remote.class)) { // check if we have to narrow to a remote object
				narrowedObject = objref; // no, its not a remote object so no narrowing
			} else {
				narrowedObject = PortableRemoteObject.narrow (objref, narrowTo);
			} 
			return narrowedObject;
		} finally {
			// Closed in finally, so the context is released even when the lookup throws
			// NamingException.
			initial.close ();
		}
	}
	
	public static ImpositionLocalHome getLocalHome()
		throws NamingException
	{
		// A null environment makes InitialContext use its default settings. The name comes from
		// ImpositionLocalHome.JNDI_NAME.
		return (ImpositionLocalHome)lookupHome( null, ImpositionLocalHome.JNDI_NAME, ImpositionLocalHome.class );
	}
}
