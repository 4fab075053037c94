/*
 * Remote view of the PDF2Book session bean, declaring one business method that reports a task's
 * end; each call crosses RMI and may fail with RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is the Remote interface of PDF2Book
 * session bean.
 */
public interface PDF2BookService extends EJBObject  {

	/**
	 * Declares both FastTrackException and RemoteException, so remote callers must handle both.
	 */
	public boolean taskFinished(String jid, AT_TTicket outgoingTicket, boolean successfull) throws FastTrackException, RemoteException;

}
