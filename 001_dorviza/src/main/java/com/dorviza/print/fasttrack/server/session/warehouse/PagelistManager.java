package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.interfaces.ExecutionStatus;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FolioGenerator;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.SingleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.CreateRunListTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.jboss.logging.Logger;

public class PagelistManager {

	protected Logger logger = Logger.getLogger(PagelistManagerService.class.getName());

	//////////////////////////////////////////////////
	//	Services
	//////////////////////////////////////////////////

	/**
	 * creates a new imposition
	 * @throws Exception 
	 */
	public static Imposition createImposition (String jobId, String pid, BG_TURL source, String defaultName, String description, int type, int mode, boolean applyUseCase, int useCaseMask, UnifiedInk variantInk) throws Exception {
		Imposition imposition = null;
		
		//get names of existing impositions
		Vector<String> names = new Vector<String> ();
		for (Iterator<?> it = ImpositionUtil.getLocalHome().findByJid(jobId).iterator(); it.hasNext();)
			names.addElement(((Imposition)it.next()).getImpositionName());
		
		//create valid name
		int suffix = 0;
		// A source file's name takes priority over defaultName. "Imposition" is used only when
		// both are null.
		String baseName = (source!=null)?source.FilePart():((defaultName==null)?"Imposition":defaultName);
		String tmp = null;
		// Pick the first free name: base, base1, base2, ... With existing names {"A","A1"} this
		// yields "A2". The comparison is exact, so names that differ only in case are both
		// allowed.
		do {
			tmp = baseName + ((suffix==0)?"":String.valueOf(suffix));
			suffix++;
		} while (names.indexOf(tmp) >= 0);
		String name = tmp;
		
		//ask ftd imposition template
		BG_TURL asked = LookupMgr.getFileManagerLocal().askFtdForImpTemplate(jobId, source);

		//create with the job's use case and apply it if requested
		imposition = ImpositionUtil.getLocalHome().create(jobId, pid, name, description, LookupMgr.getUseCaseManagerLocal().getUseCase (jobId), type, mode, (asked==null)?null:asked.toString(), false);
		
		if (source != null)
            {
			imposition.setTheFileProxy(LookupMgr.getFileManagerLocal().getFileProxyLocal(jobId, source));
            }
		if (applyUseCase)
			UseCaseManager.applyUseCase(jobId, imposition, useCaseMask, variantInk);

		return imposition;
	}

