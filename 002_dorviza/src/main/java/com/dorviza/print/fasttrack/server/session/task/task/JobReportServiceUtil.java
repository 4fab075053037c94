/*
 * Looks up the JobReportService homes in JNDI using the JNDI_NAME constant of each home interface.
 * lookupHome opens a context, resolves the name, narrows the object when the requested type is
 * Remote and closes the context. The getters then cast the result, and every call repeats the
 * lookup.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class JobReportServiceUtil
    {
      private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
            throws NamingException
        {
            // A null environment uses the default JNDI settings from system properties and
            // resource files.
            InitialContext initialcontext = new InitialContext(environment);
            try
            {
                Object objref = initialcontext.lookup(jndiName);
                // The remote home is Remote and needs an RMI-IIOP narrow, while the local home is
                // returned as found.
                if(Remote.class.isAssignableFrom(narrowTo))
                    return PortableRemoteObject.narrow(objref, narrowTo);
                else 
                    return objref;
            }
            finally
            {
                // Releases the context on every exit path.
                initialcontext.close();
            }
            
        }

        public static JobReportServiceHome getHome()
            throws NamingException
        {
            return (JobReportServiceHome)lookupHome(null, JobReportServiceHome.JNDI_NAME, JobReportServiceHome.class);
        }

        public static JobReportServiceHome getHome(Hashtable environment)
            throws NamingException
        {
            return (JobReportServiceHome)lookupHome(environment, JobReportServiceHome.JNDI_NAME, JobReportServiceHome.class);
        }
        
        /**
         * Only the default context is used, since a local home is visible only inside the same
         * JVM.
         */
        public static JobReportServiceLocalHome getLocalHome()
            throws NamingException
        {
            return (JobReportServiceLocalHome)lookupHome(null, JobReportServiceLocalHome.JNDI_NAME, JobReportServiceLocalHome.class);
        }
    
}
