/*
 * Remote home of the SelectionConverter bean: clients find it by JNDI name and call create for a
 * SelectionConverterService stub.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the Remote home-interface of SelectionConverter
 * session bean.
 */
public interface SelectionConverterServiceHome extends EJBHome {

	public SelectionConverterService create() throws CreateException, RemoteException;

	/**
	 * Global name that SelectionConverterServiceUtil.getHome looks up.
	 */
	final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/SelectionConverterService/Home";

	final static String COMP_NAME = "java:comp/env/ejb/SelectionConverterService";
}
