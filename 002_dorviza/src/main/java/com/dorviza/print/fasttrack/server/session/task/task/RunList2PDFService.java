/*
 * Remote view of the RunList2PDF session bean, with start, finish and execute callbacks identified
 * by a uuid or job id; every call can also fail with RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is the Remote interface of RunList2PDF
 * session bean.
 */
public interface RunList2PDFService extends EJBObject  {

	public void taskStarted(String uuid, AT_TTicket outgoingTicket, String internalId) throws FastTrackException, RemoteException;

	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean success) throws FastTrackException, RemoteException;

	/**
	 * Because Exception is already declared, listing RemoteException as well changes nothing for
	 * callers, who must catch Exception.
	 */
	public AT_TTicket taskExecute(String jobId, FastTrackContext ftc, AT_TTicket incomingTicket, TM_TProxy proxy) throws Exception, RemoteException;

}
