package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.ticket.AT_TTicket;

/**
 * Remote interface for Enterprise Bean: NormalizeHandlerService
 */
public interface NormalizeHandlerService
   extends javax.ejb.EJBObject
{
   /**
    * A method that mus be implemented by the task handlers. It can e.g. do standard initializations
    * for the taskhandler in question.
    * @param aJid, the id of the job the task runs in (will be used in the notifications)
    * @param aTicket, the ticket that is currently in progress
    */ 
   public void taskStarted(String aJid, AT_TTicket aTicket)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

   /**
    *  A method that accesses the ticket via the interface, to notify the task that the task is finished. This
    * way the task handler has the change to do handle any cleanup in case of failures (e.g. write an error summary
    * to the connector). 
    * 
    * The return value decides whether the ticket is propagated to its next target, or simply discarded.
    * For instance a scheduler might return true, if the schedule is not yet reached. In that case the ticket
    * is shown again in the displays (which is standard behaviour now).
    * 
    * @param The task id (which can be used to identify the task instance).
    * @param The ticket instance that is related to the task 
    * @param The exit status of the task. If the status is !=0 the task was not finished due to an error, if 0 then the task was successful.
    * @return boolean whether to propagate the ticket running through this task to the targets.
    * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException if something goes wrong in handling the ticket. <br>
    */
   public boolean taskFinished(String aJid, AT_TTicket aTicket, boolean isTaskSuccessful)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;
}
