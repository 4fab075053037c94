/*
 * Local view of the RunList2PDF controller for callers in the same container. It has the remote
 * methods minus RemoteException and passes arguments by reference. Extending TaskController lets
 * generic task-controller code hold it.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface RunList2PDFControllerServiceLocal extends EJBLocalObject, TaskController
{
	public Set getControlledTaskNames(java.lang.String pSessionId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Collection getTaskCategories(java.lang.String pSessionId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public boolean canControl(java.lang.String pSessionId, com.barco.bg.core.server.ticket.AT_TTicket pTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Task getTask(java.lang.String pSessionId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory pCategory, java.lang.String pTicketIdentifier) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	/**
	 * Takes a Task of the kind getTask returns for the same pSessionId and returns an untyped
	 * Collection whose elements callers must cast.
	 */
	public Collection createTickets(java.lang.String pSessionId, Task pTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
}
