/*
 * Remote client view of the approval handler bean, obtained from
 * ApprovalHandlerServiceHome.create(). Besides taskStarted and taskFinished, it takes approval
 * calls keyed by a task id or job id, and each method can also throw RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.lib.Approval;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface ApprovalHandlerService extends EJBObject {

    public void taskStarted(String jid, AT_TTicket inputTicket) 
    	throws FastTrackException, RemoteException;

    public boolean taskFinished(String jid, AT_TTicket resultTicket, 
						 		boolean success)
    	throws FastTrackException, RemoteException;

	/**
	 * This method and handleApprovalItem declare a bare Exception, so remote callers must catch
	 * Exception rather than only FastTrackException.
	 */
	public void handlePagelistApproval(String taskId, Approval approval)
		throws Exception, RemoteException;

	public void handleApprovalItem(String taskId, int pageNumber)
		throws Exception, RemoteException;

	/**
	 * pages is a raw Vector, so the compiler does not check what its elements are.
	 */
	public void handlePartialApproval(String jid, AT_TTicket resultTicket,
							   		  Vector pages)
		throws FastTrackException, RemoteException;
	
}
