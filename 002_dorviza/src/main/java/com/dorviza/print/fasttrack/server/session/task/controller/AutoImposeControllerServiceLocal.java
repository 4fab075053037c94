/*
 * Local view of the auto-impose controller for same-container callers. It extends EJBLocalObject
 * and TaskController, and its methods carry no RemoteException. The five methods marked @Override
 * must match declarations in TaskController, or compilation fails. executeDefault and getDefault
 * carry no @Override, so the compiler does not check them against a supertype. They are reachable
 * through this interface type rather than through TaskController.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface AutoImposeControllerServiceLocal extends EJBLocalObject, TaskController {
  @Override
  Set getControlledTaskNames(String uuid) throws FastTrackException;

  @Override
  Collection getTaskCategories(String uuid, ElementSelection selection) throws FastTrackException;

  @Override
  boolean canControl(String jid, AT_TTicket ticket) throws FastTrackException;

  @Override
  Task getTask(String uuid, ElementSelection selection, TaskCategory category, String fullName) throws FastTrackException;

  @Override
  Collection createTickets(String uuid, Task task) throws FastTrackException;

  /**
   * Takes the same arguments as getDefault; here the result is an int rather than an Object.
   */
  int executeDefault(String uuid, String impositionId, BG_TURL turl, boolean keepTemplateName, boolean useFinishedPageInfo) throws FastTrackException;

  Object getDefault(String uuid, String impositionId, BG_TURL turl, boolean keepTemplateName, boolean useFinishedPageInfo) throws FastTrackException;
}
