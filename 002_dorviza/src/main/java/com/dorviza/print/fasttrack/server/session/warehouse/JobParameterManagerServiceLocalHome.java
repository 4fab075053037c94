/*
 * Local home for the job parameter bean; create yields a JobParameterManagerServiceLocal for
 * callers in the same JVM.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for JobParameterManagerServiceLocal.
 * 
 */
public interface JobParameterManagerServiceLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobParameterManagerServiceLocal";
    /**
     * Global name for the local home; COMP_NAME is the matching path under the component's own
     * environment.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobParameterManagerService/LocalHome";

    public JobParameterManagerServiceLocal create() throws CreateException;

}
