/*
 * Remote EJB home of the task history manager: clients look it up in JNDI, then call create() to
 * get the TaskHistoryManagerService remote view.
 */
package com.dorviza.print.fasttrack.server.session.task;

public interface TaskHistoryManagerServiceHome extends javax.ejb.EJBHome
{
	/**
	 * Reference name inside the component's own java:comp/env namespace;
	 * TaskHistoryManagerServiceUtil looks up JNDI_NAME instead.
	 */
	static final String COMP_NAME = "java:comp/env/" + "ejb/TaskHistoryManagerService";

	/**
	 * Resolves to "com.dorviza.print.fasttrack.server.session.task/TaskHistoryManagerService/Home";
	 * TaskHistoryManagerServiceUtil looks up the home under this name.
	 */
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task" + "/" + "TaskHistoryManagerService" +
		"/" + "Home";

	/**
	 * Can fail with CreateException or RemoteException.
	 */
	com.dorviza.print.fasttrack.server.session.task.TaskHistoryManagerService create()
		throws javax.ejb.CreateException,
					 java.rmi.RemoteException;
}
