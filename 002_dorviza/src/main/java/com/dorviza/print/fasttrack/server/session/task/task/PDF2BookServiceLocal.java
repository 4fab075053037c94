/*
 * Local, same-JVM view of the PDF2Book bean that also extends TaskHandler, so it can be passed
 * wherever a TaskHandler is expected. Besides the finish callback shared with the remote view, it
 * adds init and execute steps, and no method declares RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

/**
 * This is the Local interface of PDF2Book
 * session bean.
 */
public interface PDF2BookServiceLocal extends EJBLocalObject,TaskHandler  {

	/**
	 * Declared to throw any Exception, so callers must catch broadly.
	 */
	public AT_TTicket taskExecute(String jid, FastTrackContext ftc, AT_TTicket incomingTicket, TM_TProxy proxy) throws Exception;

	public void taskInit(String jid, AT_TTicket outgoingTicket, TM_TProxy proxy) throws FastTrackException;

	/**
	 * Same signature as the remote method, minus RemoteException.
	 */
	public boolean taskFinished(String jid, AT_TTicket outgoingTicket, boolean successfull) throws FastTrackException;

}
