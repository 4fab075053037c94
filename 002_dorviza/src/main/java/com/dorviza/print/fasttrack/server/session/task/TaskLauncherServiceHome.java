/*
 * Remote EJB home of the task launcher: create() yields a TaskLauncherService, and
 * TaskLauncherServiceUtil looks this home up under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task;

public interface TaskLauncherServiceHome extends javax.ejb.EJBHome
{
	static final String COMP_NAME = "java:comp/env/" + "ejb/TaskLauncherService";

	/**
	 * Resolves to "com.dorviza.print.fasttrack.server.session.task/TaskLauncherService/Home".
	 */
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task" + "/" + "TaskLauncherService" + "/" +
		"Home";

	com.dorviza.print.fasttrack.server.session.task.TaskLauncherService create()
		throws javax.ejb.CreateException,
					 java.rmi.RemoteException;
}
