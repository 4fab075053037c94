/*
 * Local view of the apply-marks bean that combines EJBLocalObject with TaskHandler and restates
 * init, execute and finish with local signatures free of RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

public interface ApplyMarksServiceLocal extends EJBLocalObject, TaskHandler {
  
  /**
   * No checked exception is declared, so callers through this type need no handler.
   */
  @Override
  void taskInit(String taskName, AT_TTicket ticket, TM_TProxy tmProxy);
  
  /**
   * This receives the ticket and the task-manager proxy together with the FastTrackContext, and
   * may throw any Exception.
   */
  @Override
  AT_TTicket taskExecute(String taskName, FastTrackContext context, AT_TTicket ticket,
      TM_TProxy tmProxy) throws Exception;
  
  @Override
  boolean taskFinished(String taskName, AT_TTicket ticket, boolean fatal);
}
