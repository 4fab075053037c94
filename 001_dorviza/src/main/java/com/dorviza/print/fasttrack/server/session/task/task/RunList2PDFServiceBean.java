/*
 * Exports an imposition's page slot layers and plates to PDF as a task-manager session bean, and
 * can also remap inks and register the output as proofs. taskExecute drives the work. It calls
 * exportPDF through the local bean interface to build and write flat sets from the ticket inputs.
 * For each flat set it may launch a color remap ticket via reMapPlanes. It then sets the flat set
 * URIs as ticket outputs and may call add2Proofs. taskStarted records a task history entry per job
 * and task ID when the ticket covers page slot layers, and failures are rolled back using the
 * context stored by setSessionContext.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.RunList2PDFTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PageSetSet;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.PlateSetSet;
import com.dorviza.print.fasttrack.server.lib.Progress;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.lib.layout.LFlat;
import com.dorviza.print.fasttrack.server.lib.layout.LFlatSet;
import com.dorviza.print.fasttrack.server.session.io.PDFOut;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManager;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class RunList2PDFServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger(RunList2PDFService.class
			.getName());
	protected SessionContext iSessionContext = null;

	/**
	 * Application ticket path for remap tickets; reMapPlanes loads the template ticket at this
	 * path plus "/Default".
	 */
	private String getTicketPath() throws Exception {
		return "PDFCOLOR";
	}

	/**
	 * @param jobId
	 *            job id
	 * @param ticket
	 *            the ticket
	 */
	public void taskStarted(String jobId, AT_TTicket ticket, String actType)
			throws FastTrackException {
		// A history entry already stored for this job and task ID ends the call, so a repeated
		// start event adds nothing.
		try {
			TaskHistory existingEntry = LookupMgr.getTaskHistoryManagerLocal()
					.getTaskHistoryLocal(jobId, ticket.TaskID());
			if (existingEntry != null) {
				return;
			}
			// A null or empty result from checkTicket means the ticket touches no page slot
			// layers, and no history entry is created.
			HashSet pagesSlotsLayers = LookupMgr.getImposeProofControllerLocal()
					.checkTicket(jobId, ticket);
			if (pagesSlotsLayers != null && !pagesSlotsLayers.isEmpty()) {
				TaskHistory task = TaskHistoryManager.addTaskHistory(jobId,
						ticket, actType);
				// The last argument is true when the created task's ID differs from the ticket's
				// task ID.
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jobId,
						task, "PageSlotLayer", pagesSlotsLayers,
						!task.getTaskId().equals(ticket.TaskID()));
			}
		} catch (Throwable e) {
			// Any Throwable, errors included, is rolled back through the session context and
			// rethrown as a FastTrackException.
			throw FastTrackException.rollbackAndCreateException(jobId,
					"Unable to handle RunList2PDF event.", e,
					getSessionContext());
		}
	}

	public void taskStarted(String jobId, AT_TTicket ticket)
			throws FastTrackException {
		logger.info("task started");
		try {
			
			// Delegates with the activity type "Proof".
			taskStarted(jobId, ticket, "Proof");
		} catch (Throwable e) {
			throw FastTrackException.rollbackAndCreateException(jobId,
					"Unable to handle RunList2PDF event.", e,
					getSessionContext());
		}
		logger.info("task started in RunList2PDF");
	}

	public boolean taskFinished(String jobId, AT_TTicket ticket,
			boolean bChainFinished) throws FastTrackException {
		logger.info("task finished in RunList2PDF");
		if(bChainFinished){
			logger.info("chain finished");
		}else{
			logger.info("chain not finished");
		}
		// Only logs; the chain-finished flag is returned unchanged.
		return bChainFinished;
	}

	public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy proxy)
			throws FastTrackException {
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

	public void setSessionContext(SessionContext iSessionContext) {
		this.iSessionContext = iSessionContext;
	}

	protected SessionContext getSessionContext() {
		return this.iSessionContext;
	}
	
	/**
	 * For each plate set that a flat set marks for remapping, sets its mapped path and runs a
	 * synchronous remap only when no file exists yet at that path.
	 */
	public Vector reMapFlatSets(String jobId,FastTrackContext context, Vector flatSets,AT_TTicket ticket)throws Exception{
		logger.info("remapping planes for color bar");
		Vector result = new Vector();
		
		// reMapPlanes is called through the local bean interface rather than on this instance.
		RunList2PDFServiceLocal local = LookupMgr.getRunList2PDFLocal();
		
		for (Iterator flatSetIterator = flatSets.iterator(); flatSetIterator.hasNext(); ) {
			LFlatSet flatSet = (LFlatSet) flatSetIterator.next();
			Vector planesToRemap = flatSet.getPlateSetsToRemap();
			for (Iterator planesToRemapIter = planesToRemap.iterator(); planesToRemapIter.hasNext(); ) {
				PlateSet plateSet = (PlateSet) planesToRemapIter.next();
				String mappedURI = plateSet.getMappedUri();
				File file = new File(mappedURI);
					
					// The mapped path is set before the existence check, so it is set whether or
					// not the remap runs.
					plateSet.setMappedPath(mappedURI);
				if(!file.exists()){
					//calls sync ticket execution
					local.reMapPlanes(jobId,context,plateSet,null,false);
				}
			}
		}
		
		// Nothing is added to this Vector, so callers get it back empty.
		return result;
		
	}
	
	public Vector exportPDF(String jobId, FastTrackContext context, AT_TTicket ticket, Progress mainprogress) throws Exception{
		logger.info("task execute2 in RunList2PDF");
		// Progress is split by weight: 10 for reading input, 10 for preparing flat sets and 80 for
		// writing the PDF.
		Progress readInInfoProgress = new Progress(mainprogress,10);
		Progress preparingProgress = new Progress(mainprogress,10);
		Progress exportingPDFProgress = new Progress(mainprogress,80);

		Vector inputs = ticket.Inputs();
		// firstElement throws NoSuchElementException when the ticket has no inputs.
		BG_TURL firstInputUrl = (BG_TURL) inputs.firstElement();
		
		ElementSelection collection = null;
		// When the first input is a dummy URL, every input is converted to a selection. Otherwise
		// only the first input is resolved to an imposition, and the selection holds that single
		// imposition ID.
		if (Uri.isDummyUrl(firstInputUrl)) {
			collection = Uri.ConvertURLs2Selection(context,inputs);
		} else {
			Imposition imposition = FileLib.getImposition(context,firstInputUrl);
			if(imposition==null)throw new FastTrackException("Could not find Imposition.");
			Vector impositionIds = new Vector();
			impositionIds.add(imposition.getId());
			collection = new ElementSelection(jobId,impositionIds, "Imposition");
		}
		
		RunList2PDFTicketParameters parameters = new RunList2PDFTicketParameters(ticket.Parameters(),context);

		// Type of element is PageSlotLayer
		Collection pagesSlotsLayers = collection.getElementsOfType(context, "PageSlotLayer");
		
		// Page slot layers and plates are grouped into set collections that
		// LFlatSet.createFlatSets combines with the ticket parameters.
		PageSetSet pages = new PageSetSet();
		pages.addPages(context, pagesSlotsLayers);

		Collection plateIds = collection.getElementsOfType(context, "Plate");

		PlateSetSet plateSets = new PlateSetSet();
		plateSets.addPlates(context, plateIds);

		readInInfoProgress.tick();
		Vector flatSets = LFlatSet.createFlatSets(context, pages,plateSets,parameters);
		logger.info("ceating flatset for plateset "+plateSets.toString());
		preparingProgress.tick();
		PDFOut out = new PDFOut();
		// The flat sets are written by PDFOut and also returned, so the caller can remap inks and
		// register proofs from them.
		out.exportPDF(jobId, context, flatSets,exportingPDFProgress);
		
		return flatSets;
	}
	

	public AT_TTicket taskExecute(String jobId, FastTrackContext context,
			AT_TTicket ticket, TM_TProxy pProxy) throws Exception {

		// Top-level progress is tied to the proxy and task ID; exportPDF gets a child with weight
		// 100.
		Progress prog = new Progress(pProxy,ticket.TaskID());
		RunList2PDFServiceLocal local = LookupMgr.getRunList2PDFLocal();
		
		Progress mainprogress = new Progress(prog,100);
		RunList2PDFTicketParameters parameters = new RunList2PDFTicketParameters(
				ticket.Parameters(), context);
		// The context must hold the ticket before export and proof creation: add2Proofs reads the
		// workflow ID from it, and reMapPlanes uses its task ID as the remap ticket's parent.
		context.setTicket(ticket);
			
			Vector result = local.exportPDF(jobId, context, ticket,mainprogress);
	
			Vector out = new Vector();
			String impositionName  =  null;
			for(Iterator it = result.iterator();it.hasNext();){
				LFlatSet flatSet = ((LFlatSet)it.next());
				// The first flat set's name becomes the proof set name in add2Proofs.
				if(impositionName==null){
					impositionName = flatSet.getName();
				}
				// Only the first flat's plate set in each flat set is remapped. Its mapped path is
				// set to its own path, so the asynchronous remap writes to the same directory and
				// base name as its input.
				if(parameters.getApplyColorMappings()){
					flatSet.getFlats()[0].getPlateSet().setMappedPath(flatSet.getFlats()[0].getPlateSet().getPath());
					local.reMapPlanes(jobId,context, flatSet.getFlats()[0].getPlateSet(),null,true);
				}
			}
			
			
			// Outputs are the flat set URIs converted to BG_TURL, in the order exportPDF returned
			// them.
			for(Iterator it = result.iterator();it.hasNext();){
				LFlatSet flatSet = (LFlatSet)it.next();
				out.add(BGTypesNativeProxy.local2url(flatSet.getUri()));
			}
			
			ticket.SetOutputs(out);
	  if(parameters.getCreateProofs()){
		local.add2Proofs(jobId,context,result,impositionName);
	  }

		return ticket;
	}
	

	/**
	 * Creates one proof set with a null UID, named by the caller, and tags it with the workflow ID
	 * of the context's ticket. It adds a proof file set and proof pages per flat, then stores each
	 * file set's page count.
	 */
	public void add2Proofs(String jobId,FastTrackContext context, Vector results,String name)throws Exception{
		
		
		String proofSetUid = null;
		ProofSet proofSet = ProofManager.createProofSet(jobId, proofSetUid, name, null);
		proofSet.setBatchId(context.getTicket().GetWFID());
		// Collects proof file set IDs for the page count pass; the HashSet keeps each ID once.
		HashSet<String> proofFileSets = new HashSet<String>();
		// Shared by every proof page created for this proof set.
		Hashtable pageNames = new Hashtable();
		
		
	// create a proofFileSet for each flat and a proofPage for each pageSlotLayer contained in each
		// flat, and then update the pagecount

		for (Iterator iter = results.iterator(); iter.hasNext();) {
			LFlatSet flatSet = (LFlatSet) iter.next();
			BG_TURL outputURL = BGTypesNativeProxy.local2url(flatSet.getUri());

			LFlat[] flats = flatSet.getFlats();
			for (int j = 0; j < flats.length; j++) {
				LFlat flat = flats[j];
				// Source and output use the same URL and a zero-based page index; for example,
				// flat page number 3 gives index 2.
				ProofFileSet proofFileSet = ProofManager.createProofFileSet(
						jobId, proofSet, proofSetUid, outputURL, flat
								.getPageNumber() - 1, outputURL, flat
								.getPageNumber() - 1, null);
				proofFileSets.add(proofFileSet.getId());

				addProofPages(jobId, proofSetUid, pageNames, flat, proofFileSet);
			}
		}
		updateProofFileSetNrPages(jobId, proofFileSets);
	}

	
	/**
	 * A flat without a page slot layer ID only logs a warning and gets no proof page. Otherwise
	 * the page slot layer entity is looked up by primary key and a proof page is created for it.
	 */
	private void addProofPages(String jobId, String proofSetUid,
			Hashtable pageNames, LFlat flat, ProofFileSet proofFileSet)
			throws FinderException, NamingException, Exception {
		
		String pageSlotLayerId = flat.getPageSlotLayerId();
		if (pageSlotLayerId == null) {
			logger.warn("Could not find page info in proof");
		} else {
			logger.debug("Found pageSlotLayer in proof: " + pageSlotLayerId);
			ProofManager.createProofPageForPageSlot(jobId, proofFileSet,
					proofSetUid, PageSlotLayerUtil.getLocalHome()
							.findByPrimaryKey(pageSlotLayerId), 0, 0, pageNames, null);
		}
	}
	

	/**
	 * The page count of each proof file set is the number of distinct imposition layer IDs among
	 * its proof pages. For example, two proof pages on the same imposition layer count as 1, and
	 * no proof pages give 0.
	 */
	private void updateProofFileSetNrPages(String jobId, HashSet proofFileSets)
			throws Exception {
		for (Iterator iterator = proofFileSets.iterator(); iterator.hasNext();) {
			HashSet pages = new HashSet();
			String proofFileSetUid = (String) iterator.next();
			ProofFileSet proofFileSet = ProofFileSetUtil
					.getLocalHome().findByPrimaryKey(proofFileSetUid);
			Collection proofPages = proofFileSet.getTheProofPage();
			for (Iterator iterator1 = proofPages.iterator(); iterator1.hasNext();) {
				ProofPage proofPage = (ProofPage) iterator1.next();
				pages.add(proofPage.getThePageSlotLayer().getTheImpositionLayer()
						.getId());
			}
			LookupMgr.getProofManagerLocal().setProofFileSetNrPages(jobId, proofFileSet,
					pages.size());
		}
	}

	/**
	 * Builds a remap ticket from the default PDFCOLOR application ticket and launches it either
	 * synchronously or asynchronously. The plate set's path is the input, and its mapped path
	 * gives the output location.
	 */
	public void reMapPlanes(String jobId, FastTrackContext context,
			PlateSet ps, TM_TProxy pProxy, boolean async)
			throws FastTrackException {
		logger.info("remapping planes");
		TaskLauncherServiceLocal local;
		try {
			local = LookupMgr.getTaskLauncherLocal();
			
			FastTrackTicket remapTicket = new FastTrackTicket(getTicketPath());
			
			AT_TTicket pdfTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jobId,getTicketPath()+"/Default");
			Hashtable params = pdfTicket.Parameters();
			
			Vector removeInk = new Vector();
			// "*" in REMOVE_INKS combined with KEEP_INKS from the plate set's ink selection keeps
			// only the selected inks, which are then renamed by the ink mapping.
			removeInk.add("*");
			
			params.put("REMOVE_INKS", removeInk);
			
			params.put ("KEEP_INKS", ps.getInkSelection());
			params.put ("RENAME_INKS", ps.getInkMapping());
			params.put("FAIL_ON_FORCED_COLOR_SPACE_CONVERSIONS", false);
			
			pdfTicket.SetParameters(params);
			
			BG_TURL url = BGTypesNativeProxy.local2url(ps.getPath());
			if(url==null){
				throw new FastTrackException("could not convert url " + url + " to BG_TURL");
			}
			
			BG_TURL out = BGTypesNativeProxy.local2url(ps.getMappedPath());
			
			pdfTicket.SetOutputDir(out.Parent());
			// String.replace strips every occurrence of these three casings, so "plate.pdf"
			// becomes "plate", while ".pDf" is left as is.
			pdfTicket.SetOutputName(out.FilePart().replace(".pdf","").replace(".PDF","").replace(".Pdf", ""));
			
			Vector inputs = new Vector();
			inputs.add(url);
			pdfTicket.SetInputs(inputs);
			
			Hashtable pdfTask = pdfTicket.TaskInfo();
			pdfTask.remove("OutputDir_TE");
			pdfTicket.SetTaskInfo(pdfTask);
			
			logger.info("outputdir set to "+ pdfTicket.OutputDir());
			remapTicket.setTicket(pdfTicket);
			// The remap ticket is parented to the context ticket's task only when the context
			// holds a ticket.
			if(context.getTicket()!=null){
				remapTicket.setParent(context.getTicket().TaskID());
			}
			
			if(async){
				local.launchTicketAsync(jobId,remapTicket);
			}else{
				logger.info("launching ink remap task");
				local.launchTicketSyncTransaction(jobId,remapTicket);
				logger.info("ink remap task done");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw FastTrackException.rollbackAndCreateException(jobId, "Launching remap planes task in RunList2PDF failed.", e, getSessionContext());
		}
	}

}
