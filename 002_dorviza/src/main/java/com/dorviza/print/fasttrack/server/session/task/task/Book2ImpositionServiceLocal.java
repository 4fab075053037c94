/*
 * Local view of the book-to-imposition bean that restates the three TaskHandler steps for in-JVM
 * callers. Initialising and finishing may throw FastTrackException, and executing may throw any
 * Exception.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

public interface Book2ImpositionServiceLocal extends EJBLocalObject, TaskHandler {
  
    /**
     * The job is identified here by jobId, while the other two steps name it jid.
     */
    @Override
    void taskInit(String jobId, AT_TTicket ticket, TM_TProxy tmProxy) throws FastTrackException;

    /**
     * Besides the ticket, this takes the FastTrackContext and the task-manager proxy and returns
     * an AT_TTicket.
     */
    @Override
    AT_TTicket taskExecute(String jid, FastTrackContext context, AT_TTicket jobTicket, TM_TProxy tmProxy) throws Exception;

    @Override
    boolean taskFinished(String jid, AT_TTicket ticket, boolean fatal) throws FastTrackException;
    
}
