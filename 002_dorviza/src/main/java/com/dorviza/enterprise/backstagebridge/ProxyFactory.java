package com.dorviza.enterprise.backstagebridge;

import com.dorviza.enterprise.RepositoryCaller.RepositoryCaller;
import com.dorviza.enterprise.WCCaller.WCCaller;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper that builds proxies by reflection and holds a lazily created RepositoryCaller.
 */
public class ProxyFactory
{
    static RepositoryCaller handler;

    private final static Logger logger = LoggerFactory.getLogger(ProxyFactory.class);

    private static Hashtable iProxyCache = new Hashtable();

    /**
     * Get a Proxy of the given CT class.
     * If the given class is present in the proxy cache, return the already instantiated proxy.
     * Otherwise, instantiate a new proxy.
     */
    public static Object getProxy(String ctClass) throws RemoteException {
        try {
            // A failed class lookup is wrapped in a RemoteException naming the class. A
            // RemoteException from creation is passed through unchanged.
            return getProxy(Class.forName(ctClass));
        } catch (Exception e) {
            if (e instanceof RemoteException) {
                throw (RemoteException)e;
            }
            throw new RemoteException("Unable to create proxy "+ctClass,e);
        }

    }

    /**
     * Get a Proxy of the given CT class.
     * If the given class is present in the proxy cache, return the already instantiated proxy.
     * Otherwise, instantiate a new proxy.
     */
    public static synchronized Object getProxy(Class proxyClass) throws RemoteException
    {
        try {
            // The cache is keyed by class name, not by Class object.
            if (iProxyCache.containsKey(proxyClass.getName())) {
                return iProxyCache.get(proxyClass.getName());
            }
            Object result = null;

            // A proxy class needs a public constructor taking one String, which receives
            // "localhost".
            Constructor constructor = proxyClass.getConstructor(String.class);
            result = constructor.newInstance("localhost");

            if (result == null) {
                throw new RemoteException("Unable to create an instance from "+proxyClass);
            }
            iProxyCache.put(proxyClass.getName(), result);

            return result;
        } catch (Exception e) {
            if (e instanceof RemoteException) {
                throw (RemoteException)e;
            }
            throw new RemoteException("Unable to create proxy "+proxyClass,e);
        }

    }

    /**
     * Close a Proxy of the given CT class.
     */
    public static void closeProxy(String ctClass) throws RemoteException {
        try {
            closeProxy(Class.forName(ctClass));
        } catch (Exception e) {
            logger.warn("Unable to close proxy ",e);
        }
    }

    /**
     * Close a Proxy of the given CT class.
     */
    public static synchronized void closeProxy(Class proxyClass) throws RemoteException
    {
        try {
            // The entry is removed from the cache before cancelling. A failing CancelConnection
            // still leaves it out of the cache.
            Object result = iProxyCache.remove(proxyClass.getName());
            if (result == null) {
                return;
            }

            try
            {
                // Classes without CancelConnection are dropped without any error.
                Method method = result.getClass().getMethod("CancelConnection");
                method.invoke(result);
            }
            catch (Exception e)
            {
                //We tried. It's ok...
            }
        } catch (Exception e) {
            logger.warn("Unable to close proxy ",e);
        }

    }

    public static RepositoryCaller getHandler()
    {
        // A WCCaller is created only if setHandler has supplied nothing.
        if (handler == null)
        {
            handler = new WCCaller();
        }
        return handler;
    }

	/**
	 * Sets handler
	 */
	public static void setHandler(RepositoryCaller inHandler)
	{
		// Passing null makes the next getHandler create a WCCaller.
		handler = inHandler;
	}
}
