package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home for the marks controller. create() hands back a new remote reference or throws
 * CreateException. ApplyMarksControllerServiceUtil uses JNDI_NAME as the global lookup name.
 * COMP_NAME is the java:comp/env entry for component-relative lookups.
 */
public interface ApplyMarksControllerServiceHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/ApplyMarksControllerService";
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ApplyMarksControllerService/Home";

  public ApplyMarksControllerService create() throws CreateException, RemoteException;
}
