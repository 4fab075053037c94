/*
 * Remote client view of the change-layout controller bean, reached through
 * ChangeLayoutControllerServiceHome.create(). It mirrors ChangeLayoutControllerServiceLocal method
 * for method, but each call can also throw RemoteException because it goes through EJBObject.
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
 * A ChangeLayoutControllerService Controller Service. A controller service is responsible
 * for creating tickets for background processing jobs.
 */
public interface ChangeLayoutControllerService extends EJBObject {
    /**
     * Returns a raw Set, so the element type is not fixed by the signature and callers must cast.
     */
    public Set getControlledTaskNames(String jid) throws FastTrackException, RemoteException;
    public Collection getTaskCategories(String jid, ElementSelection elementSelection) throws FastTrackException, RemoteException;
    public boolean canControl(String jid, AT_TTicket attTTicket) throws FastTrackException, RemoteException;
    public Task getTask(String jid, ElementSelection elementSelection, TaskCategory taskCategory, String s1) throws FastTrackException, RemoteException;
    /**
     * Takes one Task and returns a Collection rather than a single AT_TTicket, so one task can
     * yield several tickets.
     */
    public Collection createTickets(String jid, Task task) throws FastTrackException, RemoteException;
}
