/*
 * The in-JVM business view of the ImposeProofControllerService bean, which a caller gets from
 * ImposeProofControllerServiceLocalHome.create(). It mirrors the remote methods without
 * RemoteException, and arguments such as the URL Vector and the ticket are passed by reference,
 * not copied. It also extends TaskController, so it can be used where that type is expected.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

public interface ImposeProofControllerServiceLocal extends EJBLocalObject, TaskController {
  public Set getControlledTaskNames(String pJobId) throws FastTrackException;
  
  public Collection getTaskCategories(String pJobId, ElementSelection pElementSelection) throws FastTrackException;
  
  public boolean canControl(String pJobId, AT_TTicket pTTicket) throws FastTrackException;
  
  public Task getJDFTask(String pJobId, ElementSelection pElementSelection, AT_TTicket pTTicket) throws FastTrackException;
  
  public Task getTask(String pJobId, ElementSelection pElementSelection, TaskCategory pTaskCategory, String pTaskName) throws FastTrackException;
  
  public Task getTask(String pJobId, ElementSelection pElementSelection, AT_TTicket pTTicket) throws FastTrackException;
  
  /**
   * pURLs is a raw Vector, so nothing checks at compile time what its elements are.
   */
  public Collection url2FastTrackTicket(String pJobId, Vector pURLs, AT_TTicket pTTicket) throws FastTrackException;
  
  public Collection url2Ticket(String pJobId, Vector pURLs, AT_TTicket pTTicket) throws Exception;
  
  /**
   * The return type is the concrete HashSet, which ties every implementation to that class.
   */
  public HashSet checkTicket(String pJobId, AT_TTicket pTTicket) throws Exception;
  
  public Collection createTickets(String pJobId, Task pTask) throws FastTrackException;
}
