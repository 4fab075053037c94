/*
 * In-container view of the approval handler bean, obtained from
 * ApprovalHandlerServiceLocalHome.create(). It adds taskInit and taskExecute to the remote
 * interface's methods and extends TaskHandler. Because calls stay in the same JVM, no method
 * declares RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Approval;

import java.util.Vector;

import javax.ejb.EJBLocalObject;

public interface ApprovalHandlerServiceLocal extends EJBLocalObject, TaskHandler {

    public void taskStarted(String jid, AT_TTicket inputTicket) 
    	throws FastTrackException;

    public boolean taskFinished(String jid, AT_TTicket resultTicket, 
						 		boolean success)
    	throws FastTrackException;

    public void taskInit(String jid, AT_TTicket ticket, TM_TProxy proxy)
    	throws FastTrackException;

    public AT_TTicket taskExecute(String jid, FastTrackContext ctx, 
								  AT_TTicket inputTicket, TM_TProxy proxy)
    	throws FastTrackException;
   
	/**
	 * Declared to throw plain Exception, unlike the task methods, so any checked failure can reach
	 * the caller unwrapped.
	 */
	public void handlePagelistApproval(String taskId, Approval approval)
		throws Exception;

	public void handleApprovalItem(String taskId, int pageNumber)
		throws Exception;

	/**
	 * Same raw-Vector contract as the remote form; the element type of pages is not checked at
	 * compile time.
	 */
	public void handlePartialApproval(String jid, AT_TTicket resultTicket,
							   		  Vector pages)
		throws FastTrackException;
}
