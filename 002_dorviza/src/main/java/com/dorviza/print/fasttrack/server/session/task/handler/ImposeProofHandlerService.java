package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.ticket.AT_TTicket;

/**
 * Remote interface for Enterprise Bean: ImposeProofHandlerService
 */
public interface ImposeProofHandlerService
   extends javax.ejb.EJBObject
{
   /**
    * A method that mus be implemented by the task handlers. It can e.g. do standard initializations
    * for the taskhandler in question.
    * @param aJobId, the id of the job the task runs in (will be used in the notifications)
    * @param aTicket, the ticket that is currently in progress
    */ 
   public void taskStarted(String aJobId, AT_TTicket aTicket, boolean isProof)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

   /**
    * Overload without the proof flag. Both variants are also declared on the local
    * interface and must stay in step.
    */
   public void taskStarted(String aJobId, AT_TTicket aTicket)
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
   public boolean taskFinished(String aJobId, AT_TTicket aTicket, boolean isTaskSuccessful)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

   /**
    * This remote view has no taskInit or taskExecute. Those exist only on the local interface.
    */
   public boolean handleTicket(String aJobId, AT_TTicket aTicket)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

   /**
    * Remote calls pass arguments by value, so aContext, aTicket, toList and aDestination must be
    * serializable. Changes the bean makes to them are not seen by the caller. toList is a raw
    * Vector, so its element type is a contract with the bean.
    */
   public boolean handleTicket2(String aJobId, com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext aContext, AT_TTicket aTicket, java.util.Vector toList, com.barco.bg.core.server.bgtypes.BG_TURL aDestination)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;
}
