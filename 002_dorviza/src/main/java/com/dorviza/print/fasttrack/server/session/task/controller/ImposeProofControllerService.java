/*
 * The remote business view of the ImposeProofControllerService bean. Alongside the shared task
 * lookup and createTickets methods, it offers a ticket-based getJDFTask, a second getTask
 * overload, URL-to-ticket conversion and checkTicket. Every call is serialized over RMI and may
 * throw RemoteException. The results are raw collections whose element types the compiler does not
 * check.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface ImposeProofControllerService extends EJBObject {
  public Set getControlledTaskNames(String pJobId) throws FastTrackException, RemoteException;
  
  public Collection getTaskCategories(String pJobId, ElementSelection pElementSelection) throws FastTrackException, RemoteException;
  
  public boolean canControl(String pJobId, AT_TTicket pTTicket) throws FastTrackException, RemoteException;
  
  public Task getJDFTask(String pJobId, ElementSelection pElementSelection, AT_TTicket pTTicket) throws FastTrackException, RemoteException;
  
  public Task getTask(String pJobId, ElementSelection pElementSelection, TaskCategory pTaskCategory, String pTaskName) throws FastTrackException, RemoteException;
  
  /**
   * This getTask overload takes an AT_TTicket instead of a category and a task name, matching the
   * parameters of getJDFTask.
   */
  public Task getTask(String pJobId, ElementSelection pElementSelection, AT_TTicket pTTicket) throws FastTrackException, RemoteException;
  
  public Collection url2FastTrackTicket(String pJobId, Vector pURLs, AT_TTicket pTTicket) throws FastTrackException, RemoteException;
  
  /**
   * url2Ticket and checkTicket declare plain Exception, so callers must catch Exception and not
   * only FastTrackException.
   */
  public Collection url2Ticket(String pJobId, Vector pURLs, AT_TTicket pTTicket) throws Exception, RemoteException;
  
  public HashSet checkTicket(String pJobId, AT_TTicket pTTicket) throws Exception, RemoteException;
  
  public Collection createTickets(String pJobId, Task pTask) throws FastTrackException, RemoteException;
}
