/*
 * Remote EJB view of the PDF2Book task controller, created through PDF2BookControllerServiceHome
 * and called over RMI, so each method can throw RemoteException besides FastTrackException. Unlike
 * the normalize controller, it offers only the five task-controller calls and no
 * executeJobDefault.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface PDF2BookControllerService extends EJBObject
{
	public Set getControlledTaskNames(java.lang.String iJobId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection getTaskCategories(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public boolean canControl(java.lang.String iJobId, com.barco.bg.core.server.ticket.AT_TTicket iProducerTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * Takes the job id, element selection, category and ticket name; the Task it returns has the
	 * type that createTickets takes as its second argument.
	 */
	public Task getTask(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory iCategory, java.lang.String iTicketName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection createTickets(java.lang.String iJobId, Task iTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;
}
