/*
 * Remote home for the automatization session bean; its create() returns the remote reference that
 * clients call through.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AutomatizationManagerServiceHome extends EJBHome
{
	/**
	 * Environment-relative name; AutomatizationManagerServiceUtil looks up the global JNDI_NAME
	 * instead.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/AutomatizationManagerService";
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/AutomatizationManagerService/Home";
	
	public AutomatizationManagerService create() throws CreateException, RemoteException;
}
