/*
 * Remote home of the page proof controller: create() returns a PageProofControllerService stub,
 * and PageProofControllerServiceUtil.getHome locates it by JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PageProofControllerServiceHome extends EJBHome
{
	static final String COMP_NAME = "java:comp/env/ejb/PageProofControllerService";
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home";

	PageProofControllerService create() throws CreateException, RemoteException;
}
