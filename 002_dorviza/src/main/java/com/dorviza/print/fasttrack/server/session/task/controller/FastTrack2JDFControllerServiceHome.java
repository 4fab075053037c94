/*
 * Remote home of FastTrack2JDFControllerService. FastTrack2JDFControllerServiceUtil.getHome looks
 * up JNDI_NAME and narrows the result to this type, after which create() hands back the remote
 * interface.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

public interface FastTrack2JDFControllerServiceHome extends javax.ejb.EJBHome {
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2JDFControllerService/Home";
	public static final String COMP_NAME = "java:comp/env/ejb/FastTrack2JDFControllerService";

	public com.dorviza.print.fasttrack.server.session.task.controller.FastTrack2JDFControllerService create()
			throws javax.ejb.CreateException, java.rmi.RemoteException;
}
