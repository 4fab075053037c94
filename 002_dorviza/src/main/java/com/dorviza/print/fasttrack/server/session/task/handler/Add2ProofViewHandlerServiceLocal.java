/*
 * In-container view of the Add2ProofView handler bean, obtained from
 * Add2ProofViewHandlerServiceLocalHome.create(). Besides the remote interface's two methods, it
 * exposes taskInit and taskExecute, which take a TM_TProxy. It also extends TaskHandler, so it can
 * be passed wherever that type is expected, and no method declares RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import javax.ejb.EJBLocalObject;

public interface Add2ProofViewHandlerServiceLocal extends EJBLocalObject, TaskHandler {

    public void taskStarted(String jobId, AT_TTicket inputTicket) throws FastTrackException;

    public boolean taskFinished(String jobId, AT_TTicket resultTicket, boolean success)
    	throws FastTrackException;

    public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy proxy)
    	throws FastTrackException;

    public AT_TTicket taskExecute(String jobId, FastTrackContext ctx, 
								  AT_TTicket inputTicket, TM_TProxy proxy)
    	throws FastTrackException;
   
    /**
     * Overload of taskExecute that takes an extra BG_TURL named pdfName. Both forms return an
     * AT_TTicket and report failure as FastTrackException.
     */
    public AT_TTicket taskExecute(String jobId, FastTrackContext ctx, 
			  AT_TTicket inputTicket, TM_TProxy proxy, 
			  BG_TURL pdfName) throws FastTrackException;
}
