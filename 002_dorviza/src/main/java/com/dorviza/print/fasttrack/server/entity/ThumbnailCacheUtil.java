/*
 * Looks up the thumbnail cache local home in JNDI by its global name. It opens a fresh
 * InitialContext with the default environment, since getLocalHome passes null.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ThumbnailCacheUtil {
	private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
		InitialContext ctx = new InitialContext(env);
		try {
			Object ref = ctx.lookup(jndiName);
			if (!narrowTo.isInstance(Remote.class))
				return ref;
			return PortableRemoteObject.narrow(ref, narrowTo);
		} finally {
			// Runs in finally so the context is closed whether or not the lookup succeeds.
			ctx.close();
		}
	}

	public static ThumbnailCacheLocalHome getLocalHome() throws NamingException {
		return (ThumbnailCacheLocalHome) lookupHome(null, ThumbnailCacheLocalHome.JNDI_NAME, ThumbnailCacheLocalHome.class);
	}
}
