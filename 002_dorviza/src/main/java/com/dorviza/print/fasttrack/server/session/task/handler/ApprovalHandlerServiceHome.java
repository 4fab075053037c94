/*
 * Remote home of the approval handler bean. create() returns an ApprovalHandlerService, and
 * ApprovalHandlerServiceUtil.getHome() finds this home under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ApprovalHandlerServiceHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/ApprovalHandlerService";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/ApprovalHandlerService/Home";;

	public ApprovalHandlerService create()
    	throws CreateException, RemoteException;

}
