package com.dorviza.print.fasttrack.server.session.task.controller;

/**
 * Local home interface for Enterprise Bean: FastTrack2PDFControllerServiceLocal
 */
public interface FastTrack2PDFControllerServiceLocalHome extends javax.ejb.EJBLocalHome {
	/**
	 * Target of getLocalHome in both util classes. Its COMP_NAME ends in "Local", not "LocalHome",
	 * unlike the JNDI name.
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2PDFControllerService/LocalHome";
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrack2PDFControllerServiceLocal";

	/**
	 * Creates an instance of FastTrack2PDFControllerServiceLocal
	 */
	public FastTrack2PDFControllerServiceLocal create() throws javax.ejb.CreateException;

}
