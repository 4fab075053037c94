/*
 * Remote home of the publish handler bean, whose create yields a PublishHandlerService. JNDI_NAME
 * is the global name PublishHandlerServiceUtil looks up, and COMP_NAME is the
 * component-environment reference.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface PublishHandlerServiceHome extends javax.ejb.EJBHome {

	static final java.lang.String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/PublishHandlerService/Home";

	static final java.lang.String COMP_NAME = "java:comp/env/ejb/PublishHandlerService";

	com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerService create()
		throws javax.ejb.CreateException, java.rmi.RemoteException;

}
