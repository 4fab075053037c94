/*
 * Remote home of the Imp2FasttrackControllerService bean. Clients find it under JNDI_NAME, or
 * under COMP_NAME in their component environment, and call create() to get a remote reference.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface Imp2FasttrackControllerServiceHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/Imp2FasttrackControllerService";
  
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/Imp2FasttrackControllerService/Home";
  
  public Imp2FasttrackControllerService create() throws CreateException, RemoteException;
}
