/*
 * Handles task-manager events for normalize-type tasks of a job identified by jid: it records
 * which incoming files and pages a task touches, and turns normalized files into pages.
 * taskStarted collects incoming-file and page ids through file proxies and attaches them to a
 * running task-history entry. taskFinished and the default branch of taskExecute both go through
 * createPages, which picks the normalize ticket and page files, expands page ranges and has the
 * page manager create pages, optionally assigning them to a page slot layer. taskExecute sends JDF
 * inputs to imposition import and DAT inputs to job import instead. Ticket lookups only return the
 * ticket passed in when its task name matches a fixed name, so each call's behaviour depends on
 * that ticket's task name.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.JobImportServiceLocal;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class NormalizeHandlerServiceBean implements SessionBean {

	/**
	 * The logger is named after the NormalizeHandlerService class, not this bean, so logging
	 * settings for that name govern output here.
	 */
	protected Logger logger = Logger.getLogger(NormalizeHandlerService.class.getName());

	private ConfigurationServiceMBean iConfiguration = null;

	/**
	 * Set by the container through setSessionContext; every public handler passes it to
	 * rollbackAndCreateException so that a failure rolls back the transaction.
	 */
	protected SessionContext iSessionContext = null;

	/**
	 * These getters return fixed task names that the lookups below compare with
	 * AT_TTicket.TaskName().
	 */
	private String getNormalizeTicketPath() throws Exception {
		return "batchbrix.psin";
	}
	private String getFastNormalizeTicketPath() throws Exception {
		return "PDFNORMALIZE";
	}

	private String getSplitPagesTicketPath() throws Exception {
		return "SPLITPAGES";
	}

	private String getAdd2PagesTicketPath() throws Exception {
		return "batchbrix.imp2ft";
	}

	/**
	 * The vector is created fresh, so all seven types are added on every call; createPages uses
	 * them to filter the inputs of tasks that are not normalized.
	 */
	private Vector getIncomingFileTypes() throws Exception {
		Vector v = new Vector();
		if (v.isEmpty()) {
			v.add("PDFSC");
			v.add("PS");
			v.add("PDF");
			v.add("EPS");
			v.add("AI");
			v.add("DCS");
			v.add("PDFN");
		}
		return v;
	}

	private AT_TTicket getNormalizeTicket(AT_TTicket ticket) throws Exception {
		return lookupTicket(ticket, getNormalizeTicketPath());
	}
	
	private AT_TTicket getFastNormalizeTicket(AT_TTicket ticket) throws Exception {
		return lookupTicket(ticket, getFastNormalizeTicketPath());
	}


	private AT_TTicket getSplitPagesTicket(AT_TTicket ticket) throws Exception {
		return lookupTicket(ticket, getSplitPagesTicketPath());
	}

	private AT_TTicket getAdd2PagesTicket(AT_TTicket ticket) throws Exception {
		return lookupTicket(ticket, getAdd2PagesTicketPath());
	}

	/**
	 * A null task name never matches in lookupTicketdo, so this returns null for any ticket.
	 */
	private AT_TTicket parentTicket(AT_TTicket ticket) throws Exception {
		return lookupTicket(ticket, null);
	}

	/**
	 * Looks up the ticket of the given task, with trace logging.
	 * 
	 * @param taskName
	 *            name of the task to look for; <code>null</code> finds nothing.
	 */
	private AT_TTicket lookupTicket(AT_TTicket ticket, String taskName) throws Exception {
		// The ticket must not be null, because building this message calls its TaskName().
		logger.trace("looking for "+taskName+" in " + ticket.TaskName() + ticket.ShortTaskID());
		AT_TTicket ret = null;
		ret = lookupTicketdo(ticket, taskName);
		if (ret != null) {
			// A missing short id is only warned about; the ticket is still returned.
			if (ret.ShortTaskID() == null) {
				logger.warn("no ShortTaskID found for " + ret.TaskName() + " " + ret.TaskID());
			}
			logger.trace("task found " + ret.TaskName() + " " + ret.ShortTaskID()+" in "+ticket.ShortTaskID());
		} else {
			logger.trace("task not found " + taskName +" in "+ ticket.ShortTaskID());
		}
		return ret;
	}

	/**
	 * Returns the ticket itself if its task name equals the given name,
	 * otherwise <code>null</code>.
	 * 
	 * @param taskName
	 *            name of the task; <code>null</code> always gives
	 *            <code>null</code>.
	 */
	private AT_TTicket lookupTicketdo(AT_TTicket ticket, String taskName) throws Exception {
		AT_TTicket ret = null;

		if (ticket == null) return null;

		if (taskName != null) {
			if (taskName.equals(ticket.TaskName())) {
				ret = ticket;
			}
		}
		return ret;
	}

	private HashSet[] getPageIds(String jid, AT_TTicket ticket) throws Exception {
		AT_TTicket parent;
		// parentTicket returns null, so parent stays null unless the fast-normalize lookup below
		// sets it.
		parent = parentTicket(ticket);

		AT_TTicket normalize = getNormalizeTicket(ticket);

		Vector pageNumbers = null;
		// have normalizer, use it's parameters
		if (normalize != null) {
			// Filtering applies only when AllPages exists and equals 0; a missing PageRange leaves
			// pageNumbers null, which keeps every page.
			if (normalize != null && normalize.Parameters().containsKey("AllPages") && ((Number) normalize.Parameters().get("AllPages")).intValue() == 0) {
				Vector pageRanges = (Vector) normalize.Parameters().get("PageRange");
				pageNumbers = (pageRanges == null ? null : LookupMgr.getPageManagerLocal().pageRange2pageNumbers(jid, pageRanges));
			}
		}
		else {
			// Without a psin ticket, a PDFNORMALIZE ticket takes the parent role; both lookups
			// return either the ticket passed in or null, so the inputs read below are this
			// ticket's in either case.
			parent = getFastNormalizeTicket(ticket);
		}

		Vector incomingFiles = (parent != null ? parent.Inputs() : ticket.Inputs());

		// A null result tells taskStarted there is nothing to record.
		if (incomingFiles == null || incomingFiles.isEmpty()) {
			return null;
		}

		HashSet incFileIds = new HashSet();
		HashSet pagesIds = new HashSet();
		for (Enumeration e = incomingFiles.elements(); e.hasMoreElements();) {
			BG_TURL url = (BG_TURL) e.nextElement();

			// One URL can map to several proxies; proxies without an incoming file are skipped.
			Collection fileProxyColl = FileProxyUtil.getLocalHome().findByJidUrl(jid, url.toString());

			Iterator iter = fileProxyColl.iterator();
			while (iter.hasNext()) {
				FileProxy fpropxy = (FileProxy) iter.next();
				IncomingFile incomingFile = fpropxy.getTheIncomingFile();
				if (incomingFile == null)
					continue;
				incFileIds.add(incomingFile.getId());

				Iterator inclayers = incomingFile.getTheLayer().iterator();
				while (inclayers.hasNext()) {
					Layer layer = (Layer) inclayers.next();
					// Only layers of the default type contribute pages.
					if (layer.getType() != FastTrackConstants.LAYER_TYPE_DEFAULT)
						continue;

					Iterator pages = layer.getThePage().iterator();
					Page page = null;
					while (pages.hasNext()) {
						page = (Page) pages.next();
						// The incoming page index is 0-based and the wanted numbers are 1-based
						// strings, so index 4 is kept only if pageNumbers holds "5".
						if (pageNumbers != null && pageNumbers.indexOf(String.valueOf(page.getIncomingPageIndex() + 1)) < 0)
							continue;
						pagesIds.add(page.getId());
					}
				}
			}
		}
		// Element 0 holds incoming-file ids and element 1 page ids; taskStarted relies on this
		// order.
		return new HashSet[] { incFileIds, pagesIds };
	}

	public void taskStarted(String jid, AT_TTicket ticket) throws FastTrackException {
		try {
			// Tasks named imp2ft are not recorded here.
			if (getAdd2PagesTicketPath().equals(ticket.TaskName())) {
				return;
			}			
			HashSet[] res = getPageIds(jid, ticket);
			if (res == null) return;

			HashSet incomingFileIds = res[0];
			HashSet pagesIds = res[1];
			// A history entry is created only when at least one id was found.
			if (incomingFileIds.isEmpty() && pagesIds.isEmpty()) {
				return;
			}

			// bind history
			TaskHistory taskHistoryLocal = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid, ticket.TaskID(), "Normalize", FastTrackConstants.TASK_STATUS_RUNNING, ticket.UserName());
				
			if (!incomingFileIds.isEmpty()) {
				// Each non-empty set is attached to the new entry under its own element type name.
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, taskHistoryLocal, "IncomingFile", incomingFileIds, false);
			}
			if (!pagesIds.isEmpty()) {
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, taskHistoryLocal, "Page", pagesIds, false);
			}
		} catch (Exception exp) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle normalization event.", exp, iSessionContext);
		}
	}

	/**
	 * Every normal return is true; pages are created without dummy output files here.
	 */
	public boolean taskFinished(String jid, AT_TTicket ticket, boolean resultSucceed) throws FastTrackException {
		try {
			if (getAdd2PagesTicketPath().equals(ticket.TaskName())) {
				return true;
			}
			createPages(jid, ticket, false);
			return true;
		} catch (Exception exp) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle normalization event.", exp, iSessionContext);
		}
	}

	/**
	 * Nothing is prepared at init; all work happens in taskExecute and the event handlers.
	 */
	public void taskInit(String jid, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
	}

	public AT_TTicket taskExecute(String jid, FastTrackContext ctx, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
		try {
			// Only the first input's extension picks the branch; an empty input vector makes
			// firstElement throw, which the catch turns into a rollback exception.
			Vector inVec = ticket.Inputs();

			// JDF and DAT inputs are imported directly, other files become pages
			BG_TURL input = (BG_TURL) inVec.firstElement();
			// The test uses contains, not equals, and JDF is checked before DAT, so any extension
			// containing JDF, for example "jdf", takes this branch.
			if (input.Extension().toUpperCase().contains("JDF")) {
				// fetch each returned imposition and create a dummy file for its output url
				Collection outVec2 = LookupMgr.getImportJDFImpositionLocal().importImposition(jid, ctx, input, input, 0.0, 0.0);
				// Outputs are one dummy file URL per imposition id returned, and each file is
				// created only if it does not exist yet.
				Vector outVec = new Vector();
				for (Iterator i = outVec2.iterator(); i.hasNext();) {
					String jdfId = (String) i.next();
					Uri jdffile = new Uri(jid, "FTImposition", jdfId);
					BG_TURL url = jdffile.getDummyFileUrl(ctx);
					FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(jid, url);
					outVec.add(url);
				}
				ticket.SetOutputs(outVec);
				ticket.SetExecutionStatus(0); // success

			} else if (input.Extension().toUpperCase().contains("DAT")) {
				JobImportServiceLocal localService = LookupMgr.getJobImportLocal();
				// Every input is imported as a job file, not only the first one.
				for (Iterator i = inVec.iterator(); i.hasNext();) {
					BG_TURL jobFile = (BG_TURL) i.next();
					localService.importAllJobs(jobFile);
				}
				ticket.SetExecutionStatus(0); // success
			} else {
				// Status 3 is set when createPages adds no page, including when no input passes
				// the type filter.
				if (createPages(jid, ticket, true)) {
					ticket.SetExecutionStatus(0); // success
				} else {
					ticket.SetExecutionStatus(3); // failed no files can be generated
				}
			}

			return ticket;
		} catch (Exception exp) {
			throw FastTrackException.rollbackAndCreateException(jid, "Add2Pageview task failed.", exp, iSessionContext);
		}
	}

	/**
	 * Tests if a ticket is followed by another one. Not implemented, always
	 * returns <code>false</code>.
	 */
	private boolean folowedBy(AT_TTicket normalizeTicket, String addToPagesTicketName) throws Exception {
		return false;
	}

	/**
	 * Returns true only if at least one input file produced pages, and sets the ticket's outputs
	 * to the processed input files; createDummyOutputFile is passed through to the page manager.
	 */
	private boolean createPages(String jid, AT_TTicket ticket, boolean createDummyOutputFile) throws FastTrackException {
		try {
			Vector newPageFiles = null;

			// Normalize information
			logger.trace("  ticket:" + ticket.TaskName());
			boolean splitUpOutputFile = false;
			boolean normalized = false;
			AT_TTicket normalizeTicket = null;
			AT_TTicket add2PagesTicket = null;
			// Lookup failures are logged and treated as "not found", so processing goes on with
			// whatever tickets were found.
			try {
				normalizeTicket = getNormalizeTicket(ticket);
				if (normalizeTicket == null) {
					normalizeTicket = getFastNormalizeTicket(ticket);
				}
				if (normalizeTicket == null) {
					// A SPLITPAGES ticket always splits output, whatever its SplitUpOutputFile
					// parameter says.
					normalizeTicket = getSplitPagesTicket(ticket);
					if (normalizeTicket != null) {
						splitUpOutputFile = true;
					}
				}

				if (normalizeTicket == null) {
					logger.debug("normalize ticket not found");
				} else if (folowedBy(normalizeTicket, getAdd2PagesTicketPath())) {
					normalized = true;
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}

			// Add2Page information
			try {
				add2PagesTicket = getAdd2PagesTicket(ticket);
				// Because lookups only match the ticket passed in, a ticket with a normalize name
				// is never also the imp2ft ticket, so any normalize ticket leads to the normalized
				// path.
				if (add2PagesTicket == null) {
					if (normalizeTicket != null) {
						normalized = true;
					}
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}

			Vector inFiles = null;

			// normalized: the normalize inputs are the incoming files, the normalized files become the page files
			if (normalized) {
				logger.trace("normalize ticket found");

				inFiles = normalizeTicket.Inputs();

				Vector normalizedFiles = null;
				// A value of 1 turns splitting on; any other value keeps the earlier setting.
				if (normalizeTicket.Parameters().containsKey("SplitUpOutputFile")) {
					if (((Number) normalizeTicket.Parameters().get("SplitUpOutputFile")).intValue() == 1) {
						splitUpOutputFile = true;
					}
				}

				// When output is split, imp2ft inputs are ignored and the normalize outputs become
				// the page files.
				if (!splitUpOutputFile) {
					if (add2PagesTicket != null) {
						logger.trace("imp2ft ticket found");
						normalizedFiles = add2PagesTicket.Inputs();
					}
				}
				
				if (normalizedFiles == null || normalizedFiles.isEmpty()){
					normalizedFiles = normalizeTicket.Outputs();
					logger.trace("normalize output used");
				} else {
					logger.trace("imp2ft input used");
				}

				// only check for supported file formats, no ZIPs, no JDF, DAT,...
				newPageFiles = LookupMgr.getPageManagerLocal().filterFiles(jid, normalizedFiles, new String[] { "GRS", "PDFSC", "PDF" });
			} else {
				// When not normalized, the inputs are filtered by the incoming types and
				// newPageFiles stays null, so the page manager gets no separate page files.
				Vector files = ticket.Inputs();
				// only check for supported file formats, no ZIPs, no JDF, DAT,...
				inFiles = LookupMgr.getPageManagerLocal().filterFiles(jid, files, (String[]) getIncomingFileTypes().toArray(new String[0]));
			}

			// Normalized inputs are not filtered, so this ends the call with false only for an
			// empty normalize input list or when no raw input is accepted.
			if (inFiles.isEmpty()) {
				return false; // nothing for fastrack to do
			}

			// For an imp2ft task within a split normalize, only the call whose first input equals
			// the first page file goes on; the others return true without creating pages.
			if (normalizeTicket != null && getAdd2PagesTicketPath().equals(ticket.TaskName())) {
				if (splitUpOutputFile && !ticket.Inputs().firstElement().equals(newPageFiles.firstElement())) {
					logger.trace("Part of SplitUpOutput normalize, no action performed");
					return true; //partially imported
				}
			}
			
			boolean added = false;

			Vector normPageNumbers = null; // null means ALL
			if (normalizeTicket != null) {
				if (normalizeTicket.Parameters().containsKey("AllPages")) {
					// Ranges are inclusive pairs of start and end, so PageRange [[1,3],[7,7]]
					// gives "1", "2", "3", "7"; a null PageRange, or AllPages missing or non-zero,
					// keeps null.
					if (((Number) normalizeTicket.Parameters().get("AllPages")).intValue() == 0) {
						Vector pageRanges = (Vector) normalizeTicket.Parameters().get("PageRange");
						normPageNumbers = (pageRanges == null ? null : new Vector());
						for (Enumeration e = (pageRanges == null ? new Vector() : pageRanges).elements(); e.hasMoreElements();) {
							Vector pagerange = (Vector) e.nextElement();
							for (int i = ((Number) pagerange.elementAt(0)).intValue(); i <= ((Number) pagerange.elementAt(1)).intValue(); i++) {
								normPageNumbers.addElement(String.valueOf(i));
							}
						}
					}
				}
			}

			// look up the task history of the normalize task (or this task), create it if missing
			TaskHistory taskHistoryLocal = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jid, (normalizeTicket == null ? ticket : normalizeTicket).TaskID());
			// A new entry is named "Normalize" or "Task" and takes that ticket's status and user;
			// an existing one only gets its status refreshed, and only when a normalize ticket
			// exists.
			if (taskHistoryLocal == null) {
				taskHistoryLocal = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid, (normalizeTicket == null ? ticket : normalizeTicket).TaskID(),
																			(normalizeTicket == null ? "Task" : "Normalize"),
																			(normalizeTicket == null ? ticket.ExecutionStatus() : normalizeTicket.ExecutionStatus()),
																			(normalizeTicket == null ? ticket.UserName() : normalizeTicket.UserName()));
			} else if (normalizeTicket != null) {
				LookupMgr.getTaskHistoryManagerLocal().updateStatus(jid, taskHistoryLocal.getId(), normalizeTicket.ExecutionStatus());
			}

			// Loop over each original input file
			Vector outs = new Vector();
			for (Enumeration i = inFiles.elements(); i.hasMoreElements();) {
				BG_TURL inputFile = (BG_TURL) i.nextElement();
				logger.trace("Incoming file(s): " + inFiles + ", Normalized file(s): " + newPageFiles + ", Pages: " + (normPageNumbers == null ? "all" : normPageNumbers.toString()) + ", JID: " + jid);
				// Each input file gets its own call, with the same page files, page numbers and
				// history entry.
				Collection addedpage = LookupMgr.getPageManagerLocal().createPagesLocal(jid, inputFile, newPageFiles, normPageNumbers, taskHistoryLocal, true, createDummyOutputFile);
										
				if (addedpage != null && !addedpage.isEmpty()) {
					added = true;
					// Now assign the pages to a page slot layer if there is a
					// 'hard coded' assignment in the importer properties
					if ((normalizeTicket != null)
						&& normalizeTicket.Parameters().containsKey("FastTrack.AssignToPageSlotLayer")) {

						// Presence is checked on the normalize ticket's parameters, but the id and
						// mode are read from this ticket's; whenever normalizeTicket is set, it is
						// this same ticket.
						String slotLayerId = (String) ticket.Parameters().get("FastTrack.AssignToPageSlotLayer");
						Boolean replace = (Boolean) ticket.Parameters().get("FastTrack.AssignmentModeReplace");
						PageSlotLayer slotLayer = null;
						try {
							// For an unknown slot layer id the FinderException is swallowed,
							// slotLayer stays null and no assignment is made.
							slotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(slotLayerId);
						} catch(FinderException e) {}
						if (slotLayer != null) {
							// A missing replace flag is passed as false.
							LookupMgr.getPageAssignerLocal().assignPagesLocal(jid, addedpage, true, slotLayer, (replace != null) ? replace.booleanValue() : false, null);
						}
					}		
				}

				// Each input is added to the outputs whether or not it produced pages.
				outs.add(inputFile);
			}

			ticket.SetOutputs(outs);

			return added;
		} catch (Throwable t) {
			// Any Throwable, errors included, is turned into a rollback exception.
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle normalization event.", t, iSessionContext);
		}
	}

	// -------------------- EJB releated stuff --------------------------

	public void ejbCreate() throws CreateException {
		try {
			// If the configuration service can't be obtained, bean creation fails with a
			// CreateException that carries only the message.
			iConfiguration = ConfigurationService.getService();
		} catch (Exception x) {
			throw new CreateException(x.getMessage());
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

	public void setSessionContext(SessionContext ctx) {
		// Kept for the rollback calls in the handlers' catch blocks.
		iSessionContext = ctx;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
