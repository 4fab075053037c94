/*
 * Same-JVM view of the apply-creep bean that restates the three TaskHandler steps, so one caller
 * can initialise, execute and finish the task without RMI or RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

public interface ApplyCreepServiceLocal extends EJBLocalObject, TaskHandler {
  
  /**
   * This declares no checked exception, so callers holding this type need not catch any.
   */
  @Override
  void taskInit(String taskName, AT_TTicket ticket, TM_TProxy tmProxy);
  
  /**
   * This declares Exception, so any checked failure of the work can reach the caller.
   */
  @Override
  AT_TTicket taskExecute(String taskName, FastTrackContext context, AT_TTicket ticket,
      TM_TProxy tmProxy) throws Exception;
  
  @Override
  boolean taskFinished(String taskName, AT_TTicket ticket, boolean fatal);
  
}
