package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.ticket.AT_TTicket;

/**
 * Remote interface for Enterprise Bean: PageProofHandlerService
 */
public interface PageProofHandlerService
   extends javax.ejb.EJBObject
{
   /**
    * A method that mus be implemented by the task handlers. It can e.g. do standard initializations
    * for the taskhandler in question.
    * @param aJobId, the id of the job the task runs in (will be used in the notifications)
    * @param aTicket, the ticket that is currently in progress
    */ 
   public void taskStarted(String aJobId, AT_TTicket aTicket, boolean forProof)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

   /**
    * Overload without the proof flag.
    */
   public void taskStarted(String aJobId, AT_TTicket aTicket)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

   /**
    * This remote view has no taskFinished, taskInit or taskExecute. Those are declared only on the
    * local interface.
    */
   public boolean handleTicket(String aJobId, AT_TTicket aTicket)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;
}
