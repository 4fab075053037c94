/*
 * Finds the proof file set local home through JNDI: getLocalHome looks up
 * ProofFileSetLocalHome.JNDI_NAME with the default naming environment and casts the result.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This bean class holds a set of proof files.
 */
public class ProofFileSetUtil
	
{
	private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
		throws NamingException
	{
		InitialContext context = new InitialContext(environment);
		try
		{
			Object home = context.lookup(jndiName);
			if(narrowTo.isInstance(Remote.class))
			{
				return PortableRemoteObject.narrow(home, narrowTo);
			}
			else
			{
				return home;
			}
			
		}
		finally
		{
			// Closed in finally so the context is released whether the lookup returns or throws.
			context.close();
		}
	}

	
	public static ProofFileSetLocalHome getLocalHome()
		throws NamingException
	{
		// A null environment makes InitialContext use its default configuration.
		return (ProofFileSetLocalHome) lookupHome(
			null,
			ProofFileSetLocalHome.JNDI_NAME,
			ProofFileSetLocalHome.class
		);
	}
}
