/*
 * Remote view of the DummyControllerService bean, created through DummyControllerServiceHome. It
 * declares the same five operations as the other controller remotes in this package, each throwing
 * FastTrackException alongside RemoteException.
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

/**
 * A DummyControllerService Controller Service. A controller service is responsible
 * for creating tickets for background processing jobs.
 */
public interface DummyControllerService extends EJBObject {
  /**
   * Returns a raw Set, and no element type is fixed by the signature.
   */
  public Set getControlledTaskNames(String jobId) throws FastTrackException, RemoteException;
  public Collection getTaskCategories(String jobId, ElementSelection elementSelection) throws FastTrackException, RemoteException;
  public boolean canControl(String jobId, AT_TTicket attTTicket) throws FastTrackException, RemoteException;
  /**
   * The task name parameter is s1 here but taskName in DummyControllerServiceLocal, in the same
   * position.
   */
  public Task getTask(String jobId, ElementSelection elementSelection, TaskCategory taskCategory, String s1) throws FastTrackException, RemoteException;
  public Collection createTickets(String jobId, Task task) throws FastTrackException, RemoteException;
}
