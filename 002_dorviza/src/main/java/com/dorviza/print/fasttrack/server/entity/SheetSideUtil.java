package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SheetSideUtil {
    
    /**
     * Each call opens a fresh InitialContext and closes it in finally, even when the lookup
     * throws. Only Remote interfaces are narrowed; local homes are returned as they are.
     */
    private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
            throws NamingException {
                /* Obtain a initial context */
                InitialContext ctx = new InitialContext(environment);
                try {
                    /* Lookup for the object instance by using a JNDI name */
                    Object objref = ctx.lookup(jndiName);
                    /* If the class is Remote then we MUST use PortableRemoteObject.narrow(); overwise we do just ordinary casting */
                    if(Remote.class.isAssignableFrom(narrowTo)) {
                        return PortableRemoteObject.narrow(objref, narrowTo);
                    } else {
                        return objref;
                    }
                } finally {
                    /* Release the initial context */
                    ctx.close();
                }
            }
    
    
    /**
     * A null environment uses the default InitialContext settings. Nothing is cached, so each call
     * repeats the lookup.
     */
    public static SheetSideLocalHome getLocalHome()
    throws NamingException {
        return (SheetSideLocalHome) lookupHome(null, SheetSideLocalHome.JNDI_NAME, SheetSideLocalHome.class);
    }
    
}
