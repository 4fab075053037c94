package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.rmi.RemoteException;

/**
 * Remote view of the FastTrack2JDFControllerService bean. It has the same operations as
 * FastTrack2JDFControllerServiceLocal, but every method also throws RemoteException because calls
 * go through RMI. Arguments and results such as ElementSelection, Task and AT_TTicket are
 * therefore passed by value. The Task given to createTickets is expected to come from this
 * controller's getTask, and the returned collection holds AT_TTicket objects.
 */
public interface FastTrack2JDFControllerService extends javax.ejb.EJBObject {

   /**
    * Get the names of the tasks that this controller applies to.
    * 
    * @return Set of the names of the supported tasks.
    */
   public java.util.Set getControlledTaskNames(String jobId) throws FastTrackException, java.rmi.RemoteException;

   /**
    * Get the task categories available for the given selection.
    * 
    * @return Collection of TaskCategory objects.
    */
   public java.util.Collection getTaskCategories(String jobId, ElementSelection selection) throws FastTrackException, java.rmi.RemoteException;
   
   /** 
    * Check if this controller can control a particular ticket.
    * @param jobId Name of the task this controller should support.
    * @param universalTicket Ticket to check.
    * @return true if this controller can control the ticket.
    * @throws FastTrackException
    * @throws java.rmi.RemoteException
    */
   public boolean canControl(String jobId, AT_TTicket universalTicket) throws FastTrackException, java.rmi.RemoteException;

   /** 
    * Get task information for a list of selected elements.
    * @param jobId Name of the task for which this controller is supposed to provide info.
    * @param selection Selected element(s) from library.
    * @param taskCategory Category of mapping for which the task info is requested.
    * @param installationPath Installation path of the current Asset Tracker installation.
    * @return Task object.
    */
   public Task getTask(String jobId, ElementSelection selection, TaskCategory taskCategory, String installationPath) throws FastTrackException, java.rmi.RemoteException;

   /**
    * Creates tickets given a Task object previously generated.
    * @param jobId Name of the task.
    * @param task Task representation.
    * @return Collection of AT_TTicket.
    * @throws FastTrackException
    */
   public java.util.Collection createTickets(final String jobId, final Task task) throws FastTrackException, RemoteException;

}
