/*
 * Remote EJB view of the page proof task controller, made by
 * PageProofControllerServiceHome.create(). Its methods take a job URI where the other controllers
 * take a job id, and each can throw FastTrackException or RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface PageProofControllerService extends EJBObject
{
	public Set getControlledTaskNames(java.lang.String jobURI) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection getTaskCategories(java.lang.String jobURI, com.dorviza.print.fasttrack.server.interfaces.ElementSelection activeElements) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public boolean canControl(java.lang.String jobURI, com.barco.bg.core.server.ticket.AT_TTicket ticket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * Besides the job URI, this takes the active element selection, a category and a ticket name;
	 * the returned Task has the type that createTickets accepts.
	 */
	public Task getTask(java.lang.String jobURI, com.dorviza.print.fasttrack.server.interfaces.ElementSelection activeElements, com.dorviza.print.fasttrack.server.interfaces.TaskCategory category, java.lang.String ticketName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection createTickets(java.lang.String jobURI, Task task) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;
}
