/*
 * Remote home of the fast variants handler bean. create() returns a FastVariantsHandlerService,
 * and FastVariantsHandlerServiceUtil.getHome() looks this home up under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FastVariantsHandlerServiceHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/FastVariantsHandlerService";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/FastVariantsHandlerService/Home";;

	public FastVariantsHandlerService create()
    	throws CreateException, RemoteException;

}
