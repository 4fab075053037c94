/*
 * Local view of FastTrackTaskControllerService implementing TaskController. Its parameters are
 * named jid rather than jobId, which does not matter, because overriding depends only on the
 * parameter types.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

public interface FastTrackTaskControllerServiceLocal extends javax.ejb.EJBLocalObject, TaskController {

	@SuppressWarnings("rawtypes")
	@Override
	public java.util.Set getControlledTaskNames(String jid) throws FastTrackException;

	@SuppressWarnings("rawtypes")
	@Override
	public java.util.Collection getTaskCategories(String jid, ElementSelection selection) throws FastTrackException;

	/**
	 * No RemoteException is declared, so container faults reach local callers as EJBException.
	 */
	@Override
	public boolean canControl(String jid, AT_TTicket universalTicket) throws FastTrackException;

	@Override
	public Task getTask(String jid, ElementSelection selection, TaskCategory taskCategory, String installationPath) throws FastTrackException;

	/**
	 * The raw Collection return matches TaskController; the suppression only silences the raw-type
	 * warning.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public java.util.Collection createTickets(String jid, Task task) throws FastTrackException;

}
