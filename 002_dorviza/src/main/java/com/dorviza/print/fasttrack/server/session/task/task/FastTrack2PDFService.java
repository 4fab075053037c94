/*
 * Declares the remote view of the FastTrack2PDFService bean: taskStarted, taskFinished and a
 * taskExecute that returns a ticket. Every call can raise RemoteException, and taskExecute can
 * raise any Exception.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is an EJB 2.0 component interface.
 *
 * @see FastTrack2PDFServiceHome
 */
public interface FastTrack2PDFService extends EJBObject
{
    
    public void taskStarted(String jobId,AT_TTicket taskTicket, String status) throws FastTrackException, RemoteException;   
    
    public boolean taskFinished(String jobId,AT_TTicket taskTicket, boolean successfull) throws FastTrackException, RemoteException;
        
    /**
     * Exception already covers RemoteException, so callers must catch Exception. Over RMI the
     * context and proxy arguments can be sent only if they are serializable or remote objects.
     */
    public AT_TTicket taskExecute(String jobId,FastTrackContext context, AT_TTicket taskTicket, TM_TProxy tmProxy) throws Exception, RemoteException;

}
