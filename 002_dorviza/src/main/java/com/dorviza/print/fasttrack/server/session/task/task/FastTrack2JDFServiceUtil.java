/*
 * Looks up the FastTrack2JDFService homes in JNDI using the JNDI_NAME constants of each home
 * interface. lookupHome opens a context, resolves the name, narrows the object when the home type
 * is Remote and closes the context. The public getters only supply the name and type and cast the
 * result, and no home is cached between calls.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class FastTrack2JDFServiceUtil
    {
      private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
            throws NamingException
        {
            // Null environment means the default JNDI configuration from system properties and
            // resource files.
            InitialContext initialcontext = new InitialContext(environment);
            try
            {
                Object objref = initialcontext.lookup(jndiName);
                // FastTrack2JDFServiceHome extends EJBHome, hence Remote, and needs narrowing. The
                // local home is not Remote and is returned directly.
                if(Remote.class.isAssignableFrom(narrowTo))
                    return PortableRemoteObject.narrow(objref, narrowTo);
                else 
                    return objref;
            }
            finally
            {
                // Runs whether the lookup succeeds or throws, so no context is left open.
                initialcontext.close();
            }
            
        }

        public static FastTrack2JDFServiceHome getHome()
            throws NamingException
        {
            return (FastTrack2JDFServiceHome)lookupHome(null, FastTrack2JDFServiceHome.JNDI_NAME, FastTrack2JDFServiceHome.class);
        }

        public static FastTrack2JDFServiceHome getHome(Hashtable environment)
            throws NamingException
        {
            return (FastTrack2JDFServiceHome)lookupHome(environment, FastTrack2JDFServiceHome.JNDI_NAME, FastTrack2JDFServiceHome.class);
        }
        
        /**
         * Local homes are only visible inside the same JVM, so the default context is used and no
         * environment overload exists.
         */
        public static FastTrack2JDFServiceLocalHome getLocalHome()
            throws NamingException
        {
            return (FastTrack2JDFServiceLocalHome)lookupHome(null, FastTrack2JDFServiceLocalHome.JNDI_NAME, FastTrack2JDFServiceLocalHome.class);
        }
    
}
