/*
 * Implements an EJB session bean that controls the "Publish" task for proof file sets. canControl
 * and getTask accept a ticket only when FastTrackToolBox finds a ticket chained under "Publish".
 * getTaskCategories offers the task once any selected proof file set has a URL. getTask gathers
 * the distinct file URLs of the selected proof file sets, with the ids of every proof file set on
 * each file. createTickets reads that URL-to-ids table back from the Task variant and splits the
 * inputs into tickets, grouping URLs that belong to the same proof set.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Bean implementation class for Enterprise Bean: ApprovalControllerService<br>
 */
public class ApprovalControllerServiceBean implements javax.ejb.SessionBean {
	protected Logger logger = Logger.getLogger(ApprovalControllerService.class.getName());
	protected SessionContext iSessionContext = null;

	/**
	 * @throws java.lang.Exception
	 */
	private String getTicketPath() throws Exception {
		// Serves both as the advertised task name and as the key for finding the chained ticket in
		// canControl, getTask and createTickets.
		return "Publish";
	}/**
	 * @throws java.lang.Exception
	 */
	private boolean allowMultipleInput() throws Exception {
		// Returns true, which sends createTickets into the branch that groups inputs by proof set.
		return true;
	}/**
	 * @throws java.lang.Exception
	 */
	private Hashtable getConversionParameters() throws Exception {
		// Builds a new table on each call with one entry, ForbiddenConversions, listing two
		// conversion names. getTaskCategories and getTask both pass it to getElementsOfType, so
		// both resolve the selection to ProofFileSet ids with the same parameters.
		Hashtable lParameters = new Hashtable(2);
		Vector lForbiddenConversions = new Vector();
		lForbiddenConversions.addElement("Page2ProofPage");
		lForbiddenConversions.addElement("PageSlotLayer2ProofPage");
		lParameters.put("ForbiddenConversions", lForbiddenConversions);
		return lParameters;
	}

