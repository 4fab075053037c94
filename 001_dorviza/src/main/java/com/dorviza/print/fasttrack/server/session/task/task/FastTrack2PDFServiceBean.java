/*
 * Runs a stateless PDF export task that turns an imposition, or a selection carried by dummy input
 * URLs, into PDF files and optional ink-remapped output. taskExecute calls exportPDF through the
 * local bean interface. exportPDF gathers the selected plates, groups them into plate sets, builds
 * flat sets from the ticket parameters, remaps the ink planes of plate sets whose mapped file is
 * not yet on disk, and then writes the PDFs with PDFOut. reMapPlanes loads a default application
 * ticket, rewrites its ink and input/output settings for one plate set, and hands it to the
 * context to run. taskStarted records task history at most once per task ID.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.FastTrack2PDFTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.PlateSetSet;
import com.dorviza.print.fasttrack.server.lib.Progress;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.lib.layout.LFlatSet;
import com.dorviza.print.fasttrack.server.session.io.PDFOut;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * This is the bean class for the FastTrack2PDFService enterprise bean.
 *
 * @ejb.bean name="FastTrack2PDFService"
 *	jndi-name="ejb/FastTrack2PDFService"
 *	type="Stateless"
 *	view-type="both"
 *	local-jndi-name="local/FastTrack2PDFService"
 *	@ejb.interface local-extends="javax.ejb.EJBLocalObject,
 *                            com.dorviza.print.fasttrack.server.session.task.TaskServiceLocal"
 *	@ejb.home local-extends="javax.ejb.EJBLocalHome,
 *                         javax.ejb.EJBHome"
 *
 *	@ejb.transaction type="Required"
 */
