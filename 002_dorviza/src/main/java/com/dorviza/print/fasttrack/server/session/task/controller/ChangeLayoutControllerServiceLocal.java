/*
 * In-VM view of the change-layout controller, obtained from
 * ChangeLayoutControllerServiceLocalHome.create(). Besides being an EJBLocalObject it is a
 * TaskController, so it can be passed wherever that type is expected. Calls here throw only
 * FastTrackException, not RemoteException.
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

/**
 * A ChangeLayoutControllerService Controller Service. A controller service is responsible
 * for creating tickets for background processing jobs.
 */
public interface ChangeLayoutControllerServiceLocal extends EJBLocalObject, TaskController {

    public Set getControlledTaskNames(String jid) throws FastTrackException;

    public Collection getTaskCategories(String jid, ElementSelection elementSelection) throws FastTrackException;

    public boolean canControl(String jid, AT_TTicket attTTicket) throws FastTrackException;

    /**
     * Takes the selection, the category and s1 in the same order as the remote getTask, so code
     * can switch between the two views without reordering arguments.
     */
    public Task getTask(String jid, ElementSelection elementSelection, TaskCategory taskCategory, String s1) throws FastTrackException;

    public Collection createTickets(String jid, Task task) throws FastTrackException;
}
