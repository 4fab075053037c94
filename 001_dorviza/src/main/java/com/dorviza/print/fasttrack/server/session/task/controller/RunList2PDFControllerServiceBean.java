/*
 * Exposes one task, "createpdffromrunlist", as a stateless-style session bean. getTicketPath
 * supplies that name to both getControlledTaskNames and getTaskCategories. The category is offered
 * only when the selection resolves to at least one Book. Once a category is chosen, getTask loads
 * the stored application ticket and pairs it with the selection converted to URIs. createTickets
 * then wraps the Task's generated ticket for submission. The only state is the SessionContext the
 * container hands in through setSessionContext; canControl answers false for every ticket.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class RunList2PDFControllerServiceBean implements SessionBean{
    /**
     * The logger is keyed by the RunList2PDFControllerService class name rather than this bean's
     * own, so its output appears under that category.
     */
    protected  Logger logger                 = Logger.getLogger(RunList2PDFControllerService.class.getName());
    protected SessionContext iSessionContext = null;


    /**
     * Single source of the task name used as both the controlled task name and the category name;
     * it declares Exception, which is why each caller wraps it in a try block.
     */
    private String getTicketPath() throws Exception {
        return "createpdffromrunlist";
    }


    /**
     * Builds a fresh one-element set on each call, so callers may modify it without affecting
     * later calls; any failure is rethrown as a FastTrackException tagged with the session id.
     */
    public Set getControlledTaskNames(String pSessionId) throws FastTrackException {
        try {
            logger.trace("getting controlled tasknames");
            HashSet lSet = new HashSet();
            String lControlledTask = getTicketPath();
            lSet.add(lControlledTask);
            return lSet;
        } catch (Exception e) {
            throw FastTrackException.createException(pSessionId, "Unable to retrieve controlled task names", e);
        }
    }

    /**
     * The selection's ids are run through the entity convertor with target type "Book" and an
     * empty options table. The result holds at most one category however many books are found: ids
     * converting to three books still yield one entry, and ids converting to none yield an empty
     * Vector.
     */
    public java.util.Collection getTaskCategories(String pSessionId, ElementSelection pSelection) throws FastTrackException {
        try {
            Vector lCategories = new Vector();

            // Only offered when the selection converts to at least one book
            Vector lIds = LookupMgr.getEntityConvertorLocal().convert(pSessionId, pSelection.getElementIds(), pSelection.getElementType(), "Book", new Hashtable());
            if (!lIds.isEmpty()) {
                // The second argument is the same home name that getTask puts into the Task, so
                // the two strings must be changed together.
                TaskCategory lCategory = new TaskCategory(this.getTicketPath(), "com.dorviza.print.fasttrack.server.session.task.controller/RunList2PDFControllerService/Home");
                lCategories.addElement(lCategory);
            }
            return lCategories;
        } catch (Exception e) {
            throw FastTrackException.createException(pSessionId, "Unable to retrieve RunList2PDF tasks for ids " + pSelection.getElementIds() + " of type "
                    + pSelection.getElementType(), e);
        }
    }

    /**
     * Returns false for any ticket without inspecting it.
     */
    public boolean canControl(String pSessionId, AT_TTicket pTicket) throws FastTrackException {
        return false;
    }

    /**
     * Returns null, not an exception, when no application ticket matches pTicketIdentifier; every
     * other failure, including URI conversion, is wrapped in a FastTrackException naming the
     * identifier.
     */
    public com.dorviza.print.fasttrack.server.interfaces.Task getTask(String pSessionId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection,
            com.dorviza.print.fasttrack.server.interfaces.TaskCategory pCategory, String pTicketIdentifier) throws FastTrackException {
        try {
            logger.trace("loading ticket");
            AT_TTicket lApplicationTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(pSessionId, pTicketIdentifier);

            if (lApplicationTicket == null) return null;

            logger.trace("ticket:" + FastTrackToolBox.toString(lApplicationTicket));

            // The selection is resolved to input URIs in a ServerContext built from the session
            // id; this happens only after the ticket was found.
            Vector lInputs = Uri.ConvertSelection2Uris(new ServerContext(pSessionId), pSelection);

            logger.trace("ticket:" + lInputs);

            // The same Vector reference is passed both as the Task's inputs and under the "Inputs"
            // property.
            Hashtable lControllerProperties = new Hashtable();
            lControllerProperties.put("Inputs", lInputs);
            return new com.dorviza.print.fasttrack.server.interfaces.Task(lInputs, lApplicationTicket, "com.dorviza.print.fasttrack.server.session.task.controller/RunList2PDFControllerService/Home",
                    lControllerProperties);
        } catch (Exception e) {
            throw FastTrackException.createException(pSessionId, "Unable to retrieve RunList2PDF task for ticket '" + pTicketIdentifier + "'", e);
         }
    }

    /**
     * Always returns a one-element Vector holding a FastTrackTicket labelled "Task" around
     * pTask.createTicket(); there is no try block here, so a failure in createTicket reaches the
     * caller as thrown.
     */
    public Collection createTickets(String pSessionId, com.dorviza.print.fasttrack.server.interfaces.Task pTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        logger.trace("creating tickets");
        Vector lTickets = new Vector();
        AT_TTicket lTicket = pTask.createTicket();
        FastTrackTicket lFastTrackTicket = new FastTrackTicket("Task");
        lFastTrackTicket.setTicket(lTicket);
        lTickets.addElement(lFastTrackTicket);
        return lTickets;
    }

    /*
     * These functions must be implemented for the interface SessionBean
     */

    public void ejbCreate() throws CreateException {}

    public void ejbPostCreate() throws CreateException {}

    public void ejbRemove() {}

    public void ejbPassivate() {}

    public void ejbActivate() {}

    /**
     * Stores the container-supplied context; getSessionContext returns this reference, or null
     * before the container has called this method.
     */
    public void setSessionContext(SessionContext ctx) {
        iSessionContext = ctx;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

  
}
