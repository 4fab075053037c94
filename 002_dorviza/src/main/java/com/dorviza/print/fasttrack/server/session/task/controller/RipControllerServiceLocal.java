/*
 * Local view of the Rip controller, from RipControllerServiceLocalHome.create(). It has the remote
 * methods minus RemoteException, plus an extra plate preview call. It extends TaskController so
 * task-controller code can use it.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface RipControllerServiceLocal extends EJBLocalObject, TaskController
{
	public Set getControlledTaskNames(java.lang.String pJID) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Collection getTaskCategories(java.lang.String pJID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public boolean canControl(java.lang.String pJID, com.barco.bg.core.server.ticket.AT_TTicket pTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Task getTask(java.lang.String pJID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory pCategory, java.lang.String pDocURL) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Collection createTickets(java.lang.String pJID, Task pTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	/**
	 * Offered only on this local view; it takes a job id, a Plate entity and the pOnlySeps flag,
	 * and returns Object, so callers must cast to whatever task type they expect.
	 */
	public Object getCreatePreviewTaskForPlateLocal(java.lang.String pJID, com.dorviza.print.fasttrack.server.entity.Plate pPlate, boolean pOnlySeps) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
}
