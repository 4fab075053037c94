/*
 * Remote home of the product manager bean. ProductManagerServiceUtil.getHome looks it up under
 * JNDI_NAME and narrows it, and create() then returns the remote stub.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProductManagerServiceHome extends EJBHome {

	public static final String COMP_NAME="java:comp/env/ejb/ProductManagerService";

	public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.session.warehouse/ProductManagerService/Home";

	public ProductManagerService create() throws CreateException, java.rmi.RemoteException;
}
