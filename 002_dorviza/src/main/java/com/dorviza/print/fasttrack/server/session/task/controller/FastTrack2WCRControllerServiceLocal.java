/*
 * Local counterpart of FastTrack2WCRControllerService, also typed as TaskController, so callers
 * can handle it like the other controllers' local views.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

/**
 * Obtained from FastTrack2WCRControllerServiceLocalHome.create(), which is found through
 * FastTrack2WCRControllerServiceUtil.getLocalHome.
 */
public interface FastTrack2WCRControllerServiceLocal extends javax.ejb.EJBLocalObject, TaskController {

	@SuppressWarnings("rawtypes")
	@Override
	public java.util.Set getControlledTaskNames(String jobId) throws FastTrackException;

	@SuppressWarnings("rawtypes")
	@Override
	public java.util.Collection getTaskCategories(String jobId, ElementSelection selection) throws FastTrackException;

	/**
	 * Declares only FastTrackException; with no RemoteException, container faults surface as
	 * EJBException.
	 */
	@Override
	public boolean canControl(String jobId, AT_TTicket universalTicket) throws FastTrackException;

	@Override
	public Task getTask(String jobId, ElementSelection selection, TaskCategory taskCategory, String installationPath) throws FastTrackException;

	/**
	 * The raw Collection needs casts by the caller; the suppression only hides the compiler
	 * warning.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public java.util.Collection createTickets(String jobId, Task task) throws FastTrackException;

}
