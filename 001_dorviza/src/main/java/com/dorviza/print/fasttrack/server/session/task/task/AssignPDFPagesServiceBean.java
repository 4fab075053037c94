package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ReassignException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.AssignPDFPagesTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceLocal;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Session Bean implementation class AssignPDFPagesService
 */
public class AssignPDFPagesServiceBean implements SessionBean {
	protected Logger logger = Logger.getLogger(AssignPDFPagesService.class.getName());
	protected SessionContext iSessionContext = null;

	/*
	 * TODO it would be faster if the getPageIds would return the pageids for
	 * all urls. The fileproxy list should then also be optimized
	 */
	private Vector getPageIds(String jid, BG_TURL url) throws Exception {
		Iterator iter;
		Vector pageIds = new Vector();

		Boolean CreateDummy = true;
		Boolean DontRemoveExistingPages = true;
		Vector existingPageIds = null;
		TaskHistory task = null;

		// collect the pages belonging to the specified fileproxy
		iter = FileProxyUtil.getLocalHome().findByJidUrl(jid, url.toString()).iterator();

		if (iter.hasNext()) {
			Iterator iter1 = ((FileProxy) iter.next()).getTheIncomingFile().getTheLayer().iterator();
			while (iter1.hasNext()) {
				logger.debug("found " + url + " in pages view");
				Collection pages = ((Layer) iter1.next()).getThePage();
				Iterator iter2 = pages.iterator();
				while (iter2.hasNext()) {
					Page page = (Page) iter2.next();
					pageIds.add(page.getId());
				}
			}
		} else {
			logger.debug("adding " + url + " to pages view");
			pageIds.addAll(LookupMgr.getPageManagerLocal().createPagesLocal(jid, url, new Vector(), existingPageIds,
					task, CreateDummy, DontRemoveExistingPages));
		}

		return pageIds;
	}

	/**
	 * Lower modes allow more approval statuses. An unrecognised rule gives 1000, which only allows
	 * status 50.
	 */
	private int getReassignmentMode(String reassignment) {
		if (reassignment.equals("ALWAYS"))
			return 0;
		if (reassignment.equals("NOT_APPROVED"))
			return 1;
		if (reassignment.equals("REJECTED_OR_WARNING"))
			return 2;
		if (reassignment.equals("REJECTED"))
			return 3;
		return 1000;
	}

	/**
	 * Builds a lookup indexed by approval status 0..51. Each lower mode keeps every status of the
	 * higher ones: mode 3 allows 50 and 34, and mode 2 adds 25. A status outside 0..51 other than
	 * -1 has no entry here.
	 */
	private boolean[] getAllowedStates(int reassignmentMode) throws Exception {
		int nrStatuses = 51;
		// indexed by approval status; true means a slot in that status may be (re)assigned
		boolean[] allowed = new boolean[nrStatuses + 1];
		allowed[50] = true;
		if (reassignmentMode <= 3)
			allowed[34] = true;
		if (reassignmentMode <= 2)
			allowed[25] = true;
		if (reassignmentMode <= 1) {
			allowed[45] = true;
			allowed[44] = true;
			allowed[0] = true;
		}
		if (reassignmentMode <= 0) {
			allowed[21] = true;
			allowed[22] = true;
			allowed[51] = true;
		}
		return allowed;

	}

