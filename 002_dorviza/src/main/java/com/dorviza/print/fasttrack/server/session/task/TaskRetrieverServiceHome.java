/*
 * Remote EJB home of the task retriever: clients look it up under JNDI_NAME and call create() to
 * get a TaskRetrieverService.
 */
package com.dorviza.print.fasttrack.server.session.task;

public interface TaskRetrieverServiceHome extends javax.ejb.EJBHome
{
	static final String COMP_NAME = "java:comp/env/" + "ejb/TaskRetrieverService";

	/**
	 * Resolves to "com.dorviza.print.fasttrack.server.session.task/TaskRetrieverService/Home".
	 */
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task" + "/" + "TaskRetrieverService" + "/" +
		"Home";

	com.dorviza.print.fasttrack.server.session.task.TaskRetrieverService create()
		throws javax.ejb.CreateException,
					 java.rmi.RemoteException;
}
