/*
 * Remote component interface of the selection-converter controller bean, created through
 * SelectionConverterControllerServiceHome. Given a job id, it reports controlled task names,
 * returns task categories for an element selection, tells whether a ticket can be controlled,
 * builds a Task for a category and output device, and turns a Task into tickets. Each method
 * declares FastTrackException plus RemoteException for transport failures.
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

public interface SelectionConverterControllerService extends EJBObject {
    public Set getControlledTaskNames(String jobId)
            throws FastTrackException, RemoteException;

    public Collection getTaskCategories(String jobId, ElementSelection selection)
            throws FastTrackException, RemoteException;

    public boolean canControl(String jobId, AT_TTicket ticket)
            throws FastTrackException, RemoteException;

    public Task getTask(String jobId, ElementSelection selection, TaskCategory category, String outputDevice)
            throws FastTrackException, RemoteException;

    public Collection createTickets(String jobId, Task task)
            throws FastTrackException, RemoteException;

}
