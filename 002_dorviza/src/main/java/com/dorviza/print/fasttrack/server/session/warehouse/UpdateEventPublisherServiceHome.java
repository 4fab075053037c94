package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface.
 */
public interface UpdateEventPublisherServiceHome extends EJBHome {

	/**
	 * JNDI lookup name.
	 */
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/UpdateEventPublisherService/Home";

	/**
	 * JNDI lookup name for ejb_refs.
	 */
	String COMP_NAME = "java:comp/env/ejb/UpdateEventPublisherService";

	/**
	 * Standard create method.
	 * 
	 * @return home
	 * @throws CreateException
	 * @throws RemoteException
	 */
	UpdateEventPublisherService create() throws CreateException, RemoteException;
}
