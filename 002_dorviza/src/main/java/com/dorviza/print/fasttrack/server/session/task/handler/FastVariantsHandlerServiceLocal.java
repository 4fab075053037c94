/*
 * In-container view of the fast variants handler bean, obtained from
 * FastVariantsHandlerServiceLocalHome.create(). It extends TaskHandler and declares no
 * RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import javax.ejb.EJBLocalObject;

public interface FastVariantsHandlerServiceLocal extends EJBLocalObject, TaskHandler {

    public void taskStarted(String jid, AT_TTicket inputTicket) 
    	throws FastTrackException;

    public boolean taskFinished(String jid, AT_TTicket resultTicket, 
						 		boolean success)
    	throws FastTrackException;

    /**
     * taskInit and taskExecute exist only on this local view; both take a TM_TProxy and report
     * failure as FastTrackException.
     */
    public void taskInit(String jid, AT_TTicket ticket, TM_TProxy proxy)
    	throws FastTrackException;

    public AT_TTicket taskExecute(String jid, FastTrackContext ctx, 
								  AT_TTicket inputTicket, TM_TProxy proxy)
    	throws FastTrackException;
   
}
