/*
 * Fetches the JDF2FastTrackService homes from JNDI by the JNDI_NAME constant of each home
 * interface. lookupHome opens a context, looks up the name, narrows the result if the wanted type
 * is Remote and closes the context. The getters supply the name and type and cast what comes back,
 * doing a fresh lookup on every call.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class JDF2FastTrackServiceUtil
    {
      private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
            throws NamingException
        {
            // Null selects the default JNDI settings from system properties and resource files.
            InitialContext initialcontext = new InitialContext(environment);
            try
            {
                Object objref = initialcontext.lookup(jndiName);
                // JDF2FastTrackServiceHome extends EJBHome, so it is Remote and its stub is
                // narrowed. The local home is not Remote and is returned unchanged.
                if(Remote.class.isAssignableFrom(narrowTo))
                    return PortableRemoteObject.narrow(objref, narrowTo);
                else 
                    return objref;
            }
            finally
            {
                // Closes the context whether the lookup succeeds or throws.
                initialcontext.close();
            }
            
        }

        public static JDF2FastTrackServiceHome getHome()
            throws NamingException
        {
            return (JDF2FastTrackServiceHome)lookupHome(null, JDF2FastTrackServiceHome.JNDI_NAME, JDF2FastTrackServiceHome.class);
        }

        public static JDF2FastTrackServiceHome getHome(Hashtable environment)
            throws NamingException
        {
            return (JDF2FastTrackServiceHome)lookupHome(environment, JDF2FastTrackServiceHome.JNDI_NAME, JDF2FastTrackServiceHome.class);
        }
        
        /**
         * With no environment parameter, this relies on the default context of the calling JVM,
         * the only place a local home is reachable.
         */
        public static JDF2FastTrackServiceLocalHome getLocalHome()
            throws NamingException
        {
            return (JDF2FastTrackServiceLocalHome)lookupHome(null, JDF2FastTrackServiceLocalHome.JNDI_NAME, JDF2FastTrackServiceLocalHome.class);
        }
    
}
