/*
 * Fetches the CreateRunListService session bean's homes from JNDI. Each getter passes lookupHome a
 * literal binding name and the home type it expects, then casts the result. Nothing is cached, so
 * every call opens, queries and closes a new naming context.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class CreateRunListServiceUtil
    {
      private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
            throws NamingException
        {
            // A null environment makes InitialContext take its settings from system properties and
            // application resource files.
            InitialContext initialcontext = new InitialContext(environment);
            try
            {
                Object objref = initialcontext.lookup(jndiName);
                // Remote homes extend EJBHome, and so Remote, so an RMI-IIOP stub has to be
                // narrowed rather than cast. A local home is not Remote and is returned as looked
                // up.
                if(Remote.class.isAssignableFrom(narrowTo))
                    return PortableRemoteObject.narrow(objref, narrowTo);
                else 
                    return objref;
            }
            finally
            {
                // Runs on every path, including a failed lookup or a narrow that throws
                // ClassCastException.
                initialcontext.close();
            }
            
        }

        public static CreateRunListServiceHome getHome()
            throws NamingException
        {
            return (CreateRunListServiceHome)lookupHome(null, "com.dorviza.print.fasttrack.server.session.task.task/CreateRunListService/Home", CreateRunListServiceHome.class);
        }

        public static CreateRunListServiceHome getHome(Hashtable environment)
            throws NamingException
        {
            return (CreateRunListServiceHome)lookupHome(environment, "com.dorviza.print.fasttrack.server.session.task.task/CreateRunListService/Home", CreateRunListServiceHome.class);
        }
        
        /**
         * Local homes are reachable only inside the same JVM, so there is no overload that takes
         * an environment.
         */
        public static CreateRunListServiceLocalHome getLocalHome()
            throws NamingException
        {
            return (CreateRunListServiceLocalHome)lookupHome(null, "com.dorviza.print.fasttrack.server.session.task.task/CreateRunListService/LocalHome", CreateRunListServiceLocalHome.class);
        }
    
}
