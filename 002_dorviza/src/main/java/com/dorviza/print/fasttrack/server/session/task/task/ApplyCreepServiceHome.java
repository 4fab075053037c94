/*
 * Remote home of the apply-creep bean: a client finds it under JNDI_NAME and calls create to get
 * an ApplyCreepService.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ApplyCreepServiceHome extends EJBHome {

  /**
   * This is the name ApplyCreepServiceUtil.getHome looks up.
   */
  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/ApplyCreepService/Home";

  String COMP_NAME = "java:comp/env/ejb/ApplyCreepService";

  ApplyCreepService create() throws CreateException, RemoteException;

}
