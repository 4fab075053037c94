/*
 * In-process view of the selection-converter controller bean, produced by
 * SelectionConverterControllerServiceLocalHome.create(). Because it extends TaskController as well
 * as EJBLocalObject, it can be used wherever a TaskController is expected. Its methods mirror
 * SelectionConverterControllerService for the same job id, selection, category and ticket
 * arguments, but without RemoteException, so only FastTrackException is checked.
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

public interface SelectionConverterControllerServiceLocal extends EJBLocalObject, TaskController {
    public Set getControlledTaskNames(String jobId)
            throws FastTrackException;

    public Collection getTaskCategories(String jobId, ElementSelection selection)
            throws FastTrackException;

    public boolean canControl(String jobId, AT_TTicket ticket)
            throws FastTrackException;

    public Task getTask(String jobId, ElementSelection selection, TaskCategory category, String outputDevice)
            throws FastTrackException;

    public Collection createTickets(String jobId, Task task)
            throws FastTrackException;
}
