/*
 * Implements an EJB session bean that offers one task, named "applymarks", to the task framework.
 * getControlledTaskNames and getTaskCategories advertise that name, and the category is bound to
 * the ApplyMarksControllerService home name string. getTask loads the stored ticket by id and
 * pairs it with the URIs resolved from the selected elements. createTickets then wraps the ticket
 * made from that Task in a single FastTrackTicket. No state is shared across calls except the
 * logger and the container's session context. Errors in getControlledTaskNames, getTaskCategories
 * and getTask surface as FastTrackException carrying the session id.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Bean implementation class for Enterprise Bean: ApplyMarksControllerService<br>
 */
public class ApplyMarksControllerServiceBean implements javax.ejb.SessionBean {
    /**
     * Uses the ApplyMarksControllerService type name as the log category, not the bean class name.
     */
    protected Logger logger = Logger.getLogger(ApplyMarksControllerService.class.getName());
    protected SessionContext iSessionContext = null;

    /**
     * @throws java.lang.Exception
     */
    private String getTicketPath() throws Exception {
        // Returns the task name that getControlledTaskNames and getTaskCategories both rely on,
        // which keeps the advertised name and the category name identical.
        return "applymarks";
    }

    /**
     * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
     */
    public java.util.Set getControlledTaskNames(java.lang.String sessionID) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        try {
            logger.trace("getting controlled tasknames");
            HashSet lValues = new HashSet();
            // The set always contains just "applymarks". The catch is needed only because
            // getTicketPath is declared to throw Exception.
            lValues.add(getTicketPath());
            return lValues;
        } catch (Exception e) {
            throw FastTrackException.createException(sessionID, "Unable to retrieve controlled task names", e);
        }
    }

    /**
     * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
     */
    public java.util.Collection getTaskCategories(java.lang.String sessionID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iElements)
            throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        try {
            Vector lCategories = new Vector(1);
            // Returns this one category whatever the selection holds. The home name string matches
            // the one getTask puts into the Task. iElements appears only in the error message.
            TaskCategory lCategory = new TaskCategory(getTicketPath(),
                    "com.dorviza.print.fasttrack.server.session.task.controller/ApplyMarksControllerService/Home");
            lCategories.addElement(lCategory);
            return lCategories;
        } catch (Exception e) {
            throw FastTrackException.createException(sessionID, "Unable to retrieve ApplyMarks tasks for ids " + iElements.getElementIds()
                    + " of type " + iElements.getElementType(), e);
        }
    }

    /**
     * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
     */
    public boolean canControl(java.lang.String sessionID, com.barco.bg.core.server.ticket.AT_TTicket iTicket)
            throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        // Returns false regardless of the ticket passed in.
        return false;
    }

    /**
     * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
     */
    public com.dorviza.print.fasttrack.server.interfaces.Task getTask(java.lang.String sessionID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iElements,
                                                                   com.dorviza.print.fasttrack.server.interfaces.TaskCategory iCategory, java.lang.String iTicketID)
            throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        try {
            logger.trace("loading ticket");
            // Fetches the application ticket for the given id; when none is found the method
            // returns null rather than an error.
            com.barco.bg.core.server.ticket.AT_TTicket lTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(sessionID, iTicketID);
            if (lTicket == null) {
                return null;
            }
            logger.trace("ticket:" + FastTrackToolBox.toString(lTicket));
            ServerContext css = new ServerContext(sessionID);
            // Converts the selection into URIs within this session's context. That one Vector is
            // used as the Task inputs and also stored under the "Inputs" variant key.
            Vector lUris = com.dorviza.print.fasttrack.server.lib.Uri.ConvertSelection2Uris(css, iElements);
            logger.trace("ticket:" + lUris);
            Hashtable lVariants = new Hashtable();
            lVariants.put("Inputs", lUris);
            com.dorviza.print.fasttrack.server.interfaces.Task lTask = new com.dorviza.print.fasttrack.server.interfaces.Task(lUris, lTicket,
                    "com.dorviza.print.fasttrack.server.session.task.controller/ApplyMarksControllerService/Home", lVariants);
            return lTask;
        } catch (Exception e) {
            throw FastTrackException.createException(sessionID, "Unable to retrieve ApplyMarks task for ticket '" + iTicketID + "'", e);
        }
    }

    /**
     * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
     */
    public java.util.Collection createTickets(java.lang.String sessionID, com.dorviza.print.fasttrack.server.interfaces.Task iTask)
            throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        logger.trace("creating tickets");
        Vector lTickets = new Vector();
        // Wraps whatever iTask.createTicket yields, leaving its inputs as they are.
        AT_TTicket lTicket = iTask.createTicket();
        // Produces exactly one FastTrackTicket, of kind "Task", in the returned collection.
        FastTrackTicket lFTT = new FastTrackTicket("Task");
        lFTT.setTicket(lTicket);
        lTickets.addElement(lFTT);
        return lTickets;
    }

    public void ejbCreate() throws javax.ejb.CreateException {
    }

    public void ejbPostCreate() throws javax.ejb.CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    /*
     *@param ctx javax.ejb.SessionContext
     */
    public void setSessionContext(javax.ejb.SessionContext ctx) {
        // Stored when the container supplies the context, and read back only through
        // getSessionContext.
        iSessionContext = ctx;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
