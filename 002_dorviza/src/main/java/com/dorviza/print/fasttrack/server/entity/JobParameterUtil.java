/*
 * Obtains the JobParameter local home from JNDI in one call, using the default initial context and
 * the home's JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for JobParameter
 */
public class JobParameterUtil {

    /**
     * Closes the context in every case, even when the lookup throws. Narrowing runs only if
     * Remote.class itself is an instance of narrowTo; for JobParameterLocalHome.class it is not,
     * so the object is returned as looked up.
     */
    private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) 
        throws NamingException {
        InitialContext initialContext = new InitialContext(env);
        try {
            Object objRef = initialContext.lookup(jndiName);
            if (!narrowTo.isInstance(Remote.class)) {
                return objRef;
            } 
            return PortableRemoteObject.narrow(objRef,narrowTo);
        }
            finally {
            initialContext.close();
        }
    }


    /**
     * Obtain local home interface from the environment. 
     */
    public static JobParameterLocalHome getLocalHome() 
        throws NamingException {
        // A null env makes InitialContext use the default environment.
        return (JobParameterLocalHome)lookupHome(null, JobParameterLocalHome.JNDI_NAME, JobParameterLocalHome.class);
    }

}
