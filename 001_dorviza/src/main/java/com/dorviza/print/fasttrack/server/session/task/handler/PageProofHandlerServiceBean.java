/*
 * Records proof tasks of a job in its task history and turns finished proof tickets into content
 * proofs. When a task starts, getPageIds finds the chained proof or approval ticket and reads its
 * page selection. It then matches that selection against the pages of the normalized files behind
 * the ticket's inputs, so taskStarted can log a running entry for those page ids. handleTicket
 * branches on the task name: input-only tickets, frip masters with their job lists, GRZ exports
 * and PDF/PS output each feed ProofManager.createContentProof, passing the ProofSet from the
 * previous call back in. Failures roll back through the stored session context.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManager;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class PageProofHandlerServiceBean implements javax.ejb.SessionBean {

	/**
	 * Fixed task names; tickets are matched against them by exact TaskName() comparison, both when
	 * collecting pages and in handleTicket.
	 */
	private String getPdfProofTicket() throws Exception {
		return "batchbrix.pdfout";
	}

	private String getPsProofTicket() throws Exception {
		return "batchbrix.psout";
	}

 	private String getGrzProofTicket() throws Exception {
		return "batchbrix.grzexport";
	}

 	private String getFripProofTicket() throws Exception {
		return "fripproof.Proofer_Output.grx";
	}

 	private String getFripApprovalTicket() throws Exception {
		return "fastripapproval.approval.grx";
	}

 	private String getFripFileProofTicket() throws Exception {
		return "fripfile_s.file_sModel1.grx";
	}

 	private String getAdd2ProofViewTicket() throws Exception {
 		return "ADD2PROOFVIEW";
 	}

 	/**
 	 * Returns a vector containing the names of all tickets related to page proofs.
 	 *
 	 * @return Vector containing ticket names
 	 * @throws Exception
 	 */
 	private Vector getPageProofTickets() throws Exception {
 		// The GRZ export and frip file proof names are not in this list, so getPageIds looks for a
 		// chained ticket only among the PDF, PS, frip proof and frip approval tasks.
 		Vector tickets = new Vector();
		tickets.add(this.getPdfProofTicket());
		tickets.add(this.getPsProofTicket());
		tickets.add(this.getFripProofTicket());
		tickets.add(this.getFripApprovalTicket());

		return tickets;
 	}

	 /**
	 * Returns the id's of all pages that are involved in the related proof or approval ticket.
	 *
	 * @param theJobId
	 * @param theTicket
	 * @return set of pageId's
	 * @throws Exception
	 */
	private HashSet getPageIds(String theJobId, AT_TTicket theTicket) throws Exception {
		HashSet result = new HashSet();
		Vector pageProofTickets = this.getPageProofTickets();
		// Only a ticket chained to one of the page proof task names is used; without one, or when
		// it has no inputs, an empty set is returned and the history entry gets no pages.
		AT_TTicket chainedTicket =  FastTrackToolBox.getChainedTicket(theTicket, pageProofTickets);
		if (chainedTicket == null || chainedTicket.Inputs() == null || chainedTicket.Inputs().isEmpty())
			return result;

		// pages stays null unless a selection is found, and null keeps every page of the inputs.
		Vector pages = null;
		Hashtable params = chainedTicket.Parameters();
		if (chainedTicket.TaskName().equals(this.getPdfProofTicket()) || chainedTicket.TaskName().equals(this.getPsProofTicket())) {
			String pageStringList = null;
			// The page list sits in the nested PSOptions table under pagelist; a missing or
			// non-String value leaves pages null, so all pages are taken.
			if (params.containsKey("PSOptions")&&((Hashtable)params.get("PSOptions")).get("pagelist") instanceof String)
				pageStringList = (String) ((Hashtable)params.get("PSOptions")).get("pagelist");

			// The page manager turns the list string into entries that are later compared with
			// normalized page names.
			pages = pageStringList != null ? LookupMgr.getPageManagerLocal().pagelist2pageNumbers(theJobId, pageStringList) : null;
		} else if (chainedTicket.TaskName().equals(this.getFripProofTicket()) || chainedTicket.TaskName().equals(this.getFripApprovalTicket())) {
			Vector sequence = chainedTicket.SequenceTickets();
			for (Enumeration enSeq = sequence.elements(); enSeq.hasMoreElements(); ) {
				AT_TTicket seqTicket = (AT_TTicket) enSeq.nextElement();
				// Each merge sub-ticket overwrites pages, so the last merge in the sequence
				// decides; a "*" selection means all pages.
				if (seqTicket.TaskName().equals("merge")) {
					Object pageSelection = seqTicket.Parameters().get("PageSelection");
					if (pageSelection instanceof String && pageSelection.equals("*"))
						pages = null;
					else {
						// Any other selection is taken as a Vector of ranges; a null selection
						// also leaves all pages.
						Vector sequencePages = (Vector) pageSelection;
						pages = sequencePages != null ? LookupMgr.getPageManagerLocal().pageRange2pageNumbers(theJobId, sequencePages) : null;
					}
				}
			}
		}

		// Pages are gathered from the inputs of the started ticket itself, not the chained one:
		// each input URL is looked up as a FileProxy of this job, and proxies without a normalized
		// file add nothing.
		for (Enumeration en = theTicket.Inputs().elements(); en.hasMoreElements();) {
			BG_TURL fileurl = (BG_TURL) en.nextElement();
			Collection coll =  FileProxyUtil.getLocalHome().findByJidUrl(theJobId, fileurl.toString());
			for (Iterator i = coll.iterator(); i.hasNext();) {
				FileProxy fp = (FileProxy) i.next();
				NormalizedFile nf = fp.getTheNormalizedFile();
				if (nf == null)
					continue;

				for (Iterator pi = nf.getThePage().iterator(); pi.hasNext();) {
					Page page = (Page) pi.next();
					// With a selection, a page is kept only if its normalized name occurs in the
					// converted list.
					if (pages != null && pages.indexOf(page.getNormalizedPageName()) < 0)
						continue;

					// Being a set, a page reached through several proxies or inputs is added once.
					result.add(page.getId());
				}
			}
		}

		return result;
	}

	private String getAdd2ProofsTicket() throws Exception {
		return "ADD2PROOFVIEW";
	}

	/**
	 * Logs the started ticket as a running history entry of kind Proof or Task, attached to the
	 * pages found, with element type Page; any failure, including in the page lookup, is rolled
	 * back through the session context and rethrown as FastTrackException.
	 */
	public void taskStarted(String theJobId, AT_TTicket theTicket, boolean forProof) throws FastTrackException {
		try {
			HashSet<String> pageIds = getPageIds(theJobId, theTicket);
			// add the task to history.
			LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(
				theJobId,
				theTicket.TaskID(),
				(forProof ? "Proof" : "Task"),
				FastTrackConstants.TASK_STATUS_RUNNING,
				theTicket.UserName(),
				pageIds,
				"Page");
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(theJobId, "Unable to handle content proof event.", e, getSessionContext());
		}
	}

	public void taskStarted(String theJobId, AT_TTicket theTicket) throws FastTrackException {
		try {
			// The ticket counts as a proof when an ADD2PROOFVIEW ticket is chained to it.
			this.taskStarted(theJobId, theTicket, FastTrackToolBox.getChainedTicket(theTicket, this.getAdd2ProofsTicket()) != null);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(theJobId, "Unable to handle impose proof event.", e, getSessionContext());
		}
	}

	public boolean taskFinished(String theJobId, AT_TTicket theTicket, boolean forProof)
		throws FastTrackException {
		// Changes no state; the caller just gets forProof back.
		return forProof;
	}

	public void taskInit(String theJobId, AT_TTicket theTicket, TM_TProxy theProxy) throws FastTrackException {
		// do nothing
	}
	public AT_TTicket taskExecute(
		String theJobId,
		FastTrackContext theJobContext,
		AT_TTicket theTicket,
		TM_TProxy theProxy)
		throws FastTrackException {
		// Always throws, since this handler works only on events and finished tickets.
		throw FastTrackException.createException(theJobId, "Synchronous execution not supported", null);
	}

	public boolean handleTicket(String theJobId, AT_TTicket theTicket) throws FastTrackException {
		// The result is true only when at least one content proof was created.
		boolean result = false;
		try
		{
			ProofSet proof = null;
			// A missing job id or no outputs sends the ticket down the input-only path, where only
			// the frip file proof and ADD2PROOFVIEW tasks produce proofs; any other task returns
			// false.
			if (theJobId == null || theTicket.Outputs() == null || theTicket.Outputs().size() <= 0)
			{
				// tickets without outputs: the inputs themselves are proofed
				if (theJobId != null && theTicket.Inputs() != null && theTicket.Inputs().size() > 0
					&& (theTicket.TaskName().equals(this.getFripFileProofTicket()) || theTicket.TaskName().equals(this.getAdd2ProofViewTicket())))
				{
					String proofName = (String)theTicket.Parameters().get("FastTrack.ProofName");
					// One history entry is added or updated for the whole ticket, carrying its
					// current execution status.
					TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().addOrUpdateTaskLocal(theJobId, theTicket.TaskID(), "Proof", theTicket.ExecutionStatus(), theTicket.UserName());
					for (Enumeration enInputs = theTicket.Inputs().elements(); enInputs.hasMoreElements();)
					{
						BG_TURL fileUrl = (BG_TURL)enInputs.nextElement();
						// Each input is passed as both source and proof file with no page list,
						// and the returned ProofSet is handed to the next call.
						proof = ProofManager.createContentProof(theJobId, proofName, fileUrl, fileUrl, null, taskHistory, proof);
					}
				}
				return proof != null;
			}

			// When no proof name is set, each branch below falls back to a name of its own.
			String proofName = (String)theTicket.Parameters().get("FastTrack.ProofName");

			if (theTicket.TaskName().equals(this.getFripApprovalTicket()) || theTicket.TaskName().equals(this.getFripProofTicket()))
			{
				// Masters maps each master name to a table whose Jobs vector lists files with
				// their page selections; the master name is the fallback proof name.
				Hashtable masters = (Hashtable)theTicket.Parameters().get("Masters");
				if (masters != null)
				{
					for (Enumeration en1 = masters.keys();en1.hasMoreElements();)
					{
						String masterName = (String)en1.nextElement();
						Vector jobs = (Vector)((Hashtable)masters.get(masterName)).get("Jobs");
						if (jobs != null)
						{
							for (Enumeration enJobs = jobs.elements(); enJobs.hasMoreElements();)
							{
								Hashtable job = (Hashtable)enJobs.nextElement();
								BG_TURL fileUrl = (BG_TURL)job.get("FileSpec");
								// Builds a comma-separated page string: the Page value first, then
								// each [from, to] range as from or from-to. Example: Page 2 with
								// ranges [5,7] and [9,9] gives "2,5-7,9".
								StringBuffer pages = new StringBuffer();
								if (job.containsKey("Page"))
									pages.append(job.get("Page").toString());
								if (job.containsKey("PageRange"))
								{
									for (Enumeration enRanges = ((Vector)job.get("PageRange")).elements();enRanges.hasMoreElements();)
									{
										Vector range = (Vector)enRanges.nextElement();
										// Range bounds may be any Number; when from is not below
										// to, only from is written.
										int from = ((Number)range.elementAt(0)).intValue();
										int to = ((Number)range.elementAt(1)).intValue();
										pages.append(pages.length() == 0 ? "" : ",").append(from);
										if (from < to)
											pages.append("-").append(to);
									}
								}
								if (pages.length() > 0 && fileUrl != null)
								{
									// A job's MainTaskId, when present, names the history entry so
									// the proof is filed under that task; otherwise the ticket's
									// own id is used.
									String taskId = (String)job.get("MainTaskId");
									if (taskId == null)
										taskId = theTicket.TaskID();
									TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().addOrUpdateTaskLocal(theJobId, taskId, "Proof", theTicket.ExecutionStatus(), theTicket.UserName());
									proof = ProofManager.createContentProof(theJobId, proofName == null ? masterName : proofName, fileUrl, null, pages.toString(), taskHistory, proof);
								}
								else
								{
									// A job lacking a file or pages is skipped with a warning and
									// yields no proof.
									if (fileUrl == null)
										logger.warn("no input file.");
									if (pages.length() == 0)
										logger.warn("no pages.");
								}
							}
						}
						else
						{
							logger.warn("no jobs.");
						}
					}
				}
			}
			else if (theTicket.TaskName().equals(this.getGrzProofTicket()))
			{
				// Outputs and inputs are paired by index, so there must be at least as many inputs
				// as outputs.
				for (int i = 0; i < theTicket.Outputs().size(); i++)
				{
					BG_TURL so = (BG_TURL)theTicket.Outputs().elementAt(i);
					BG_TURL si = (BG_TURL)theTicket.Inputs().elementAt(i);

					TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().addOrUpdateTaskLocal(theJobId, theTicket.TaskID(), "Proof", theTicket.ExecutionStatus(), theTicket.UserName());
					// The name falls back to the output file name, or the input's when the output
					// entry is null.
					proof = ProofManager.createContentProof(theJobId, proofName == null ? (so == null ? si.FileName() : so.FileName()) : proofName, si, so, null,  taskHistory, proof);
				}
			}
			else if (theTicket.TaskName().equals(this.getPdfProofTicket()) || theTicket.TaskName().equals(this.getPsProofTicket()))
			{
				Hashtable psOptions = (Hashtable)theTicket.Parameters().get("PSOptions");
				boolean split = false;
				if (theTicket.Outputs().size() > 1)
				{
					// Several outputs are accepted only when PSOptions.troubleoptions.splitpages
					// holds a true Boolean at index 1. For example, three outputs with splitpages
					// [x, TRUE] pass, while a missing troubleoptions table gives false and the
					// ticket is rejected.
					split = psOptions != null && psOptions.get("troubleoptions") != null
					&& ((Vector)((Hashtable)psOptions.get("troubleoptions")).get("splitpages")) != null
					&&	((Boolean)((Vector)((Hashtable)psOptions.get("troubleoptions")).get("splitpages")).get(1)) != null
					? (Boolean)((Vector)((Hashtable)psOptions.get("troubleoptions")).get("splitpages")).get(1) : false;
					if (!split)
						throw new FastTrackException(theJobId, "Invalid ticket received while handlig batchbrix.pdfout task - there is more than one output file while splitpages == false");
				}
				// The first input is the source for every output.
				BG_TURL si = (split ? (BG_TURL)theTicket.Inputs().elementAt(0) : (BG_TURL)theTicket.Inputs().elementAt(0));
				for (int i = 0; i < theTicket.Outputs().size(); i++) {
					BG_TURL so = (BG_TURL)theTicket.Outputs().get(i);
					// Create FileProxy config
					Collection coll = FileProxyUtil.getLocalHome().findByJidUrl(theJobId, so.toString());
					if(coll.isEmpty()) {
						// Create a new FileProxy!
						LookupMgr.getFileManagerLocal().createFileProxy(theJobId, so);
					}

					// pages stays null unless PSOptions holds a String pagelist.
					String pages = null;
					if (psOptions != null && psOptions.containsKey("pagelist") && psOptions.get("pagelist") instanceof String)
						pages = (String) psOptions.get("pagelist");

					TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().addOrUpdateTaskLocal(theJobId, theTicket.TaskID(), "Proof", theTicket.ExecutionStatus(), theTicket.UserName());
					proof = ProofManager.createContentProof(theJobId, proofName == null ? so.FileName() : proofName, si, so, pages, taskHistory, proof);
				}
			}
			else
			{
				// An unknown task is only logged, so result stays false.
				logger.error("Unknown task " + theTicket.TaskName());
			}
			result = proof != null;
		}
		catch (Exception e)
		{
			// Any failure marks the transaction for rollback and surfaces as FastTrackException.
			throw FastTrackException.rollbackAndCreateException(theJobId, "Unable to handle content proof event.", e, getSessionContext());
		}
		return result;
	}

    public void ejbCreate() throws CreateException {
    }
    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    /**
     * The session context
     */
    protected SessionContext iSessionContext = null;

    /**
     * The container sets this; every rollbackAndCreateException call reads it back.
     */
    public void setSessionContext(SessionContext sc) {
        iSessionContext = sc;
    }

    protected javax.ejb.SessionContext getSessionContext() {
        return iSessionContext;
    }

    /**
     * Commons logger.
     */
    protected Logger logger = Logger.getLogger(PageProofHandlerService.class.getName());
}
