/*
 * In-process view of FastTrack2JDFControllerService, offering the same five operations as the
 * remote interface through EJBLocalObject, and usable wherever a TaskController is expected.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

/**
 * Each method overrides TaskController and drops RemoteException, since local calls do not go
 * through RMI.
 */
public interface FastTrack2JDFControllerServiceLocal extends javax.ejb.EJBLocalObject, TaskController {
	@Override
	public java.util.Set getControlledTaskNames(String jobId) throws FastTrackException;

	@Override
	public java.util.Collection getTaskCategories(String jobId, ElementSelection selection) throws FastTrackException;

	@Override
	public boolean canControl(String jobId, AT_TTicket universalTicket) throws FastTrackException;

	/**
	 * Only FastTrackException is declared, so container failures reach local callers as
	 * EJBException instead.
	 */
	@Override
	public Task getTask(String jobId, ElementSelection selection, TaskCategory taskCategory, String installationPath) throws FastTrackException;

	@Override
	public java.util.Collection createTickets(String jobId, Task task) throws FastTrackException;
}
