package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Remote view of the RunList2PDF controller session bean. It has the same five methods as the
 * other remote controller views.
 */
public interface RunList2PDFControllerService extends EJBObject
{
	public Set getControlledTaskNames(java.lang.String p0) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection getTaskCategories(java.lang.String p0, com.dorviza.print.fasttrack.server.interfaces.ElementSelection p1) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public boolean canControl(java.lang.String p0, com.barco.bg.core.server.ticket.AT_TTicket p1) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Task getTask(java.lang.String p0, com.dorviza.print.fasttrack.server.interfaces.ElementSelection p1, com.dorviza.print.fasttrack.server.interfaces.TaskCategory p2, java.lang.String p3) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * Declared with the same signature on the local view. Change both together.
	 */
	public Collection createTickets(java.lang.String p0, Task p1) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;
}
