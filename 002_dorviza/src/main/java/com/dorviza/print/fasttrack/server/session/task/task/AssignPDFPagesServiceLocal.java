/*
 * Local view of the PDF-page assignment bean, which restates the TaskHandler steps keyed by a job
 * id. Unlike the apply-creep variant, initialising and finishing here may throw
 * FastTrackException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

public interface AssignPDFPagesServiceLocal extends EJBLocalObject, TaskHandler {
  
    /**
     * The checked FastTrackException means callers of this local type must handle or propagate it.
     */
    @Override
    void taskInit(String jobId, AT_TTicket ticket, TM_TProxy tmProxy) throws FastTrackException;

    /**
     * The ticket argument is named jobTicket here, and this step may throw any Exception.
     */
    @Override
    AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket jobTicket, TM_TProxy tmProxy) throws Exception;

    /**
     * The result is a boolean, and a fatal flag is passed in together with the ticket.
     */
    @Override
    boolean taskFinished(String jobId, AT_TTicket ticket, boolean fatal) throws FastTrackException;
    
}
