package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Hashtable;

/**
 * * The task launcher service launches and executes tasks and tickets.
 *
 *
 * These functions can be grouped: functions that handle multiple tasks/tickets, functions that handle one single task/
 * ticket, the internal functions that are only called by the TaskManager.
 */
public interface TaskLauncherService extends javax.ejb.EJBObject {

	/**
	 *
	 * @param jobId
	 * @param tickets, a collection of FastTrackTickets
	 *
	 * Creates a Task, converts the tickets to one task, and launches that task. In the meantime
	 * history is completed.
	 *
	 * @return a vector of taskIds (Strings)
	 */
	Collection launchTickets(final String jobId, final Collection tickets, final BG_TUserInfo user) throws FastTrackException,
			java.rmi.RemoteException;

	/**
	 * In this method the history is directly added to the jobflow, so the add to history and remove history does not need
	 * to be handled.
	 *
	 * @param jobId
	 * @param ticket
	 * @return ticket
	 */
	AT_TTicket launchTicketSyncToTicket(final String jobId, final FastTrackTicket ticket) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * * Executes a given ticket.
	 * * Always completes history.
	 *
	 * @param jobId
	 * @param ticket
	 * @return execution status (see: ExecutionStatus)
	 *
	 */
	int launchTicketSync(final String jobId, final FastTrackTicket ticket) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Executes a given ticket with a SessionSynchronization call-back mechanism for JobUpdate on transaction boundaries.
	 * <p/>
	 * Always completes history
	 *
	 * @param jobId
	 * @param ticket
	 * @return the execution status (see: ExecutionStatus)
	 */
	int launchTicketSyncTransaction(final String jobId, final FastTrackTicket ticket) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * * Executes the given ticket.
	 * * Always completes history
	 * *
	 * * returns the taskId that can be used to wait on
	 */
	String launchTicketAsync(final String jobId, final FastTrackTicket ticket) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * * Executes the given ticket.
	 * * Always completes history, but not synchronously
	 * *
	 * * Used to launch a ticket immediately without continuing the flow.
	 * * If the ticket can be executed immediately, you should call it with waitForTaskHandler.
	 *
	 * returns null if the task is not executed immediately.
	 */
	String launchTicketAsyncImmediate(final String jobId, final FastTrackTicket ticket) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * waits for the given taskid with a timeout in seconds
	 * returns 0 if the task is executed in time, -1 when the timer elapsed.
	 *
	 * @param timeout secs
	 */
	int waitForTaskHandler(String jobId, String taskId, long timeout) throws FastTrackException, java.rmi.RemoteException;

	/**
	 *
	 * @param jobId
	 * @param tickets, a collection of FastTrackTickets
	 */
	Collection launchTickets(final String jobId, final Collection tickets, final BG_TUserInfo userInfo, int jobStatus,
							 boolean completeJob, String hfSessionId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Launches the given task.
	 *
	 * @param jobId
	 * @param task
	 * @return the tickets
	 *
	 * by default: Always create history
	 */
	Collection launch(String jobId, Task task, BG_TUserInfo userInfo) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * The local interface names the fifth parameter completeJob instead of syncExecution.
	 * Arguments bind by position.
	 */
	Collection launch(String jobId, Task task, BG_TUserInfo userInfo, int jobStatus,
					  boolean syncExecution, String hfSessionId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 *
	 * @param jobId
	 * @param ticket
	 * @param parameters
	 * @param success
	 * @return true when computation should continue, false when the computation should be discarded
	 */
	boolean taskFinished(String jobId, AT_TTicket ticket, Hashtable parameters, boolean success) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Identifies the task by taskId instead of a ticket. The local interface names the last flag
	 * success instead of mayContainUpdatedFlow.
	 */
	boolean taskFinished(String jobId, String taskId, int executionStatus,
						 Hashtable parameters, boolean mayContainUpdatedFlow) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * This overload takes the AT_TTicket, and the one below takes a taskId.
	 */
	void taskStarted(String jobId, AT_TTicket ticket, Hashtable parameters) throws FastTrackException, java.rmi.RemoteException;

	void taskStarted(String jobId, String taskId, Hashtable parameters) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Allows the FastTrackContext to be reinitialized with another user, owner, project, instance
	 *
	 * <p/>
	 * For tollgates, 'jobId' => 'topicId'
	 */
	AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket, Object data) throws FastTrackException, java.rmi.RemoteException;
}
