/*
 * Resolves the TransformMatrix local home from JNDI, opening a fresh InitialContext for each
 * lookup and closing it before returning.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TransformMatrixUtil
{
    public static TransformMatrixLocalHome getLocalHome()
            throws NamingException
    {
        // A null environment makes InitialContext use its default settings; the name matches
        // TransformMatrixLocalHome.JNDI_NAME.
        return (TransformMatrixLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.entity/TransformMatrix"
                        + "/LocalHome", com.dorviza.print.fasttrack.server.entity
        .TransformMatrixLocalHome.class
        );
    }

    private static Object lookupHome(final Hashtable env, final String jndiName,
                                     final Class narrowTo)
            throws NamingException
    {
        final InitialContext initialContext = new InitialContext(env);
        try {
            final Object obj = initialContext.lookup(jndiName);
            // isInstance is applied to the Class object Remote.class itself. For the local-home
            // interface passed in, that test is false, so the looked-up object is returned without
            // narrowing.
            if (!narrowTo.isInstance(Remote.class)) {
                return obj;
            }
            return PortableRemoteObject.narrow(obj, narrowTo);
        }
        finally {
            // Closing in finally releases the context even when the lookup or narrowing throws.
            initialContext.close();
        }
    }
}
