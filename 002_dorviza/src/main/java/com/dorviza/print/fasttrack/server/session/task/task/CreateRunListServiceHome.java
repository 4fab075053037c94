/*
 * Remote home for the run-list creation bean: look it up by JNDI_NAME and call create to obtain a
 * CreateRunListService.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CreateRunListServiceHome extends EJBHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/CreateRunListService/Home";

  String COMP_NAME = "java:comp/env/ejb/CreateRunListService";

  CreateRunListService create() throws CreateException, RemoteException;

}
