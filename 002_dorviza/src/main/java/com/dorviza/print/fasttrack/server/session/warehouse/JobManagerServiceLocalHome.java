/*
 * Local home for the job manager bean; create yields a JobManagerServiceLocal for callers in the
 * same JVM.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for JobManagerService.
 * 
 */
public interface JobManagerServiceLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobManagerServiceLocal";
    /**
     * JobManagerServiceUtil.getLocalHome resolves this name with the default JNDI environment.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobManagerService/LocalHome";

    public JobManagerServiceLocal create() throws CreateException;

}
