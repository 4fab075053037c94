/*
 * Remote view of the run-list creation bean, whose only RMI operation is taskFinished.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface CreateRunListService extends EJBObject {
  
  boolean taskFinished(String jobId, AT_TTicket ticket, boolean fatal) throws RemoteException;
  
}
