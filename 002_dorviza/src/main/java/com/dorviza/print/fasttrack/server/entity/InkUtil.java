/*
 * Looks up the ink local home in JNDI under its global name and casts it to InkLocalHome. Each
 * call opens a new InitialContext and closes it afterwards.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class InkUtil
{
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo)
        throws NamingException
    {
        InitialContext initCtx = new InitialContext(env);
        try
        {
            Object objref = initCtx.lookup(jndiName);
            // only narrow if necessary
            if (narrowTo.isInstance(Remote.class))
            {
                return PortableRemoteObject.narrow(objref, narrowTo);
            }
            else
            {
                return objref;
            }
        }
        finally
        {
            // Runs in finally, so the context is released even when the lookup throws.
            initCtx.close();
        }
    }

    public static InkLocalHome getLocalHome()
        throws NamingException
    {
        // A null environment means default JNDI settings. A bound object of another type throws
        // ClassCastException.
        return (InkLocalHome)lookupHome(null, InkLocalHome.JNDI_NAME, InkLocalHome.class);
    }
}
