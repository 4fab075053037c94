/*
 * Local EJB home of the task history manager; TaskHistoryManagerServiceUtil.getLocalHome finds it
 * under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface TaskHistoryManagerServiceLocalHome extends EJBLocalHome {
	static final String COMP_NAME = "java:comp/env/" + "ejb/TaskHistoryManagerServiceLocal";

	/**
	 * Resolves to
	 * "com.dorviza.print.fasttrack.server.session.task/TaskHistoryManagerService/LocalHome".
	 */
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task" + "/"
			+ "TaskHistoryManagerService" + "/" + "LocalHome";

	/**
	 * Returns the in-container view and, unlike the remote home, never declares RemoteException.
	 */
	TaskHistoryManagerServiceLocal create() throws CreateException;
}
