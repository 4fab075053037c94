/*
 * Remote view of the apply-creep session bean, reached over RMI, which exposes only the finishing
 * step, taskFinished.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ApplyCreepService extends EJBObject {
  
  boolean taskFinished(String taskName, AT_TTicket ticket, boolean fatal) throws RemoteException;
  
}
