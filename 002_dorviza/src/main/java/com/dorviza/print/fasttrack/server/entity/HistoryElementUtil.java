package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Resolves the HistoryElement local home through JNDI. Every call opens and closes its own
 * InitialContext, so nothing is cached between calls.
 */
public class HistoryElementUtil {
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
			// Closed in finally, so the context is released whether the lookup succeeds or throws
			// NamingException.
			initial.close ();
		}
	}
	
	public static HistoryElementLocalHome getLocalHome()
		throws NamingException
	{
		// A null environment makes InitialContext use its default settings. This literal must
		// equal the name the home is bound under, or NamingException is thrown.
		return (HistoryElementLocalHome)lookupHome (null, "com.dorviza.print.fasttrack.server.entity/HistoryElement/LocalHome", HistoryElementLocalHome.class);
	}
}
