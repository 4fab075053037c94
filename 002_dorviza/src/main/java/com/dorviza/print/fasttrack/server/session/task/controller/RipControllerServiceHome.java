/*
 * Remote home of the Rip controller: create() returns a RipControllerService stub, and
 * RipControllerServiceUtil.getHome finds it under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RipControllerServiceHome extends EJBHome
{
	static final String COMP_NAME = "java:comp/env/ejb/RipControllerService";
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/RipControllerService/Home";

	RipControllerService create() throws CreateException, RemoteException;
}
