/*
 * Remote home of the ImposeProofControllerService bean. Clients find it under JNDI_NAME, or under
 * COMP_NAME in their component environment, and call create() to get a remote reference.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ImposeProofControllerServiceHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/ImposeProofControllerService";
  
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home";
  
  public ImposeProofControllerService create() throws CreateException, RemoteException;
}
