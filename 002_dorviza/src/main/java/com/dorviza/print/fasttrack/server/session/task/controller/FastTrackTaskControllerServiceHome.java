/*
 * Remote home of FastTrackTaskControllerService. FastTrackTaskControllerServiceUtil.getHome finds
 * it under JNDI_NAME and narrows it, and create() then supplies the remote bean interface.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

/**
 * Home interface for Enterprise Bean: FastTrackTaskControllerService
 * 
 */
public interface FastTrackTaskControllerServiceHome extends javax.ejb.EJBHome {
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrackTaskControllerService/Home";
	/**
	 * Resolved relative to the calling component's java:comp/env.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrackTaskControllerService";

	/**
	 * Creates an instance of FastTrackTaskControllerService
	 * 
	 */
	public FastTrackTaskControllerService create() throws javax.ejb.CreateException, java.rmi.RemoteException;

}
