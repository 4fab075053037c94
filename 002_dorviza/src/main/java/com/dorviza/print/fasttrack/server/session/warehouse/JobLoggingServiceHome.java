/*
 * Remote home for the job logging bean; create returns a JobLoggingService stub whose calls may
 * raise RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for JobLoggingService.
 * 
 */
public interface JobLoggingServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobLoggingService";
    /**
     * JobLoggingServiceUtil.getHome looks up this global name and narrows the result to this type.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobLoggingService/Home";

    public JobLoggingService create() throws CreateException, RemoteException;

}
