/*
 * Remote home whose create() yields a DBConfigurationService reference.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DBConfigurationServiceHome extends EJBHome
{
	/**
	 * Component-environment name; DBConfigurationServiceUtil looks up JNDI_NAME instead.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/DBConfigurationService";
	public static final String JNDI_NAME  = "com.dorviza.print.fasttrack.server.session.warehouse/DBConfigurationService/Home";
	public DBConfigurationService create() throws CreateException, RemoteException;
}