	/**
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public boolean canControl(java.lang.String sessionID, com.barco.bg.core.server.ticket.AT_TTicket iTicket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			// True exactly when a ticket is chained under "Publish"; any failure in the lookup is
			// rethrown as FastTrackException.
			return FastTrackToolBox.getChainedTicket(iTicket, getTicketPath()) != null;
		} catch (Exception e) {
			throw FastTrackException.createException(sessionID, "Unable to check normalization controller", e);
		}
	}

	/**
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public java.util.Set getControlledTaskNames(java.lang.String sessionID) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			HashSet lNames = new HashSet(1);
			lNames.add(getTicketPath());
			return lNames;
		} catch (Exception e) {
			throw FastTrackException.createException(sessionID, "Unable to retrieve controlled task names", e);
		}
	}

	/**
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public java.util.Collection getTaskCategories(java.lang.String sessionID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iElements) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			// Returns null rather than an empty list when the selection yields no proof file sets
			// or none of them has a URL.
			Collection lProofFileSets = iElements.getElementsOfType("ProofFileSet", getConversionParameters());
			if ((lProofFileSets != null) && (!lProofFileSets.isEmpty())) {
				Iterator iProofFileSets = lProofFileSets.iterator();
				while (iProofFileSets.hasNext()) {
					String lProofFileSetId = (String) iProofFileSets.next();
					// Stops at the first proof file set with a known URL, because one is enough to
					// offer the task. Example: for ids A then B where only B has a URL, the
					// category is returned after checking B.
					if (LookupMgr.getProofStatusRetrieverLocal().getProofFileSetUrl(sessionID, lProofFileSetId) != null) {
						Vector lCategories = new Vector(1);
						TaskCategory lCategory = new TaskCategory(getTicketPath(), "com.dorviza.print.fasttrack.server.session.task.controller/ApprovalControllerService/Home");
						lCategories.addElement(lCategory);
						return lCategories;
					}
				}
				return null;
			}
			return null;
		} catch (Exception e) {
			throw FastTrackException.createException(sessionID, "Unable to retireve approval tasks for ids " + iElements.getElementIds() + " of type " + iElements.getElementType(), e);
		}
	}

	/**
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public com.dorviza.print.fasttrack.server.interfaces.Task getTask(java.lang.String sessionID, com.dorviza.print.fasttrack.server.interfaces.ElementSelection iElements, com.dorviza.print.fasttrack.server.interfaces.TaskCategory iCategory, java.lang.String iTicketID) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			com.barco.bg.core.server.ticket.AT_TTicket lTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(sessionID, iTicketID);
			if (lTicket == null) {
				return null;
			}
			// A loaded ticket without a chained "Publish" ticket is treated like an unknown ticket
			// id, and null is returned.
			if (FastTrackToolBox.getChainedTicket(lTicket, getTicketPath()) == null) {
				return null;
			}
			Collection lProofFileSets = iElements.getElementsOfType("ProofFileSet", getConversionParameters());
			if ((lProofFileSets == null) || (lProofFileSets.isEmpty())) {
				return null;
			}
			Vector lUris = new Vector();
			Hashtable lSelection = new Hashtable();
			Iterator iProofFileSets = lProofFileSets.iterator();
			while (iProofFileSets.hasNext()) {
				String lProofFileSetId = (String) iProofFileSets.next();
				// Follows each proof file set to its file proxy. Sets with no proxy, or whose
				// proxy has no URL, are skipped.
				FileProxy lFileProxyLocal = ProofFileSetUtil.getLocalHome().findByPrimaryKey(lProofFileSetId).getTheFileProxy();
				if (lFileProxyLocal != null) {
					String lProofFileSetUrl = lFileProxyLocal.getUrl();
					if (lProofFileSetUrl != null) {
						BG_TURL lProofFileSetUri = new BG_TURL(lProofFileSetUrl);
						// Adds each file URL only once. A later selected proof file set on the
						// same file skips the whole block, since the first pass already recorded
						// every proof file set on that file. Example: selected A and B on file F
						// give inputs [F] and the entry F -> {A, B, and any other set on F}.
						if ((lProofFileSetUri != null) && (!lUris.contains(lProofFileSetUri))) {
							lUris.addElement(lProofFileSetUri);
							// Keys the table by the same BG_TURL object placed in the inputs, so
							// createTickets can look the ids up for each input.
							HashSet lProofFileSetIds = (HashSet) lSelection.get(lProofFileSetUri);
							if (lProofFileSetIds == null) {
								lProofFileSetIds = new HashSet();
								lSelection.put(lProofFileSetUri, lProofFileSetIds);
							}
							// Collects the ids of all proof file sets attached to this file proxy,
							// not only the selected ones.
							Collection lDocuments = lFileProxyLocal.getTheProofFileSet();
							Iterator iDocuments = lDocuments.iterator();
							while (iDocuments.hasNext()) {
								ProofFileSet lDocument = (ProofFileSet) iDocuments.next();
								lProofFileSetIds.add(lDocument.getId());
							}
						}
					}
				}
			}
			// If no proof file set produced a usable URL, there is no task and null is returned.
			if (lUris.isEmpty()) {
				return null;
			}
			return new Task(lUris, lTicket, "com.dorviza.print.fasttrack.server.session.task.controller/ApprovalControllerService/Home", lSelection);
		} catch (Exception e) {
			throw FastTrackException.createException(sessionID, "Unable to retireve approval task for ticket '" + iTicketID + "'", e);
		}
	}

	/**
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public java.util.Collection createTickets(java.lang.String sessionID, com.dorviza.print.fasttrack.server.interfaces.Task iTask) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			com.barco.bg.core.server.ticket.AT_TTicket lProofingTicket = FastTrackToolBox.getChainedTicket(iTask.getTicket(), getTicketPath());
			// Without a chained proofing ticket, fall back to the task's own ticket.
			if (lProofingTicket == null) {
				lProofingTicket = iTask.getTicket();
			}
			// If the ticket sets the RequestApproval flag, create Approval tickets instead of Task tickets.
			int lRequestApproval = 0;
			// The RequestApproval entry must hold a Boolean, because any other type fails the cast
			// and ends in FastTrackException. An absent or false entry keeps the kind "Task".
			if (lProofingTicket.Parameters().containsKey("RequestApproval")) {
				Boolean lValue = (Boolean) lProofingTicket.Parameters().get("RequestApproval");
				if (lValue.booleanValue()) {
					lRequestApproval = 1;
				}
			}
			Vector lTickets = new Vector();
			if (allowMultipleInput()) {
				// Group the input uris per proof set id, so each proof set gets a single ticket.
				Hashtable lTicketsPerProofSetId = new Hashtable();
				// Example: inputs U1 and U2 whose ids both convert to proof set P, plus U3 with no
				// ids. U3 gets its own ticket during this loop, and afterwards one ticket with
				// inputs U1 and U2 is built for P.
				Enumeration lUris = iTask.getInputFiles().elements();
				while (lUris.hasMoreElements()) {
					BG_TURL lUri = (BG_TURL) lUris.nextElement();
					Collection lProofFileSetIds = (Collection) iTask.getVariant().get(lUri);
					Collection lTargetProofSetIds = null;
					// If we have proof file set ids, try to convert them to proof set ids
					if ((lProofFileSetIds != null) && (!lProofFileSetIds.isEmpty())) {
						// Conversion runs only when the input has proof file set ids. An empty
						// conversion result is handled like having no ids, giving the input its
						// own ticket.
						lTargetProofSetIds = LookupMgr.getEntityConvertorLocal().convert(sessionID, lProofFileSetIds, "ProofFileSet", "ProofSet", new Hashtable());
					}
					if ((lTargetProofSetIds == null) || (lTargetProofSetIds.isEmpty())) {
						FastTrackTicket lTicketData = new FastTrackTicket(lRequestApproval != 0 ? "Approval" : "Task");
						AT_TTicket lClonedTicket = iTask.createTicket();
						lTicketData.setTicket(lClonedTicket);
						// Clears the created ticket's inputs so that it carries only this one URI.
						// The URI's proof file set ids, if any, are attached as elements.
						lTicketData.getTicket().Inputs().clear();
						lTicketData.getTicket().Inputs().addElement(lUri);
						if ((lProofFileSetIds != null) && (!lProofFileSetIds.isEmpty())) {
							lTicketData.addElements("ProofFileSet", lProofFileSetIds);
						}
						lTickets.addElement(lTicketData);
					} else {
						Iterator iProofSetIds = lTargetProofSetIds.iterator();
						while (iProofSetIds.hasNext()) {
							String lId = (String) iProofSetIds.next();
							Vector lTicketsToProcess = (Vector) lTicketsPerProofSetId.get(lId);
							if (lTicketsToProcess == null) {
								lTicketsToProcess = new Vector();
								lTicketsPerProofSetId.put(lId, lTicketsToProcess);
							}
							// A URI whose ids convert to several proof sets is added to each
							// group, so it appears in more than one ticket.
							lTicketsToProcess.addElement(lUri);
						}
					}
				}
				// Grouped tickets are added after all single-URI tickets, in Hashtable iteration
				// order, which need not match the order of the inputs.
				Iterator iTicketsToProcess = lTicketsPerProofSetId.entrySet().iterator();
				while (iTicketsToProcess.hasNext()) {
					java.util.Map.Entry lEntry = (java.util.Map.Entry) iTicketsToProcess.next();
					Vector lProcessedUris = (Vector) lEntry.getValue();
					FastTrackTicket lTicketData = new FastTrackTicket(lRequestApproval != 0 ? "Approval" : "Task");
					AT_TTicket lClonedTicket = iTask.createTicket();
					lTicketData.setTicket(lClonedTicket);
					// Cleared first so the ticket holds exactly the URIs of this proof set group.
					// The ProofFileSet ids of each of those URIs are then added in turn.
					lTicketData.getTicket().Inputs().clear();
					Enumeration lProcessedUrisList = lProcessedUris.elements();
					while (lProcessedUrisList.hasMoreElements()) {
						BG_TURL lUri = (BG_TURL) lProcessedUrisList.nextElement();
						Collection lProofFileSetIds = (Collection) iTask.getVariant().get(lUri);
						lTicketData.getTicket().Inputs().addElement(lUri);
						if ((lProofFileSetIds != null) && (!lProofFileSetIds.isEmpty())) {
							lTicketData.addElements("ProofFileSet", lProofFileSetIds);
						}
					}
					lTickets.addElement(lTicketData);
				}
			} else {
				Enumeration lUris = iTask.getInputFiles().elements();
				while (lUris.hasMoreElements()) {
					BG_TURL lUri = (BG_TURL) lUris.nextElement();
					Collection lProofFileSetIds = (Collection) iTask.getVariant().get(lUri);
					FastTrackTicket lTicketData = new FastTrackTicket(lRequestApproval != 0 ? "Approval" : "Task");
					AT_TTicket lClonedTicket = iTask.createTicket();
					lTicketData.setTicket(lClonedTicket);
					lTicketData.getTicket().Inputs().clear();
					lTicketData.getTicket().Inputs().addElement(lUri);
					if ((lProofFileSetIds != null) && (!lProofFileSetIds.isEmpty())) {
						lTicketData.addElements("ProofFileSet", lProofFileSetIds);
					}
					lTickets.addElement(lTicketData);
				}
			}
			return lTickets;
		} catch (Exception e) {
			// Any failure while converting ids or building tickets is rethrown as
			// FastTrackException naming the task.
			throw FastTrackException.createException(sessionID, "Unable to create tickets for task " + iTask, e);
		}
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
		// The container hands the context in here; it is kept only for getSessionContext.
		iSessionContext = ctx;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
