/*
 * Remote home of the PDF2Book controller: create() returns a PDF2BookControllerService stub, and
 * PDF2BookControllerServiceUtil.getHome finds this home under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PDF2BookControllerServiceHome extends EJBHome
{
	static final String COMP_NAME = "java:comp/env/ejb/PDF2BookControllerService";
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/PDF2BookControllerService/Home";

	PDF2BookControllerService create() throws CreateException, RemoteException;
}
