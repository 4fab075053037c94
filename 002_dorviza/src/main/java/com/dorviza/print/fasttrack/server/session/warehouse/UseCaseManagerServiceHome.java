package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface.
 */
public interface UseCaseManagerServiceHome extends EJBHome {

	/**
	 * JNDI lookup name.
	 */
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/UseCaseManagerService/Home";

	/**
	 * JNDI lookup name for ejb_refs.
	 */
	String COMP_NAME = "java:comp/env/ejb/UseCaseManagerService";

	/**
	 * Standard create method.
	 * 
	 * @return home
	 * @throws CreateException
	 * @throws RemoteException
	 */
	UseCaseManagerService create() throws CreateException, RemoteException;
}
