/*
 * Local EJB view of the normalize controller for callers in the same container, obtained from
 * NormalizeControllerServiceLocalHome.create(). Its methods match the remote
 * NormalizeControllerService one for one but throw only FastTrackException. Arguments such as the
 * Task pass by reference instead of being serialized. Extending TaskController lets code written
 * against that type hold this bean.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface NormalizeControllerServiceLocal extends EJBLocalObject, TaskController
{
	public Set getControlledTaskNames(java.lang.String iJobId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Collection getTaskCategories(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public boolean canControl(java.lang.String iJobId, com.barco.bg.core.server.ticket.AT_TTicket iProducerTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Task getTask(java.lang.String iJobId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iSelection, com.dorviza.print.fasttrack.server.interfaces.TaskCategory iCategory, java.lang.String iTicketName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	public Collection createTickets(java.lang.String iJobId, Task iTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

	/**
	 * Here the job id is named id and the file URL is named url. The order matches the remote
	 * two-argument overload, and this form carries no third string.
	 */
	public int executeJobDefault(String id, BG_TURL url) throws FastTrackException;

	/**
	 * The third argument is named profile here but iTicket on the remote view. The order is the same.
	 */
	public int executeJobDefault(String id, BG_TURL url, String profile) throws FastTrackException;
}
