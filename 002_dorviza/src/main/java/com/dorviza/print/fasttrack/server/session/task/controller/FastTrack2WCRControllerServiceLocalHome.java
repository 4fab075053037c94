package com.dorviza.print.fasttrack.server.session.task.controller;

/**
 * Local home interface for Enterprise Bean: FastTrack2WCRControllerServiceLocal
 */
public interface FastTrack2WCRControllerServiceLocalHome extends javax.ejb.EJBLocalHome {
	/**
	 * Looked up by getLocalHome. Local create() throws only CreateException. Its COMP_NAME ends in
	 * "Local" rather than "LocalHome".
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2WCRControllerService/LocalHome";
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrack2WCRControllerServiceLocal";

	/**
	 * Creates an instance of FastTrack2WCRControllerServiceLocal
	 */
	public FastTrack2WCRControllerServiceLocal create() throws javax.ejb.CreateException;

}
