/*
 * Session bean that controls the "book2imposition" task. It offers its one task category for any
 * selection. getTask loads the named application ticket, converts the selection to URIs, and uses
 * them both as the Task inputs and as the variant's "Inputs" entry. createTickets wraps the task's
 * ticket in a single FastTrackTicket without changing it. canControl always returns false, and the
 * bean keeps no state beyond its logger and session context.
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

/**
 * Book2Imposition task controller.
 */
public class Book2ImpositionControllerServiceBean implements SessionBean {

    /**
     * Logger.
     */
    protected Logger logger = Logger.getLogger(Book2ImpositionControllerService.class.getName());

    /**
     * Reference to session context.
     */
    protected SessionContext iSessionContext = null;

    /**
     * Return ticket path.
     *
     * @throws Exception
     */
    private String getTicketPath() throws Exception {
        // This value is the only controlled task name and the category name returned by
        // getTaskCategories.
        return "book2imposition";
    }

    /**
     * Implements TaskControllerService/getControlledTaskNames.
     */
    public Set getControlledTaskNames(String aJid) throws FastTrackException {
        try {
            logger.trace("getting controlled tasknames");
            HashSet lReturn = new HashSet();

            // The returned set always has exactly one element.
            lReturn.add(getTicketPath());
            return lReturn;
        }
        catch (Exception e) {
            throw FastTrackException.createException(aJid, "Unable to retrieve controlled task names", e);
        }
    }

    /**
     * Implements TaskControllerService/getTaskCategories.
     */
    public Collection getTaskCategories(String aJid, ElementSelection aSelection) throws FastTrackException {
        try {
            // No check is made on the selection, so this category is offered for every selection,
            // including an empty one.
            Vector lReturn = new Vector(1);

            // This home name must match the one passed to the Task in getTask.
            lReturn.addElement(new TaskCategory(getTicketPath(),
                    "com.dorviza.print.fasttrack.server.session.task.controller/Book2ImpositionControllerService/Home"));
            return lReturn;
        }
        catch (Exception e) {
            throw FastTrackException.createException(aJid, "Unable to retrieve Book2Imposition tasks for ids "
                    + aSelection.getElementIds() + " of type " + aSelection.getElementType(), e);
        }
    }

    /**
     * Implements TaskControllerService/canControl.
     */
    public boolean canControl(String aJid, AT_TTicket aTicket) throws FastTrackException {
        // This controller never claims an arbitrary ticket.
        return false;
    }

    /**
     * Implements TaskControllerService/getTask.
     */
    public Task getTask(String aJid, ElementSelection aSelection, TaskCategory aTaskCategory, String aTicketName)
            throws FastTrackException {
        try {
            logger.trace("loading ticket");
            // The ticket is loaded by the caller-supplied name; if it is missing, null is returned
            // and no task is built.
            AT_TTicket lTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(aJid, aTicketName);

            if (lTicket == null) {
                return null;
            }
            logger.trace("ticket:" + FastTrackToolBox.toString(lTicket));

            // lookup the input files
            Vector lInputs = Uri.ConvertSelection2Uris(new ServerContext(aJid), aSelection);

            logger.trace("ticket:" + lInputs);

            Hashtable lVariant = new Hashtable();

            // The same URI vector is both the Task's inputs and the variant's "Inputs" entry.
            lVariant.put("Inputs", lInputs);

            return new Task(lInputs, lTicket,
                    "com.dorviza.print.fasttrack.server.session.task.controller/Book2ImpositionControllerService/Home", lVariant);
        }
        catch (Exception e) {
            throw FastTrackException.createException(aJid, "Unable to retrieve Book2Imposition task for ticket '" + aTicketName
                    + "'", e);
        }
    }

    /**
     * Implements TaskControllerService/createTickets.
     */
    public Collection createTickets(String aJid, Task aTask) throws FastTrackException {
        logger.trace("creating tickets");
        // Unlike the other methods, this one has no try block, so an exception from createTicket
        // propagates unwrapped; aJid is not used.
        Vector lReturn = new Vector();
        // create the original ticket.
        AT_TTicket lTicket = aTask.createTicket();

        FastTrackTicket lFTTicket = new FastTrackTicket("Task");

        lFTTicket.setTicket(lTicket);
        // The result always holds exactly one ticket, whatever the number of inputs.
        lReturn.addElement(lFTTicket);
        return lReturn;
    }

    /**
     * EJB create callback.
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * EJB post create callback.
     */
    public void ejbPostCreate() throws CreateException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() {
    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() {
    }

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() {
    }

    /**
     * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
     */
    public void setSessionContext(SessionContext aContext) {
        // The context is only stored here and handed out by getSessionContext.
        iSessionContext = aContext;
    }

    /**
     * Return reference to session context.
     *
     * @return Reference to session context.
     */
    protected SessionContext getSessionContext() {
        return iSessionContext;
    };
}
