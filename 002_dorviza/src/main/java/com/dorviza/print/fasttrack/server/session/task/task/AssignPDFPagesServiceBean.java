/*
 * Runs the AssignPDFPages task of a job. It turns the ticket's input files, or a selection given
 * by dummy URLs, into page records. It then places each page into the page slot layers whose key
 * matches it and whose approval status the reassignment rule permits. taskExecute drives the flow:
 * getPageIds supplies page ids per file, getReassignmentMode and getAllowedStates build a status
 * lookup table, and a filter pass groups the job's eligible page slot layers by folio text or
 * one-based slot index. Pages are assigned one at a time, and the ticket outputs list the filled
 * layers and then the pages that found no slot, each sorted by a nested comparator.
 */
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class AssignPDFPagesServiceBean implements SessionBean
{

	protected Logger logger;
	/**
	 * Set by the container through setSessionContext and passed to the rollback in taskExecute's
	 * failure path; it stays null until then.
	 */
	protected SessionContext iSessionContext = null;

	public AssignPDFPagesServiceBean()
	{
		this.logger = Logger.getLogger(AssignPDFPagesService.class.getName());
	}

	/*
	 * Get page id's of the given PDF file
	 * 
	 * @return vector
	 */
	private Vector getPageIds(String jobID, BG_TURL fileUrl) throws Exception
	{
		Vector pageIds = new Vector();

		Boolean canRemove = true; // Can this page be removed from the page slot
									// (if it has been assigned)
		Boolean overwrite = true;
		TaskHistory taskHistory = null;

		// check for existing pages
		Iterator it = FileProxyUtil.getLocalHome().findByJidUrl(jobID, fileUrl.toString()).iterator();

		// Only the first FileProxy found for this job and URL is read, and pages from every layer
		// of its incoming file are collected, so a file seen before is not imported again.
		if (it.hasNext())
		{
			FileProxy aProxy = (FileProxy) it.next();
			Iterator lIt = aProxy.getTheIncomingFile().getTheLayer().iterator();
			while (lIt.hasNext())
			{
				logger.debug("found " + fileUrl + " in pages view");
				Layer layer = (Layer) lIt.next();
				for (Page page : (Collection<Page>) layer.getThePage())
				{
					pageIds.add(page.getId());
				}
			}
		}
		else
		{
			Vector layersToBeAssigned = null;
			logger.debug("adding " + fileUrl + " to pages view");
			// When no proxy exists, the page manager creates the pages with no layers preselected
			// and no task history, and the ids it returns become the result.
			pageIds.addAll(LookupMgr.getPageManagerLocal().createPagesLocal(jobID, fileUrl, new Vector(), layersToBeAssigned,
					taskHistory, canRemove, overwrite));
		}

		return pageIds;
	}

	/**
	 * Maps the reassignment rule text to a number where lower means more permissive: 'ALWAYS'
	 * gives 0, and any unrecognised text gives 1000, which getAllowedStates treats the same as no
	 * reassignment.
	 */
	private int getReassignmentMode(String aRule)
	{
		if (aRule.equals("ALWAYS"))
		{
			return 0;
		}
		if (aRule.equals("NOT_APPROVED"))
		{
			return 1;
		}
		if (aRule.equals("REJECTED_OR_WARNING"))
		{
			return 2;
		}
		if (aRule.equals("REJECTED"))
		{
			return 3;
		}
		return 1000;
	}

	private boolean[] getAllowedStates(int mode) throws Exception
	{
		// Thresholds are cumulative, so each lower mode enables its own statuses plus those of
		// every higher mode. For example, mode 2 marks 50, 34 and 25, while mode 1000 leaves only
		// 50 set.
		boolean[] _b = new boolean[51 + 1]; // indexed by approval status, highest status is 51
		_b[50] = true;
		if (mode <= 3)
		{
			_b[34] = true;
		}
		if (mode <= 2)
		{
			_b[25] = true;
		}
		if (mode <= 1)
		{
			_b[45] = true;
			_b[44] = true;
			_b[0] = true;
		}
		if (mode <= 0)
		{
			_b[21] = true;
			_b[22] = true;
			_b[51] = true;
		}
		return _b;
	}

	public AT_TTicket taskExecute(String jobId, FastTrackContext jobContext, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException
	{
		// read incoming pages, find corresponding page slots and move them
		// there.

		try
		{
			PageAssignerServiceLocal pageAssigner = LookupMgr.getPageAssignerLocal();
			FileManagerService aFileManager = FileManagerServiceUtil.getHome().create();

			Vector pageIds = new Vector();
			Vector urls = ticket.Inputs();

			boolean readyForBolt = false;

			// iterate over all pages and assign them to a free existing layer.
			Iterator itPage;
			Iterator itSlot;

			Boolean canRemove = true; // Can this page be removed from the page
										// slot (if it has been assigned)
			Boolean overwrite = true; // Can this page be assigned to a slot

			boolean matchAnythingByName = false;
			Integer requestedSlotIndex = null;
			AssignPDFPagesTicketParameters params = new AssignPDFPagesTicketParameters(ticket.Parameters());

			// without reassignment only slots pending removal accept pages
			boolean[] tmp = getAllowedStates((params.isPageReassignmentAllowed()) ? getReassignmentMode(params.pageReassignmentRule) : 1000);

			// The three resolved names are tested with isEmpty below, and an empty result turns
			// the matching filter off.
			String impositionName = jobContext.resolve(params.imposition);
			String bookName = jobContext.resolve(params.runList);
			String layerName = jobContext.resolve(params.layer);

			for (Enumeration e = urls.elements(); e.hasMoreElements();)
			{
				BG_TURL url = (BG_TURL) e.nextElement();
				if (!Uri.isDummyUrl(url))
				{
					try
					{
						// A file that cannot be read sets the ticket's execution status to 3 but
						// does not stop the remaining inputs from being processed.
						pageIds.addAll(getPageIds(jobId, url));
					}
					catch (Exception ex)
					{
						logger.error("Could not get info on file: " + url);
						ticket.SetExecutionStatus(3);
					}
				}
				else
				{
					// The whole input list is converted here, so ids already gathered from earlier
					// real files are discarded and replaced by the selection's pages.
					Collection selectedPages = Uri.ConvertURLs2Selection(jobContext, urls).getElementsOfType("Page");
					pageIds = new Vector();
					pageIds.addAll(selectedPages);
					break; // One dummy will yield ALL pages in the selection,
							// no need to keep on looping.
				}
			}

			Vector targetURLs = new Vector(); // output urls
			Vector assignedLayers = new Vector();
			Vector unAssignedPages = new Vector();
			// Loads the Page entities for the collected ids; their count later decides whether a
			// requested slot can take a page regardless of its name.
			Collection thePages = EntityConvertorLib.loadEntitiesLocal(jobContext, "Page", pageIds);
			// find target value for the pages depending on the slot mode (page
			// name or page index);
			Collection theLayers = jobContext.getPageSlotLayerElements();

			// store page slot layers by their name.
			Hashtable availablePageSlotLayers = new Hashtable();

			boolean slotFlag;
			PageSlotLayer aPageSlotLayer;
			PageSlot aPageSlot;
			String layerKey = null;

			// if in "folio" mode, slots should be matched by folio number (to
			// support N-up)

			boolean matchByFolio = false;
			// only the name of the page slot mode from Task paramaters needed
			if (jobContext.resolve(params.pageSlotMode).equals("FOLIO"))
			{
				matchByFolio = true;
			}

			// Filter pass: a page slot layer survives only if it fits the requested layer name, an
			// unlocked imposition with the requested name, and the requested run list; survivors
			// are grouped under their key.
			for (Iterator e = theLayers.iterator(); e.hasNext();)
			{
				slotFlag = true;
				aPageSlotLayer = (PageSlotLayer) e.next();

				if (!impositionName.isEmpty()
						|| (!layerName.isEmpty()))
				{
					ImpositionLayer aImpositionLayer = aPageSlotLayer.getTheImpositionLayer();

					if (!layerName.isEmpty()
							&& (!layerName.equals(aImpositionLayer.getLayerName())))
					{
						slotFlag = false;

					}

					if (slotFlag && !impositionName.isEmpty())
					{
						Imposition aImposition = aImpositionLayer.getTheImposition();
						// Whenever an imposition name is requested, layers with no imposition or
						// with a locked one are skipped.
						if (aImposition == null)
						{
							slotFlag = false;
						}
						else if ((aImposition.getLocked()))
						{
							slotFlag = false;
						}
						else
						{
							logger.debug("Checking a slot for "
									+ aImposition.getImpositionName());
							if (!impositionName.equals(aImposition.getImpositionName()))
							{
								slotFlag = false;
							}
						}
					}
				}
				aPageSlot = aPageSlotLayer.getThePageSlot();

				// do we care for the run list ?
				if (slotFlag)
				{
					if (!bookName.isEmpty())
					{
						String slotBookName = aPageSlot.getTheReaderSpread().getTheBook().getBookName();
						if (!bookName.equals(slotBookName))
						{
							slotFlag = false;
						}
					}
				}
				if (slotFlag)
				{
					layerKey = null;
					if (matchByFolio)
					{
						// The folio key joins prefix, folio and suffix, with null parts treated as
						// empty text; for example, prefix 'A', folio '12' and no suffix give
						// 'A12'.
						layerKey = ((aPageSlot.getFolioPrefix() == null) ? "" : aPageSlot.getFolioPrefix()) + ((aPageSlot.getFolio() == null) ? "" : aPageSlot.getFolio()) + ((aPageSlot.getFolioSufix() == null) ? "" : aPageSlot.getFolioSufix());
						if (!params.pageSlotFolio.isEmpty())
						{
							// A requested folio keeps only the slots whose key equals it, and a
							// hit sets matchAnythingByName.
							if (!jobContext.resolveSmartName(params.pageSlotFolio).equals(layerKey))
							{
								slotFlag = false;
							}
							else
							{
								matchAnythingByName = true;
							}
						}
					}
					else
					{
						// Index keys are one-based, so a slot with page index 0 gets key '1'.
						layerKey = Integer.toString(aPageSlot.getPageIndex() + 1);
						if (!params.pageSlotIndex.isEmpty())
						{
							// The index arrives as decimal text and is truncated, so '3.0' and
							// '3.7' both select key '3'.
							final double requestedSlotIndexOldStyle = Double.parseDouble(params.pageSlotIndex);
							requestedSlotIndex = new Integer((int) requestedSlotIndexOldStyle);
							if (!requestedSlotIndex.toString().equals(layerKey))
							{
								slotFlag = false;
							}
							else
							{
								matchAnythingByName = true;
							}
						}
					}
				}
				if (slotFlag)
				{
					// Several layers can produce the same key, so each key maps to a Vector of
					// layers in the order they were found.
					if (availablePageSlotLayers.containsKey(layerKey))
					{
						final Vector existingArray = (Vector) availablePageSlotLayers.get(layerKey);
						existingArray.add(aPageSlotLayer);
					}
					else
					{
						final Vector newArray = new Vector();
						newArray.add(aPageSlotLayer);
						availablePageSlotLayers.put(layerKey, newArray);
					}
				}
			}

			// a requested folio/slot index is used regardless of the page
			// name only when there is exactly one page and one matching slot
			if (thePages.size() != 1)
			{
				matchAnythingByName = false;
			}
			if (availablePageSlotLayers.size() != 1)
			{
				matchAnythingByName = false;
			}

			Page aPage;
			Vector availableSlots;
			String key;
			PageSlotLayer targetLayer;
			Vector singlePageIds = new Vector();

			for (itPage = thePages.iterator(); itPage.hasNext();)
			{
				aPage = (Page) itPage.next();
				key = null;
				readyForBolt = false;

				if (matchAnythingByName)
				{
					// With exactly one page and one group, the page takes that group directly. key
					// stays null, so the group is not removed afterwards.
					availableSlots = (Vector) availablePageSlotLayers.values().iterator().next();
				}
				else
				{
					// The page key mirrors the slot key: the incoming page name in folio mode,
					// otherwise the one-based incoming page index, so incoming index 4 matches key
					// '5'.
					if (matchByFolio)
					{
						key = aPage.getIncomingPageName();
					}
					else
					{
						key = Integer.toString(aPage.getIncomingPageIndex() + 1);
					}

					availableSlots = (Vector) availablePageSlotLayers.get(key);
				}
				// If there is no group for the key, including a group already used by an earlier
				// page, the page stays unassigned.
				if (availableSlots == null)
				{
					unAssignedPages.add(aPage);
					continue;
				}
				singlePageIds = new Vector();
				singlePageIds.add(aPage.getId());

				itSlot = availableSlots.iterator();
				int status;
				// Loop over ALL slots

				while (itSlot.hasNext())
				{

					targetLayer = (PageSlotLayer) itSlot.next();
					status = targetLayer.getApprovalStatus().getStatus();
					// A status of -1 bypasses the table; any other status is used as an index into
					// it and must be marked allowed, otherwise the layer is skipped.
					if (status != -1)
					{
						if (!tmp[status])
						{
							continue;
						}
					}
					try
					{
						// Every allowed layer in the group receives the page, through one
						// assignPages call per layer with overwrite and removal both enabled.
						pageAssigner.assignPages(
								jobId,
								singlePageIds,
								targetLayer.getId(),
								overwrite,
								canRemove);
					}
					catch (ReassignException ex)
					{
						ex.printStackTrace();
						logger.error("should not happen");
					}
					assignedLayers.add(targetLayer);
					readyForBolt = true;
				}

				// readyForBolt stays false when the status table refused every layer in the group,
				// so the page is reported as unassigned.
				if (!readyForBolt)
				{
					unAssignedPages.add(aPage);
				}

				// each slot key is used by one page only
				if (key != null)
				{
					// Once the key is removed, a later page with the same name or index finds no
					// group and ends up unassigned.
					availablePageSlotLayers.remove(key);
				}
			}
			//set the outputs in the right order.
			Collections.sort(assignedLayers, new PageSlotComparator(jobContext.getImpositionElements()));
			Collections.sort(unAssignedPages, new PageComparator());
			for (Iterator e = assignedLayers.iterator(); e.hasNext();)
			{
				PageSlotLayer pl = (PageSlotLayer) e.next();
				Uri aUri = new Uri(jobId, "FTPageSlotLayer", pl.getId());
				aFileManager.createDummyFileIfNotExists(jobContext, aUri);
				targetURLs.add(aUri.getDummyFileUrl(jobContext));
			}
			for (Iterator e = unAssignedPages.iterator(); e.hasNext();)
			{
				Page p = (Page) e.next();
				Uri aUri = new Uri(jobId, "FTPage", p.getId());
				aFileManager.createDummyFileIfNotExists(jobContext, aUri);
				targetURLs.add(aUri.getDummyFileUrl(jobContext));
			}

			ticket.SetOutputs(targetURLs);
			return ticket;

		}
		catch (Exception e)
		{
			// Any exception, including a failure to create the file manager, is wrapped after
			// rolling back through the stored session context.
			throw FastTrackException.rollbackAndCreateException(jobId, "AssignPDFPages task failed.", e, getSessionContext());
		}
	}

	public void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException
	{
		logger.info("task started in AssignPDFPages");

	}

	/**
	 * Only logs the outcome; the result passes through unchanged.
	 */
	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean taskResult) throws FastTrackException
	{
		logger.info("task finished in AssignPDFPages");
		if (taskResult)
		{
			logger.info("chain finished");
		}
		else
		{
			logger.info("chain not finished");
		}

		return taskResult;
	}

	public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy taskProxy) throws FastTrackException
	{
		// nothing to do for this task.

	}

	public void ejbCreate() throws CreateException
	{
	}

	public void ejbPostCreate() throws CreateException
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbActivate()
	{
	}

	public void setSessionContext(SessionContext ctx)
	{
		iSessionContext = ctx;
	}

	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}

	/**
	 * Compares two pages
	 */
	private static class PageComparator implements Comparator
	{
		public PageComparator()
		{

		}

		private int index(Page aPage)
		{
			return aPage.getIncomingPageIndex();
		}

		@Override
		public int compare(Object object1, Object object2)
		{
			Page spHandle0 = (Page) object1;
			Page spHandle1 = (Page) object2;

			// Returns negative, zero or positive as the first page's incoming index is below,
			// equal to or above the second's.
			return index(spHandle0) - index(spHandle1);
		}
	}

	/**
	 * Compares two page slots
	 */
	private static class PageSlotComparator implements Comparator
	{
		/**
		 * Maps each imposition id to its position in the collection given to the constructor.
		 */
		Hashtable impositionIds = new Hashtable();

		public PageSlotComparator(Collection theImpositions)
		{
			Iterator e = theImpositions.iterator();
			// Positions follow the collection's iteration order, so the first imposition gets 0.
			for (int i = 0; (i < theImpositions.size()); i++)
			{
				Imposition anImposition = (Imposition) e.next();
				impositionIds.put(anImposition.getId(), new Integer(i));
			}
		}

		private long index(PageSlotLayer aLayer)
		{
			int book = aLayer.getThePageSlot().getTheReaderSpread().getTheBook().getImpositionIndex();
			String aImpositionId = aLayer.getTheImpositionLayer().getTheImposition().getId();
			// Impositions missing from the map get -1 and use the shorter formula below.
			int impositionID = impositionIds.get(aImpositionId) != null ? ((Integer) impositionIds.get(aImpositionId)).intValue() : -1;
			int imposition = (aLayer.getTheImpositionLayer().getLayerIndex());
			int pageSlot = aLayer.getThePageSlot().getPageIndex();
			// Packs the sort keys into one long, with the page slot index lowest, then layer index
			// times 10000, the book's imposition index times 1000000, and the imposition position
			// times 100000000. For example, slot 3, layer 1, book 2 and position 1 give 3 + 10000
			// × (1 + 100 × (2 + 100)) = 102010003.
			if (impositionID == -1)
			{
				return pageSlot + 10000L * (imposition + 100L * book);
			}
			else
			{
				return pageSlot + 10000L * (imposition + 100L * (book + 100L * impositionID));
			}
		}

		@Override
		public int compare(Object obj1, Object obj2)
		{
			PageSlotLayer spHandle0 = (PageSlotLayer) obj1;
			PageSlotLayer spHandle1 = (PageSlotLayer) obj2;

			// Long.compare is used because the packed values exceed the int range.
			return Long.compare(index(spHandle0), index(spHandle1));
		}
	}
}
