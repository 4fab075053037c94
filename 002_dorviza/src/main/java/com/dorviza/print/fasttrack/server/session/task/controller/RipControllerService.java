/*
 * Remote EJB view of the Rip task controller, created by RipControllerServiceHome and called over
 * RMI. Every method takes a job id first and may throw FastTrackException or RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface RipControllerService extends EJBObject
{
	public Set getControlledTaskNames(java.lang.String pJID) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection getTaskCategories(java.lang.String pJID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public boolean canControl(java.lang.String pJID, com.barco.bg.core.server.ticket.AT_TTicket pTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * The last getTask argument is named pDocURL, where the other controllers take a ticket name;
	 * the returned Task can be passed to createTickets.
	 */
	public Task getTask(java.lang.String pJID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory pCategory, java.lang.String pDocURL) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection createTickets(java.lang.String pJID, Task pTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;
}
