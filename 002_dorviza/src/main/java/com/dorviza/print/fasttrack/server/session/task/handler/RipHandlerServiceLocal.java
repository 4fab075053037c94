/*
 * In-process view of the rip handler bean that restates all four TaskHandler callbacks without
 * RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public interface RipHandlerServiceLocal extends javax.ejb.EJBLocalObject, com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler {

    @Override
    void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException;
    
    @Override
    boolean taskFinished(String jobId, AT_TTicket ticket, boolean forceResume) throws FastTrackException;
    
    @Override
    void taskInit(String jobId, AT_TTicket ticket, TM_TProxy provider) throws FastTrackException;
    
    /**
     * Overrides TaskHandler.taskExecute with a throws clause cut from Exception to
     * FastTrackException, so callers typed by this interface need catch only that.
     */
    @Override
    AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket, TM_TProxy provider) 
        throws FastTrackException;
}
