/*
 * Remote client view of the SWFT handler bean, adding taskExecute to the start and finish
 * callbacks; every method also declares RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.rmi.RemoteException;

public interface SWFTHandlerService extends javax.ejb.EJBObject {

	/**
	 * Takes an extra swftQueueKey beyond the TaskHandler signature, so remote callers must supply
	 * that key when a task starts.
	 */
	void taskStarted(java.lang.String taskId, com.barco.bg.core.server.ticket.AT_TTicket ticket, java.lang.String swftQueueKey)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

	boolean taskFinished(java.lang.String taskId, com.barco.bg.core.server.ticket.AT_TTicket ticket, boolean forceResume)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;


    /**
     * Returns the ticket produced by the execution step, following the TaskHandler contract for
     * taskExecute.
     */
    public AT_TTicket taskExecute(String taskId, FastTrackContext job,
        AT_TTicket inputTicket, TM_TProxy proxy)
    throws FastTrackException, RemoteException;    
    
}
