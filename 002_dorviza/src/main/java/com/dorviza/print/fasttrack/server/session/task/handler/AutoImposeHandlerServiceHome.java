/*
 * Remote home of the auto-impose handler bean. create() returns an AutoImposeHandlerService, and
 * AutoImposeHandlerServiceUtil.getHome() resolves this home through JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AutoImposeHandlerServiceHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/AutoImposeHandlerService";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/AutoImposeHandlerService/Home";;

	public AutoImposeHandlerService create()
    	throws CreateException, RemoteException;

}
