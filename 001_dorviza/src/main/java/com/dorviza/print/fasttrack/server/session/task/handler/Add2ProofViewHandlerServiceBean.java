/*
 * Runs the Add2ProofView task by finding which ticket in a workflow produces a proof and handing
 * it to the impose-proof or page-proof handler. On init, handleTicketStarted walks the ticket and
 * its task-manager parents to start a proof; if none is started, a running "Proof" task history is
 * recorded over the input page ids. On execute, results from the previous task are merged into the
 * ticket and createProof resolves a proof name. It then runs the recursive handleTicketFinished
 * search, falling back to a page proof of the ticket itself, and sets execution status 0 on
 * success or 3 when no proof was made. ejbCreate must run first, because both searches read
 * parents through the task manager of iConfiguration.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.task.TaskLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class Add2ProofViewHandlerServiceBean implements SessionBean {
    protected Logger logger = Logger.getLogger(Add2ProofViewHandlerService.class.getName());
    /**
     * Set only in ejbCreate and null before it; it supplies the task manager used to read parent
     * task info and parent tickets.
     */
    private ConfigurationServiceMBean iConfiguration = null;
    /**
     * Kept so error paths can pass it to rollbackAndCreateException.
     */
    protected SessionContext iSessionContext = null;

    /**
     * Task names whose tickets change an imposed document, matched with Vector.contains, so an
     * exact, case-sensitive equals. A new Vector is built on every call, including once per
     * sequence ticket checked.
     */
    private Vector getImposeProofTickets() throws Exception {
        Vector ret = new Vector();
        ret.addElement("batchbrix.imp2grs");
        ret.addElement("batchbrix.imp2grz");
        ret.addElement("batchbrix.pdfout.imp");
        ret.addElement("batchbrix.psout.imp");
        ret.addElement("batchbrix.print.imp");
        ret.addElement("fastripapproval.approval.imp");
        ret.addElement("fripproof.Proofer_Output.imp");
        ret.addElement("imp2wcr");
        //add as many tickets changing an imposed document as you want
        return ret;
    }

    /**
     * Page-proof task names; unlike the impose list, these are matched only against the ticket's
     * own name, never its sequence tickets.
     */
    private Vector getPageProofTickets() throws Exception {
        Vector ret = new Vector();
        ret.addElement("batchbrix.pdfout");
        ret.addElement("batchbrix.psout");
        ret.addElement("batchbrix.grzexport");
        ret.addElement("fripproof.Proofer_Output.grx");
        ret.addElement("FRipApprovalTicket");
        ret.addElement("fripfile_s.file_sModel1.grx");
        //add tickets that create a page based proof file
        return ret;
    }

    /**
     * Returns {handled, proofCreated}; every return here yields {true,true} or {false,false}.
     * Example: a "batchbrix.psout" ticket whose sequence holds no impose name goes to the page
     * handler, and if that returns false its parents are searched the same way.
     */
    private boolean[] handleTicketFinished(String _sessionId, FastTrackContext context, AT_TTicket i_Ticket, String _proofname, Vector p_inputs, BG_TURL context_url) throws Exception {
        logger.trace("Finished " + i_Ticket.TaskName());
        String sessionId = _sessionId;
        AT_TTicket ImpProofTicket = null;
        //Find out whether we have to use the input docs of the current ticket, or its sequencer parent.
        Vector p_current_inputs = p_inputs;
        //if it's an add2proofview ticket then we must get the input docs
        if (i_Ticket.TaskName().equals("ADD2PROOFVIEW") || i_Ticket.TaskName().equals("ft2wcr")) {
            // An ADD2PROOFVIEW or ft2wcr ticket replaces the inherited inputs with its own, even
            // when its own are null.
            p_current_inputs = i_Ticket.Inputs();
        }
        //if none found we must check whether it is in the sequence of an add2proof ticket.
        if (p_current_inputs == null) {
            // Only when no inputs are known yet, the first ADD2PROOFVIEW or ft2wcr sequence ticket
            // supplies them.
            Vector seq_tickets = i_Ticket.SequenceTickets();
            for (AT_TTicket temp_ticket : (Vector<AT_TTicket>) seq_tickets) {
                if (temp_ticket.TaskName().equals("ADD2PROOFVIEW") || temp_ticket.TaskName().equals("ft2wcr")) {
                    p_current_inputs = temp_ticket.Inputs();
                    //we found the relevent ticket
                    break;
                }
            }
        }
        // The ticket's own name is checked before its sequence tickets, and the first match wins.
        if (this.getImposeProofTickets().contains(i_Ticket.TaskName())) {
            ImpProofTicket = i_Ticket;
            logger.trace("HIT in Ticket!");
        } else {    //if not found we must check whether it has a sequence ticket
            Vector v = i_Ticket.SequenceTickets();
            Iterator it = v.iterator();
            while (it.hasNext()) {
                AT_TTicket temp = (AT_TTicket) it.next();
                logger.trace("Looking in sequence ticket " + temp.TaskName());
                if (this.getImposeProofTickets().contains(temp.TaskName())) {
                    ImpProofTicket = temp;
                    logger.trace("HIT in sequence ticket!");
                    break;
                }
            }
        }
        // The matched ticket only decides whether the impose handler is called; i_Ticket itself,
        // with the resolved inputs, is what is passed to handleTicket2.
        if (ImpProofTicket != null) {
            if (_proofname != null) {
                // The proof name goes on each ticket reached, parents included, so the handler
                // sees it.
                i_Ticket.Parameters().put("FastTrack.ProofName", _proofname);
            }
            if (LookupMgr.getImposeProofHandlerLocal().handleTicket2(sessionId, context, i_Ticket, p_current_inputs, context_url)) {
                //ImposeProofHandler successfully handled the ticket
                return new boolean[]{true, true};
            }
        }
        //no imposed doc found or imposed proof handler failed to handle the ticket.
        //check whether the task changes a page-based proof.
        if (this.getPageProofTickets().contains(i_Ticket.TaskName())) {
            if (_proofname != null) {
                i_Ticket.Parameters().put("FastTrack.ProofName", _proofname);
            }
            if (LookupMgr.getPageProofHandlerLocal().handleTicket(sessionId, i_Ticket)) {
                //PageProofHandler successfully handled the ticket
                return new boolean[]{true, true};
            }
        }
        //no file changing task found or imposed proof handler failed to handle the ticket.
        //Continue looking at parent ticket
        Hashtable taskinfo = iConfiguration.getTaskManager().GetTaskInfo(i_Ticket.TaskID());
        logger.trace("finding parents for: " + i_Ticket.ShortTaskID());
        if (taskinfo != null && taskinfo.containsKey("Parents")) {
            BG_TList parents = (BG_TList) taskinfo.get("Parents");
            Enumeration elems = parents.elements();
            while (elems.hasMoreElements()) {
                String nodeID = (String) elems.nextElement();
                if (nodeID == null) {
                    continue;
                }
                AT_TTicket parentticket = iConfiguration.getTaskManager().GetTaskTicket(nodeID);
                if (parentticket == null) {
                    continue;
                }
                logger.trace("!!!!!!!!!!!!!!!!!!!!!!!!!parent found: " + parentticket.ShortTaskID());
                boolean[] handledAndCreated = this.handleTicketFinished(sessionId, context, parentticket, _proofname, p_current_inputs, context_url);
                if (handledAndCreated[0]) {
                    //the parent ticket was handled
                    if (handledAndCreated[1]) {
                        logger.trace("ticket is handled and proof is created.");
                        return handledAndCreated;
                    } else {
                        logger.trace("no proof created");
                    }
                } else {
                    logger.trace("ticket not handled");
                }
            }
            logger.trace("ticket not handled");
        }
        // Returned when neither this ticket nor any parent chain produced a proof.
        return new boolean[]{false, false};
    }

    /**
     * Returns true only when a handler's taskStarted was called. It returns false when no name
     * matches up the chain or when a task history for the matching task id already exists in this
     * session.
     */
    private boolean handleTicketStarted(String _sessionId, AT_TTicket i_Ticket) throws Exception {
        logger.trace("Started " + i_Ticket.TaskName());
        //initialize the proof
        if (this.getImposeProofTickets().contains(i_Ticket.TaskName())) {
            //test if the taskhistory already exists (then init was already invoked)
            if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(_sessionId, i_Ticket.TaskID()) != null) {
                logger.debug("TaskHistory " + i_Ticket.TaskID() + " already exists (handleTicketStarted not invoked)");
                return false;
            }

            LookupMgr.getImposeProofHandlerLocal().taskStarted(_sessionId, i_Ticket, true);
            return true;
        } else if (this.getPageProofTickets().contains(i_Ticket.TaskName())) {
            //test if the taskhistory already exists (then init was already invoked)
            if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(_sessionId, i_Ticket.TaskID()) != null) {
                logger.debug("TaskHistory " + i_Ticket.TaskID() + " already exists (handleTicketStarted not invoked)");
                return false;
            }

            LookupMgr.getPageProofHandlerLocal().taskStarted(_sessionId, i_Ticket, true);
            return true;
        }
        //the proof is not yet initialized, we must keep looking in the parent tickets
        Hashtable taskinfo = iConfiguration.getTaskManager().GetTaskInfo(i_Ticket.TaskID());
        if (taskinfo != null && taskinfo.containsKey("Parents")) {
            BG_TList parents = (BG_TList) taskinfo.get("Parents");
            Enumeration elems = parents.elements();
            while (elems.hasMoreElements()) {
                String nodeID = (String) elems.nextElement();
                if (nodeID == null) {
                    continue;
                }
                AT_TTicket parentticket = iConfiguration.getTaskManager().GetTaskTicket(nodeID);
                if (parentticket == null) {
                    continue;
                }
                // Returns after the first resolvable parent, so later parents are never examined,
                // unlike in handleTicketFinished.
                return this.handleTicketStarted(_sessionId, parentticket);
            }
        }
        return false;
    }

    /**
     * Intentionally empty; start handling is done in taskInit.
     */
    public void taskStarted(String _sessionId, AT_TTicket i_Ticket) throws FastTrackException {
        //doesn't handle this
    }


    /**
     * Reports the given success flag unchanged.
     */
    public boolean taskFinished(String _sessionId, AT_TTicket i_Ticket, boolean i_success) throws FastTrackException {
    	//doesn't handle this
    	return i_success;

    }

    /**
     * Returns whether a proof was created. The name comes from the ProofName_RESOLVED parameter,
     * else the ticket's output name, and is stored as FastTrack.ProofName.
     */
    private boolean createProof(String _sessionId, FastTrackContext context, AT_TTicket i_Ticket, BG_TURL context_url) throws Exception {
	    String sessionId = _sessionId;
        String proofname = (String) i_Ticket.Parameters().get("ProofName_RESOLVED");
        if (proofname == null) {
            proofname = i_Ticket.OutputName();
        }
        if (proofname != null) {
            i_Ticket.Parameters().put("FastTrack.ProofName", proofname);
        }
        // Null inputs let handleTicketFinished take them from an ADD2PROOFVIEW or ft2wcr ticket it
        // meets.
        boolean[] handledAndCreated = this.handleTicketFinished(sessionId, context, i_Ticket, proofname, null, context_url);

        //still nothing found?
        if(!handledAndCreated[0]){
            //still no file changing task found, create a pageproof for this one
            handledAndCreated[1] = LookupMgr.getPageProofHandlerLocal().handleTicket(_sessionId, i_Ticket);
        }
        // When the search handled nothing, this holds the result of the fallback page proof for
        // the ticket itself.
        return handledAndCreated[1];
    }

    public void taskInit(String _sessionId, AT_TTicket i_Ticket, TM_TProxy i_taskManager) throws FastTrackException {
		String sessionId = _sessionId;
        try {
            // A false result also covers an already existing history, in which case
            // addOrUpdateTaskLocal updates that entry.
            if (!handleTicketStarted(sessionId, i_Ticket)) {
                    // Page ids come from this ticket's inputs and are recorded with status running
                    // under the type "Proof".
                    HashSet pageids = TaskLib.getPageIds(new ServerContext(sessionId),i_Ticket.Inputs());
                    LookupMgr.getTaskHistoryManagerLocal().addOrUpdateTaskLocal(_sessionId, i_Ticket.TaskID(), "Proof", FastTrackConstants.TASK_STATUS_RUNNING, i_Ticket.UserName(), pageids, "Page");
            }
        } catch (Exception e) {
            // Any failure rolls back through the session context and is rethrown as a
            // FastTrackException.
            throw FastTrackException.rollbackAndCreateException(sessionId, "Add2ProofView task failed (error during initialization).", e, getSessionContext());
        }

    }

    public AT_TTicket taskExecute(String _sessionId, FastTrackContext context, AT_TTicket i_Ticket, TM_TProxy i_taskManager) throws FastTrackException {
        // Delegates with the given context and a null context URL.
        return this.taskExecute(_sessionId, context, i_Ticket, i_taskManager, null);
    }

    /**
     * Returns the same ticket with its execution status set to 0 for success or 3 when no proof
     * was produced.
     */
    public AT_TTicket taskExecute(String _sessionId, FastTrackContext context, AT_TTicket i_Ticket, TM_TProxy i_taskManager, BG_TURL context_url) throws FastTrackException {
        String sessionId = _sessionId;
        try {
            this.logger.trace(">>>>>>>>>>>>Executing " + i_Ticket.TaskName());
            // copy the results of the previous task into the ticket results
            Hashtable params = (Hashtable) i_Ticket.TaskInfo().get("ResultsFromPreviousTask");
            if (params != null) {
                i_Ticket.Results().putAll(params);
            }
            boolean result;
            // A PublishPagelist ticket carrying DefaultOutputContext in its merged results is a
            // splitter-chain dummy and succeeds without building a proof.
            if(i_Ticket.TaskName().equals("PublishPagelist") && i_Ticket.Results().containsKey("DefaultOutputContext")){
                //dummy ticket of the IMP2WCR splitter chain: nothing to do, just mark it as succeeded
                i_Ticket.SetExecutionStatus(0);
                this.logger.debug("Dummy ticket for IMP2WCRSplitter chain executed.");
                return i_Ticket;
            }
            result = this.createProof(sessionId, context, i_Ticket, context_url);
            if(!result){
                // Status 3 marks the ticket as failed, yet the method still returns normally
                // without rollback.
                this.logger.error("No proof was created. Your workflow is probably not valid.");
                i_Ticket.SetExecutionStatus(3);
            }else{
                i_Ticket.SetExecutionStatus(0);
            }
            return i_Ticket;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(sessionId, "Add2ProofView task failed.", e, getSessionContext());
        }
    }

    /**
     * Session methods
     */
    public void ejbCreate() throws CreateException {
        try {
            // Failure to obtain the configuration service aborts bean creation, keeping only the
            // message of the cause.
            iConfiguration = ConfigurationService.getService();
        } catch (Exception e) {
            throw new CreateException(e.getMessage());
        }
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext context) {
        // Stored for later use by rollbackAndCreateException.
        this.iSessionContext = context;
    }

    protected SessionContext getSessionContext() {
        return this.iSessionContext;
    }
}
