/*
 * Remote home of FastTrack2PDFControllerService, resolved by
 * FastTrack2PDFControllerServiceUtil.getHome through JNDI_NAME. The same string is hard-coded in
 * FT2PDFControllerServiceUtil, so both must change together.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

/**
 * Home interface for Enterprise Bean: FastTrack2PDFControllerService
 * 
 */
public interface FastTrack2PDFControllerServiceHome extends javax.ejb.EJBHome {
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2PDFControllerService/Home";
	/**
	 * Resolved relative to the calling component's java:comp/env.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrack2PDFControllerService";

	/**
	 * Creates an instance of FastTrack2PDFControllerService
	 * 
	 */
	public FastTrack2PDFControllerService create() throws javax.ejb.CreateException, java.rmi.RemoteException;

}
