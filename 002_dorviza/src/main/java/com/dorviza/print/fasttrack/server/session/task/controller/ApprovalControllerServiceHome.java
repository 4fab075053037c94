package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the approval controller. create() returns a new remote reference or throws
 * CreateException. JNDI_NAME is the global name ApprovalControllerServiceUtil resolves. COMP_NAME
 * is the java:comp/env entry.
 */
public interface ApprovalControllerServiceHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/ApprovalControllerService";
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ApprovalControllerService/Home";

  public ApprovalControllerService create() throws CreateException, RemoteException;
}
