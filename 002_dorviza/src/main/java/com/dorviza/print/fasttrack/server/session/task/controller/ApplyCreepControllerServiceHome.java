/*
 * Remote home of the controller bean. create() yields a new remote reference and throws
 * CreateException if the container cannot make one. JNDI_NAME is the global name that
 * ApplyCreepControllerServiceUtil looks up. COMP_NAME is the component-relative java:comp/env
 * entry.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ApplyCreepControllerServiceHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/ApplyCreepControllerService";
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ApplyCreepControllerService/Home";

  public ApplyCreepControllerService create() throws CreateException, RemoteException;
}
