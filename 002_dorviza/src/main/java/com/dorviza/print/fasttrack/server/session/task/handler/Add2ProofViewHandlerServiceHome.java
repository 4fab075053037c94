/*
 * Remote home of the Add2ProofView handler bean. create() returns a new remote
 * Add2ProofViewHandlerService, and Add2ProofViewHandlerServiceUtil looks this home up under
 * JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface Add2ProofViewHandlerServiceHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/Add2ProofViewHandlerService";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/Add2ProofViewHandlerService/Home";;

	public Add2ProofViewHandlerService create()
    	throws CreateException, RemoteException;

}
