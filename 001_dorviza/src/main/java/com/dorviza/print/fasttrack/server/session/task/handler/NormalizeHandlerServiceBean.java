/*
 * Handles events for normalize-related tasks and builds pages from normalized files. A ticket's
 * task name shows whether it is a normalize task ("batchbrix.psin"), a fast normalize task, a
 * split-pages task or an add-to-pages task ("batchbrix.imp2ft"). On start it records which
 * incoming files and pages a normalize task touches. On finish, and during synchronous execution
 * of ordinary files, createPages chooses input and output file lists, builds a page filter, finds
 * or creates the task history and creates pages for each input. Add-to-pages tickets are skipped
 * by the start and finish events. Every failure is rethrown as a FastTrackException that rolls
 * back through the session context.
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
	protected Logger 			logger				= Logger.getLogger(NormalizeHandlerService.class.getName());
    private ConfigurationServiceMBean iConfiguration = null;
    protected SessionContext	iSessionContext		= null;
	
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
	
	private Vector getIncomingFileTypes() throws Exception {
		Vector result = new Vector();
		
		// The list is rebuilt on each call and always yields the same seven type codes, which
		// createPages uses as the filter for non-normalize inputs.
		if (result.isEmpty()) {
			result.add("PDFSC");
			result.add("PS");
			result.add("PDF");
			result.add("EPS");
			result.add("AI");
			result.add("DCS");
			result.add("PDFN");
		}
		return result;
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

	private AT_TTicket parentTicket(AT_TTicket ticket) throws Exception {
		return lookupTicket(ticket, null);
	}

	/**
	 * Wraps lookupTicketdo with trace logging, and warns when a matching ticket carries no short
	 * task id.
	 */
	private AT_TTicket lookupTicket(AT_TTicket ticket, String taskName) throws Exception {
		logger.trace("looking for "+taskName+" in "+ticket.TaskName()+ticket.ShortTaskID());
		String jid = null;
		AT_TTicket ft = lookupTicketdo(ticket, taskName);
		if (ft!=null) {
			if (ft.ShortTaskID()==null) {
				logger.warn("no ShortTaskID found for "+ft.TaskName()+" "+ft.TaskID());
			}
			logger.trace("task found " + ft.TaskName() + " " + ft.ShortTaskID()+" in "+ticket.ShortTaskID());
		} else {
			logger.trace("task not found "+taskName+" in "+ticket.ShortTaskID());
		}
		return ft;
	}
	
	/**
	 * Inspects only the given ticket: it is returned when taskName is non-null and equals its task
	 * name, otherwise null; a "PDFNORMALIZE" ticket asked for "batchbrix.psin" gives null.
	 */
	private AT_TTicket lookupTicketdo(AT_TTicket ticket, String taskName) throws Exception {
		String jid = null;
		if (ticket==null) {
			return null;
		} else if (taskName!=null && taskName.equals(ticket.TaskName())) {
			return ticket;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns {incoming file ids, page ids} for the ticket's input URLs, or null when there are no
	 * inputs.
	 */
	private HashSet[] getPageIds(String jid, AT_TTicket ticket) throws Exception {
		AT_TTicket normalizeTicket = parentTicket(ticket);
		AT_TTicket normTicket = getNormalizeTicket(ticket);
		Vector pageRange = null; 
		if (normTicket==null) {
			normalizeTicket = getFastNormalizeTicket(ticket);
		} else {
			// A page range only applies when the normalize ticket has AllPages set to 0; PageRange
			// is then turned into page-number strings by the page manager.
			if (normTicket!=null && normTicket.Parameters().containsKey("AllPages") && ((Number)normTicket.Parameters().get("AllPages")).intValue()==0) {
				pageRange = (Vector)normTicket.Parameters().get("PageRange");
				pageRange = pageRange==null ? null : LookupMgr.getPageManagerLocal().pageRange2pageNumbers(jid, pageRange);
			}
		}
		Vector outputs = normalizeTicket!=null ? normalizeTicket.Inputs() : ticket.Inputs();
		
		if (outputs==null || outputs.isEmpty()) {
			return null;
		} else {
			HashSet incomingIds = new HashSet();
			HashSet pageIds = new HashSet();
			Enumeration enumeration = outputs.elements();
			while (enumeration.hasMoreElements()) {
				BG_TURL url = (BG_TURL)enumeration.nextElement();
				Iterator fileItor = FileProxyUtil.getLocalHome().findByJidUrl(jid, url.toString()).iterator();
				
				while (fileItor.hasNext()) {
					FileProxy fileProxy = (FileProxy)fileItor.next();
					IncomingFile incomingFile = fileProxy.getTheIncomingFile();
					// Proxies that are not backed by an incoming file contribute nothing.
					if (incomingFile==null) {
						continue;
					}
					incomingIds.add(incomingFile.getId());

					Iterator layerItor = incomingFile.getTheLayer().iterator();
					while (layerItor.hasNext()) {
						Layer layer = (Layer)layerItor.next();
						// Only pages on default-type layers are counted.
						if (layer.getType()!=FastTrackConstants.LAYER_TYPE_DEFAULT) {
							continue;
						}
						
						Iterator pageItor = layer.getThePage().iterator();
						while (pageItor.hasNext()) {
							Page page = (Page)pageItor.next();
							// Page indexes are zero-based and range entries are one-based strings,
							// so the page at index 4 is kept only if "5" is in the range.
							if (pageRange!=null && pageRange.indexOf(String.valueOf(page.getIncomingPageIndex()+1))<0) {
								continue;
							}
							pageIds.add(page.getId());
						}
					}
				}
			}
			return new HashSet[] {incomingIds, pageIds};
		}
	}
	
	public void taskStarted(String jid, AT_TTicket ticket) throws FastTrackException {
		try {
			// Add-to-pages tickets get no history entry when they start.
			if (!getAdd2PagesTicketPath().equals(ticket.TaskName())) {
				HashSet[] ids = getPageIds(jid, ticket);
				if (ids==null) {
					return;
				}
				HashSet incomingFileIds = ids[0];
				HashSet pageIds = ids[1];
				// No history entry is created when neither incoming files nor pages were found.
				if (incomingFileIds.isEmpty() && pageIds.isEmpty()) {
					return;
				}

				// The entry is created first, and incoming files and pages are then attached as
				// separate element kinds, each only when non-empty.
				TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid, ticket.TaskID(), "Normalize", FastTrackConstants.TASK_STATUS_RUNNING, ticket.UserName());
				if (!incomingFileIds.isEmpty()) {
					LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, taskHistory, "IncomingFile", incomingFileIds, false);
				}
				if (!pageIds.isEmpty()) {
					LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, taskHistory, "Page", pageIds, false);
				}
			}
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle normalization event.", e, getSessionContext());
		}
	}

	public boolean taskFinished(String jid, AT_TTicket ticket, boolean exception) throws FastTrackException {
		try {
			if (getAdd2PagesTicketPath().equals(ticket.TaskName())) {
				return true;
			}
			// Pages are created with synchronous=false; the event always reports true unless an
			// exception is rethrown.
			boolean pagesAdded = createPages(jid, ticket, false);
		}catch (Exception e) {
				throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle normalization event.", e, getSessionContext());
		}
		return true;
	}

	public void taskInit(String ftjid, AT_TTicket ticket, TM_TProxy taskProxy) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
	}

	public AT_TTicket taskExecute(String jid, FastTrackContext context, AT_TTicket ticket, TM_TProxy taskProxy) throws FastTrackException {
		try {
			// special handling of JDF-imposition file
			Vector inputs 							= ticket.Inputs();
			// An empty input list makes firstElement throw, and that exception is rethrown below
			// as a FastTrackException.
			BG_TURL inFileUrl						= (BG_TURL) inputs.firstElement();
			// Extensions are matched case-insensitively by substring, so "jdf" and "xjdf" both
			// take the imposition branch.
			if (inFileUrl.Extension().toUpperCase().contains("JDF")) {
				Iterator iter = LookupMgr.getImportJDFImpositionLocal().importImposition(jid, context, inFileUrl, inFileUrl,0.0,0.0).iterator();
				Vector outputs = new Vector();
				while(iter.hasNext()) {
					String jdfimpoHex = (String) iter.next();
					// Each id returned by the imposition import becomes a dummy FTImposition file
					// URL, created if missing, and these URLs replace the ticket outputs.
					Uri impoUri = new Uri(jid, "FTImposition", jdfimpoHex);
					BG_TURL impoTurl = impoUri.getDummyFileUrl(context);
					FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(jid, impoTurl);
					outputs.add(impoTurl);
				}
				ticket.SetOutputs(outputs);
				ticket.SetExecutionStatus(0);
			} else if (inFileUrl.Extension().toUpperCase().contains("DAT")) {
				JobImportServiceLocal jobImport	= LookupMgr.getJobImportLocal();
				inputs 							= ticket.Inputs();
				// Every input, not just the first, is passed to the job import.
				for(BG_TURL turl : (Vector<BG_TURL>)inputs) {
					jobImport.importAllJobs(turl);
				}
				ticket.SetExecutionStatus(0);
			} else {
				// Ordinary files go through createPages synchronously; the status is 0 when any
				// page was created and 3 otherwise.
				if (createPages(jid, ticket, true)) {
					ticket.SetExecutionStatus(0);
				} else {
					ticket.SetExecutionStatus(3);
				}
			}
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Add2Pageview task failed.", e, getSessionContext());
		}
		return ticket;
	}
	
	private boolean folowedBy(AT_TTicket ticket, String taskPath) throws Exception {
		// NOTHING HAPPENS HERE!!
		return false;
	}
	
	private boolean createPages(String jid, AT_TTicket ticket, boolean synchronous) throws FastTrackException {
		try {
			Vector outputs = null;
			Vector inputs = null;
			logger.trace("  ticket:"+ticket.TaskName());
			boolean splitUp = false;
			boolean normalize = false;
			AT_TTicket normTicket = null;
			AT_TTicket imp2ftTicket = null;
			
			// Errors during the ticket lookup are logged and swallowed, so page creation continues
			// with whatever was found.
			try {
				normTicket = getNormalizeTicket(ticket);
	
				if (normTicket==null) {
					normTicket = getFastNormalizeTicket(ticket);
				}
	
				if (normTicket==null) {
					// A split-pages ticket is treated as a normalize ticket whose output is split
					// up.
					normTicket = getSplitPagesTicket(ticket);
					if (normTicket != null) {
						splitUp = true;
					}
				}
	
				if (normTicket==null) {
					logger.debug("normalize ticket not found");
				} else if (folowedBy(normTicket, getAdd2PagesTicketPath())) {
					normalize = true;
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
			try {
				imp2ftTicket = getAdd2PagesTicket(ticket);
				
				// Because each lookup only matches the ticket itself, normalize is set whenever
				// the ticket is one of the three normalize-type tasks.
				if (imp2ftTicket==null && normTicket!=null) {
					normalize = true;
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		
			if (normalize) {
				logger.trace("normalize ticket found");
				inputs = normTicket.Inputs();
				// A SplitUpOutputFile parameter of 1 also marks the output as split up.
				if (normTicket.Parameters().containsKey("SplitUpOutputFile") && ((Number) normTicket.Parameters().get("SplitUpOutputFile")).intValue()==1) {
					splitUp = true;
				}
				// Without a split, the add-to-pages ticket's inputs serve as outputs; if those are
				// absent or empty, the normalize ticket's own outputs are used, and the result is
				// then filtered to GRS, PDFSC and PDF files.
				if (!splitUp && imp2ftTicket!=null) {
					logger.trace("imp2ft ticket found");
					outputs = imp2ftTicket.Inputs();
				}
				if (outputs!=null && !outputs.isEmpty()) {
					logger.trace("imp2ft input used");
				} else {
					outputs = normTicket.Outputs();
					logger.trace("normalize output used");
				}
				String[] filter = {"GRS", "PDFSC", "PDF"};
				outputs = LookupMgr.getPageManagerLocal().filterFiles(jid, outputs, filter);

			} else {
				// For non-normalize tickets only the ticket inputs of the incoming file types are
				// kept, and outputs stay null.
				inputs = ticket.Inputs();
				String[] filter = (String[]) getIncomingFileTypes().toArray(new String[0]);
				inputs = LookupMgr.getPageManagerLocal().filterFiles(jid, inputs, filter);
			}
			
			// No inputs left after filtering means no history entry and a false result.
			if (inputs.isEmpty()) {
				return false;
			}
			
			if (normTicket != null && getAdd2PagesTicketPath().equals(ticket.TaskName())) {
				if (splitUp && !((BG_TURL)ticket.Inputs().firstElement()).equals(outputs.firstElement())) {
					// only the first part of a split-up normalize output is handled
					logger.trace("Part of SplitUpOutput normalize, no action performed");
					return true;
				}
			}
			
			boolean pageCreated = false;
			Vector pageFilter = null;
			// The PageRange holds [start, end] pairs expanded inclusively; [[2,4],[7,7]] gives
			// "2","3","4","7". Without this filter, pageFilter stays null and all pages are
			// created.
			if (normTicket!=null && normTicket.Parameters().containsKey("AllPages") && ((Number)normTicket.Parameters().get("AllPages")).intValue()==0 && normTicket.Parameters().get("PageRange")!=null) {
				Vector pageRange = (Vector)normTicket.Parameters().get("PageRange");
				pageFilter = new Vector();
				Enumeration itor = pageRange.elements();
				while (itor.hasMoreElements()) {
					Vector startEnd = (Vector)itor.nextElement();
					int start = ((Number)startEnd.elementAt(0)).intValue();
					int end = ((Number)startEnd.elementAt(1)).intValue();
					
					for (int current=start; current<=end; current++) {
						pageFilter.addElement(String.valueOf(current));
					}
				}
			}
			Iterator itor = inputs.iterator();
			
			// History is keyed by the normalize ticket's task id when one exists, otherwise by the
			// ticket's own id; a missing entry is created as "Normalize" or "Task", and an
			// existing one has its status refreshed only for normalize tickets.
			TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jid, normTicket==null ? ticket.TaskID() : normTicket.TaskID());
			if (taskHistory == null) {
				taskHistory = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid, normTicket==null ? ticket.TaskID() : normTicket.TaskID(), normTicket==null ? "Task" : "Normalize", normTicket==null ? ticket.ExecutionStatus() : normTicket.ExecutionStatus(), normTicket ==null ? ticket.UserName() : normTicket.UserName());
			} else if (normTicket != null) {
				LookupMgr.getTaskHistoryManagerLocal().updateStatus(jid, taskHistory.getId(), normTicket.ExecutionStatus());
			}
			
			Vector outputFiles = new Vector();
			while (itor.hasNext()) {
				BG_TURL url = (BG_TURL)itor.next();
				logger.trace("Incoming file(s): " + inputs + ", Normalized file(s): " + outputs + ", Pages: " + (pageFilter == null ? "all" : pageFilter.toString()) + ", JID: " + jid);
				// Every input URL is processed with the same outputs and page filter, and
				// pageCreated becomes true if any call returns pages.
				Collection pages = LookupMgr.getPageManagerLocal().createPagesLocal(jid, url, outputs, pageFilter, taskHistory, true, synchronous);
				if (pages!=null && !pages.isEmpty()) {
					pageCreated = true;

					if (normTicket != null && normTicket.Parameters().containsKey("FastTrack.AssignToPageSlotLayer")) {
						String pageSlotLayerId = (String) ticket.Parameters().get("FastTrack.AssignToPageSlotLayer");
						Boolean assignModeReplace = (Boolean) ticket.Parameters().get("FastTrack.AssignmentModeReplace");
						PageSlotLayer slotLayer = null;
						// A page slot layer id with no matching layer raises FinderException,
						// which leaves slotLayer null so nothing is assigned.
						try {
							slotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId);
						} catch (FinderException e) {
							// no such page slot layer: nothing to assign
						}

						if (slotLayer != null) {
							// When the replace-mode parameter is absent, pages are assigned
							// without replacing.
							LookupMgr.getPageAssignerLocal().assignPagesLocal(jid, pages, true, slotLayer, assignModeReplace == null ? false : assignModeReplace, null);
						}
					}
				}
				// Every processed input URL is added, whether or not it produced pages, and the
				// list becomes the ticket's new outputs.
				outputFiles.add(url);
			}
			ticket.SetOutputs(outputFiles);
			return pageCreated;
		}catch (Throwable e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle normalization event.", e, getSessionContext());
		}
	}
	
	public void ejbCreate() throws CreateException {
		try {
			iConfiguration = ConfigurationService.getService();
		} catch (Exception e) {
			// The container only sees the message of the original failure.
			throw new CreateException(e.getMessage());
		}
	}
	
	public void ejbPostCreate() throws CreateException {
	}
	
	public void ejbRemove(){
  	}

	public void ejbPassivate(){
	}
	
	public void ejbActivate(){		
	}
	
	public void setSessionContext(SessionContext aContext) {
		iSessionContext = aContext;
	}

	/**
	 * Used for every rollback in this bean, so the container must call setSessionContext before
	 * any event arrives.
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
