/*
 * Remote home for the job parameter bean; create returns a JobParameterManagerService stub whose
 * calls may raise RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for JobParameterManagerService.
 * 
 */
public interface JobParameterManagerServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobParameterManagerService";
    /**
     * The remote getter in this package's naming scheme looks up this global name and narrows the
     * result to this home type.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobParameterManagerService/Home";

    public JobParameterManagerService create() throws CreateException, RemoteException;

}
