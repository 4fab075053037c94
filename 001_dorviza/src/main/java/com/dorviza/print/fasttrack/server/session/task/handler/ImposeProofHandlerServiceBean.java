/*
 * Turns the results of a batch imposition ticket into proof records: proof sets, proof file sets,
 * proof pages, page counts and task history entries. When a task starts, taskStarted sorts it as
 * "Proof" or "Task" and, if the controller reports page slot layers for it, records task history
 * linked to those layers. When handleTicket2 runs, it finds the imposition ticket, either the
 * given ticket or one inside its sequence, and reads its "PageInfo" and "GRI" results. It pairs
 * source pages with output pages through matchFiles, whose page counts come from the file server
 * held in iConfiguration. It then creates the proof objects, updates the page counts and history,
 * and can add an approval task and export a page list. Errors are wrapped through the stored
 * session context, which also rolls the transaction back.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/*
 * an ImposeProof service. This service takes a batch ticket that contains an imposition task and updates
 * FastTrack's internal data accordingly, i.e. create proof pages.
 * 
 */
public class ImposeProofHandlerServiceBean implements SessionBean {

	/** logger for this class */
	protected Logger logger = Logger.getLogger(ImposeProofHandlerService.class.getName());

	/** Configuration bean interface. */
	private ConfigurationServiceMBean iConfiguration = null;

	/** Session context. */
	protected SessionContext iSessionContext = null;

	public ImposeProofHandlerServiceBean() {
	}

	/**
	 * Task name that marks a ticket as the imposition step; isImpositionTicket compares each
	 * ticket's TaskName against it.
	 */
	private String getImpositionTicket() throws Exception {
		return "batchbrix.imp2grs";
	}

	/**
	 * Queries the file server for page metadata and tries "Pages" first: a Vector there gives its
	 * size minus one, so a five-element vector yields 4. If that is absent, a numeric
	 * "IOB.NrPages" is used as is. Any other result, and any failure, yields 0, which matchFiles
	 * reads as an output with no known pages.
	 */
	private int getNumberOfPages(BG_TURL file) throws Exception {
		try {
			logger.trace(" -- get number of pages for " + file.FileName());
			Hashtable query = new Hashtable();
			// Both keys are requested with a null placeholder value, and the server fills in
			// whichever it knows.
			query.put("Pages", BG_TAnyNull.sInstance);
			query.put("IOB.NrPages", BG_TAnyNull.sInstance);
			logger.trace("   -- query: " + query);
			Hashtable result = iConfiguration.getFileServer().Query(file, query);
			logger.trace("   -- result: " + result);
			if (result.get("Pages") instanceof Vector) {
				int i = (((Vector) result.get("Pages")).size()) - 1;
				logger.trace(" -- ret (using Pages): " + i);
				return i;
			} else if (result.get("IOB.NrPages") instanceof Number) {
				int i = ((Number) result.get("IOB.NrPages")).intValue();
				logger.trace(" -- ret (using IOB.NrPages): " + i);
				return i;
			} else {
				logger.trace(" -- ret (bad results): 0");
				return 0;
			}
		} catch (Exception e) {
			// The error is logged and swallowed, so one unreadable file gives 0 pages instead of
			// aborting the whole match.
			logger.error("getNumberOfPages failed: " + e.getMessage(), e);
			logger.trace(" -- ret (" + e.getMessage() + "): 0");
			return 0;
		}
	}

