/*
 * Declares the in-container view of the normalize handler bean, which also takes on TaskHandler.
 * taskStarted and taskFinished match the remote interface minus RemoteException. taskInit and
 * taskExecute are declared only on this view and take a task manager proxy.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;

/**
 * Local interface for Enterprise Bean: NormalizeHandlerService
 */
public interface NormalizeHandlerServiceLocal
   extends javax.ejb.EJBLocalObject, TaskHandler
{
   public void taskStarted(String aJid, AT_TTicket aTicket)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   public boolean taskFinished(String aJid, AT_TTicket aTicket, boolean isTaskSuccessful)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   /**
    * Here the job string is named aTaskID, while taskExecute below calls it aJid.
    */
   public void taskInit(String aTaskID, AT_TTicket aTicket, TM_TProxy aTMProxy)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

   /**
    * Takes the job context and proxy and returns a ticket.
    */
   public AT_TTicket taskExecute(String aJid, com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext aContext, AT_TTicket aTicket, TM_TProxy aTMProxy)
      throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
}
