/*
 * Records SWFT task start and finish events in a per-shard task history. On start, an
 * already-recorded task is skipped, the ticket's input URLs are resolved through a ServerContext
 * into element ids, and a history entry is created with those elements attached. On finish, the
 * stored status is moved forward to the ticket's execution status. Failures are wrapped by
 * FastTrackException.rollbackAndCreateException with the stored session context, so
 * setSessionContext must run before any handler.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;

import java.util.Collection;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * This bean handles SWFT2FastTrack task finished / started notifications that
 * need to be handled only asynchronously.
 * 
 */
public class SWFTHandlerServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger(SWFTHandlerService.class.getName());

	protected SessionContext iSessionContext = null;

	/**
	 * A second start event for a task that already has history returns at once, so repeated
	 * notifications are harmless.
	 */
	public void taskStarted(String pShardId, AT_TTicket pTicket, String elementType) throws FastTrackException {
		try {
			// skip a task that was already started
			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(pShardId, pTicket.TaskID());
			if (th != null) return;

			Vector inputs = pTicket.Inputs();

			ServerContext context = new ServerContext(pShardId);
			context.setTicket(pTicket);

			ElementSelection selection = Uri.ConvertURLs2Selection(context, inputs);
			Collection elements = selection.getElementIds();
			// With no resolved elements nothing is recorded, unless the shard id is null; in that
			// case a history entry without elements is still created.
			if (elements.isEmpty() && pShardId != null)
				return;

			TaskHistory taskHistory = TaskHistoryManager.addTaskHistory(context.getShardId(), pTicket, elementType);

			if (!elements.isEmpty()) {
				// The last flag is true when addTaskHistory returned an entry whose task id
				// differs from the ticket's task id.
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(context.getShardId(), taskHistory,
						selection.getElementType(), elements, !taskHistory.getTaskId().equals(pTicket.TaskID()));
			}
		} catch (Throwable th) {
			// Any Throwable, runtime errors included, triggers the rollback.
			throw FastTrackException.rollbackAndCreateException(pShardId, "Unable to handle FastTrack2SWFT event.", th,
					getSessionContext());

		}
	}
	
	/**
	 * Registers the elements affected by the task when SWFT reports the start
	 * of the task.
	 * 
	 */
	public void taskStarted(String pShardId, AT_TTicket pTicket) throws FastTrackException {
		logger.info("task started");
		try {
			// The three-argument overload already wraps its failures, so they are wrapped a second
			// time here.
			this.taskStarted( pShardId,  pTicket, "Task" );
		} catch (Throwable th) {
			throw FastTrackException.rollbackAndCreateException(pShardId, "Unable to handle SWFT event.", th,
					getSessionContext());

		}
		logger.info("task " + pTicket.TaskID() + "started in SWFT");
	}



	/**
	 * Returns true whenever no exception occurs, even if no history entry exists or pChainFinished
	 * is false.
	 */
	public boolean taskFinished(String pShardId, AT_TTicket pTicket, boolean pChainFinished) throws FastTrackException
	{
		try
		{
			TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(pShardId, pTicket.TaskID());
			if (taskHistory != null)
			{
				// A running entry takes any reported status; any other entry only takes a
				// numerically higher one. For example, a stored non-running status of 3 with a
				// ticket status of 2 stays 3.
				if (taskHistory.getStatus() == FastTrackConstants.TASK_STATUS_RUNNING
						|| taskHistory.getStatus() < pTicket.ExecutionStatus())
				{
					LookupMgr.getTaskHistoryManagerLocal().updateStatusLocal(pShardId, taskHistory,
							pTicket.ExecutionStatus());
				}
			}
			logger.info("task " + pTicket.TaskID() + "finished in SWFT");
			return true;
		}
		catch (Throwable th)
		{
			throw FastTrackException.rollbackAndCreateException(pShardId, "Unable to handle SWFT event.", th,
					getSessionContext());

		}
	}

	public void taskInit(String pShardId, AT_TTicket pTicket, TM_TProxy pProxy) throws FastTrackException
	{
	}

	public AT_TTicket taskExecute(String pShardId, FastTrackContext pParams, AT_TTicket pTicket, TM_TProxy pProxy)
			throws FastTrackException
	{
		// Always throws, so this bean is only driven through the asynchronous start and finish
		// notifications.
		throw FastTrackException.createException(pShardId, "Synchronous execution not supported", null);
	}

	//
	// Default Session Bean implementation of the SessionBean interface methods.
	//

	public void ejbCreate() throws CreateException
	{
		return;
	}

	public void ejbPostCreate() throws CreateException
	{
		return;
	}

	public void ejbRemove()
	{
		return;
	}

	public void ejbPassivate()
	{
		return;
	}

	public void ejbActivate()
	{
		return;
	}

	public void setSessionContext(SessionContext sc)
	{
		this.iSessionContext = sc;
	}

	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}
}
