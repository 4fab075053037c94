/*
 * Declares the in-process view of the FastTrack2JDFService bean, also typed as a TaskHandler. It
 * adds taskInit and taskExecute to the remote view's two calls, and none of its methods declares
 * RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

public interface FastTrack2JDFServiceLocal extends EJBLocalObject, TaskHandler
{
    public void taskStarted(String jobId, AT_TTicket taskTicket, String status) throws FastTrackException;

    public boolean taskFinished(String jobId, AT_TTicket taskTicket, boolean successfull) throws FastTrackException;

    /**
     * The only call here that takes a FastTrackContext and returns a ticket. Its throws Exception
     * clause makes callers handle any checked exception.
     */
    public AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket taskTicket, TM_TProxy tmProxy) throws Exception;

    public void taskInit(String jobId, AT_TTicket taskTicket, TM_TProxy tmProxy) throws FastTrackException;
}
