/*
 * In-container view of the dummy handler bean, obtained from
 * DummyHandlerServiceLocalHome.create(). It extends TaskHandler, adds taskInit and taskExecute,
 * and declares no RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import javax.ejb.EJBLocalObject;

public interface DummyHandlerServiceLocal extends EJBLocalObject, TaskHandler {

    public void taskStarted(String jid, AT_TTicket inputTicket) 
    	throws FastTrackException;

    public boolean taskFinished(String taskId, AT_TTicket resultTicket, 
								boolean finished)
    	throws FastTrackException;

    public void taskInit(String taskId, AT_TTicket ticket, TM_TProxy proxy)
    	throws FastTrackException;

    /**
     * Returns the result as an AT_TTicket; failures surface as FastTrackException, the only
     * checked exception this interface declares.
     */
    public AT_TTicket taskExecute(String jid, FastTrackContext ctx, 
								  AT_TTicket inputTicket, TM_TProxy proxy)
    	throws FastTrackException;
   
}
