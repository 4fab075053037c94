/*
 * Remote home for the apply-marks bean, which ApplyMarksServiceUtil finds under JNDI_NAME and
 * whose create yields an ApplyMarksService.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ApplyMarksServiceHome extends EJBHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/ApplyMarksService/Home";

  String COMP_NAME = "java:comp/env/ejb/ApplyMarksService";

  ApplyMarksService create() throws CreateException, RemoteException;

}
