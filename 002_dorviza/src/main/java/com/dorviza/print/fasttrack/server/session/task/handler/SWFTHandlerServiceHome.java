/*
 * Remote home of the SWFT handler bean: create returns SWFTHandlerService, JNDI_NAME is the global
 * name SWFTHandlerServiceUtil resolves, and COMP_NAME is the component-environment reference.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface SWFTHandlerServiceHome extends javax.ejb.EJBHome {

	static final java.lang.String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/SWFTHandlerService/Home";

	static final java.lang.String COMP_NAME = "java:comp/env/ejb/SWFTHandlerService";

	com.dorviza.print.fasttrack.server.session.task.handler.SWFTHandlerService create() throws javax.ejb.CreateException,
		java.rmi.RemoteException;

}
