/*
 * Resolves the FT2PDFService homes through JNDI, using the JNDI_NAME constants of each home
 * interface. Every call does a fresh lookup through lookupHome, which narrows remote stubs and
 * passes local homes through unchanged, and closes its context before returning.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class FT2PDFServiceUtil
    {
      private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
            throws NamingException
        {
            // With a null environment the context reads the default JNDI settings from system
            // properties and resource files.
            InitialContext initialcontext = new InitialContext(environment);
            try
            {
                Object objref = initialcontext.lookup(jndiName);
                // FT2PDFServiceHome is Remote, so its stub is narrowed over RMI-IIOP.
                // FT2PDFServiceLocalHome is not, so the object is returned as found.
                if(Remote.class.isAssignableFrom(narrowTo))
                    return PortableRemoteObject.narrow(objref, narrowTo);
                else 
                    return objref;
            }
            finally
            {
                // Releases the context even when the lookup or the narrow throws.
                initialcontext.close();
            }
            
        }

        public static FT2PDFServiceHome getHome()
            throws NamingException
        {
            return (FT2PDFServiceHome)lookupHome(null, FT2PDFServiceHome.JNDI_NAME, FT2PDFServiceHome.class);
        }

        public static FT2PDFServiceHome getHome(Hashtable environment)
            throws NamingException
        {
            return (FT2PDFServiceHome)lookupHome(environment, FT2PDFServiceHome.JNDI_NAME, FT2PDFServiceHome.class);
        }
        
        /**
         * Takes no environment, because a local home is reachable only from the same JVM through
         * the default context.
         */
        public static FT2PDFServiceLocalHome getLocalHome()
            throws NamingException
        {
            return (FT2PDFServiceLocalHome)lookupHome(null, FT2PDFServiceLocalHome.JNDI_NAME, FT2PDFServiceLocalHome.class);
        }
    
}
