/*
 * Local counterpart of TaskRetrieverService, with the same eight methods and argument lists but
 * without RemoteException. Callers in the same container obtain it from
 * TaskRetrieverServiceLocalHome.create().
 */
package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public interface TaskRetrieverServiceLocal extends javax.ejb.EJBLocalObject
{
	AT_TTicket loadApplicationTicket(String configName, String deviceType)
		throws FastTrackException;

	Hashtable getAvailableApplicationTickets(String configName, String deviceType)
		throws FastTrackException;

	Collection getAvailableTaskControllers(String jobId)
		throws FastTrackException;

	/**
	 * A Set return means each task name appears at most once.
	 */
	Set getControlledTaskNames(String jobId)
		throws FastTrackException;

	Collection createTickets(String jobId, Task task)
		throws FastTrackException;

	Collection getTaskCategories(String jobId, ElementSelection elements)
		throws FastTrackException;

	Task getTask(String jobId, ElementSelection elements, TaskCategory category, String taskName)
		throws FastTrackException;

	void fillDeviceAndConfiguration(String taskName, AT_TTicket ticket)
		throws FastTrackException;
}
