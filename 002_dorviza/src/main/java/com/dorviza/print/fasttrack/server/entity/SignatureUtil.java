/*
 * Fetches the Signature local home from JNDI by its fixed name, using an InitialContext that is
 * closed after each lookup.
 */
package com.dorviza.print.fasttrack.server.entity;

public class SignatureUtil
{
    /**
     * The context is closed in the finally block, so it is released whether the lookup returns or
     * throws NamingException.
     */
    private static java.lang.Object lookupHome(java.util.Hashtable environment, java.lang.String jndiName, Class narrowTo) throws javax.naming.NamingException
    {
        javax.naming.InitialContext initialContext = new javax.naming.InitialContext(environment);
        try
        {
            java.lang.Object objRef = initialContext.lookup(jndiName);

            if (narrowTo.isInstance(java.rmi.Remote.class))
            {
                return javax.rmi.PortableRemoteObject.narrow(objRef, narrowTo);
            }
            else
            {
                return objRef;
            }
        }
        finally
        {
            initialContext.close();
        }
    }

    /**
     * Passes a null environment, so the InitialContext takes its settings from the default JNDI
     * configuration.
     */
    public static SignatureLocalHome getLocalHome() throws javax.naming.NamingException
    {
        return (SignatureLocalHome) lookupHome(null, SignatureLocalHome.JNDI_NAME , SignatureLocalHome.class);
    }

}
