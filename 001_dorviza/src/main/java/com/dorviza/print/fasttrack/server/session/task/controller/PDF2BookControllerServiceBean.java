/*
 * Controls the task named "pdf2book" for a job-server session bean. getControlledTaskNames and
 * getTaskCategories both report that one name from getTicketPath. getTask turns each selected id
 * into an incoming-file URL and pairs the list with the named application ticket. createTickets
 * then wraps that task in a single ticket. canControl always answers false, so tasks reach this
 * controller only through getTask, not through producer tickets.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class PDF2BookControllerServiceBean implements SessionBean {

    protected Logger logger = Logger.getLogger(PDF2BookControllerService.class.getName());

    protected SessionContext iSessionContext = null;

    /**
     * The fixed name "pdf2book" is both the controlled task name and the task category name, so
     * the two lookups always agree.
     */
    private String getTicketPath() throws Exception {
        return "pdf2book";
    }

    public Set getControlledTaskNames(String iJobId) throws FastTrackException {
        try {
            logger.trace("getting controlled tasknames");
            Set nameSet = new HashSet();
            nameSet.add(getTicketPath());
            return nameSet;
        } catch(Exception e) {
            throw FastTrackException.createException(iJobId, "Unable to retrieve controlled task names", e);
        }
    }

    /**
     * Returns one category for any selection, without looking at the element type or ids. The
     * selection is used only in the error message.
     */
    public Collection getTaskCategories(String iJobId, ElementSelection iSelection) throws FastTrackException {
        try {
            Vector result = new Vector(1);

            TaskCategory cat = new TaskCategory(getTicketPath(), "com.dorviza.print.fasttrack.server.session.task.controller/PDF2BookControllerService/Home");
            result.addElement(cat);

            return result;
        } catch(Exception e) {
            throw FastTrackException.createException(iJobId, "Unable to retrieve PDF2Book tasks for ids " + iSelection.getElementIds() + " of type " + iSelection.getElementType(), e);
        }
    }

    /**
     * Always false, so this controller never claims a producer ticket.
     */
    public boolean canControl(String iJobId, AT_TTicket iProducerTicket) throws FastTrackException {
        return false;
    }

    /**
     * Returns null when no application ticket loads under iTicketName. Any lookup failure is
     * wrapped in a FastTrackException carrying the ticket name.
     */
    public Task getTask(String iJobId, ElementSelection iSelection, TaskCategory iCategory, String iTicketName) throws FastTrackException {
        try {
            logger.trace("loading ticket");
            AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(iJobId, iTicketName);
            if(ticket == null) {
                return null;
            }
            logger.trace("ticket:" + FastTrackToolBox.toString(ticket));
            // Every selected id is looked up as an IncomingFile primary key, whatever
            // iSelection.getElementType() reports. The URL of each file's proxy is added in the
            // selection's iteration order. For example, two selected files give a two-element
            // inputs list.
            Iterator it = iSelection.getElementIds().iterator();
            Vector inputs = new Vector();
            while(it.hasNext()) {
                String aID = (String)it.next();
                IncomingFile file = IncomingFileUtil.getLocalHome().findByPrimaryKey(aID);
                inputs.add(new BG_TURL(file.getTheFileProxy().getUrl()));
            }
            logger.trace("ticket:" + inputs);
            Hashtable parms = new Hashtable();
            // The same inputs Vector serves as the task's input files and as the "Inputs" entry of
            // its variant, so both hold the same URLs.
            parms.put("Inputs", inputs);
            Task t = new Task(inputs, ticket, "com.dorviza.print.fasttrack.server.session.task.controller/PDF2BookControllerService/Home", parms);

            return t;
        } catch(Exception e) {
            throw FastTrackException.createException(iJobId, "Unable to retrieve PDF2Book task for ticket '" + iTicketName + "'", e);
        }
    }

    /**
     * Builds exactly one ticket for the whole task, holding all of its inputs. Unlike the
     * normalization controller, it attaches no IncomingFile or Page elements and does not split
     * the work per file.
     */
    public Collection createTickets(String iJobId, Task iTask) throws FastTrackException {
        logger.trace("creating tickets");
        Vector tickets = new Vector();
        AT_TTicket aTicket = iTask.createTicket();
        FastTrackTicket aFTT = new FastTrackTicket("Task");
        aFTT.setTicket(aTicket);
        tickets.addElement(aFTT);
        return tickets;
    }

    // setSessionContext() is called by the container
    // after the instance has been created to pass the SessionContext
    // object.
    public void setSessionContext(SessionContext aCtx) {
        // Kept so that getSessionContext can return it later.
        iSessionContext = aCtx;
    }

    // ejbCreate() is called by the container when it creates
    // the new instance.
    public void ejbCreate() throws CreateException {
    }

    // ejbPostCreate() is called by the container after it has called
    // the ejbCreate() of this instance.
    public void ejbPostCreate() throws CreateException {
    }

    // ejbPassivate() is called by the container when it
    // serializes the instance to secondary storage.
    public void ejbPassivate() {
    }

    // ejbActivate() is called by the container when it
    // de-serializes this instance from secondary storage.
    public void ejbActivate() {
    }

    // ejbRemove() is called by the container when it has to
    // destroy this instance.
    public void ejbRemove() {
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
