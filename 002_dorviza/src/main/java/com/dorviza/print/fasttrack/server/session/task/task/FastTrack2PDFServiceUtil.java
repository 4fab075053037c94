/*
 * Resolves the FastTrack2PDFService homes from JNDI by the JNDI_NAME constant of each home
 * interface. Each getter delegates to lookupHome, which opens a context, looks the name up,
 * narrows the result when the requested type is Remote and closes the context. The getter then
 * casts the returned object, and nothing is cached.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class FastTrack2PDFServiceUtil
    {
      private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
            throws NamingException
        {
            // A null environment falls back to the JNDI settings in system properties and resource
            // files.
            InitialContext initialcontext = new InitialContext(environment);
            try
            {
                Object objref = initialcontext.lookup(jndiName);
                // FastTrack2PDFServiceHome is Remote and needs an RMI-IIOP narrow, and a failed
                // narrow throws ClassCastException. The local home type skips this step.
                if(Remote.class.isAssignableFrom(narrowTo))
                    return PortableRemoteObject.narrow(objref, narrowTo);
                else 
                    return objref;
            }
            finally
            {
                // Always closes the context, even after a failed lookup.
                initialcontext.close();
            }
            
        }

        public static FastTrack2PDFServiceHome getHome()
            throws NamingException
        {
            return (FastTrack2PDFServiceHome)lookupHome(null, FastTrack2PDFServiceHome.JNDI_NAME, FastTrack2PDFServiceHome.class);
        }

        public static FastTrack2PDFServiceHome getHome(Hashtable environment)
            throws NamingException
        {
            return (FastTrack2PDFServiceHome)lookupHome(environment, FastTrack2PDFServiceHome.JNDI_NAME, FastTrack2PDFServiceHome.class);
        }
        
        /**
         * Always uses the default context, since local homes are reachable only within the same
         * JVM.
         */
        public static FastTrack2PDFServiceLocalHome getLocalHome()
            throws NamingException
        {
            return (FastTrack2PDFServiceLocalHome)lookupHome(null, FastTrack2PDFServiceLocalHome.JNDI_NAME, FastTrack2PDFServiceLocalHome.class);
        }
    
}
