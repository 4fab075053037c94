/*
 * In-container view of the PDF2Book controller, made by
 * PDF2BookControllerServiceLocalHome.create(). It repeats the remote methods without
 * RemoteException and with by-reference argument passing. It also extends TaskController so
 * generic task-controller code can hold it.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface PDF2BookControllerServiceLocal extends EJBLocalObject, TaskController
{
	public Set getControlledTaskNames(java.lang.String iJobId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Collection getTaskCategories(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public boolean canControl(java.lang.String iJobId, com.barco.bg.core.server.ticket.AT_TTicket iProducerTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Task getTask(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory iCategory, java.lang.String iTicketName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	/**
	 * Takes a Task such as the one getTask returns for the same job id and gives back an untyped
	 * Collection, so callers must cast its elements.
	 */
	public Collection createTickets(java.lang.String iJobId, Task iTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
}
