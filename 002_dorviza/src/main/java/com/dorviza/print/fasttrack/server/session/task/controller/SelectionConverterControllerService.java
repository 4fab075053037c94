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
 * Remote view of the selection converter controller bean. Each method mirrors
 * SelectionConverterControllerServiceLocal and adds RemoteException, so signatures must be kept in
 * step in both.
 */
public interface SelectionConverterControllerService extends EJBObject {
    public Set getControlledTaskNames(String jndiName)
            throws FastTrackException, RemoteException;

    public Collection getTaskCategories(String projectName, ElementSelection selection)
            throws FastTrackException, RemoteException;

    public boolean canControl(String userName, AT_TTicket ticket)
            throws FastTrackException, RemoteException;

    public Task getTask(String userName, ElementSelection selection, TaskCategory category, String outputDevice)
            throws FastTrackException, RemoteException;

    public Collection createTickets(String userName, Task task)
            throws FastTrackException, RemoteException;

}
