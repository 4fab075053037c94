/*
 * Local EJB home of the task launcher: TaskLauncherServiceUtil.getLocalHome finds it under
 * JNDI_NAME, and create() gives the TaskLauncherServiceLocal view.
 */
package com.dorviza.print.fasttrack.server.session.task;

public interface TaskLauncherServiceLocalHome extends javax.ejb.EJBLocalHome
{
	static final String COMP_NAME = "java:comp/env/" + "ejb/TaskLauncherServiceLocal";

	/**
	 * Resolves to "com.dorviza.print.fasttrack.server.session.task/TaskLauncherService/LocalHome".
	 */
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task" + "/" + "TaskLauncherService" + "/" +
		"LocalHome";

	com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceLocal create()
		throws javax.ejb.CreateException;
}
