/*
 * In-process view of the publish handler bean that is also a TaskHandler, so the bean can be
 * driven through the generic task callbacks without RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public interface PublishHandlerServiceLocal extends javax.ejb.EJBLocalObject, com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler {

    @Override
    void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException;
    
    @Override
    boolean taskFinished(String jobId, AT_TTicket ticket, boolean forceResume) throws FastTrackException;
    
    @Override
    void taskInit(String jobId, AT_TTicket ticket, TM_TProxy provider) throws FastTrackException;
    
    /**
     * Narrows TaskHandler's throws clause from Exception to FastTrackException, so a caller
     * holding this type only has to handle FastTrackException.
     */
    @Override
    AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket, TM_TProxy provider) 
        throws FastTrackException;

    /**
     * @return new ticket for final base publication file
     * @throws Exception
     */
    public AT_TTicket publishDo(String jobId, FastTrackContext job, AT_TTicket pubTicket, BG_TURL pagePT, boolean convert2Graph)
    throws Exception;
}
