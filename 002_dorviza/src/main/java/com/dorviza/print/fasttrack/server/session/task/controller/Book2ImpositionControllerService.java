/*
 * Declares the remote EJB view of a book-to-imposition task controller. It offers five operations:
 * list controlled task names, list task categories for a selection, test whether a ticket can be
 * handled, fetch a task by category and full name, and create tickets from a task. Each may throw
 * FastTrackException or RemoteException.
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

public interface Book2ImpositionControllerService extends EJBObject {
  /**
   * The raw Set and Collection return types leave element types unchecked, so callers must cast
   * the contents.
   */
  public Set getControlledTaskNames(String uuid) throws FastTrackException, RemoteException;

  public Collection getTaskCategories(String uuid, ElementSelection selection) throws FastTrackException, RemoteException;

  public boolean canControl(String jid, AT_TTicket ticket) throws FastTrackException, RemoteException;

  public Task getTask(String uuid, ElementSelection selection, TaskCategory category, String fullName) throws FastTrackException, RemoteException;

  public Collection createTickets(String uuid, Task task) throws FastTrackException, RemoteException;
}
