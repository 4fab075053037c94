/*
 * Remote home of the PDF2Book bean: a client looks it up by name and calls create to get a
 * PDF2BookService stub.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the Remote home-interface of PDF2Book
 * session bean.
 */
public interface PDF2BookServiceHome extends EJBHome {

	public PDF2BookService create() throws CreateException, RemoteException;

	/**
	 * Global JNDI name used by PDF2BookServiceUtil.getHome.
	 */
	final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/PDF2BookService/Home";

	final static String COMP_NAME = "java:comp/env/ejb/PDF2BookService";
}
