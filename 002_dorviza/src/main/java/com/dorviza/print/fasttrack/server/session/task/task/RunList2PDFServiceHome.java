/*
 * Remote home of the RunList2PDF bean: looked up by name, its create yields a RunList2PDFService
 * stub.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the Remote home-interface of RunList2PDF
 * session bean.
 */
public interface RunList2PDFServiceHome extends EJBHome {

	public RunList2PDFService create() throws CreateException, RemoteException;

	/**
	 * Global JNDI name read by RunList2PDFServiceUtil.getHome.
	 */
	final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/RunList2PDFService/Home";

	final static String COMP_NAME = "java:comp/env/ejb/RunList2PDFService";
}
