/*
 * In-VM view of the FT2PDF controller that is also a TaskController. It pairs with
 * FT2PDFControllerService method for method, minus RemoteException. It adds two conversions that
 * take a job id, a Vector of file URLs and a ticket, and return a Collection.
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
import java.util.Vector;

import javax.ejb.EJBLocalObject;

/**
 * A FT2PDFControllerService Controller Service. A controller service is responsible
 * for creating tickets for background processing jobs.
 */
public interface FT2PDFControllerServiceLocal extends EJBLocalObject, TaskController {
    public Set getControlledTaskNames(String jobId) throws FastTrackException;
    public Collection getTaskCategories(String jobId, ElementSelection elementSelection) throws FastTrackException;
    public boolean canControl(String jobId, AT_TTicket attTTicket) throws FastTrackException;
    /**
     * url2FastTrackTicket and url2Ticket have no public modifier, but interface members are
     * implicitly public, so they are as visible as the rest.
     */
    Collection url2FastTrackTicket(String jobId, Vector fileUrls, AT_TTicket fastTrackTicket) throws FastTrackException;
    /**
     * Unlike url2FastTrackTicket, this declares plain Exception, so any checked exception can
     * reach the caller.
     */
    Collection url2Ticket(String jobId, Vector fileUrls, AT_TTicket ticket) throws Exception;
    public Task getTask(String jobId, ElementSelection elementSelection, TaskCategory taskCategory, String s1) throws FastTrackException;
    public Collection createTickets(String jobId, Task task) throws FastTrackException;
}