public class FastTrack2PDFServiceBean
	implements SessionBean
{
	/**
	 * Named after the FastTrack2PDFService interface class, so the bean and its interface log
	 * under one category.
	 */
	protected Logger logger;
	protected SessionContext iSessionContext = null;
	
	/**
	 * reMapPlanes appends "/Default" to this folder, so the ticket it loads is always
	 * "PDFCOLOR/Default".
	 */
	private String getTicketPath() throws Exception {
		return "PDFCOLOR";
	}
	
	public FastTrack2PDFServiceBean()
	{
		super();
		logger = Logger.getLogger(FastTrack2PDFService.class.getName());
	}
	
	/**
	 * Returns early when history already exists for this task ID, so repeated start events add
	 * nothing twice. History is only created when checkTicket yields a non-empty set; null or
	 * empty means nothing is recorded. Any Throwable, including errors, is turned into a
	 * FastTrackException after a rollback through the session context.
	 */
	public void taskStarted(String aShardId, AT_TTicket aTicket, String aProofType) throws FastTrackException {
		try {
			if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(aShardId, aTicket.TaskID()) != null) {
				// task history is already added, so we will return
				return;
			}
			HashSet elements = LookupMgr.getImposeProofControllerLocal().checkTicket(aShardId, aTicket);
			if (elements != null && ! elements.isEmpty()) {
				TaskHistory task_history = TaskHistoryManager.addTaskHistory(aShardId, aTicket, aProofType);
				//FIXME -- "PageSlotLayer should not be hardcoded!
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(aShardId, task_history, "PageSlotLayer", elements, !task_history.getTaskId().equals(aTicket.TaskID()));
			}
		} catch (Throwable e) {
			throw FastTrackException.rollbackAndCreateException(aShardId,"Unable to handle FastTrack2PDF event.", e,getSessionContext());
		}
	}
	
	/**
	 * Delegates with the proof type "Proof", wrapping failures in the same way as the
	 * three-argument overload.
	 */
	public void taskStarted(String aShardId, AT_TTicket aTicket) throws FastTrackException {
		logger.info("task started");
		try {
			taskStarted(aShardId, aTicket, "Proof");
		} catch (Throwable e) {
			throw FastTrackException.rollbackAndCreateException(aShardId,"Unable to handle FastTrack2PDF event.", e,getSessionContext());
		}
		logger.info("task started in FastTrack2PDF");
	}
	
	/**
	 * Only logs and hands the chain flag back unchanged.
	 */
	public boolean taskFinished(String aShardId, AT_TTicket aTicket, boolean aChainFinished) throws FastTrackException {
		logger.info("task finished in FastTrack2PDF");
		if (aChainFinished) {
			logger.info("chain finished");
		} else {
			logger.info("chain not finished");
		}
		return aChainFinished;
	}
	
	public void taskInit(String aShardId, AT_TTicket aTicket, TM_TProxy aProgress) throws FastTrackException {
	}
	
	/**
	 * For every plate set that a flat set reports as needing a remap, the mapped URI becomes the
	 * mapped path. The remap task runs through the local bean with no progress and keepSVT false.
	 * Plate sets whose mapped file already exists are skipped. The returned Vector is a fresh one.
	 */
	public Vector reMapFlatSets(String aShardId, FastTrackContext aContext, Vector aFlatSets, AT_TTicket aTicket) throws FastTrackException {
		Vector remapped_flat_sets = new Vector();
		logger.info("remapping planes for color bar");
		try {
			FastTrack2PDFServiceLocal f2pdf_service = LookupMgr.getFastTrack2PDFLocal();
			Iterator i = aFlatSets.iterator();
			Vector plate_sets = null;
			while(i.hasNext()) {
				LFlatSet flatset = (LFlatSet)i.next();
				plate_sets = flatset.getPlateSetsToRemap();
				Iterator j = plate_sets.iterator();
				while(j.hasNext()) {
					PlateSet plate_set = (PlateSet)j.next();
					String uri = plate_set.getMappedUri();
					File uriFile = new File(uri);
					// Set before the existence check, so even skipped plate sets carry a mapped
					// path, and reMapPlanes derives its output location from it.
					plate_set.setMappedPath(uri);
					if(uriFile.exists()) {
						continue;
					}
					f2pdf_service.reMapPlanes(aShardId, aContext, plate_set, null, false);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw FastTrackException.rollbackAndCreateException(aShardId,"Remap planes for color bar failed.", ex,getSessionContext());
		}
		return remapped_flat_sets;
	}
	
	/**
	 * Splits the caller's progress into four children with weights 10, 10, 10 and 70, and ticks
	 * them in pipeline order. The first input URL decides the source. A dummy URL turns all inputs
	 * into a selection. Otherwise the imposition behind that URL becomes a one-element
	 * "Imposition" selection.
	 */
	public Vector exportPDF(String aShardId, FastTrackContext aContext, AT_TTicket aTicket, Progress aProgress) throws Exception {
		logger.info("task execute2 in FastTrack2PDF");
		
		Progress impose_plateset_progress = new Progress(aProgress, 10);
		Progress create_flatset_progress = new Progress(aProgress, 10);
		Progress remap_planes_progress = new Progress(aProgress, 10);
		Progress export_flatset_progress = new Progress(aProgress, 70);
		
		Vector aInputUrls = aTicket.Inputs();
		
		ElementSelection selection;
		// Vector.firstElement throws NoSuchElementException when the ticket has no inputs.
		BG_TURL url = (BG_TURL)aInputUrls.firstElement();
		
		if (Uri.isDummyUrl(url)) {
			selection = Uri.ConvertURLs2Selection(aContext, aInputUrls);
		} else {
			Imposition imp = FileLib.getImposition(aContext, url);
			if (imp == null) {
				throw new FastTrackException("Could not find Imposition.");
			} else {
				Vector temp = new Vector();
				temp.add(imp.getId());
				selection = new ElementSelection(aContext.getShardId(), temp, "Imposition");
			}
		}
		
		Collection plates = selection.getElementsOfType(aContext, "Plate");
		
		// With no plates there is nothing to impose, so the task fails before any flat sets are
		// built.
		if (plates.isEmpty()) {
			throw new TaskError("No plates selected for output");
		}
		
		PlateSetSet plate_sets = new PlateSetSet();
		plate_sets.addPlates(aContext, plates);
		impose_plateset_progress.tick();
		
		FastTrack2PDFTicketParameters parameters = new FastTrack2PDFTicketParameters(aTicket.Parameters(), aContext);

		// an output name of the form "waitAFEWMINUTES<n>" delays the export by n minutes
		if(parameters.getOutputNameResolved().contains("waitAFEWMINUTES")) {
			// For example, "waitAFEWMINUTES3" leaves "3", which gives 3*1000*60 = 180000 ms. Any
			// other leftover text makes parseInt throw NumberFormatException.
			int nrOfMinutesToWait = Integer.parseInt(parameters.getOutputNameResolved().replace("waitAFEWMINUTES", ""));
			int nrOfMillisToWait = nrOfMinutesToWait*1000*60; 
			Thread.sleep(nrOfMillisToWait);
		}
		
		logger.info("ceating flatset for plateset " + plate_sets.toString());
		
		Vector flat_sets = LFlatSet.createFlatSets(aContext, plate_sets, parameters);
		create_flatset_progress.tick();
		
		// Runs before export so that the mapped plate files exist when PDFOut writes the flat
		// sets.
		reMapFlatSets(aShardId, aContext, flat_sets, aTicket);
		remap_planes_progress.tick();
		
		PDFOut pdf_out = new PDFOut();
		pdf_out.exportPDF(aShardId, aContext, flat_sets, export_flatset_progress);
		return flat_sets;
	}

	/**
	 * Gives the whole task progress to a single child of weight 100 for exportPDF. It stores the
	 * ticket on the context before export, and afterwards turns each returned flat set into one
	 * output URL on the ticket, replacing any earlier outputs.
	 */
	public AT_TTicket taskExecute(String aShardId, FastTrackContext aContext, AT_TTicket aTicket, TM_TProxy aProgress) throws Exception {
		Progress progress = new Progress(aProgress, aTicket.TaskID());
		FastTrack2PDFServiceLocal f2pdf_service = LookupMgr.getFastTrack2PDFLocal();
		Progress export_flatset_progress = new Progress(progress, 100);
		progress.setStage(Loc.translate("Initializing"));
		FastTrack2PDFTicketParameters params = new FastTrack2PDFTicketParameters(aTicket.Parameters(), aContext);
		aContext.setTicket(aTicket);
		Vector flatSets = f2pdf_service.exportPDF(aShardId, aContext, aTicket, export_flatset_progress);		
		Vector remapped_outputs = new Vector();
		Iterator iter = flatSets.iterator();
		while(iter.hasNext()){
			LFlatSet flatSet = (LFlatSet)iter.next();
			if (params.getApplyColorMappings()) {
				// Only the first flat's plate set is remapped. Setting the mapped path to the
				// source path makes reMapPlanes take its input and its output location from the
				// same file.
				PlateSet planeSet = flatSet.getFlats()[0].getPlateSet();
				planeSet.setMappedPath(planeSet.getPath());	
				progress.setStage(Loc.translate("Remapping Colors"));
				logger.info("Remapping Colors for flat " + flatSet.getUri());
				f2pdf_service.reMapPlanes(aShardId, aContext, planeSet, null, false);
			}
			logger.info("Adding output to ticket " + flatSet.getUri());
			remapped_outputs.add(BGTypesNativeProxy.local2url(flatSet.getUri()));
		}
		aTicket.SetOutputs(remapped_outputs);
		return aTicket;
	}
	
	/**
	 * Loads the default colour ticket for the context's shard. It sets REMOVE_INKS to "*" while
	 * KEEP_INKS and RENAME_INKS come from the plate set. Input is the plate path, and output goes
	 * to the mapped path. The ticket then runs through aContext.handleWithPdfColor.
	 */
	public void reMapPlanes(String aShardId, FastTrackContext aContext, PlateSet aPlateSet, TM_TProxy aProgress,boolean keepSVT)
		throws Exception {
		logger.info("remapping planes");
		String shardId = aContext.getShardId();
		LookupMgr.getTaskLauncherLocal();
		AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(shardId, getTicketPath() +"/Default");
		Hashtable<String, Object> parameters = ticket.Parameters();
		
		// remove all inks, then keep only the selected ones
		Vector removeInks = new Vector();
		removeInks.add("*");
		parameters.put("REMOVE_INKS", removeInks);
		parameters.put("KEEP_INKS", aPlateSet.getInkSelection());
		parameters.put("RENAME_INKS", aPlateSet.getInkMapping());
		parameters.put("FAIL_ON_FORCED_COLOR_SPACE_CONVERSIONS", false);
		ticket.SetParameters(parameters);
		
		String plate = aPlateSet.getPath();
		BG_TURL plateUrl = BGTypesNativeProxy.local2url(plate);
		// A plate path that cannot be converted stops the remap before anything is launched.
		if (plateUrl == null) {
			throw new FastTrackException("could not convert url " + plate + " to BG_TURL");
		}
		String mappedPlate = aPlateSet.getMappedPath();
		
		BG_TURL mappedPlateUrl = BGTypesNativeProxy.local2url(mappedPlate);

		ticket.SetOutputDir(mappedPlateUrl.Parent());
		// Strips the extension in three spellings, so a mapped path "/out/plate1.PDF" gives output
		// dir "/out" and name "plate1".
		ticket.SetOutputName(mappedPlateUrl.FilePart().replace(".pdf", "").replace(".PDF", "").replace(".Pdf", ""));
		Vector inputs = new Vector();
		inputs.add(plateUrl);
		ticket.SetInputs(inputs);
		Hashtable<String, Object> info = ticket.TaskInfo();
		// The OutputDir_TE entry is removed from the task info while the explicit output directory
		// set above is kept.
		info.remove("OutputDir_TE");
		ticket.SetTaskInfo(info);
		logger.info("outputdir set to " + ticket.OutputDir());
		logger.info("launching ink remap task");
		aContext.handleWithPdfColor(ticket);
		logger.info("ink remap task done");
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
	
	/**
	 * Stored so that the rollback helpers used in the event handlers can reach the container
	 * context.
	 */
	public void setSessionContext(SessionContext iSessionContext)
	{
		this.iSessionContext = iSessionContext;
	}
	
	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}
}
