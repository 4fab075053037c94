/*
 * Looks up the sheet local home in JNDI under a fixed name, using a fresh default naming context
 * on each call that is closed once the lookup ends.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SheetUtil {
    public static SheetLocalHome getLocalHome()
            throws javax.naming.NamingException {
        return (SheetLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.entity/Sheet/LocalHome",
                SheetLocalHome.class);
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
            // Closes the context whether or not the lookup succeeded; a NamingException still
            // propagates to the caller.
            context.close();
        }
    }

}
