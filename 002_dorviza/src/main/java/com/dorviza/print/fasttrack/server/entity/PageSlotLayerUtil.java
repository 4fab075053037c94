/*
 * Fetches the PageSlotLayer local home from JNDI under the global name declared on the home
 * interface. A helper opens a naming context for a single lookup and closes it afterward.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PageSlotLayerUtil
{
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowToClassType)
            throws NamingException
    {
        InitialContext initContext = new InitialContext(env);
        try {
            Object objref = initContext.lookup(jndiName);
            if (!narrowToClassType.isInstance(Remote.class)) {
                // local home
                return objref;
            } else {
                // remote home
                return PortableRemoteObject.narrow(objref,narrowToClassType);
            }
        }
        finally {
            initContext.close();
        }
    }
    public static PageSlotLayerLocalHome getLocalHome() throws NamingException
    {
        // Uses the JNDI_NAME constant rather than COMP_NAME, so the lookup does not depend on a
        // component-environment ejb reference. A null env means default InitialContext settings.
        return (PageSlotLayerLocalHome)lookupHome(null,PageSlotLayerLocalHome.JNDI_NAME,PageSlotLayerLocalHome.class);
    }

}
