package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * A factory for the JobReportService session bean. JNDI_NAME is the global name of this home,
 * COMP_NAME the java:comp/env entry.
 */
public interface JobReportServiceHome extends EJBHome
{
    /**
     * JobReportServiceUtil looks the remote home up under this name, so it has to equal the bound
     * name.
     */
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/JobReportService/Home";

    /**
     * This component-relative name resolves only inside a component declaring this EJB reference.
     */
    static final String COMP_NAME = "java:comp/env/ejb/JobReportService";
    
    
    public JobReportService create() throws CreateException, RemoteException;
}
