/*
 * In-process view of the SWFT handler bean, usable as a TaskHandler without RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public interface SWFTHandlerServiceLocal extends javax.ejb.EJBLocalObject, com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler {

    /**
     * Overloads rather than overrides taskStarted, so TaskHandler's two-argument form is still
     * inherited and the bean class has to implement both.
     */
    void taskStarted(String taskId, AT_TTicket ticket, String swftQueueKey) throws FastTrackException;
    
    @Override
    boolean taskFinished(String elementId, AT_TTicket ticket, boolean forceResume) throws FastTrackException;
    
    @Override
    void taskInit(String elementId, AT_TTicket ticket, TM_TProxy provider) throws FastTrackException;
    
    /**
     * Narrows the inherited throws clause from Exception to FastTrackException.
     */
    @Override
    AT_TTicket taskExecute(String elementId, FastTrackContext context, AT_TTicket ticket, TM_TProxy provider) 
        throws FastTrackException;
}
