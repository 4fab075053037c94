/*
 * Declares the in-container view of the page proof handler bean, which also takes on TaskHandler.
 * It holds both taskStarted overloads and handleTicket, as the remote interface does. It adds
 * taskFinished, taskInit and taskExecute, which the remote interface does not declare.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;

/**
 * Local interface for Enterprise Bean: PageProofHandlerService
 */
public interface PageProofHandlerServiceLocal
   extends javax.ejb.EJBLocalObject, TaskHandler
{
   /**
    * Java picks between this and the two-argument overload by argument count.
    */
   public void taskStarted(String aJobId, AT_TTicket aTicket, boolean forProof)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   public void taskStarted(String aJobId, AT_TTicket aTicket)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   /**
    * Of the remote and local views, only this one declares taskFinished.
    */
   public boolean taskFinished(String aJobId, AT_TTicket aTicket, boolean isTaskSuccessful)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   public void taskInit(String aJobId, AT_TTicket aTicket, TM_TProxy aTMProxy)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   /**
    * Receives the job context and task manager proxy and returns a ticket.
    */
   public AT_TTicket taskExecute(String aJobId, com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext aContext, AT_TTicket aTicket, TM_TProxy aTMProxy)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   /**
    * Returns a boolean rather than a ticket.
    */
   public boolean handleTicket(String aJobId, AT_TTicket aTicket)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
}
