/*
 * Local home of FastTrack2JDFControllerService. FastTrack2JDFControllerServiceUtil.getLocalHome
 * finds it under JNDI_NAME, and create() yields the in-process FastTrack2JDFControllerServiceLocal
 * without declaring RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

public interface FastTrack2JDFControllerServiceLocalHome extends javax.ejb.EJBLocalHome {
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2JDFControllerService/LocalHome";
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrack2JDFControllerServiceLocal";

	public com.dorviza.print.fasttrack.server.session.task.controller.FastTrack2JDFControllerServiceLocal create()
			throws javax.ejb.CreateException;
}
