/*
 * Remote home of FastTrack2WCRControllerService. FastTrack2WCRControllerServiceUtil.getHome looks
 * up JNDI_NAME and narrows the result to this interface before create() is called on it.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

/**
 * Home interface for Enterprise Bean: FastTrack2WCRControllerService
 * 
 */
public interface FastTrack2WCRControllerServiceHome extends javax.ejb.EJBHome {
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2WCRControllerService/Home";
	/**
	 * Resolved relative to the caller's java:comp/env.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrack2WCRControllerService";

	/**
	 * Creates an instance of FastTrack2WCRControllerService
	 * 
	 */
	public FastTrack2WCRControllerService create() throws javax.ejb.CreateException, java.rmi.RemoteException;

}
