/*
 * Records task lifecycle events in a task history store as an EJB session bean and never executes
 * tasks itself. On a start event it looks up any history for the ticket's task. When there is
 * none, it resolves the ticket's input URIs to element ids, creates a history entry and links
 * those elements to it. On a finish event it raises the stored status to the ticket's execution
 * status. Failures are rethrown as FastTrackException through the session context, which the
 * container sets via setSessionContext.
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

public class SWFTHandlerServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger(SWFTHandlerService.class.getName());

	protected SessionContext iSessionContext = null;

	public void taskInit(String shardId, AT_TTicket ticket, TM_TProxy taskProxy) throws FastTrackException {
	}

	/**
	 * Always throws, so this handler can only be driven through its taskStarted and taskFinished
	 * events, not a direct execute call.
	 */
	public AT_TTicket taskExecute(String shardId, FastTrackContext context, AT_TTicket ticket, TM_TProxy taskProxy)
			throws FastTrackException {
		throw FastTrackException.createException(shardId, "Synchronous execution not supported", null);
	}

	public void taskStarted(String shardId, AT_TTicket ticket) throws FastTrackException {

		logger.debug("task started");
		try {
			// Delegates with the fixed label "Task" as the info stored on the history entry. Any
			// Throwable here, including a FastTrackException already raised by the delegate, is
			// turned into a rolled-back exception.
			taskStarted(shardId, ticket, "Task");
		} catch (Throwable t) {
			throw FastTrackException.rollbackAndCreateException(shardId, "Unable to handle SWFT event.", t,
					getSessionContext());
		}
		logger.debug("task " + ticket.TaskID() + "started in SWFT");
	}

	public void taskStarted(String shardId, AT_TTicket ticket, String infoProduce) throws FastTrackException {

		try {
			TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(shardId,
					ticket.TaskID());
			// task already recorded
			if (taskHistory!=null){
				// Returning early makes repeated start events for the same task id harmless: the
				// first one creates the history and later ones change nothing.
				return;
			}
			Vector<String> uris = ticket.Inputs();
			ServerContext context = new ServerContext(shardId);
			context.setTicket(ticket);
			ElementSelection selection = Uri.ConvertURLs2Selection(context, uris);
			Collection<String> elementIds = selection.getElementIds();

			// No inputs => only record the task when no shard is given
			if (elementIds.isEmpty() && shardId != null) {
				return;
			}

			// keep task history for this task
			TaskHistory history = TaskHistoryManager.addTaskHistory(context.getShardId(), ticket, infoProduce);
			// In the call below, the last argument is true only when the history returned by
			// addTaskHistory carries a task id other than the ticket's own.
			if (!elementIds.isEmpty()) {
				//store all elementIds now that are mentioned in the inputs
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(context.getShardId(), history,
						selection.getElementType(), elementIds, !history.getTaskId().equals(ticket.TaskID()));
			}
		} catch (Throwable t) {
			throw FastTrackException.rollbackAndCreateException(shardId, "Unable to handle FastTrack2SWFT event.", t,
					getSessionContext());
		}
	}

	public boolean taskFinished(String shardId, AT_TTicket ticket, boolean chaindone) throws FastTrackException {
		try {
			TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(shardId,
					ticket.TaskID());
			// The status moves only when a history exists and is either RUNNING or holds a lower
			// number than the ticket's execution status. For example, with neither value RUNNING,
			// stored 3 and ticket 5 becomes 5, while stored 5 and ticket 3 stays 5. When there is
			// no history nothing is written, yet true is still returned.
			if (taskHistory!= null && (taskHistory.getStatus() == FastTrackConstants.TASK_STATUS_RUNNING
					|| taskHistory.getStatus() < ticket.ExecutionStatus()))
				LookupMgr.getTaskHistoryManagerLocal().updateStatusLocal(shardId, taskHistory, ticket.ExecutionStatus());

			logger.debug("task " + ticket.TaskID() + "finished in SWFT");

			return true;
		} catch (Throwable t) {
			throw FastTrackException.rollbackAndCreateException(shardId, "Unable to handle SWFT event.", t,
					getSessionContext());
		}
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void setSessionContext(SessionContext ctx) {
		// Kept so the catch blocks can pass it to rollbackAndCreateException.
		iSessionContext = ctx;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