	/**
	 * creates a new imposition layer 
	 * @param jobId
	 * @param imposition
	 * @param name layer name
	 * @return imposition layer
	 * @throws Exception 
	 */
	public static ImpositionLayer createImpositionLayer (String jobId, Imposition imposition, String name) throws Exception {
		PagelistLib.assertImpositionNotLocked(imposition);

		//get names of existing layers
		Vector<String> names = new Vector<String> ();
		for (Iterator<?> it = imposition.getTheImpositionLayer().iterator(); it.hasNext();)
			names.addElement(((ImpositionLayer)it.next()).getLayerName());

		//create valid name
		int suffix = 0;
		if (name == null) name = "Layer";
		String tmp = null;
		// Same naming rule as for impositions: "Layer", "Layer1", "Layer2", ... The first free
		// name wins. The comparison is exact and case-sensitive.
		do {
			tmp = name + ((suffix==0)?"":String.valueOf(suffix));
			suffix++;
		} while (names.indexOf(tmp) >= 0);
		name = tmp;
		
		//create imposition layer
		ImpositionLayer layer = ImpositionLayerUtil.getLocalHome().create(jobId, name, imposition.getTheImpositionLayer().size(), imposition);
		
		//spread page slot layers
		for (Iterator<?> bit = imposition.getTheBook().iterator(); bit.hasNext();)
			for (Iterator<?> rit = ((Book)bit.next()).getTheReaderSpread().iterator(); rit.hasNext();)
				for (Iterator<?> pit = ((ReaderSpread)rit.next()).getThePageSlot().iterator(); pit.hasNext();)
				{
					PageSlotLayerUtil.getLocalHome().create(jobId, null, PageAssignmentUtil.getLocalHome().create(jobId, false), (PageSlot)pit.next(), layer, CachedStatusUtil.getLocalHome().create(jobId, 0, null, null, null, false, null), CachedStatusUtil.getLocalHome().create(jobId, 0, null, null, null, false, null), null, null);
				}
		
		//spread plate folio lists
		for (Iterator<?> pgit = imposition.getThePrintGroup().iterator(); pgit.hasNext();)
		{
			PrintGroup pgroup = (PrintGroup)pgit.next();
			for (Iterator<?> sit = pgroup.getTheSheet().iterator(); sit.hasNext();)
			{
				Sheet sheet = (Sheet)sit.next();
				for (Iterator<?> ssit = sheet.getTheSheetSide().iterator(); ssit.hasNext();)
				{
					SheetSide side = (SheetSide)ssit.next();
					// Iterate a snapshot: the sheet slots created below are attached to this same
					// side, so the loop must only see the slots that existed before.
					Object[] slotArray = side.getTheSheetSlot().toArray();
					for (int slotIndex = 0; slotIndex < slotArray.length; slotIndex++)
					{
						SheetSlot slot = (SheetSlot)slotArray[slotIndex];
						// Only slots of the layer with index 0 are copied, so the new layer gets
						// the base layer's placement on every side.
						if (slot.getTheImpositionLayer().getLayerIndex() == 0)
						{
							TransformMatrix trafo = slot.getTheTransformMatrix();
							// The transform chain is deep-copied node by node, head first and then
							// each next entry in order, so the new slot never shares matrix
							// entities with the base layer's slot.
							TransformMatrix newTrafo = TransformMatrixUtil.getLocalHome().create(jobId, trafo.getA(), trafo.getB(), trafo.getC(), trafo.getD(), trafo.getTx(), trafo.getTy(), trafo.getSourceClipPath(), trafo.getClipPath(), trafo.getTrima(), trafo.getTrimb(), trafo.getTrimc(), trafo.getTrimd(), trafo.getTrimtx(), trafo.getTrimty(), trafo.getVTrim(), trafo.getHTrim(), trafo.getClipl(), trafo.getClipb(), trafo.getClipr(), trafo.getClipt());
							TransformMatrix transM = newTrafo;
							while (trafo.getNext() != null)
							{
								trafo = trafo.getNext();
								transM.setNext (TransformMatrixUtil.getLocalHome().create(jobId, trafo.getA(), trafo.getB(), trafo.getC(), trafo.getD(), trafo.getTx(), trafo.getTy(), trafo.getSourceClipPath(), trafo.getClipPath(), trafo.getTrima(), trafo.getTrimb(), trafo.getTrimc(), trafo.getTrimd(), trafo.getTrimtx(), trafo.getTrimty(), trafo.getVTrim(), trafo.getHTrim(), trafo.getClipl(), trafo.getClipb(), trafo.getClipr(), trafo.getClipt()));
								transM = transM.getNext();
							}
							SheetSlotUtil.getLocalHome().create(jobId, slot.getObjectIndex(), 0.0, side, newTrafo, layer, null, slot.getThePageSlot());
						}
					}
				}
			}
		}
		
		// The layer is still created for shorter job ids; only the asynchronous plate mapping is
		// skipped for them. createBook below maps without this check.
		if (jobId.length() == 36) //only for full-length job ids
			LookupMgr.getPlateMappingManagerLocal().mapPageSlotLayersImpositionAsync (jobId, imposition.getId());
		
		return layer;
	}

