/*
 * Local EJB home of the task retriever: it is registered under JNDI_NAME, and create() gives the
 * in-container TaskRetrieverServiceLocal view.
 */
package com.dorviza.print.fasttrack.server.session.task;

public interface TaskRetrieverServiceLocalHome extends javax.ejb.EJBLocalHome
{
	static final String COMP_NAME = "java:comp/env/" + "ejb/TaskRetrieverServiceLocal";

	/**
	 * Resolves to "com.dorviza.print.fasttrack.server.session.task/TaskRetrieverService/LocalHome".
	 */
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task" + "/" + "TaskRetrieverService" + "/" +
		"LocalHome";

	com.dorviza.print.fasttrack.server.session.task.TaskRetrieverServiceLocal create()
		throws javax.ejb.CreateException;
}
