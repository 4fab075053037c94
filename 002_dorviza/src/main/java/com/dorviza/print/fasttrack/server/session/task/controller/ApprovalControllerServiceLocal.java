/*
 * Local EJB view of the approval controller for callers inside the same container. By extending
 * TaskController as well as EJBLocalObject, it lets the bean be driven as a TaskController. Its
 * methods have no RemoteException clause. Every @Override forces TaskController to declare an
 * identical method, so a signature change here must be matched there or compilation fails.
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

public interface ApprovalControllerServiceLocal extends EJBLocalObject, TaskController {
  @Override
  boolean canControl(String uuid, AT_TTicket ticket) throws FastTrackException;

  @Override
  Set getControlledTaskNames(String uuid) throws FastTrackException;

  @Override
  Collection getTaskCategories(String uuid, ElementSelection selection) throws FastTrackException;

  @Override
  Task getTask(String uuid, ElementSelection selection, TaskCategory category, String fullName) throws FastTrackException;

  @Override
  Collection createTickets(String uuid, Task task) throws FastTrackException;
}