	/**
	 * creates a new book 
	 * @param jobId
	 * @param imposition parent imposition
	 * @param width book page width
	 * @param height book page height
	 * @param name book name
	 * @param type imposition scheme type name
	 * @param length number of pages to create
	 * @param ruleName auto assignment rule name
	 * @param created passed on to the book creation
	 * @param folioPrefix
	 * @param folioFormat
	 * @param folioSuffix 
	 * @param ticketParameters optional ticket parameters providing folios
	 * @return book
	 * @throws Exception 
	 */
	public static Book createBook (String jobId, Imposition imposition, double width, double height, String name, String type, int length, String ruleName, int created, String folioPrefix, String folioFormat, String folioSuffix, CreateRunListTicketParameters ticketParameters) throws Exception {
		PagelistLib.assertImpositionNotLocked(imposition);

		//create book
		Book book = LookupMgr.getPagelistManagerLocal().createDummyBook(jobId, imposition, width, height, name, type, ruleName, created);
		
		//decrease update propagation time
		UpdateInfo.setMaxMessageDelay (1000);
		
		//create reader spreads
		Enumeration<?> folioEnum = null;
		// An explicit folioFormat takes precedence over the ticket parameters' generator. With
		// neither, page numbers are used.
		if (folioFormat != null)
			folioEnum = new FolioGenerator(folioFormat, true);
		else if(ticketParameters != null)
			folioEnum = ticketParameters.getFolioGenerator();

		int currentPageCount = 0;
		int folioOffset = 0;
		boolean singleSpread = true;
		// The first reader spread holds one page and every later one two. For length 5 the spreads
		// get 1, 2 and 2 pages. For length 4 they get 1, 2 and 1, because the last count is capped
		// by Math.min. If length is 0 or less, no spreads are created but the book still is.
		for (; length > 0; folioOffset++, singleSpread=false)
		{
			int pageCount = 2;
			if (singleSpread)
				pageCount = 1;
			
			String[] folios = new String [pageCount];
			if (folioEnum != null)
			{
				for (int folioIndex = 0; folioIndex < pageCount; folioIndex++)
				{
					// When the generator runs out, the remaining folios of this and all later
					// spreads stay null.
					if (folioEnum.hasMoreElements())
						folios [folioIndex] = (String) folioEnum.nextElement();
				}
			}
			else
			{
				//default to page numbers
				for (int folioIndex = 0; folioIndex < pageCount; folioIndex++)
				{
					// Default folios continue the page count: "1" for the first spread, then
					// "2","3", then "4","5". currentPageCount grows by the full pageCount even on
					// a capped last spread.
					folios [folioIndex] = Integer.toString(currentPageCount + 1 + folioIndex);
				}
			}
			
			Object[] prefixes = null;
			if (folioPrefix != null)
			{
				prefixes = new String [pageCount];
				for (int folioIndex = 0; folioIndex < pageCount; folioIndex++)
				{
					prefixes [folioIndex] = folioPrefix;
				}
			}
			
			Object[] suffixes = null;
			if (folioSuffix != null)
			{
				suffixes = new String [pageCount];
				for (int folioIndex = 0; folioIndex < pageCount; folioIndex++)
				{
					suffixes [folioIndex] = folioSuffix;
				}
			}
			
			//create reader spread
			LookupMgr.getPagelistManagerLocal().createReaderSpreadLocal (jobId, book, 1-pageCount, Math.min(length, pageCount), folios, (String[]) prefixes, (String[]) suffixes, null, null, currentPageCount, folioOffset, ticketParameters);
			length -= pageCount;
			currentPageCount += pageCount;
		}

		//auto assign spread (if rule set) 
		if (ruleName != null && ruleName.length() > 0)
			LookupMgr.getPageAssignerLocal().autoAssignPagesForBook(jobId, book.getId(), null, 0, PageAssigner.autoAssignmentReplaces(new ServerContext(jobId)), true, false);

		// Resets the delay that was lowered to 1000 before the spreads were created.
		UpdateInfo.setMaxMessageDelay (0);

		//spread plate mapping 
		LookupMgr.getPlateMappingManagerLocal().mapPageSlotLayersImpositionAsync (jobId, imposition.getId());

		return book;
	}