	/**
	 * match GRIs from an IOB to outputs. supports multiple file imposition.
	 */
	private Hashtable matchFiles(Vector sourceFiles, Vector outputFiles) throws Exception {
		// Walks both lists in parallel, pairing page n of the current source with page n of the
		// current output, and moves to the next file on whichever side runs out. Example: source A
		// has 3 pages, outputs X has 2 and Y has 1; this gives A/0→X/0 and A/1→X/1, then loads Y,
		// then A/2→Y/0. If either list is empty, the table stays empty.
		logger.trace(" -- match files " + sourceFiles + " vs. " + outputFiles);
		Hashtable ret = new Hashtable();
		Enumeration o = outputFiles.elements();
		Enumeration s = sourceFiles.elements();
		if (o.hasMoreElements() && s.hasMoreElements()) {
			BG_TURL output = (BG_TURL) o.nextElement();
			int oIndex = 0;
			int oPages = getNumberOfPages(output);
			BG_TURL source = (BG_TURL) s.nextElement();
			int sIndex = 0;
			int sPages = getNumberOfPages(source);
			// An output that reports no pages, but shares its base name with a source that has
			// pages, is taken to mirror that source page for page: a.pdf with 4 pages against
			// a.tif with 0 gives 4 pairs.
			if ((oPages == 0) && (sPages > 0) && (match(source, output))) {
				// single file => No matching output files
				oPages = sPages;
			}
			// The do-while runs at least once and keeps going while each side still has pages left
			// or files to load.
			do {
				logger.trace("   -- " + oPages + "x " + ((output == null) ? "null" : output.FileName()) + " vs. " + sPages
						+ "x " + ((source == null) ? "null" : source.FileName()));
				// Both counters fall and both indices rise in step, so each output page receives
				// exactly one source page.
				for (; (oPages > 0) && (sPages > 0); oPages--, sPages--) {
					logger.trace("     -- put " + ((output == null) ? "null" : output.FileName()));
					ret.put(new FileAndPage(source, sIndex), new FileAndPage(output, oIndex));
					oIndex++;
					sIndex++;
				}
				// When both sides run out together, both advance together, and only on this path
				// is the name-based page fallback retried for the new pair.
				if ((oPages == 0) && (o.hasMoreElements()) && (sPages == 0) && (s.hasMoreElements())) {
					// next output
					output = (BG_TURL) o.nextElement();
					oPages = getNumberOfPages(output);
					oIndex = 0;
					logger.trace("     -- get next: " + oPages + "x " + ((output == null) ? "null" : output.FileName()));
					source = (BG_TURL) s.nextElement();
					sPages = getNumberOfPages(source);
					sIndex = 0;
					logger.trace("     -- get next: " + sPages + "x " + ((source == null) ? "null" : source.FileName()));
					if ((oPages == 0) && (sPages > 0) && (match(source, output))) {
						// hit !!!
						oPages = sPages;
						logger.trace("       -- output pages change to " + oPages);
					}
				}
				// Otherwise only the side that ran out advances, and no name-based fallback is
				// applied here.
				if ((oPages == 0) && (o.hasMoreElements())) {
					// next output
					output = (BG_TURL) o.nextElement();
					oPages = getNumberOfPages(output);
					oIndex = 0;
					logger.trace("     -- get next: " + oPages + "x " + ((output == null) ? "null" : output.FileName()));
				}
				if ((sPages == 0) && (s.hasMoreElements())) {
					// next source
					source = (BG_TURL) s.nextElement();
					sPages = getNumberOfPages(source);
					sIndex = 0;
					logger.trace("     -- get next: " + sPages + "x " + ((source == null) ? "null" : source.FileName()));
				}
			} while (((oPages > 0) || (o.hasMoreElements())) && ((sPages > 0) || (s.hasMoreElements())));
		}
		logger.trace(" -- match: " + ret);
		return ret;
	}

	/**
	 * Compares the two names after cutting everything from the first '.', so "p1.a.pdf" and
	 * "p1.tif" both become "p1" and match. A name with a leading dot is left whole, and the
	 * comparison is case-sensitive.
	 */
	private boolean match(BG_TURL file, BG_TURL otherFile) throws Exception {
		logger.trace(" -- match " + file + " vs. " + otherFile);
		String fileName = file.FileName();
		if (fileName.indexOf('.') > 0) {
			// remove extension
			fileName = fileName.substring(0, fileName.indexOf('.'));
		}
		String otherName = otherFile.FileName();
		if (otherName.indexOf('.') > 0) {
			// remove extension
			otherName = otherName.substring(0, otherName.indexOf('.'));
		}
		if (fileName.equals(otherName)) {
			logger.trace(" -- succeeded");
			return true;
		} else {
			logger.trace(" -- failed: " + fileName + " differs from " + otherName + " :-(");
			return false;
		}
	}

	/**
	 * Chained-ticket name that taskStarted treats as a sign of a proof task.
	 */
	private String getAdd2ProofsTicket() throws Exception {
		return "ADD2PROOFVIEW";
	}

	public void taskStarted(String jobId, AT_TTicket ticket, boolean isProof) throws FastTrackException {
		logger.debug("task started");
		taskStarted(jobId, ticket, (isProof) ? "Proof" : "Task");
	}

