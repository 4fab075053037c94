/*
 * Local view of the page proof controller, from PageProofControllerServiceLocalHome.create(), for
 * callers inside the same container. It repeats the remote methods without RemoteException and
 * passes arguments by reference. It extends TaskController so it can be used wherever that type is
 * expected.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface PageProofControllerServiceLocal extends EJBLocalObject,
		TaskController {
	public Set getControlledTaskNames(java.lang.String jobURI)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Collection getTaskCategories(
			java.lang.String jobURI,
			com.dorviza.print.fasttrack.server.interfaces.ElementSelection activeElements)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public boolean canControl(java.lang.String jobURI,
			com.barco.bg.core.server.ticket.AT_TTicket ticket)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Task getTask(
			java.lang.String jobURI,
			com.dorviza.print.fasttrack.server.interfaces.ElementSelection activeElements,
			com.dorviza.print.fasttrack.server.interfaces.TaskCategory category,
			java.lang.String ticketName)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	/**
	 * The Collections returned here and by getTaskCategories are untyped, so callers cast their
	 * elements.
	 */
	public Collection createTickets(java.lang.String jobURI, Task task)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
}
