/*
 * Remote home for the PDF-page assignment bean: look it up under JNDI_NAME, then call create for
 * an AssignPDFPagesService.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AssignPDFPagesServiceHome extends EJBHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/AssignPDFPagesService/Home";

  String COMP_NAME = "java:comp/env/ejb/AssignPDFPagesService";

  AssignPDFPagesService create() throws CreateException, RemoteException;

}
