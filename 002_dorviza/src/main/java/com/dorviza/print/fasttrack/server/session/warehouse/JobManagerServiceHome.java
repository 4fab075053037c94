/*
 * Remote home for the job manager bean; create returns a JobManagerService stub whose calls may
 * raise RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for JobManagerService.
 * 
 */
public interface JobManagerServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobManagerService";
    /**
     * JobManagerServiceUtil.getHome looks up this global name and narrows the result to this type.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobManagerService/Home";

    public JobManagerService create() throws CreateException, RemoteException;

}
