/*
 * Remote home of the proof manager bean. ProofManagerServiceUtil.getHome finds it under JNDI_NAME
 * and narrows it, and create() then returns a ProofManagerService stub.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProofManagerServiceHome extends EJBHome {

	public static final String COMP_NAME="java:comp/env/ejb/ProofManagerService";

	public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.session.warehouse/ProofManagerService/Home";

	public ProofManagerService create() throws CreateException, java.rmi.RemoteException;

}
