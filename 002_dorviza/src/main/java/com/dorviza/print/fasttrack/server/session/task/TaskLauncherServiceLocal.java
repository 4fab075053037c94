/*
 * In-container view of the task launcher. It offers the remote TaskLauncherService's launch, wait
 * and start/finish callback operations without RemoteException. It also adds initTask and
 * executeTask, which take a TM_TProxy and a TaskHandler and are offered only here.
 */
package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import java.util.Collection;
import java.util.Hashtable;

public interface TaskLauncherServiceLocal extends javax.ejb.EJBLocalObject
{
	Collection launchTickets(final String jobId, final Collection tickets, final BG_TUserInfo user) throws FastTrackException;

	AT_TTicket launchTicketSyncToTicket(final String jobId, final FastTrackTicket ticket) throws FastTrackException;

	int launchTicketSync(final String jobId, final FastTrackTicket ticket) throws FastTrackException;

	int launchTicketSyncTransaction(final String jobId, final FastTrackTicket ticket) throws FastTrackException;

	String launchTicketAsync(final String jobId, final FastTrackTicket ticket) throws FastTrackException;

	String launchTicketAsyncImmediate(final String jobId, final FastTrackTicket ticket) throws FastTrackException;

	/**
	 * Same contract as the remote waitForTaskHandler: timeout in seconds, 0 when the task finished
	 * in time, -1 when it ran out.
	 */
	int waitForTaskHandler(String jobId, String taskHandlerId, long timeout) throws FastTrackException;

	/**
	 * The remote interface names the last three arguments jobStatus, completeJob and hfSessionId;
	 * only their position matters in a call.
	 */
	Collection launchTickets(final String jobId, final Collection tickets, final BG_TUserInfo user, int jobStatus,
		boolean executeTask, String handlerName) throws FastTrackException;

	Collection launch(final String jobId, final Task task, final BG_TUserInfo user) throws FastTrackException;

	/**
	 * The remote overload names the fifth argument syncExecution rather than completeJob; the
	 * values are bound by position.
	 */
	Collection launch(String jobId, Task task, BG_TUserInfo user, int jobStatus,
		boolean completeJob, String hfSessionId) throws FastTrackException;

	/**
	 * True means the computation goes on and false means it is discarded, as documented on the
	 * remote taskFinished.
	 */
	boolean taskFinished(String jobId, AT_TTicket ticket, Hashtable parameters, boolean success) throws FastTrackException;

	boolean taskFinished(String jobId, String taskHandlerId, int jobStatus, Hashtable parameters, boolean success)
		throws FastTrackException;

	void taskStarted(String jobId, AT_TTicket ticket, Hashtable parameters) throws FastTrackException;

	void taskStarted(String jobId, String taskHandlerId, Hashtable parameters) throws FastTrackException;

	AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket, Object handler)
		throws FastTrackException;

	/**
	 * Takes its context as a plain Object, while executeTask takes a FastTrackContext; neither
	 * method is reachable through the remote interface.
	 */
	public void initTask(String jobId, Object context, AT_TTicket ticket, TM_TProxy proxy, TaskHandler handler)
		throws FastTrackException;

	public AT_TTicket executeTask(String jobId, final FastTrackContext context, final Object task, final AT_TTicket ticket,
		final TM_TProxy proxy, final TaskHandler handler) throws FastTrackException;
}
