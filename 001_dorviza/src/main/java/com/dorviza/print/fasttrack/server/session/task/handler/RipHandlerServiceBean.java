/*
 * Turns task-manager events for render tasks into plate records for a job. When a task starts, the
 * code works out which plates it covers and records them as a running "Rip" task in the task
 * history. The plates come from the ticket's "FastTrack.PlateIds" parameter, or from filtering the
 * job's impositions against the parameters of the imposition and merge sub-tickets. When the task
 * finishes, it reads those plate ids back and creates or updates RippedPlate records. These point
 * at the GRI files reported by the imposition step, or at a TIFF separation found in the results
 * of a FlexRIP subtask. Imposition tickets that carry "FastTrack.CreatePlatePreview" take a
 * separate path that builds a single preview RippedPlate. Every event method hands its errors to
 * FastTrackException.rollbackAndCreateException with the session context, which setSessionContext
 * stores and ejbCreate pairs with the configuration service.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.CommonLib;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class RipHandlerServiceBean implements SessionBean {
	/**
	 * Set in ejbCreate; it supplies the task manager and file server, so no event method can run
	 * before the bean is created.
	 */
	private ConfigurationServiceMBean iConfiguration = null;
	protected SessionContext iSessionContext = null;
	
	protected Logger logger = Logger.getLogger(RipHandlerService.class.getName());

	/**
	 * Task name that marks an imposition ticket; it is compared with TaskName() both when
	 * searching sequences and when choosing the preview path in the event methods.
	 */
	private String getImpositionTicket() throws Exception {
		return "batchbrix.imp2grs";
	}
	
	private String getMergeTicket() throws Exception {
		return "merge";
	}

	/**
	 * Task names whose ticket, when it has exactly one input, passes that input down to the
	 * subtasks searched by getFlexRipTickets.
	 */
	private Vector getRipTickets() throws Exception {
		Vector tickets = new Vector();
		tickets.addElement("fripfile_u.file_uModel1.grx");
		tickets.addElement("fripfile_s.file_sModel1.grx");
		tickets.addElement("fastripb.megasetter.grx");
		tickets.addElement("flexripbi.bimodel1.grx");
		tickets.addElement("fripfile_pdf_s.grx");
		tickets.addElement("fripfile_pdf_u.grx");
		tickets.addElement("fripfile_ps_s.grx");
		tickets.addElement("fripfile_ps_u.grx");
		return tickets;
	}
	
	/**
	 * Task names whose tickets are collected as FlexRIP tickets, whose results are searched for
	 * per-page separation files.
	 */
	private Vector getFlexRipTickets() throws Exception {
		Vector tickets = new Vector();
		tickets.addElement("FlexRIP-File_s");
		tickets.addElement("FlexRIP-File_u");
		tickets.addElement("FastRIP-B");
		tickets.addElement("FlexRIP-BI");
		tickets.addElement("FlexRIP-Filepdf_s");
		tickets.addElement("FlexRIP-Filepdf_u");
		tickets.addElement("FlexRIP-Fileps_s");
		tickets.addElement("FlexRIP-Fileps_u");
		return tickets;
	}
	
	// find the imposition task in the task itself or in its sequence
	private AT_TTicket getImp2GrsTicket(AT_TTicket task) throws Exception {
		String taskName = task.TaskName();
		if (taskName.equals(getImpositionTicket())) {
			return task;
		}
		
		if (task.IsSequence()) {
			Enumeration gChildren = task.SequenceTickets().elements();
			while (gChildren.hasMoreElements()) {
				AT_TTicket childTask = (AT_TTicket)gChildren.nextElement();
				AT_TTicket result = getImp2GrsTicket(childTask);
				if (result!=null) return result;
			}
		}
		return null;
	}	

	/**
	 * Same depth-first search as getImp2GrsTicket, but for the merge ticket; getPlateIds needs
	 * both to be present.
	 */
	private AT_TTicket getMergeTicket(AT_TTicket task) throws Exception {
		String taskName = task.TaskName();
		if (taskName.equals(getMergeTicket())) {
			return task;
		}
		
		if (task.IsSequence()) {
			Enumeration gChildren = task.SequenceTickets().elements();
			while (gChildren.hasMoreElements()) {
				AT_TTicket childTask = (AT_TTicket)gChildren.nextElement();
				AT_TTicket result = getMergeTicket(childTask);
				if (result!=null) return result;
			}
		}
		return null;
	}	
	
	/**
	 * Walks the task tree by task id and collects FlexRIP tickets into flexRipTickets, rewriting
	 * each one's inputs to the input URL inherited from the nearest rip ancestor.
	 */
	private void getFlexRipTickets(String taskId, Vector inputFiles, Vector flexRipTickets) throws Exception {
		Hashtable taskInfo = iConfiguration.getTaskManager().GetTaskInfo(taskId);
		// Unknown task ids or tasks without a name end this branch of the walk silently.
		if (taskInfo==null) return;
		
		String taskName = (String)taskInfo.get("TaskName");
		if (taskName==null) return;

		// if rip ticket and 1 input, use that input
		if (getRipTickets().contains(taskName)) {
			AT_TTicket ticket = iConfiguration.getTaskManager().GetTaskTicket(taskId);
			if (ticket!=null && ticket.Inputs()!=null && ticket.Inputs().size()==1)
				inputFiles = ticket.Inputs();
		}
		
		// A FlexRIP ticket is only collected once an input is known; with inputFiles still null
		// the code falls through to the else branch and searches its subtasks instead.
		if (inputFiles!=null && getFlexRipTickets().contains(taskName)) {
			AT_TTicket ticket = iConfiguration.getTaskManager().GetTaskTicket(taskId);
			if (ticket!=null) {
				ticket.SetInputs(inputFiles);
				flexRipTickets.addElement(ticket);
			}
		}

		else {
			// Reached both for non-FlexRIP tasks and for FlexRIP tasks with no inherited input;
			// recursion carries the current inputFiles down.
			BG_TList subTasks = (BG_TList)taskInfo.get("Subtasks");
			if (subTasks!=null && !subTasks.isEmpty()) {
				Enumeration gChildren = subTasks.elements();
				while (gChildren.hasMoreElements()) {
					String childTaskId = (String)gChildren.nextElement();
					getFlexRipTickets(childTaskId, inputFiles, flexRipTickets);
				}
			}
		}
	}
	
	/**
	 * Searches one FlexRIP result for the separation file of a page and ink; the first separation
	 * whose ink list matches wins, and null means nothing matched.
	 */
	private BG_TURL getTiffFile(AT_TTicket flexRipTicket, int page, String inkType, String inkName) throws Exception {
		
		if (flexRipTicket==null) return null;
		
		Vector pages = (Vector)flexRipTicket.Results().get("Pages");
		if (pages==null) return null;
		
		Enumeration gPages = pages.elements();
		while (gPages.hasMoreElements()) {
			Hashtable pageEntry = (Hashtable)gPages.nextElement();
			
			// check page number
			if (page+1!=((Number)pageEntry.get("Page")).intValue()) continue;
		
			// check separation per page
			Vector seps = (Vector)pageEntry.get("Seps");
			// Assumes every matching page entry carries a "Seps" list; only "SepNames" and "Inks"
			// are checked for null.
			Enumeration gSeps = seps.elements();
			while (gSeps.hasMoreElements()) {
				Hashtable sepEntry = (Hashtable)gSeps.nextElement();
				
				// get sep file
				Vector sepNames = (Vector)sepEntry.get("SepNames");
				if (sepNames==null || sepNames.isEmpty()) continue;
				// Only the first name of a separation is used as its file.
				BG_TURL sepFile = (BG_TURL)sepNames.firstElement();
				
				// check inks per sep
				Vector inks = (Vector)sepEntry.get("Inks");
				if (inks==null || inks.isEmpty()) continue;
				Enumeration gInks = inks.elements();
				while (gInks.hasMoreElements()) {
					Hashtable inkEntry = (Hashtable)gInks.nextElement();
					// An exact, case-insensitive ink name match is tried first; the process
					// fallback below only applies when the names differ.
					if (inkName.equalsIgnoreCase((String)inkEntry.get("Name"))) {
						return sepFile;
					}
					else if ("process".equalsIgnoreCase(inkType) && inkType.equalsIgnoreCase((String)inkEntry.get("Group"))){
						if ("c".equalsIgnoreCase(inkName) && "cyan".equalsIgnoreCase((String)inkEntry.get("Name"))) {
							return sepFile;
						}
						else if ("m".equalsIgnoreCase(inkName) && "magenta".equalsIgnoreCase((String)inkEntry.get("Name"))) {
							return sepFile;
						}
						else if ("y".equalsIgnoreCase(inkName) && "yellow".equalsIgnoreCase((String)inkEntry.get("Name"))) {
							return sepFile;
						}
						else if ("k".equalsIgnoreCase(inkName) && "black".equalsIgnoreCase((String)inkEntry.get("Name"))) {
							return sepFile;
						}
					}						
				}	
			}
		}
		
		return null;
	}
	
	/**
	 * Picks the FlexRIP ticket whose first input equals inputFile and searches only that ticket;
	 * if several share the input, the first in the list is used.
	 */
	public BG_TURL getTiffFile(Vector flexRipTickets, BG_TURL inputFile, int page, String inkType, String inkName) throws Exception {
		Enumeration gTickets = flexRipTickets.elements();
		while (gTickets.hasMoreElements()) {
			AT_TTicket ticket = (AT_TTicket)gTickets.nextElement();
			if (inputFile.equals(ticket.Inputs().firstElement())) {
				return getTiffFile(ticket,page,inkType,inkName);
			}
		}
		return null;
	}
	
	/**
	 * Builds a map from separation id to {GRI file URL, zero-based page number} out of the
	 * imposition sub-ticket's "PageInfo" and "GRI" results; null when either is missing or empty.
	 */
	private Hashtable getGriFiles(AT_TTicket impProofTask) throws Exception {
		AT_TTicket imp2GrsTask = getImp2GrsTicket(impProofTask);
		if (imp2GrsTask==null) return null;
		
		Hashtable result = imp2GrsTask.Results();
		if (result==null) return null;
		
		Vector pageIndexes = (Vector)result.get("PageInfo");
		Vector inputFiles = (Vector)result.get("GRI");
		if (pageIndexes==null || pageIndexes.isEmpty() || inputFiles==null || inputFiles.isEmpty()) return null;        
         
		Hashtable gris = new Hashtable();
		Enumeration gPageIndexes = pageIndexes.elements();
		while (gPageIndexes.hasMoreElements()) {
			Vector pageInfo = (Vector)gPageIndexes.nextElement();
			// Each PageInfo entry is [index into GRI, one-based page, page slot layer id]: for
			// example [2, 3, "L7"] gives GRI element 2 and page 2.
			BG_TURL gri = (BG_TURL)inputFiles.elementAt(((Number)pageInfo.elementAt(0)).intValue());
			int pageNumber = ((Number)pageInfo.elementAt(1)).intValue()-1;
			String pageSlotLayerId = (String)pageInfo.elementAt(2);
			if (pageSlotLayerId==null) continue;
			
			PageSlotLayer pageSlotLayer = null;
			try {
				pageSlotLayer= PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId);
			}
			catch (FinderException e) {
			}
			// Layers that no longer exist are skipped instead of failing the whole lookup.
			if (pageSlotLayer==null) continue;
			
			Collection separations = com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getEntityConvertorLocal().convertLocal(impProofTask.JID(), pageSlotLayer, "PageSlotLayer", "Separation", null);
			if (separations==null || separations.isEmpty()) continue;
			for(Iterator gSeps=separations.iterator(); gSeps.hasNext(); ) {
				Separation theSeparation = (Separation)gSeps.next();
				// When several pages map to the same separation, the first PageInfo entry wins.
				if (gris.containsKey(theSeparation.getId())) continue;
				Object[] obj = {gri, new Integer(pageNumber)};
				gris.put(theSeparation.getId(), obj);
			}
		}
		
		return gris;
	}
	
	/**
	 * platePids holds [plateId, pid] pairs; returns the pid of the first pair whose plate id
	 * matches, or null.
	 */
	private String getPid(Vector platePids, String plateId) {
		if (platePids==null) return null;
		Enumeration gPlatePids = platePids.elements();
		while (gPlatePids.hasMoreElements()) {
			Vector platePid = (Vector)gPlatePids.nextElement();
			if (plateId.equals(platePid.elementAt(0))) {
				return (String)platePid.elementAt(1);
			}
		}
		return null;
	}

	/**
	 * Returns the plates a render task covers, or null when the task has no imposition or merge
	 * sub-ticket.
	 */
	private Collection getPlateIds(String jobId, AT_TTicket task) throws Exception {
		AT_TTicket imp2GrsTask = getImp2GrsTicket(task);
		if (imp2GrsTask==null) return null;
		Hashtable imposParams = imp2GrsTask.Parameters();
		
		AT_TTicket mergeTask = getMergeTicket(task);
		if (mergeTask==null) return null;
		Hashtable mergeParams = mergeTask.Parameters();
		
		Collection plateIds = (Vector)task.Parameters().get("FastTrack.PlateIds");
		// Explicit plate ids are only honoured when the ticket's source type is "FastTrack";
		// otherwise they are recomputed from the impositions.
		if (plateIds!=null && !("FastTrack".equals(task.SourceType()))) {
			logger.trace("  -- not a FastTrack source -> plate ids will be ignored");
			plateIds = null;
		} 
		
		if (plateIds==null) {
			logger.trace("  -- no plate ids defined -> I have to find them myself");
			// A selection parameter that is not a Vector counts as no filter, so every sheet,
			// layer or ink passes.
			Vector paramSheetSelection = (imposParams.get("SheetSelection") instanceof Vector) ? (Vector)imposParams.get("SheetSelection") : null;
			Vector paramLayerSelection = (imposParams.get("LayerSelection") instanceof Vector) ? (Vector)imposParams.get("LayerSelection") : null;
			String paramRectoVerso = (String)imposParams.get("RectoVerso");
			// filter out the color bar layers 0 and 1
			if(paramLayerSelection != null){
				// Layers 0 and 1 are taken out of the selection so that it can still equal a
				// plate's layer list that lacks them.
				paramLayerSelection.remove(new BG_TUInt32(0));
				paramLayerSelection.remove(new BG_TUInt32(1));
			}
						
			Vector paramInkSelection = (mergeParams.get("InkSelection") instanceof Vector) ? (Vector)mergeParams.get("InkSelection") : null;
			// The ink selection is converted to the same unified form used for each plate's inks
			// below, so entries can be compared with equals.
			Vector uniInkSelection = (paramInkSelection==null) ? null : CommonLib.dict2unified(paramInkSelection, true);
			
			logger.trace("** Params: ");
			logger.trace("**  Sheet selection: " + paramSheetSelection);
			logger.trace("**  Layer selection: " + paramLayerSelection);
			logger.trace("**  Recto / Verso: " + paramRectoVerso);
			logger.trace("**  Ink selection: " + paramInkSelection);
			
			// A HashSet keeps each plate id once even when several inputs lead to the same plate.
			plateIds = new HashSet();
			ServerContext context = new ServerContext(jobId);
		
			Enumeration gInputs = task.Inputs().elements();
			while (gInputs.hasMoreElements()) {// get plates for every input. Result is accumulated in plateIds
				BG_TURL input = (BG_TURL)gInputs.nextElement();
				String url=input.toString(); 
                Imposition i=PagelistLib.getImpositionForUrl(context, url);
 			
				Vector fileInks = null;
				// Inputs with no imposition in the job are logged and skipped.
				if (i==null) {
					logger.info("Imposition not found for "+url);
					continue;
				}
				Iterator iterator = i.getThePrintGroup().iterator();
				while ( iterator.hasNext()) {
					PrintGroup pg = (PrintGroup)iterator.next();
					for (Iterator iSheets = pg.getTheSheet().iterator(); iSheets.hasNext(); ) { // sheet side level
						Sheet sheet = (Sheet)iSheets.next();
						// check sheet
						if (paramSheetSelection==null || paramSheetSelection.contains(new BG_TUInt32(sheet.getSheetIndex()))) {
							for (Iterator iSides = sheet.getTheSheetSide().iterator(); iSides.hasNext(); ) {// plate level
								SheetSide side = (SheetSide)iSides.next();
								// check recto / verso
								if (!("R".equals(paramRectoVerso)&&side.getSide()!=FastTrackConstants.SHEET_SIDE_FRONT || "V".equals(paramRectoVerso)&&side.getSide()!=FastTrackConstants.SHEET_SIDE_BACK)) {
									for (Iterator iPlate = side.getThePlate().iterator(); iPlate.hasNext(); ) {
										Plate plate = (Plate)iPlate.next();
										// check layers
										if (fileInks==null) fileInks = FileLib.getFileInks(input, iConfiguration.getFileServer());
										Vector plateInks = new Vector();
										Vector plateLayers = new Vector();
										PlateLib.getPlateInksAndLayers(plate, plateInks, plateLayers, fileInks);
										// The layer selection must equal the plate's layer list
										// exactly, so order and contents both matter.
										if (paramLayerSelection==null || paramLayerSelection.equals(plateLayers)) {
											if (uniInkSelection==null) {
												plateIds.add(plate.getId());
											}
											else {
												// check inks
												Iterator gInksEntries = uniInkSelection.iterator();
												while (gInksEntries.hasNext()) {
													Vector inkEntry = (Vector)gInksEntries.next();
													// A plate matches when any selected ink entry equals
													// the first entry of the plate's own unified ink
													// list.
													if (inkEntry.equals((CommonLib.dict2unified(plateInks, true)).get(0))) {
														plateIds.add(plate.getId());
														break;
													}
												}
											}                         
										}// check layers
									}
								}// check recto verso
							}
						}//check sheet
					}
				}
             
			}
		}//if plateids == null
		
		return plateIds;
	}
	
	/**
	 * Records which plates a task is working on, so that taskFinished can read them back from the
	 * task history.
	 */
	public void taskStarted(String jobId, AT_TTicket task) throws FastTrackException {		
		try {
			if (task.TaskName().equals(getImpositionTicket())) // imposition task: plate preview or impose proof
			{
				// An imposition ticket with this parameter is a single-plate preview request;
				// without it the event goes to the impose proof handler.
				String plateId = (String)task.Parameters().get("FastTrack.CreatePlatePreview");
				
				if (plateId!=null)
				{
					TaskHistory taskHistId = TaskHistoryManager.addTaskHistory(jobId, task, "Task");
					TaskHistoryManager.addHistoryElement(jobId, taskHistId, "Plate", plateId, true);
				}
				else
					com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getImposeProofHandlerLocal().taskStarted(jobId, task);

				return;
			}
			
			// see if task is already started elsewhere
			TaskHistory taskHist = com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobId, task.TaskID());
			// An existing history entry for this task id means the start was already recorded, so
			// a repeated event adds nothing.
			if (taskHist!=null) return;
			
			// Get the plateIds
			Collection plateIds = getPlateIds(jobId, task);
			// Tasks that cover no plates leave no history entry, and taskFinished then takes the
			// "no plates" branch.
			if (plateIds!=null && !plateIds.isEmpty()) {
				taskHist = com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jobId, task.TaskID(), "Rip", FastTrackConstants.TASK_STATUS_RUNNING, task.UserName());
				com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jobId, taskHist, "Plate", plateIds, false);
			}
		} catch (Throwable e) {
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to handle impose proof event.", e, getSessionContext());
		} 
	}

	/**
	 * Returns false only when history updates are switched off; every other handled case,
	 * including a failed task, returns true.
	 */
	public boolean taskFinished(String jobId, AT_TTicket task, boolean updateTaskHistory) throws FastTrackException {
		try {			
			if (!updateTaskHistory) return false;
			
			String shortTaskId = task.ShortTaskID();
			// Plate ids were stored under type "Plate" by taskStarted; they are read before the
			// status check but only used by the render branch.
			Collection thePlateIds = (Collection) com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getTaskHistoryManagerLocal().getElementsOfTaskAndType(jobId, task.TaskID(), "Plate");
			// Only OK and WARNING count as success; any other status leaves the plate records
			// unchanged.
			if (task.ExecutionStatus() != FastTrackConstants.TASK_STATUS_OK && task.ExecutionStatus() != FastTrackConstants.TASK_STATUS_WARNING) // did not go fine
			{
				return true;				
			}
			
			// Always true here, so FlexRIP tickets are always searched.
			boolean useFlexRip = true;
			
			if (task.TaskName().equals(getImpositionTicket())) //is a create plate preview task
			{
				String plateId = (String)task.Parameters().get("FastTrack.CreatePlatePreview");
				if (plateId==null) return true;
				
				Plate thePlate = null;
				// The result is a preview unless "ContinueWhenMissing" is present and false; a
				// preview is flagged with changed value 0x100 and is not attached to the plate.
				boolean preview = !task.Parameters().containsKey("ContinueWhenMissing") 
					|| ((Boolean)task.Parameters().get("ContinueWhenMissing")).booleanValue();
				try{
					thePlate = PlateUtil.getLocalHome().findByPrimaryKey(plateId);
				}catch(FinderException fe){}
				if(thePlate==null) return true;
				// The preview file is the task's only output, so any other output count is
				// ignored.
				if(task.Outputs().size()!=1) return true;
				// A planned plate is redirected to the plate that planned it, whose preview is
				// then reused or replaced.
				if (thePlate.getPlannedBy()!=null) {
					thePlate = thePlate.getPlannedBy();
				}
				
				RippedPlate ripPlate = thePlate.getPreview();	
				// Pid order: the imposition's "FastTrack.Plates" pairs, then the realizing plate's
				// pid or the plate's own, then a newly generated one.
				String pid = getPid((Vector)task.Parameters().get("FastTrack.Plates"), thePlate.getId());
				if (pid==null) {
					pid = thePlate.getRealizedBy()==null ? thePlate.getPid() : thePlate.getRealizedBy().getPid(); 
				}
				if (pid==null) pid = com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getPlateManagerLocal().generatePlatePid(jobId);
				// When the chosen pid is not this plate's own, the realizing plate becomes the one
				// that receives the preview.
				if (pid!=null && !pid.equals(thePlate.getPid()) && thePlate.getRealizedBy()!=null) thePlate = thePlate.getRealizedBy();
				
				// create a new ripplate preview if there is none or it is attached to a plate
				if (ripPlate==null || ripPlate.getThePlate()!=null) {
					ripPlate = RippedPlateUtil.getLocalHome().create(jobId, 
							pid, 
							shortTaskId, 
							task.CreationTime()==null ? new Date() : task.CreationTime(), 
							preview ? 0x100 : 0,
							0);
					BG_TURL url = (BG_TURL)task.Outputs().firstElement();					
					ripPlate.setTheFileProxy(com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().createFileProxy(jobId, url));
					thePlate.setPreview(ripPlate);
				}
				else { // reuse the existing ripplate preview
					ripPlate.setTaskId(shortTaskId);
					ripPlate.setCreated(task.CreationTime()==null ? new Date() : task.CreationTime());
					ripPlate.setChanged(preview ? 0x100 : 0);
					ripPlate.setPageIndex(0);
					if (ripPlate.getTheFileProxy()==null) {
						BG_TURL url = (BG_TURL)task.Outputs().firstElement();					
						ripPlate.setTheFileProxy(com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().createFileProxy(jobId, url));
					}
					else {
						// An existing file proxy is pointed at the new output URL and then
						// rebuilt.
						ripPlate.getTheFileProxy().setUrl(((BG_TURL) task.Outputs().firstElement()).toString());
						com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().reCreateProxyLocal(jobId, ripPlate.getTheFileProxy());
					}					
				}
				
				// Only a non-preview result is bound to the plate as its ripped output.
				if(!preview)
					ripPlate.setThePlate(thePlate);
				return true;
			} 
			
			if (thePlateIds!=null && !thePlateIds.isEmpty()) {
				logger.trace("-- plate ids: "+thePlateIds);
				AT_TTicket imp2GrsTask = getImp2GrsTicket(task);
				// Pid pairs come from the imposition sub-ticket; without one, pids fall back to
				// the plates' own values.
				Vector platePids = (imp2GrsTask==null) ? null : (Vector)imp2GrsTask.Parameters().get("FastTrack.Plates");
				Hashtable gris = getGriFiles(task);
				logger.trace("    -- thumbnails: "+FastTrackToolBox.toString(gris));
				
				Vector flexRipTickets = new Vector();
				// FlexRIP tickets are gathered from the whole task tree starting with no known
				// input, so only tickets under a rip ticket with one input are found.
				if (useFlexRip) getFlexRipTickets(task.TaskID(), null, flexRipTickets);
				
				Iterator iterator = thePlateIds.iterator();
				while (iterator.hasNext()) {
					String thePlateId = (String)iterator.next();
					Plate thePlate = null;
					try{
						thePlate = PlateUtil.getLocalHome().findByPrimaryKey(thePlateId);
					}catch(FinderException fe){}					
					if(thePlate==null) continue;
					
					String pid = getPid(platePids, thePlate.getId());
					// Pids are looked up on the plate as found, but the records below are attached
					// to the realizing plate when one exists.
					if (thePlate.getRealizedBy()!=null) thePlate = thePlate.getRealizedBy();
					if (pid==null) pid = (thePlate.getPlannedBy()==null) ? thePlate.getPid() : thePlate.getPlannedBy().getPid();
					
					// set thumbnails only
					if (imp2GrsTask==null) {
						RippedPlate ripPlate = thePlate.getPreview();
						if (ripPlate==null && thePlate.getPlannedBy()!=null && thePlate.getPlannedBy().getPreview()!=null) {
							ripPlate = thePlate.getPlannedBy().getPreview();
						}
						// Only previews that have a file and are already bound to a plate are
						// replaced.
						if (ripPlate==null || ripPlate.getTheFileProxy()==null || ripPlate.getThePlate()==null) continue;
						
						Ink ink = thePlate.getTheInk();
						if (ink==null) continue;
						// The preview's own file URL and page index are used to find the matching
						// FlexRIP ticket and page.
						BG_TURL url = getTiffFile(flexRipTickets, new BG_TURL(ripPlate.getTheFileProxy().getUrl()),ripPlate.getPageIndex(),ink.getType(),ink.getName());
						if (url!=null) {	
							// The new record copies pid, task id, changed flag and page index from
							// the old preview and takes over the plate binding, while the old
							// preview is unbound.
							RippedPlate newRipPlate = RippedPlateUtil.getLocalHome().create(jobId, ripPlate.getPid(), 
									ripPlate.getTaskId(), 
									task.CreationTime()==null ? new Date() : task.CreationTime(), 
									ripPlate.getChanged(),
									ripPlate.getPageIndex());
							newRipPlate.setTheFileProxy(com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().createFileProxy(jobId, url));
							newRipPlate.setThePlate(thePlate);
							ripPlate.setThePlate(null);
						}
						continue;
					}
					
					// real set of plates
					RippedPlate ripPlate = RippedPlateUtil.getLocalHome().create(jobId, 
							pid, 
							shortTaskId, 
							task.CreationTime()==null ? new Date() : task.CreationTime(), 
							0, // changed
							-1, 
							thePlate, null);
					// Requests a barcode for the new pid and short task id; the returned value is
					// not kept.
					com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getPlateManagerLocal().getBarCodeForPlate(jobId, ripPlate.getPid(), ripPlate.getTaskId());
						Iterator iSeparations = thePlate.getTheSeparation().iterator(); 
						while (iSeparations.hasNext()) {
							Separation theSeparation = (Separation)iSeparations.next();
							if (gris==null || theSeparation==null) continue;
							// Separations without a GRI entry are skipped; the first that has one
							// decides the plate's files, thanks to the break below.
							Object[] obj = (Object[])gris.get(theSeparation.getId());
							if (obj==null) continue;
							BG_TURL url = (BG_TURL)obj[0];
							int pageNumber = ((Integer)obj[1]).intValue();
							if (url!=null) {
								// The plate's preview is created or refreshed to show the GRI file
								// at the separation's page.
								RippedPlate preview = thePlate.getPreview();
								if (preview==null) {
									preview = RippedPlateUtil.getLocalHome().create(jobId, pid, 
														shortTaskId, 
														task.CreationTime()==null ? new Date() : task.CreationTime(), 
														0, // changed
														pageNumber);
									preview.setTheFileProxy(com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().createFileProxy(jobId, url));
									thePlate.setPreview(preview);
								}
								else {
									preview.setTaskId(shortTaskId);
									preview.setCreated(task.CreationTime()==null ? new Date() : task.CreationTime());
									preview.setChanged(0);
									preview.setPageIndex(pageNumber);
									if (preview.getTheFileProxy()==null) {
										preview.setTheFileProxy(com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().createFileProxy(jobId, url));
									}
									else {
										preview.getTheFileProxy().setUrl(url.toString());
										com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().reCreateProxyLocal(jobId, preview.getTheFileProxy());
									}
								}
							}
							BG_TURL tiffUrl = null;
							Ink ink = thePlate.getTheInk();
							// A TIFF from the FlexRIP results is preferred; otherwise the ripped
							// plate points at the GRI file too.
							if (ink!=null && useFlexRip) tiffUrl = getTiffFile(flexRipTickets, url, pageNumber, ink.getType(), ink.getName());
							ripPlate.setTheFileProxy(com.dorviza.print.fasttrack.server.interfaces.LookupMgr.getFileManagerLocal().createFileProxy(jobId, tiffUrl==null ? (BG_TURL)obj[0] : tiffUrl));
							ripPlate.setPageIndex(pageNumber);
							break;         
						}
				}
			} 
			else logger.trace("    -- no plates, sorry");  
			return true;
		} catch (Exception e) {
			// Any failure is rolled into a FastTrackException through the session context, so no
			// partial plate update is kept by this method.
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to handle rip event.", e, getSessionContext());
		} 
	}

	/**
	 * Nothing is prepared at init time; all work happens in taskStarted and taskFinished.
	 */
	public void taskInit(String jobId, AT_TTicket task, TM_TProxy taskInfo) throws FastTrackException {
	}

	/**
	 * Only event-driven handling is supported, so a synchronous call always fails.
	 */
	public AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket task, TM_TProxy taskInfo) throws FastTrackException {
		throw FastTrackException.createException(jobId, "Synchronous execution not supported", null);
	}

	/**
	 * Failing to reach the configuration service aborts bean creation with its message.
	 */
	public void ejbCreate() throws CreateException {
		try {
			iConfiguration = ConfigurationService.getService();
		} catch(Exception e){
			throw new CreateException(e.getMessage());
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

	/**
	 * Kept so that errors in the event methods can be passed to rollbackAndCreateException.
	 */
	public void setSessionContext(SessionContext sessionContext) {
		iSessionContext = sessionContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}


	
}
