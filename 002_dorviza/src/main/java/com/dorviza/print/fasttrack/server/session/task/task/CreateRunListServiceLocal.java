/*
 * Same-JVM view of the run-list creation bean that restates init, execute and finish from
 * TaskHandler, with none of them throwing RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

public interface CreateRunListServiceLocal extends EJBLocalObject, TaskHandler {
  
  /**
   * No checked exception is declared here or on taskFinished.
   */
  @Override
  void taskInit(String jobId, AT_TTicket ticket, TM_TProxy tmProxy);
  
  /**
   * This may throw any Exception and returns an AT_TTicket.
   */
  @Override
  AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket,
      TM_TProxy tmProxy) throws Exception;
  
  @Override
  boolean taskFinished(String jobId, AT_TTicket ticket, boolean fatal);
  
}
