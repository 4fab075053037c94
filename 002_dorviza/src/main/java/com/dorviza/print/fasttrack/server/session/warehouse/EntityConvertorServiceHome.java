/*
 * Remote home whose create() returns an EntityConvertorService reference.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EntityConvertorServiceHome extends EJBHome
{
	/**
	 * Environment-relative alias; EntityConvertorServiceUtil looks up JNDI_NAME.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/EntityConvertorService";
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/EntityConvertorService/Home";
	public EntityConvertorService create() throws CreateException, RemoteException;
}
