/*
 * Remote home for the normalize controller: create() hands out a NormalizeControllerService stub,
 * and JNDI_NAME is the global name that NormalizeControllerServiceUtil.getHome looks it up by.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface NormalizeControllerServiceHome extends EJBHome
{
	static final String COMP_NAME = "java:comp/env/ejb/NormalizeControllerService";
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home";

	NormalizeControllerService create() throws CreateException, RemoteException;
}