	/**
	 * The lookup by job and workflow ID makes repeated start events for one task a no-op. History
	 * is only added when the controller returns a non-empty layer set. The final flag passed to
	 * addElementsLocal is true when the created history's task ID differs from the ticket's
	 * workflow ID.
	 */
	public void taskStarted(String jobId, AT_TTicket ticket, String taskType) throws FastTrackException {
		try {
			if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobId, ticket.GetWFID()) != null) {
				// we ignore tasks that are already known
				return;
			}
			HashSet layers = LookupMgr.getImposeProofControllerLocal().checkTicket(jobId, ticket);
			if ((layers != null) && (!layers.isEmpty())) {
				// add the task to our database
				TaskHistory th = TaskHistoryManager.addTaskHistory(jobId, ticket, taskType);
				// connect all elements in the sequence with the initial task
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jobId, th, "PageSlotLayer", layers, !th.getTaskId().equals(ticket.GetWFID()));
			}
			return;
		} catch (Throwable t) {
			// Any Throwable, errors included, is converted and the transaction is rolled back
			// through the session context.
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to handle impose proof event.", t, getSessionContext());
		}
	}

	/**
	 * Checks in order, and the first hit wins: chained "publishpagelist", chained ADD2PROOFVIEW,
	 * chained "imp2wcr", then an "imp2wcr" parameter each give "Proof"; anything else gives
	 * "Task".
	 */
	public void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException {
		logger.debug("task started");
		try {
			String taskType = null;
			if (FastTrackToolBox.getChainedTicket(ticket, "publishpagelist") != null) {
				logger.debug("approval task detected");
				taskType = "Proof";
			} else if (FastTrackToolBox.getChainedTicket(ticket, getAdd2ProofsTicket()) != null) {
				logger.debug("proof task detected");
				taskType = "Proof";
			} else if (FastTrackToolBox.getChainedTicket(ticket, "imp2wcr") != null) {
				logger.debug("proof task detected");
				taskType = "Proof";
			} else if (ticket.Parameters().containsKey("imp2wcr")) {
				logger.debug("imp2wcr task detected");
				taskType = "Proof";
			} else {
				logger.debug("no approval or proof task detected");
				taskType = "Task"; 
			}
			taskStarted(jobId, ticket, taskType);
		} catch (Throwable t) {
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to handle impose proof event.", t, getSessionContext());
		}
	}

	/**
	 * Finishing needs no bookkeeping; the given success flag is returned unchanged.
	 */
	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean success) throws FastTrackException {
		return success;
	}

	public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy tProxy) throws FastTrackException {
		// Do nothing
	}

	/**
	 * Always throws, so this handler only works through tickets and events.
	 */
	public AT_TTicket taskExecute(String jobId, FastTrackContext fastTrackContext, AT_TTicket ticket, TM_TProxy tProxy) throws FastTrackException {
		throw FastTrackException.createException(jobId, "Synchronous execution not supported", null);
	}

	public boolean handleTicket(String jobId, AT_TTicket ticket) throws FastTrackException {
		// No context, override files or approval file are passed, so this path never exports a
		// page list or adds an approval task.
		return handleTicket2(jobId, null, ticket, null, null);
	}

	/** checks ticket if its an imposition ticket */
	boolean isImpositionTicket(AT_TTicket ticket) throws Exception {
		if (ticket.TaskName().equals(getImpositionTicket())) {
			return true;
		} else {
			return false; 
		}
	}

	/**
	 * checks ticket for imposition output and updates fasttrack db accordingly.
	 * 
	 * @param jobId
	 *            the jobid
	 * @param ticket
	 *            the ticket that contains an imposition process
	 * @param files
	 *            output files that override file output of the ticket, can be
	 *            null
	 * @param approvalFile
	 *            if not null, the page list is exported as JDF and a dummy
	 *            approval task is added.
	 * @throws FastTrackException
	 */
	public boolean handleTicket2(String jobId, FastTrackContext context, AT_TTicket ticket, Vector files, BG_TURL approvalFile) throws FastTrackException {

		// Also serves as the result: the method returns true only if a proof set was created, or
		// on the early "already exists" return.
		ProofSet proofSet = null;

		try {
			logger.trace(" entering handleTicket2 ticket:" + ticket.TaskName());

			// Optional name; when it is absent, the proof set is named after the first target
			// file.
			String proofName = (String) ticket.Parameters().get("FastTrack.ProofName");
			int executionStatus = ticket.ExecutionStatus();
			Hashtable relations = new Hashtable();
			HashSet fileSetIds = new HashSet();
			Vector fileVector = ticket.Outputs();
			BG_TURL inputFile = null;
			BG_TURL targetFile = null;
			String impositionId = null; 

			// use file output if it is available, replace it with the files-ovrr if present
			if (files != null) {
				// we do already have info, ignore adding more
				Collection existing = ProofSetUtil.getLocalHome().findByBatchId(ticket.GetWFID());
				if (!existing.isEmpty()) {
					logger.debug("ProofFile set for task is already existing, no new proofset is created.");
					return true;
				}
				fileVector = files;
			}
			if ((ticket.Name() == null) || (ticket.Name().length() == 0)) {
				return false;
			}

			// Only the first input is kept; it is handed to the proof set as its input file.
			if (ticket.Inputs() != null && !ticket.Inputs().isEmpty()) {
			    inputFile  = (BG_TURL) ticket.Inputs().elementAt(0);
			}
			
			// check whether we use a sequence task or not
			AT_TTicket realTicket = ticket;
			AT_TTicket sTicket = null;
			// look for the imposition ticket in the sequence
			if (!isImpositionTicket(ticket) && (ticket.SequenceTickets() != null) && (!ticket.SequenceTickets().isEmpty())) {
				Iterator it = ticket.SequenceTickets().iterator();
				while (it.hasNext()) {
					sTicket = (AT_TTicket) it.next();
					if (isImpositionTicket(sTicket)) {
						realTicket = sTicket;
						if (jobId == null) {
							jobId = realTicket.JID();
						}
						logger.trace("ticket found in sequence");
						break;
					}
				}
			}

			logger.trace("  jobId:" + jobId);
			logger.trace("  ticket:" + realTicket.TaskName());

			if (jobId != null) {
				// Keyed by source URL plus "/\\" plus page index, so each source page gets exactly
				// one ProofFileSet.
				Hashtable fileSets = new Hashtable(); // map<key=GRI_URL/\PageNr>
				if (isImpositionTicket(realTicket)) {
					logger.trace("ticket found");
					String groupName = null;

					Vector pageInfo = (Vector) realTicket.Results().get("PageInfo");
					Vector gris = (Vector) realTicket.Results().get("GRI");
					// GRI entries are the source files and are paired against the outputs, or
					// against the override files when those are given.
					Hashtable files2sources = ((gris == null) || (fileVector == null)) ? null : matchFiles(gris, fileVector);

					logger.trace("  GRI:" + gris);
					logger.trace("  pageInfo:" + pageInfo);

					// Only the first PageInfo entry is validated here: it needs more than 4
					// elements, because x and y sit at indices 3 and 4. Later entries are only
					// checked for null.
					if ((gris == null) || (gris.isEmpty()) || (pageInfo == null) || (pageInfo.isEmpty()) ||
						(((Vector) pageInfo.elementAt(0)) == null) || (((Vector) pageInfo.elementAt(0)).size() <= 4)) {
						logger.error("No PageInfo found, imposition not present in FastTrack?");
						return false;
					}

					logger.trace("  PageInfo is present");
					Enumeration pageInfos = pageInfo.elements();
					while (pageInfos.hasMoreElements()) {
						// Vector<gri index, page index, layer, pos x, pos y,
						// pagesourceindex, pagesourceindex, templatename>
						Vector pageInfoElement = (Vector) pageInfos.nextElement();
						if (pageInfoElement == null) {
							// skip empty entries
							continue;
						}
						String templateName = null;
						if (pageInfoElement.size() > 7) {
							templateName = (String) pageInfoElement.elementAt(7);
						}
						BG_TURL sourceFile = (BG_TURL) gris.elementAt(((Number) pageInfoElement.elementAt(0)).intValue());
						int sourceIndex = ((Number) pageInfoElement.elementAt(1)).intValue() - 1;
						String spl = (String) pageInfoElement.elementAt(2);
						// A missing layer ID before any proof set exists gives a plain false.
						// After a proof set exists, an exception is thrown instead, so the caller
						// sees an error rather than a quiet failure.
						if (spl == null) {
							if (proofSet == null) {
								// without layer info the imposition outputs
								// cannot be detected
								logger
										.error("No PageSlotLayer information in PageInfo, imposition not present in FastTrack?");
								return false;
							} else {
								throw new FastTrackException("[ERROR] PageSlotLayer info missing in PageInfo");
							}
						}
						PageSlotLayer layer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(spl);
						// The imposition ID comes from the first layer only; it is what the
						// page-list export uses.
						if (impositionId == null) {
						    impositionId = layer.getTheImpositionLayer().getTheImposition().getId();
						}

						// find target
						FileAndPage match = ((files2sources == null) ? null : (FileAndPage) files2sources
								.get(new FileAndPage(sourceFile, sourceIndex)));
						logger.trace(" -- " + new FileAndPage(sourceFile, sourceIndex) + " -> " + match);
						// A page with no matched output uses its own source file as its target.
						targetFile = (match == null) ? sourceFile : match.getFile();
						// create the proof set
						if (proofSet == null) {
							// The proof set is created lazily on the first usable entry. Its batch
							// ID is the imposition ticket's workflow ID, which is what the
							// override-file check looks up.
							proofSet = ProofManager.createProofSet(jobId, groupName, (proofName == null) ? targetFile
									.FileName() : proofName, inputFile);
							proofSet.setBatchId(realTicket.GetWFID());
						}
						// create source file set
						ProofFileSet fileSet = (ProofFileSet) fileSets.get(sourceFile + "/\\" + sourceIndex);
						// File sets are reused per source page; their IDs are collected for the
						// page counts and the task history.
						if (fileSet == null) {
							fileSet = ProofManager.createProofFileSet(jobId, proofSet, groupName, targetFile, sourceIndex, sourceFile, sourceIndex,
									null);
							fileSetIds.add(fileSet.getId());
							fileSets.put(sourceFile + "/\\" + sourceIndex, fileSet);
						}
						// create proof page
						double x = ((Number) pageInfoElement.elementAt(3)).doubleValue();
						double y = ((Number) pageInfoElement.elementAt(4)).doubleValue();

						// create a Proof page for all layers of the same page
						// slot
						PageAssignment pa = layer.getThePageAssignment();
						// When the page assignment has several layers, a proof page is created for
						// every sibling layer whose page slot has the same page index, this layer
						// included. The relations table is shared across all these calls.
						if (pa.getThePageSlotLayer().size() > 1) {
							Collection siblingLayers = pa.getThePageSlotLayer();
							for (Iterator it1 = siblingLayers.iterator(); it1.hasNext();) {
								PageSlotLayer siblingLayer = (PageSlotLayer) it1.next();
								if (siblingLayer.getThePageSlot().getPageIndex() == layer.getThePageSlot().getPageIndex()) {
									logger.trace("creating proofFileSet:" + fileSet.getId());
									ProofManager.createProofPageForPageSlot(jobId, fileSet, groupName, siblingLayer, x, y, relations,
											templateName);
								}
							}
						} else {

							ProofManager.createProofPageForPageSlot(jobId, fileSet, groupName, layer, x, y, relations, templateName);
						}
					}

					updateProofFileSetNrPages(jobId, fileSetIds);

					// History is written only if file sets were created. An existing history for
					// the task ID gets its status updated; otherwise a "Proof" entry is added.
					if (fileSetIds.isEmpty() == false) {
						String taskType = "Proof";
						TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobId, realTicket.TaskID());
						if (th == null) {
							th = LookupMgr.getTaskHistoryManagerLocal()
									.addTaskLocal(jobId, realTicket.TaskID(), taskType, executionStatus, realTicket.UserName());
						} else {
							LookupMgr.getTaskHistoryManagerLocal().updateStatusLocal(jobId, th, executionStatus);
						}
						LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jobId, th, "ProofFileSet", fileSetIds, false);
					}

					// The approval task gets a random UUID as its ID and RUNNING status, and is
					// linked to the same file sets.
					if (approvalFile != null) {
						String taskType = "Approval";
						int status = FastTrackConstants.TASK_STATUS_RUNNING;
						logger.debug("A dummy task was inserted for approval");
						TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jobId, UUID.randomUUID().toString(), taskType, status,
								realTicket.UserName());
						LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jobId, th, "ProofFileSet", fileSetIds, false);
					}

					// update nrPages of each file set
					if (proofSet == null) {
						logger.error("Error while creating proof.");
						return false;
					} else {
						updateProofFileSetNrPages(jobId, fileSetIds);
						// Export runs only with an approval file and at least one file set. It
						// uses the imposition ID from the first entry.
						if (approvalFile != null && !fileSetIds.isEmpty()) {
						    exportPagelist(proofSet, context, jobId, targetFile, impositionId, approvalFile);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception is converted, and the transaction is rolled back through the session
			// context.
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to handle impose proof event.", e, getSessionContext());
		}

		return proofSet != null;
	}

	private void exportPagelist(ProofSet proofSet, FastTrackContext context, 
	        String jobId, BG_TURL file, String impositionId, BG_TURL approvalFile) throws IllegalAccessException, NoSuchFieldException, FastTrackException,
												      NoSuchMethodException, IllegalArgumentException, CreateException, SecurityException, InvocationTargetException, Exception, NamingException {

		String proofSetId = proofSet.getId();

		// Hands the proof set ID and the imposition ID to the JDF exporter, which writes to
		// approvalFile; the final flag is passed as false.
		LookupMgr.getExportJDFImpositionLocal().exportJDF(jobId, context, approvalFile, impositionId, proofSetId, false);
	}

	/**
	 * A file set's page count is the number of distinct imposition layers among its proof pages'
	 * layers: 6 proof pages spread over 2 imposition layers give 2.
	 */
	private void updateProofFileSetNrPages(String jobId, HashSet proofFileSetIds) throws Exception {
		// update nrPages of each file set
		for (Iterator itFileSet = proofFileSetIds.iterator(); itFileSet.hasNext();) {
			HashSet<String> layers = new HashSet<String>();
			String fileSetId = (String) itFileSet.next();
			ProofFileSet fileSet = ProofFileSetUtil.getLocalHome().findByPrimaryKey(fileSetId);
			// get layers of each page assigned with this file set...
			for (Iterator proofPage = fileSet.getTheProofPage().iterator(); proofPage.hasNext();) {
				ProofPage proofPage1 = (ProofPage) proofPage.next();
				layers.add(proofPage1.getThePageSlotLayer().getTheImpositionLayer().getId());
			}
			LookupMgr.getProofManagerLocal().setProofFileSetNrPages(jobId, fileSet, layers.size());
		}
	}

	/**
	 * @see javax.ejb.SessionBean#ejbCreate()
	 */
	public void ejbCreate() throws CreateException {
		try {
			// getNumberOfPages needs this configuration; if it is unavailable, the bean's creation
			// fails with a CreateException carrying the message.
			iConfiguration = ConfigurationService.getService();
		} catch (Exception e) {
			throw new CreateException(e.getMessage());
		}
	}

	/**
	 * @see javax.ejb.SessionBean#ejbPostCreate()
	 */
	public void ejbPostCreate() throws CreateException {
		// Do nothing
	}

	/**
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() {
		// Do nothing
	}

	/**
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
		// Do nothing
	}

	/**
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
		// Do nothing
	}

	/**
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext sessionContext) {
		// Kept so that error handling can mark the transaction for rollback.
		iSessionContext = sessionContext;
	}

	/**
	 * @return Returns the sessionContext.
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

	/**
	 * Key and value type of the matchFiles table: equality covers both the file and the page
	 * index. The file must be non-null, since hashCode dereferences it.
	 */
	private static class FileAndPage {
		private int iPageIndex = 0;
		private BG_TURL iFile = null;

		private FileAndPage(BG_TURL file, int pageIndex) {
			iPageIndex = pageIndex;
			iFile = file;
		}

		public BG_TURL getFile() {
			return iFile;
		}

		public int getPageIndex() {
			return iPageIndex;
		}

		public String toString() {
			return iFile + "?pageIndex=" + iPageIndex;
		}

		public boolean equals(Object other) {
			if ((other != null) && (other instanceof FileAndPage)) {
				FileAndPage pair = (FileAndPage) other;
				return (getFile().equals(pair.getFile())) && (getPageIndex() == pair.getPageIndex());
			}
			return false;
		}

		public int hashCode() {
			// Combines both hashes by bitwise OR, so pairs that are equal under equals always get
			// the same hash.
			return iFile.hashCode() | (new Integer(iPageIndex).hashCode());
		}
	}
}
