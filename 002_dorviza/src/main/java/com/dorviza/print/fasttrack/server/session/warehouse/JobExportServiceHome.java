/*
 * Remote home for the job export bean; create returns a JobExportService stub whose calls may
 * raise RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for JobExportService.
 * 
 */
public interface JobExportServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobExportService";
    /**
     * JobExportServiceUtil.getHome looks up this global name and narrows the result to this type.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobExportService/Home";

    public JobExportService create() throws CreateException, RemoteException;

}