	/**
	 * Assigns each input page to the slot layers whose key matches the page. Outputs dummy URLs
	 * for the assigned slot layers, followed by dummy URLs for the pages that found no slot.
	 */
	public AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket, TM_TProxy cb)
			throws Exception {

		PageAssignerServiceLocal pageAssigner = LookupMgr.getPageAssignerLocal();

		FileManagerService fileManagerService = FileManagerServiceUtil.getHome().create();

		Vector pageIds = new Vector();

		Vector inputs = ticket.Inputs();
		Iterator iter;

		Boolean singleSlotFromParameters = false;

		AssignPDFPagesTicketParameters parameters = new AssignPDFPagesTicketParameters(ticket.Parameters(), context);
		
		// When reassignment is not allowed, mode 1000 is used, so only status 50 may be assigned.
		boolean[] allowedStatuses = getAllowedStates(
				parameters.isPageReassignmentAllowed() ? getReassignmentMode(parameters.getPageReassignmentRule())
						: 1000);

		String impositionName = context.resolve(parameters.getImposition());
		// the run list is matched against the book of the slot's reader spread
		String slotListName = context.resolve(parameters.getRunList());

		String layerName = context.resolve(parameters.getLayer());

		iter = inputs.iterator();
		while (iter.hasNext()) {
			BG_TURL url = (BG_TURL) iter.next();
			// A file that fails only marks the ticket with status 3, and the other inputs are
			// still read. A dummy URL drops the ids gathered so far and takes the pages of the
			// whole input selection instead.
			if (!Uri.isDummyUrl(url)) {
				try {
					pageIds.addAll(getPageIds(jobId, url));
				} catch (Exception e) {
					logger.error("Could not get info on file: " + url);
					ticket.SetExecutionStatus(3);
				}
			} else {
				pageIds = new Vector();
				pageIds.addAll(Uri.ConvertURLs2Selection(context, inputs).getElementsOfType("Page"));
				break;
			}
		}

		Vector assignedSlots = new Vector();
		Vector remainingpages = new Vector();
		Collection pages = EntityConvertorLib.loadEntitiesLocal(context, "Page", pageIds);
		
		Collection referenzableSlots = context.getPageSlotLayerElements();

		// fill hashtable
		Hashtable slotMap = new Hashtable();

		// Slots are keyed by folio text in FOLIO mode and by 1-based page index otherwise.
		// Example: prefix "A", folio "3", no suffix gives "A3"; page index 4 gives "5".
		boolean FolioMode = context.resolve(parameters.pageSlotMode).equals("FOLIO");
		iter = referenzableSlots.iterator();
		while (iter.hasNext()) {
			PageSlotLayer mySlotLayer = (PageSlotLayer) iter.next();
			if (!impositionName.isEmpty() || !layerName.isEmpty()) {
				ImpositionLayer theImpositionLayer = mySlotLayer.getTheImpositionLayer();

				if (!layerName.isEmpty() && !layerName.equals(theImpositionLayer.getLayerName()))
					continue;
				if (!impositionName.isEmpty()) {
					Imposition theImposition = theImpositionLayer.getTheImposition();
					// A missing or locked imposition only excludes the slot when an imposition
					// name is given.
					if (theImposition == null || theImposition.getLocked())
						continue;
					logger.debug("Checking a slot for " + theImposition.getImpositionName());

					if (!impositionName.equals(theImposition.getImpositionName()))
						continue;
				}
			}

			PageSlot mySlot = mySlotLayer.getThePageSlot();
			if (!slotListName.isEmpty() && !slotListName.equals(mySlot.getTheReaderSpread().getTheBook().getBookName()))
				continue;

			String folio = null;

			// check single slots
			if (FolioMode) {
				String prefix = mySlot.getFolioPrefix() == null ? "" : mySlot.getFolioPrefix();
				String nr = mySlot.getFolio() == null ? "" : mySlot.getFolio();
				String sufix = mySlot.getFolioSufix() == null ? "" : mySlot.getFolioSufix();
				folio = prefix + nr + sufix;

				String selectedSlot = parameters.getPageSlotFolio();
				if (!selectedSlot.isEmpty()) {
					// skip slots other than the specified one
					if (!context.resolve(selectedSlot).equals(folio))
						continue;
					singleSlotFromParameters = true;
				}
			} else {
				folio = Integer.toString(mySlot.getPageIndex() + 1);

				String selectedSlot = parameters.getPageSlotIndex();
				if (!selectedSlot.isEmpty()) {
					// The selected index is parsed as a double and truncated, so "3", "3.0" and
					// "3.7" all match key "3".
					if (!Integer.toString((new Integer((int) Double.parseDouble(selectedSlot))).intValue())
							.equals(folio))
						continue;
					singleSlotFromParameters = true;
				}
			}

			// One key can hold several slot layers, and the page is assigned to each of them.
			if (slotMap.containsKey(folio)) {
				((Vector) slotMap.get(folio)).add(mySlotLayer);
			} else {
				slotMap.put(folio, new Vector());
				((Vector) slotMap.get(folio)).add(mySlotLayer);
			}
		}
		// test if a single slot or a single page is set in parameters
		if (pages.size() != 1)
			singleSlotFromParameters = false;
		// The chosen slot overrides matching only when there is exactly one page and one key. The
		// flag is set only when a slot parameter is given and some slot matched it.
		if (slotMap.size() != 1)
			singleSlotFromParameters = false;

		// assign
		Iterator iter2 = pages.iterator();
		while (iter2.hasNext()) {
			int maxindex = 0;
			Page page = (Page) iter2.next();
			Vector slotLayers = null;
			String pageIndex = null;
			String pageName = null;

			if (singleSlotFromParameters)
				slotLayers = (Vector) slotMap.values().iterator().next();
			else {
				if (FolioMode) {
					// The incoming page name must equal the slot's folio text exactly.
					pageName = page.getIncomingPageName();
					pageIndex = pageName;
				} else {
					pageIndex = Integer.toString(page.getIncomingPageIndex() + 1);
					
				}

				slotLayers = (Vector) slotMap.get(pageIndex);
			}

			if (slotLayers == null) {// slot for this page is not present: add
										// to remaining pages
				remainingpages.add(page);
				continue;
			}

			// assign a page to a pageSlotLayers
			Vector pageToAssign = new Vector();
			pageToAssign.add(page.getId());

			Boolean autoCreatePdfView = true;
			Boolean autoCheckIn = true;
			boolean isAssigned = false;
			
			for (Object element : slotLayers) {
				PageSlotLayer pageSlotLayer = (PageSlotLayer) element;
				int state = pageSlotLayer.getApprovalStatus().getStatus();
				// Status -1 is always allowed; any other status must be enabled in the lookup.
				if (state != -1 && !allowedStatuses[state]) {
					continue;
				}

				try {
					pageAssigner.assignPages(jobId, pageToAssign, pageSlotLayer.getId(), autoCheckIn, autoCreatePdfView);

				} catch (ReassignException e) {
					logger.error(e.getMessage(), e);
					logger.error("should not happen");
					continue;
				}
				assignedSlots.add(pageSlotLayer);
				isAssigned = true;
			}
			// this page isn't assigned at all
			if (!isAssigned) {
				remainingpages.add(page);
			}
			// Removing the key means a later page with the same name or index finds no slot and
			// ends up in the remaining pages.
			if (pageIndex != null)
				slotMap.remove(pageIndex);
		}

		BG_TURL url;

		Collections.sort(assignedSlots, new PageSlotComparator(context.getImpositionElements()));

		Collections.sort(remainingpages, new PageComparator());

		Vector slotList = new Vector();
		Vector pageList = new Vector();
		iter = assignedSlots.iterator();
		while (iter.hasNext()) {
			PageSlotLayer slot = (PageSlotLayer) iter.next();

			Uri uri = new Uri(jobId, "FTPageSlotLayer", slot.getId());

			fileManagerService.createDummyFileIfNotExists(context, uri);

			url = uri.getDummyFileUrl(context);
			
			slotList.add(url);
		}
		iter = remainingpages.iterator();
		// add not assigned pages
		while (iter.hasNext()) {
			Uri uri = new Uri(jobId, "FTPage", ((Page) iter.next()).getId());

			fileManagerService.createDummyFileIfNotExists(context, uri);
			url = uri.getDummyFileUrl(context);
			pageList.add(url);
		}
		// Slot URLs come first, in comparator order, followed by the unassigned pages in page
		// index order.
		slotList.addAll(pageList);
		ticket.SetOutputs(slotList);
		return ticket;
	}

	public void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException {
		logger.info("task started in AssignPDFPages");
	}

	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean jobExecutionFinished)
			throws FastTrackException {
		logger.info("task finished in AssignPDFPages");
		if (jobExecutionFinished)
			logger.info("chain finished");
		else
			logger.info("chain not finished");
		return jobExecutionFinished;
	}

	public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy cb) throws FastTrackException {
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext ctx) {
		iSessionContext = ctx;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

	/**
	 * Orders pages by their incoming page index.
	 */
	private static class PageComparator implements Comparator {

		public PageComparator() {
		}

		private int index(Page element) {
			return element.getIncomingPageIndex();
		};

		/**
		 * Compares this object to another object and returns an integer value
		 * indicating whether this object is larger, smaller or equal to the
		 * other object.
		 * 
		 * @return an integer value indicating the relative magnitude of this
		 *         object, &lt;0 indicates this object is smaller (occurs first
		 *         in an ordered collection), &gt;0 indicates this object is
		 *         larger, and orders after, the other object.
		 */
		@Override
		public int compare(Object object1, Object object2) {
			Page e1 = (Page) object1;
			Page e2 = (Page) object2;
			// Ascending incoming page index.
			return index(e1) - index(e2);
		}
	}

	/**
	 * Orders page slot layers by imposition, book, layer and page index.
	 */
	private static class PageSlotComparator implements Comparator {
		/**
		 * Maps each imposition id to its position in the collection given to the constructor.
		 */
		Hashtable impIds = new Hashtable();

		public PageSlotComparator(Collection impositions) {
			Iterator imps = impositions.iterator();
			for (int i = 0; i < impositions.size(); i++)
				impIds.put(((Imposition) imps.next()).getId(), Integer.valueOf(i));
		}

		private long index(PageSlotLayer element) {
			long index = 0;

			int slotPageIndex = element.getThePageSlot().getPageIndex();
			int slotLayerIndex = element.getTheImpositionLayer().getLayerIndex();
			int slotBookIndex = element.getThePageSlot().getTheReaderSpread().getTheBook().getImpositionIndex();

			Imposition slotImp = element.getTheImpositionLayer().getTheImposition();
			Integer impId = slotImp == null ? null : (Integer) impIds.get(slotImp.getId());

			// Packs page, layer, book and imposition position into one long. Example: page 5, layer
			// 2, book 1, imposition 3 gives 5 + 10000 * (2 + 100 * (1 + 100 * 3)) = 301020005. The
			// order holds only while page < 10000, layer < 100 and book < 100. A slot whose
			// imposition is not in the map sorts as imposition position 0.
			if (impId == null)
				index = slotPageIndex + 10000L * (slotLayerIndex + 100L * slotBookIndex);
			else
				index = slotPageIndex + 10000L * (slotLayerIndex + 100L * (slotBookIndex + 100L * impId.intValue()));
			return index;
		};

		/**
		 * Compares this object to another object and returns an integer value
		 * indicating whether this object is larger, smaller or equal to the
		 * other object.
		 * 
		 * @return an integer value indicating the relative magnitude of this
		 *         object, &lt;0 indicates this object is smaller (occurs first
		 *         in an ordered collection), &gt;0 indicates this object is
		 *         larger, and orders after, the other object.
		 */
		@Override
		public int compare(Object obj1, Object obj2) {
			PageSlotLayer e1 = (PageSlotLayer) obj1;
			PageSlotLayer e2 = (PageSlotLayer) obj2;
			return Long.compare(index(e1), index(e2));
		}
	}
}
