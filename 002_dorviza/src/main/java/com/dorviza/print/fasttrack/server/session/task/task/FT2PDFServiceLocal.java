/*
 * Declares the in-process view of the FT2PDFService bean, which is also a TaskHandler. Beyond
 * taskFinished it adds taskInit, slot and URL queries, and an execute call that takes a slot-id
 * table. No method declares RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import java.util.Hashtable;

import javax.ejb.EJBLocalObject;

public interface FT2PDFServiceLocal extends EJBLocalObject, TaskHandler
{
    public boolean taskFinished(String jobId, AT_TTicket taskTicket, boolean successfull) throws FastTrackException;

    public void taskInit(String jobId, AT_TTicket taskTicket, TM_TProxy tmProxy) throws FastTrackException;

    public String[] getSlots(String jobId, String type) throws java.lang.Exception;
    
    /**
     * Takes the same String[] type that getSlots returns, so a slot array from there can be passed
     * straight in.
     */
    public String[] getUrls(String jobId, String[] slots) throws java.lang.Exception;
    
    public AT_TTicket taskExecuteWithIds(String jobId, AT_TTicket taskTicket, TM_TProxy tmProxy, Hashtable slotIdHash) throws java.lang.Exception;

}
