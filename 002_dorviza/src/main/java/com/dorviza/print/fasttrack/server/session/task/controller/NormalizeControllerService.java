/*
 * Remote EJB view of the normalize task controller, reached by calling create() on
 * NormalizeControllerServiceHome and then invoking these methods over RMI. Each method takes the
 * job id first. Each may fail with FastTrackException for application errors or with
 * RemoteException for transport or container failures. A Task obtained from getTask can be handed
 * back to createTickets for the same job id.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface NormalizeControllerService extends EJBObject
{
	public Set getControlledTaskNames(java.lang.String iJobId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection getTaskCategories(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public boolean canControl(java.lang.String iJobId, com.barco.bg.core.server.ticket.AT_TTicket iProducerTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Task getTask(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory iCategory, java.lang.String iTicketName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection createTickets(java.lang.String iJobId, Task iTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * This overload passes no ticket string. The one below adds it as a third argument after the
	 * file URL and keeps the other arguments in the same order.
	 */
	public int executeJobDefault(java.lang.String iJobId, com.barco.bg.core.server.bgtypes.BG_TURL iFile) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public int executeJobDefault(java.lang.String iJobId, com.barco.bg.core.server.bgtypes.BG_TURL iFile, java.lang.String iTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;
}
