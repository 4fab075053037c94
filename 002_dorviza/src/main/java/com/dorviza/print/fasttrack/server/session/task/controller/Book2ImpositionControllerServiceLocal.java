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
 * A Book2ImpositionControllerService Controller Service. A controller service is responsible
 * for creating tickets for background processing jobs.
 */
public interface Book2ImpositionControllerServiceLocal extends EJBLocalObject, TaskController {
    /**
     * This is the local view. Calls stay in the same JVM, so no RemoteException is declared and
     * failures surface only as FastTrackException.
     */
    public Set getControlledTaskNames(String jid) throws FastTrackException;

    public Collection getTaskCategories(String jid, ElementSelection parent) throws FastTrackException;

    /**
     * Is the controller capable of controlling the supplied ticket.
     */
    public boolean canControl(String jid, AT_TTicket ticket) throws FastTrackException;

    public Task getTask(String jid, ElementSelection executionContext, TaskCategory category, String taskName) throws FastTrackException;

    /**
     * Returns a raw Collection. The signature does not fix the element type, so callers must cast
     * each element.
     */
    public Collection createTickets(String jid, Task task)  throws FastTrackException;
}
