package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Static helpers that fetch the ThumbnailProxyService homes from JNDI, making a fresh lookup on
 * every call with nothing cached.
 */
public class ThumbnailProxyServiceUtil {
    /**
     * Look up a home interface and return it.
     * @return home
     */
    private static Object lookupHome( Hashtable env, String jndiName, Class narrowTo ) throws NamingException {
        // A null environment makes JNDI use its default settings.
        InitialContext ic = new InitialContext(env);
        try {
            Object objref = ic.lookup(jndiName);
			if (!Remote.class.isAssignableFrom(narrowTo))
				return objref;
            return PortableRemoteObject.narrow(objref, narrowTo);
        } finally {
            // Closed in finally so the context is released even when the lookup throws.
            ic.close();
        }
    }

    /**
     * Get a reference to the home interface for the stateless EJB.
     */

    public static ThumbnailProxyServiceHome getHome() throws NamingException {
        // The name is spelled out here and must match the name the home is bound under.
        return (ThumbnailProxyServiceHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/ThumbnailProxyService/Home", ThumbnailProxyServiceHome.class);
    }

	/**
     * Get a reference to the home interface for the stateless EJB.
     */
    public static ThumbnailProxyServiceHome getHome( Hashtable env ) throws NamingException {
        return (ThumbnailProxyServiceHome) lookupHome(env, "com.dorviza.print.fasttrack.server.session.warehouse/ThumbnailProxyService/Home", ThumbnailProxyServiceHome.class);
    }

    /**
     * Get a reference to the local home interface for the stateless EJB.
     */
    public static ThumbnailProxyServiceLocalHome getLocalHome() throws NamingException {
        return (ThumbnailProxyServiceLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/ThumbnailProxyService/LocalHome", ThumbnailProxyServiceLocalHome.class);
    }
}
