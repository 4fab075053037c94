/*
 * Remote view of the FT2PDF controller, created through FT2PDFControllerServiceHome. Beyond the
 * five operations shared by the other controller remotes, it adds two conversions that turn a
 * Vector plus an AT_TTicket into a Collection. These match url2FastTrackTicket and url2Ticket in
 * FT2PDFControllerServiceLocal.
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
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * A FT2PDFControllerService Controller Service. A controller service is responsible
 * for creating tickets for background processing jobs.
 */
public interface FT2PDFControllerService extends EJBObject {
    public Set getControlledTaskNames(String jobId) throws FastTrackException, RemoteException;
    public Collection getTaskCategories(String jobId, ElementSelection elementSelection) throws FastTrackException, RemoteException;
    public boolean canControl(String jobId, AT_TTicket attTTicket) throws FastTrackException, RemoteException;
    /**
     * The Vector parameter is named fileUrls in the local view. Raw types leave its element type
     * unstated.
     */
    public Collection url2FastTrackTicket(String jobId, Vector vector, AT_TTicket attTTicket) throws FastTrackException, RemoteException;
    /**
     * Because this declares plain Exception, callers must catch Exception itself, and that catch
     * already covers RemoteException.
     */
    public Collection url2Ticket(String jobId, Vector vector, AT_TTicket attTTicket) throws Exception, RemoteException;
    public Task getTask(String jobId, ElementSelection elementSelection, TaskCategory taskCategory, String s1) throws FastTrackException, RemoteException;
    public Collection createTickets(String jobId, Task task) throws FastTrackException, RemoteException;
}
