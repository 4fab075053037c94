/*
 * The remote business view of the JobReportControllerService bean, which a client gets by calling
 * create() on its home. Every call goes over RMI, so the values passed are serialized copies, and
 * each method may throw RemoteException as well as FastTrackException. The Set and Collection
 * results are raw types.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface JobReportControllerService extends EJBObject {
  public Set getControlledTaskNames(String pJid) throws FastTrackException, RemoteException;
  
  public Collection getTaskCategories(String pJid, ElementSelection pElementSelection) throws FastTrackException, RemoteException;
  
  public boolean canControl(String pJid, AT_TTicket pTTicket) throws FastTrackException, RemoteException;
  
  public Task getTask(String pJid, ElementSelection pElementSelection, TaskCategory pTaskCategory, String pTaskName) throws FastTrackException, RemoteException;
  
  public Collection createTickets(String pJid, Task pTask) throws FastTrackException, RemoteException;
}
