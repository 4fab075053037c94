/*
 * Finds the separation local home through JNDI, opening a new InitialContext on each call and
 * closing it in the finally block whether or not the lookup succeeds.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SeparationUtil
{
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo)
        throws NamingException
    {
        InitialContext ic = new InitialContext(env);
        try
        {
            Object objRef = ic.lookup(jndiName);
            // The test asks whether the Class object java.rmi.Remote.class is an instance of
            // narrowTo; for SeparationLocalHome.class it is not, so the raw lookup result is
            // returned and cast by getLocalHome.
            if (!narrowTo.isInstance(java.rmi.Remote.class))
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
            ic.close();
        }
    }

    public static SeparationLocalHome getLocalHome()
        throws NamingException
    {
        return (SeparationLocalHome)lookupHome(null, SeparationLocalHome.JNDI_NAME, SeparationLocalHome.class);    

    }

}
