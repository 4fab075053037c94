/*
 * Factory for the in-process JobReportService bean. JobReportServiceUtil.getLocalHome looks up
 * JNDI_NAME, and COMP_NAME names the java:comp/env reference.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface JobReportServiceLocalHome extends EJBLocalHome
{
    final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/JobReportService/LocalHome";
    
    final static String COMP_NAME = "java:comp/env/ejb/JobReportServiceLocal";
    
    public JobReportServiceLocal create() throws CreateException;   
}
