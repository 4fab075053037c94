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
 * A DummyControllerService Controller Service. A controller service is responsible
 * for creating tickets for background processing jobs.
 */
public interface DummyControllerServiceLocal extends EJBLocalObject, TaskController {
    /**
     * This is the local view. Calls stay in the caller's JVM, so only FastTrackException is
     * declared.
     */
    public Set getControlledTaskNames(String jobId) throws FastTrackException;

    public Collection getTaskCategories(String jobId, ElementSelection parent) throws FastTrackException;

    /**
     * Is the controller capable of controlling the supplied ticket.
     */
    public boolean canControl(String jobId, AT_TTicket ticket) throws FastTrackException;

    public Task getTask(String jobId, ElementSelection executionContext, TaskCategory category, String taskName) throws FastTrackException;

    /**
     * Returns a raw Collection with no fixed element type, so callers cast.
     */
    public Collection createTickets(String jobId, Task task)  throws FastTrackException;
}
