package com.dorviza.print.fasttrack.server.session.task.controller;

/**
 * Local home interface for Enterprise Bean: FastTrackTaskControllerServiceLocal
 */
public interface FastTrackTaskControllerServiceLocalHome extends javax.ejb.EJBLocalHome {
	/**
	 * Used by getLocalHome. Its create() throws only CreateException, and its COMP_NAME ends in
	 * "Local" while the JNDI name ends in "LocalHome".
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrackTaskControllerService/LocalHome";
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrackTaskControllerServiceLocal";

	/**
	 * Creates an instance of
	 * FastTrackTaskControllerServiceLocal
	 */
	public FastTrackTaskControllerServiceLocal create() throws javax.ejb.CreateException;

}
