/*
 * Fetches the TaskComment local home from JNDI by its fixed name, using an InitialContext that is
 * closed after each lookup.
 */
package com.dorviza.print.fasttrack.server.entity;

public class TaskCommentUtil
{
    /**
     * The finally block closes the context whether the lookup returns or throws NamingException.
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
     * A null environment makes the InitialContext use the default JNDI configuration.
     */
    public static TaskCommentLocalHome getLocalHome() throws javax.naming.NamingException
    {
        return (TaskCommentLocalHome) lookupHome(null, TaskCommentLocalHome.JNDI_NAME , TaskCommentLocalHome.class);
    }

}
