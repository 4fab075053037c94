/*
 * Remote home whose create() returns a FileManagerService reference.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FileManagerServiceHome extends EJBHome 
{
	/**
	 * Component-environment name, distinct from the global JNDI_NAME below.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/FileManagerService";
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/FileManagerService/Home";
	public FileManagerService create() throws CreateException, RemoteException;
}
