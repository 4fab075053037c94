/*
 * Local, same-JVM view of the SelectionConverter bean, also a TaskHandler. On top of the finish
 * callback it shares with the remote view, it declares init and execute steps, and none of them
 * throws RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

/**
 * This is the Local interface of SelectionConverter
 * session bean.
 */
public interface SelectionConverterServiceLocal extends EJBLocalObject,TaskHandler  {

	/**
	 * Declared to throw any Exception, unlike the other two methods, which declare only
	 * FastTrackException.
	 */
	public AT_TTicket taskExecute(String jobId, FastTrackContext ftc, AT_TTicket incomingTicket, TM_TProxy proxy) throws Exception;

	public void taskInit(String jobId, AT_TTicket outgoingTicket, TM_TProxy proxy) throws FastTrackException;

	public boolean taskFinished(String jobId, AT_TTicket outgoingTicket, boolean successful) throws FastTrackException;

}
