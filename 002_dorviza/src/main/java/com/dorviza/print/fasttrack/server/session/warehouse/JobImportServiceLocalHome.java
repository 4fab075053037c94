/*
 * Local home for the job import bean; create yields a JobImportServiceLocal for callers in the
 * same JVM.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for JobImportService.
 * 
 */
public interface JobImportServiceLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobImportServiceLocal";
    /**
     * JobImportServiceUtil.getLocalHome resolves this name with the default JNDI environment.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobImportService/LocalHome";

    public JobImportServiceLocal create() throws CreateException;

}
