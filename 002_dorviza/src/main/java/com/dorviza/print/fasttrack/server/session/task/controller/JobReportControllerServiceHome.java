/*
 * Remote home of the JobReportControllerService bean. Clients find it under JNDI_NAME, or under
 * COMP_NAME in their component environment, and call create() to get a remote reference.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface JobReportControllerServiceHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/JobReportControllerService";
  
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/JobReportControllerService/Home";
  
  public JobReportControllerService create() throws CreateException, RemoteException;
}
