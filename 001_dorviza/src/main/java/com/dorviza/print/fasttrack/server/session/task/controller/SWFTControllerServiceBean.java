/*
 * Exposes one task, "swft", as a session bean, and offers its category for every selection.
 * getTask loads the stored application ticket by identifier and then chooses its inputs. For an
 * Imposition selection backed by an IMP file, the input is that file's URL. In every other case it
 * falls back to converting the whole selection to URIs. createTickets wraps the Task's generated
 * ticket; the SessionContext from setSessionContext is the only state, and canControl answers
 * false for every ticket.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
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

public class SWFTControllerServiceBean implements SessionBean {
    /**
     * The logger is keyed by the SWFTControllerService class name rather than this bean's own.
     */
    protected Logger logger = Logger.getLogger(SWFTControllerService.class.getName());
    protected SessionContext iSessionContext = null;


    /**
     * Task name shared by getControlledTaskNames and getTaskCategories; it declares Exception, so
     * both callers catch and wrap failures.
     */
    private String getTicketPath() throws Exception {
        return "swft";
    }

    /**
     * Returns a new set containing only "swft", wrapping any failure with the session id.
     */
    public Set getControlledTaskNames(String pSessionId) throws FastTrackException {
        try {
            HashSet lSet = new HashSet();
            String lControlledTask = getTicketPath();
            lSet.add(lControlledTask);
            return lSet;
        } catch (Exception e) {
            throw FastTrackException.createException(pSessionId, "Unable to retrieve controlled task names", e);
        }
    }

    /**
     * The Vector is sized for its single entry; the selection is not examined here and is read
     * only to build the error message.
     */
    public java.util.Collection getTaskCategories(String pSessionId, ElementSelection pSelection) throws FastTrackException {
        try {
            Vector lCategories = new Vector(1);
            // Offered for every selection
            TaskCategory lCategory = new TaskCategory(this.getTicketPath(), "com.dorviza.print.fasttrack.server.session.task.controller/SWFTControllerService/Home");
            lCategories.addElement(lCategory);

            return lCategories;
        } catch (Exception e) {
            throw FastTrackException.createException(pSessionId, "Unable to retrieve Workfows for ids " + pSelection.getElementIds() + " of type "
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
     * A missing application ticket yields null rather than an exception; failures in the fallback
     * URI conversion or later steps are wrapped in a FastTrackException naming the ticket
     * identifier.
     */
    public com.dorviza.print.fasttrack.server.interfaces.Task getTask(String pSessionId, com.dorviza.print.fasttrack.server.interfaces.ElementSelection pSelection,
                                                                   com.dorviza.print.fasttrack.server.interfaces.TaskCategory pCategory, String pTicketIdentifier) throws FastTrackException {
        try {
            AT_TTicket lApplicationTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(pSessionId, pTicketIdentifier);
            if (lApplicationTicket == null) return null;

            Vector lInputs = new Vector();
            // This inner try turns any failure of the imposition lookup into a debug log line and
            // an empty input list, which triggers the generic conversion below. Examples are an
            // empty id collection (next() throws), an unknown primary key, or a null element type.
            try {
                // An imposition backed by an IMP file is passed on as its file URL
                if (pSelection.getElementType().equals("Imposition")) {
                    // Only the first id the collection's iterator yields is examined: for ids {A,
                    // B}, at most one IMP URL is added, and the other imposition is ignored.
                    String id = (String) pSelection.getElementIds().iterator().next();

                    FileProxy fp = ImpositionUtil.getLocalHome().findByPrimaryKey(id).getTheFileProxy();
                    // The type check ignores case, so "imp" and "IMP" both match; a null proxy or
                    // any other type leaves lInputs empty.
                    if (fp != null && fp.getFileType().equalsIgnoreCase("IMP")) {
                        lInputs.addElement(new BG_TURL(fp.getUrl()));
                    }
                }
            } catch (Exception e) {
                logger.debug("Error in detecting imposition type");
            }

            // Reached for non-imposition selections, impositions whose file is not IMP, and failed
            // lookups, so the Task never gets an empty input list from the imposition branch
            // alone.
            if (lInputs.isEmpty()) {
                lInputs = Uri.ConvertSelection2Uris(new ServerContext(pSessionId), pSelection);
            }
            Hashtable lControllerProperties = new Hashtable();
            // The "Inputs" property holds the same Vector reference passed to the Task as its
            // inputs, whichever branch filled it.
            lControllerProperties.put("Inputs", lInputs);

            logger.trace("ticket:" + FastTrackToolBox.toString(lApplicationTicket));
            return new com.dorviza.print.fasttrack.server.interfaces.Task(lInputs, lApplicationTicket, "com.dorviza.print.fasttrack.server.session.task.controller/SWFTControllerService/Home",
                    lControllerProperties);
        } catch (Exception e) {
            throw FastTrackException.createException(pSessionId, "Unable to retrieve SWFT task for ticket '" + pTicketIdentifier + "'", e);
         }
    }

    /**
     * Returns exactly one FastTrackTicket labelled "Task"; exceptions from pTask.createTicket are
     * not wrapped here.
     */
    public Collection createTickets(String pSessionId, com.dorviza.print.fasttrack.server.interfaces.Task pTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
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
     * Stores the container-supplied context; getSessionContext returns it, or null until the
     * container calls this.
     */
    public void setSessionContext(SessionContext ctx) {
        iSessionContext = ctx;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

  
}
