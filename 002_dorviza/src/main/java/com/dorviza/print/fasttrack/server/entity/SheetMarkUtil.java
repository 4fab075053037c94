/*
 * Finds the SheetMark local home through JNDI: getLocalHome hands a fixed name and the home
 * interface to lookupHome, which opens a context, resolves the name and returns the reference.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;

public class SheetMarkUtil
{
    private static Object lookupHome(Hashtable environment, String jndiName, Class homeClass) throws javax.naming.NamingException
    {
        // A null environment, as getLocalHome passes, makes InitialContext use its default
        // configuration.
        InitialContext context = new InitialContext(environment);
        try
        {
            Object ref = context.lookup(jndiName);
            if(!homeClass.isInstance(Remote.class))
                return ref;
            return javax.rmi.PortableRemoteObject.narrow(ref, homeClass);
        }
        finally
        {
            // Runs whether the lookup succeeds or throws NamingException, so the context is always
            // closed.
            context.close();
        }
    }
    
    public static SheetMarkLocalHome getLocalHome() throws javax.naming.NamingException
    {
        return (SheetMarkLocalHome)lookupHome(null, "com.dorviza.print.fasttrack.server.entity/SheetMark/LocalHome", com.dorviza.print.fasttrack.server.entity.SheetMarkLocalHome.class);
    }
}
