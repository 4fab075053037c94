/*
 * Remote home for the change-layout bean: a client looks it up by JNDI_NAME and calls create to
 * get a ChangeLayoutService.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ChangeLayoutServiceHome extends EJBHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/ChangeLayoutService/Home";

  String COMP_NAME = "java:comp/env/ejb/ChangeLayoutService";

  ChangeLayoutService create() throws CreateException, RemoteException;

}
