/*
 * Looks up the sheet slot local home in JNDI under SheetSlotLocalHome.JNDI_NAME, opening a naming
 * context with the default environment on each call and closing it once the lookup ends.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SheetSlotUtil {
    public static SheetSlotLocalHome getLocalHome()
            throws javax.naming.NamingException {
        return (SheetSlotLocalHome) lookupHome(null, SheetSlotLocalHome.JNDI_NAME, SheetSlotLocalHome.class);
    }

  private static Object lookupHome(Hashtable environment,
                                   String jndiName,
                                   Class homeClass)
        throws NamingException {
        Object objref = null;
        InitialContext context = new InitialContext(environment); 
        try {
            objref = context.lookup(jndiName);
            if (!homeClass.isInstance(Remote.class)) {
                return objref;
            }
            return PortableRemoteObject.narrow(objref, homeClass);
        } finally {
            // Runs even when the lookup throws, so the context is always released; a
            // NamingException still reaches the caller.
            context.close();
        }
    }

}
