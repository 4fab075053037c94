/*
 * Remote home of the RunList2PDF controller: create() returns a RunList2PDFControllerService stub,
 * and JNDI_NAME is the global name for looking up this home.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RunList2PDFControllerServiceHome extends EJBHome
{
	static final String COMP_NAME = "java:comp/env/ejb/RunList2PDFControllerService";
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/RunList2PDFControllerService/Home";

	RunList2PDFControllerService create() throws CreateException, RemoteException;
}
