/*
 * Remote business interface of the task retriever bean. Each method may fail with
 * FastTrackException or RemoteException. getTaskCategories and getTask both take an
 * ElementSelection. The Task type that getTask returns is the type createTickets accepts, so the
 * two can be chained.
 */
package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public interface TaskRetrieverService extends javax.ejb.EJBObject
{
	/**
	 * Keyed by configuration name and device type, like getAvailableApplicationTickets, but
	 * returns one AT_TTicket rather than a Hashtable.
	 */
	AT_TTicket loadApplicationTicket(String configName, String deviceType)
		throws FastTrackException, java.rmi.RemoteException;

	Hashtable getAvailableApplicationTickets(String configName, String deviceType)
		throws FastTrackException, java.rmi.RemoteException;

	Collection getAvailableTaskControllers(String jobId)
		throws FastTrackException, RemoteException;

	Set getControlledTaskNames(String jobId)
		throws FastTrackException, java.rmi.RemoteException;

	Collection createTickets(String jobId, Task task)
		throws FastTrackException, java.rmi.RemoteException;

	Collection getTaskCategories(String jobId, ElementSelection elements)
		throws FastTrackException, java.rmi.RemoteException;

	Task getTask(String jobId, ElementSelection elements, TaskCategory category, String taskName)
		throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Returns nothing, so its whole effect is a side effect, such as changes to the ticket it is
	 * given.
	 */
	void fillDeviceAndConfiguration(String taskName, AT_TTicket ticket)
		throws FastTrackException, java.rmi.RemoteException;
}
