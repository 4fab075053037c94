/*
 * Looks up PageSlotLocalHome through JNDI. getLocalHome passes a null environment, so
 * InitialContext uses its default settings, and asks lookupHome for the global JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PageSlotUtil
{
    /**
     * The context is closed in finally, so it is released whether the lookup succeeds or throws
     * NamingException.
     */
    private static Object lookupHome(Hashtable env, String compName, Class narrowTo) throws NamingException
    {
         final InitialContext ic = new InitialContext(env);
         try
         {
             final Object objRef = ic.lookup(compName);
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
             ic.close();
         }
    }

    public static PageSlotLocalHome getLocalHome() throws NamingException
    {
         return (PageSlotLocalHome) lookupHome    (null,PageSlotLocalHome.JNDI_NAME,PageSlotLocalHome.class);
    }
}