	public static boolean isPageSlotLayerReady(FastTrackContext ctx, PageSlotLayer psl, int readyMode) throws Exception
	{
		PageAssignment pageAssignment = psl.getThePageAssignment();
		// A realizing page slot layer's assignment replaces this layer's own one.
		if (psl.getRealizedBy() != null)
		{
			pageAssignment = psl.getRealizedBy().getThePageAssignment();
		}
		
		Page page = (pageAssignment == null) ? null : pageAssignment.getThePage();
		// A blank assignment without a page is still checked. It takes the else branch and uses
		// the proof pages of this page slot layer.
		if (page == null && (pageAssignment == null || !pageAssignment.getBlank())) // no page in the slot and not blank, so it's not ready now
			return false;
		
		// use the cached status of the pageslotlayer if it is valid
		if (psl.getApprovalStatus() != null && psl.getApprovalStatus().getValid())
			return Status.isReady(psl.getApprovalStatus().getStatus(), readyMode);

		// use the highest approval status of:
		// - pagepreviews connected to the pageslotlayer
		// - aborted and failed approval tasks of proofpageset connected to the page

		SingleStatus approvalStatus = new SingleStatus(FastTrackConstants.STATUS_APPROVAL_OK);
		
		// obtain data to determine status of page
		if (page != null)
		{
			Date latestPageStatusDate = null;

			approvalStatus = new SingleStatus(page.getStatus(), page.getStatusDate(), page.getStatusComment(), page.getStatusUserId());
			// The page's status date is used as a bound only when the page has a non-zero status.
			// Otherwise it stays null.
			if (page.getStatus() != FastTrackConstants.STATUS_NO_STATUS)
				latestPageStatusDate = page.getStatusDate();

			// get status of the fileset that is connected to the page (regardless of WHICH pageslotlayer)
			for (Iterator<?> psit = page.getTheProofPage().iterator(); psit.hasNext(); ) {
			    ProofPage proofPage = (ProofPage) psit.next();
				ProofFileSet proofFileSet = proofPage.getTheProofFileSet();
				Date contextLatestStatusDate = latestPageStatusDate; // hold on to the latest page status date
				// if the fileset has a status that is newer than the page status
				if (proofFileSet.getStatus() != FastTrackConstants.STATUS_NO_STATUS && MultipleStatus.compareDates(latestPageStatusDate, proofFileSet.getStatusDate()) < 0)
				{
					// compare the status of the file to 'approvalStatus'
					approvalStatus = SingleStatus.maxApproval(approvalStatus, new SingleStatus(proofFileSet.getStatus(), proofFileSet.getStatusDate(), proofFileSet.getStatusComment(), proofFileSet.getStatusUserId()));
					// update date
					contextLatestStatusDate = proofFileSet.getStatusDate();
				}
				
				// get worst execution status (regardless of WHICH pageslotlayer)
				ExecutionStatus execStatus = LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(ctx.getJobId(), /*task type*/ "Approval", proofFileSet.getId(), contextLatestStatusDate);
				if (execStatus != null && execStatus.getStatus() != FastTrackConstants.STATUS_NO_STATUS)
				{
					// compare with 'approvalStatus'
					approvalStatus = SingleStatus.maxApproval(approvalStatus, new SingleStatus(proofFileSet.getStatus(), proofFileSet.getStatusDate(), proofFileSet.getStatusComment(), proofFileSet.getStatusUserId()));
				}
			}

			// get status of the proof file sets that are not connected to the page via approval, but that are connected to its assignments
			for (Iterator<?> pait = page.getThePageAssignment().iterator(); pait.hasNext();)
			{
				PageAssignment pa = (PageAssignment) pait.next();
				for (Iterator<?> pslit = pa.getThePageSlotLayer().iterator(); pslit.hasNext();)
				{
					PageSlotLayer pslayer = (PageSlotLayer)pslit.next();
					for (Iterator<?> psit = pslayer.getTheProofPage().iterator(); psit.hasNext();)
					{
						ProofPage proofPage = (ProofPage)psit.next();
						ProofFileSet proofFileSet = proofPage.getTheProofFileSet();
						Date contextLatestStatusDate = latestPageStatusDate; // hold on to the latest page status date
						// if the fileset has a status that is newer than the page status
						if (proofFileSet.getStatus() != FastTrackConstants.STATUS_NO_STATUS && MultipleStatus.compareDates(latestPageStatusDate, proofFileSet.getStatusDate()) < 0)
						{
							// compare the status of the file to 'approvalStatus'
							approvalStatus = SingleStatus.maxApproval(approvalStatus, new SingleStatus(proofFileSet.getStatus(), proofFileSet.getStatusDate(), proofFileSet.getStatusComment(), proofFileSet.getStatusUserId()));
							// update date
							contextLatestStatusDate = proofFileSet.getStatusDate();
						}

						// get worst execution status (regardless of WHICH pageslotlayer)
						ExecutionStatus execStatus = LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(ctx.getJobId(), /*task type*/ "Approval", proofFileSet.getId(), contextLatestStatusDate);
						if (execStatus != null && execStatus.getStatus() != FastTrackConstants.STATUS_NO_STATUS)
						{
							// compare with 'approvalStatus'
							approvalStatus = SingleStatus.maxApproval(approvalStatus, new SingleStatus(proofFileSet.getStatus(), proofFileSet.getStatusDate(), proofFileSet.getStatusComment(), proofFileSet.getStatusUserId()));
						}
					}
				}
			}
		}
		else
		{
			// get highest status of the proof file sets that are connected to the pageslotlayer
			for (Iterator<?> psit = psl.getTheProofPage().iterator(); psit.hasNext();)
			{
				ProofPage proofPage = (ProofPage)psit.next();
				ProofFileSet proofFileSet = proofPage.getTheProofFileSet();
				Date latestStatusDate = null;
				// A file set with status 0 adds nothing and leaves the date bound null for the
				// lookup.
				if (proofFileSet.getStatus() != FastTrackConstants.STATUS_NO_STATUS)
				{
					approvalStatus = SingleStatus.maxApproval(approvalStatus, new SingleStatus(proofFileSet.getStatus(), proofFileSet.getStatusDate(), proofFileSet.getStatusComment(), proofFileSet.getStatusUserId()));
					latestStatusDate = proofFileSet.getStatusDate();
				}

				// get worst execution status (regardless of WHICH pageslotlayer)
				ExecutionStatus execStatus = LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(ctx.getJobId(), /*task type*/ "Approval", proofFileSet.getId(), latestStatusDate);
				if (execStatus != null && execStatus.getStatus() != FastTrackConstants.STATUS_NO_STATUS)
				{
					// compare with 'approvalStatus'
					approvalStatus = SingleStatus.maxApproval(approvalStatus, new SingleStatus(proofFileSet.getStatus(), proofFileSet.getStatusDate(), proofFileSet.getStatusComment(), proofFileSet.getStatusUserId()));
				}
			}
		}
		
		return Status.isReady(approvalStatus.getStatus(), readyMode);
	}
}
