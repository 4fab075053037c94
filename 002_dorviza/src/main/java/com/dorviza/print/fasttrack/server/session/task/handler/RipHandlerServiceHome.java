/*
 * Remote home of the rip handler bean: create returns a RipHandlerService, JNDI_NAME is the global
 * name RipHandlerServiceUtil resolves, and COMP_NAME is the component-environment reference.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface RipHandlerServiceHome extends javax.ejb.EJBHome {

	static final java.lang.String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/RipHandlerService/Home";

	static final java.lang.String COMP_NAME = "java:comp/env/ejb/RipHandlerService";

	com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerService create() throws javax.ejb.CreateException,
		java.rmi.RemoteException;

}
