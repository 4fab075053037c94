/*
 * Remote home for the job import bean; create returns a JobImportService stub whose calls may
 * raise RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for JobImportService.
 * 
 */
public interface JobImportServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/JobImportService";
    /**
     * JobImportServiceUtil.getHome looks up this global name and narrows the result to this type.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/JobImportService/Home";

    public JobImportService create() throws CreateException, RemoteException;

}
