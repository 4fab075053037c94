/*
 * Remote view of the apply-marks session bean, whose only RMI operation is taskFinished.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ApplyMarksService extends EJBObject {
  
  boolean taskFinished(String taskName, AT_TTicket ticket, boolean fatal) throws RemoteException;
  
}
