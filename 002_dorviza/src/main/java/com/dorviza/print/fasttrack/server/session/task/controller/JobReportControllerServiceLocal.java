/*
 * The in-JVM business view of the JobReportControllerService bean, which a caller gets from
 * JobReportControllerServiceLocalHome.create(). It has the same five methods without
 * RemoteException, and under local semantics objects are shared by reference, not copied. Because
 * it extends TaskController, it can be handed to code that works with that type.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface JobReportControllerServiceLocal extends EJBLocalObject, TaskController {
  public Set getControlledTaskNames(String pJid) throws FastTrackException;
  
  public Collection getTaskCategories(String pJid, ElementSelection pElementSelection) throws FastTrackException;
  
  public boolean canControl(String pJid, AT_TTicket pTTicket) throws FastTrackException;
  
  public Task getTask(String pJid, ElementSelection pElementSelection, TaskCategory pTaskCategory, String pTaskName) throws FastTrackException;
  
  public Collection createTickets(String pJid, Task pTask) throws FastTrackException;
}
