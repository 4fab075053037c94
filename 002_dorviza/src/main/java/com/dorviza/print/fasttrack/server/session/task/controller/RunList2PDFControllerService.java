/*
 * Remote EJB view of the RunList2PDF task controller, created via
 * RunList2PDFControllerServiceHome. Each method takes an id named pSessionId first and may throw
 * FastTrackException or RemoteException. Results of getControlledTaskNames and getTaskCategories
 * are raw Set and Collection types, so callers cast their elements.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface RunList2PDFControllerService extends EJBObject
{
	public Set getControlledTaskNames(java.lang.String pSessionId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection getTaskCategories(java.lang.String pSessionId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public boolean canControl(java.lang.String pSessionId, com.barco.bg.core.server.ticket.AT_TTicket pTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * The last argument is a ticket identifier string; the returned Task has the type that
	 * createTickets takes for the same pSessionId.
	 */
	public Task getTask(java.lang.String pSessionId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory pCategory, java.lang.String pTicketIdentifier) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection createTickets(java.lang.String pSessionId, Task pTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;
}
