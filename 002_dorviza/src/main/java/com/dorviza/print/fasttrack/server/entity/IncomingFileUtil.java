/*
 * Looks up the incoming-file local home in JNDI under its global name and casts it to
 * IncomingFileLocalHome. Each getLocalHome call makes a fresh lookup through a new InitialContext,
 * which is closed afterwards.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class IncomingFileUtil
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
            // Closing in finally releases the context even when lookup throws NamingException.
            initCtx.close();
        }
    }

    public static IncomingFileLocalHome getLocalHome()
        throws NamingException
    {
        // A null environment makes InitialContext use the default JNDI settings. A bound object of
        // another type throws ClassCastException.
        return (IncomingFileLocalHome)lookupHome(null, IncomingFileLocalHome.JNDI_NAME, IncomingFileLocalHome.class);
    }
}
