/*
 * Looks up the PageAssignment local home in JNDI under its global name and returns it typed as
 * PageAssignmentLocalHome. A private helper opens a naming context, does the lookup and closes the
 * context again.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PageAssignmentUtil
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
            // The context is closed in finally, so it is released both after a successful lookup
            // and when lookup throws NamingException.
            initContext.close();
        }
    }
    public static PageAssignmentLocalHome getLocalHome() throws NamingException
    {
        // The global name is written out as a literal here rather than taken from a constant.
        // Passing null as the environment makes InitialContext use its default settings.
        return (PageAssignmentLocalHome)lookupHome(null,"com.dorviza.print.fasttrack.server.entity/PageAssignment/LocalHome",PageAssignmentLocalHome.class);
    }

}
