/*
 * Looks up the PaperDef local home in JNDI. lookupHome opens an InitialContext with the given
 * environment, fetches the named object, and either returns it directly or narrows it. It closes
 * the context in every case, even when the lookup throws.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PaperDefUtil
{
    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
        throws NamingException
    {
        InitialContext initialContext = new InitialContext(environment);
        try
        {
            Object objRef = initialContext.lookup(jndiName);
            if (!narrowTo.isInstance(Remote.class))
            {
                return objRef;
            }
            else
            {
                return PortableRemoteObject.narrow(objRef, narrowTo);
            }
        }
        finally
        {
            initialContext.close();
        }
    }

    public static PaperDefLocalHome getLocalHome()
        throws NamingException
    {
        // A null environment makes InitialContext fall back to the default JNDI settings.
        return (PaperDefLocalHome) lookupHome(null, PaperDefLocalHome.JNDI_NAME, PaperDefLocalHome.class);
    }
}
