/*
 * Splits an imposition proof task into "batchbrix.imp2grs" sub-tickets. It launches one per
 * selected book, and one per imposition layer as well when the run is dynamic. taskExecute
 * resolves the ticket's first input either as a dummy-URL selection or as an imposition file,
 * importing an unknown .imp file through a child task and then re-entering. It then collects page
 * slot layers and smart ids and passes them to taskExecuteWithIds through the bean's local
 * interface. taskStarted records task history from the slot layer ids that checkTicket derives and
 * stores on the ticket. The configuration set in ejbCreate and the container's session context are
 * shared state; the session context is used for every rollback.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ExportTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.ImposeProofControllerServiceLocal;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class IMP2WCRSplitterServiceBean
	implements SessionBean
{
    /**
     * The logger is named after the IMP2WCRSplitterService class rather than this bean class.
     */
    protected Logger logger = Logger.getLogger(IMP2WCRSplitterService.class.getName());
    /**
     * This stays null until ejbCreate runs, so SetupOutputDir and getJDFTicket depend on ejbCreate
     * having completed.
     */
    private ConfigurationServiceMBean iConfiguration = null;

    /**
     * Records history once per task: if an entry already exists for this job and task id, nothing
     * changes. Otherwise checkTicket collects the page slot layer ids and also stores them on the
     * ticket. A history entry is added only when that set is non-empty. Any failure rolls back the
     * transaction through the session context and is rethrown as FastTrackException.
     */
    public void taskStarted(String jobId, AT_TTicket ticket, String category)
	throws FastTrackException
    {
	try {
	    if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobId, ticket.TaskID()) != null)
		return;
	    HashSet pageslotlayerids = checkTicket(jobId, ticket);
	    if (pageslotlayerids != null && !pageslotlayerids.isEmpty()) {
		TaskHistory th = TaskHistoryManager.addTaskHistory(jobId, ticket, category);
		// The last argument is true when the history entry returned by addTaskHistory carries a
		// task id other than this ticket's.
		LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jobId, th, "PageSlotLayer", pageslotlayerids, !th.getTaskId().equals(ticket.TaskID()));
	    }
	} catch (Throwable throwable) {
	    throw (FastTrackException
		       .rollbackAndCreateException
		   (jobId, "Unable to handle IMP2WCRSplitter event.", throwable, getSessionContext()));
	}
    }

    /**
     * Delegates with the fixed category "Proof". A failure there has already been rolled back and
     * is wrapped a second time here.
     */
    public void taskStarted(String jobId, AT_TTicket ticket)
	throws FastTrackException
    {
	logger.debug("task started");
	try {
	    taskStarted(jobId, ticket, "Proof");
	} catch (Throwable throwable) {
	    throw (FastTrackException
		       .rollbackAndCreateException
		   (jobId, "Unable to handle IMP2WCRSplitter event.", throwable, getSessionContext()));
	}
	logger.debug("task started in IMP2WCRSplitter");
    }

    /**
     * Only logs, then passes the caller's chainFinished flag back unchanged.
     */
    public boolean taskFinished(String jobId, AT_TTicket ticket, boolean chainFinished)
	throws FastTrackException
    {
	logger.debug("task finished in IMP2WCRSplitter");
	if (chainFinished)
	    logger.debug("chain finished");
	else
	    logger.debug("chain not finished");
	return chainFinished;
    }

    /**
     * No per-task setup is done here.
     */
    public void taskInit(String jobid, AT_TTicket ticket, TM_TProxy tProxy)
	throws FastTrackException
    {
    }

    /**
     * Builds jobdir/tmpgrs/dirName, creating each missing level and reusing any that already
     * exists, and returns that location as a URL. The job directory must exist and be readable and
     * writable; each failed check or mkdir throws an Exception naming the job directory path.
     */
    protected BG_TURL SetupOutputDir(String jobId, String dirName) throws Exception {
	BG_TURL url = (iConfiguration.getJobServer().GetJob(jobId).getUrl());
	String tmpDirName = "tmpgrs";
	File jobDir = new File(BGTypesNativeProxy.url2local(url));
	if (!jobDir.exists())
	    throw new Exception((jobDir.getPath() + ":jobdir non existing"));
	if (!jobDir.canRead())
	    throw new Exception((jobDir.getPath() + ":jobdir-cannot read"));
	if (!jobDir.canWrite())
	    throw new Exception((jobDir.getPath() + ":jobdir-cannot write"));
	File tmpDir = new File(jobDir, tmpDirName);
	if (!tmpDir.exists()) {
	    logger.debug("about to make " + tmpDir.getName());
	    if (!tmpDir.mkdir())
		throw new Exception((jobDir.getPath() + ":tmpdir " + tmpDir.getAbsolutePath() + ":creation failed"));
	}
	// The URL is extended with the same two names as the File path, so the returned URL points at
	// the directory created on disk.
	url = (new BG_TURL(url, tmpDirName));
	File outputDir = new File(tmpDir, dirName);
	if (!outputDir.exists()) {
	    logger.debug("about to make " + outputDir.getName());
	    if (!outputDir.mkdir())
		throw new Exception((jobDir.getPath() + ":tmpdir " + outputDir.getAbsolutePath() + ":creation failed"));
	}
	return new BG_TURL(url, dirName);
    }

    /**
     * For a job, this creates tmpgrs/(short task id + appendix) under the job directory. For
     * anything else it appends the appendix to the parent of the "WF_Folder" ticket parameter and
     * creates nothing on disk.
     */
    protected BG_TURL SetupOutputDir(String jobId, AT_TTicket ticket, String nameAppendix) throws Exception {
	BG_TURL bg_turl;
	if (FastTrackContext.isJob(jobId)) {
	    bg_turl = SetupOutputDir(jobId, ticket.ShortTaskID() + nameAppendix);
	} else {
	    String workflowFolder = (String) ticket.Parameters().get("WF_Folder");
	    BG_TURL workflowFolderTurl = (new BG_TURL(workflowFolder)).Parent();
	    bg_turl = new BG_TURL(workflowFolderTurl, nameAppendix);
	}
	return bg_turl;
    }

    /**
     * Maps each slot layer id to the smart id of the PDF at the same index in urls, so both arrays
     * must have the same length. Each distinct URL is asked for only once per call, thanks to the
     * local cache. A null URL, a null answer or a failed lookup all yield "".
     */
    private Hashtable fillSmartIds(String jobId, String[] slotLayerIds, String[] urls) throws Exception {
	long time = System.currentTimeMillis();
	Hashtable smartIds = new Hashtable();
	Hashtable smartIdCache = new Hashtable();

	for (int i = 0; i < slotLayerIds.length; i++) {
	    String pdfurl = urls[i];
	    String smartid = null;

	    if (pdfurl == null) {
		smartid = "";
	    } else if (smartIdCache.containsKey(pdfurl)) {
		smartid = (String) smartIdCache.get(pdfurl);
	    } else {
		long retrievalTime = System.currentTimeMillis();
		BG_TURL pdfTurl = (new BG_TURL(pdfurl));

		if (pdfTurl != null) {
		    try {
			smartid = LookupMgr.getFileManagerLocal().askFtdForSmartId(jobId, pdfTurl);

			if (smartid == null) {
			    logger.warn("Calculating smartid for " + pdfTurl.LocalName() + " failed.");
			}
		    } catch (Exception e) {
			logger.warn("Calculating smartid for " + pdfTurl.LocalName() + " failed.");
		    }
		}
		// A failure is cached as "" so that later slot layers sharing the same PDF do not repeat
		// the slow lookup.
		smartIdCache.put(pdfurl, smartid == null ? "" : smartid);

		retrievalTime = System.currentTimeMillis() - retrievalTime;
		String message = "SmartID retrieval " + pdfurl + " took " + retrievalTime + " milliseconds";
		logger.debug(message);
	    }

	    // This normalises a failed fresh lookup to "" before storing it, because Hashtable rejects
	    // null values with a NullPointerException.
	    if (smartid == null)
		smartid = "";
	    smartIds.put(slotLayerIds[i], smartid);
	}
	time = System.currentTimeMillis() - time;
	String summary = "SmartID calculation took " + time + " milliseconds";
	// The log severity grows with the total time: above 300000 ms it is an error, above 60000 ms a
	// warning, above 10000 ms info, and debug otherwise. For example, 75000 ms is logged as a
	// warning.
	if (time > 300000L)
	    logger.error(summary);
	else if (time > 60000L)
	    logger.warn(summary);
	else if (time > 10000L)
	    logger.info(summary);
	else
	    logger.debug(summary);
	return smartIds;
    }

    /**
     * Converts one imposition id into its page slot layer ids through the entity convertor, in the
     * collection's iteration order.
     */
    public String[] getSlots(String jobId, String impositionId) throws Exception {
	Collection slots = LookupMgr.getEntityConvertorLocal().convert(jobId, impositionId, "Imposition", "PageSlotLayer", null);
	return (String[]) slots.toArray(new String[slots.size()]);
    }

    /**
     * Follows page assignment, page, normalized file and file proxy for each id. A null at any of
     * the first four steps leaves null at that index, which fillSmartIds later turns into "". The
     * result has the same length and order as the input array.
     */
    public String[] getUrls(String jobId, String[] slotLayerIds) throws Exception {
	String[] urls;
	urls = new String[slotLayerIds.length];
	for (int i = 0; i < slotLayerIds.length; i++) {
	    PageSlotLayer slotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(slotLayerIds[i]);
	    urls[i] = (slotLayer == null ? null
		       : (slotLayer.getThePageAssignment() == null ? null
			  : (slotLayer.getThePageAssignment().getThePage() == null ? null
			     : (slotLayer.getThePageAssignment().getThePage().getTheNormalizedFile()
				== null ? null
				: (slotLayer.getThePageAssignment().getThePage().getTheNormalizedFile()
				   .getTheFileProxy().getUrl())))));
	}
	return urls;
    }

   
    /**
     * Conversion options passed to ElementSelection.getElementsOfType: the ProofPage2PageSlotLayer
     * conversion is forbidden, Merge is off and PlateMode is "realization". A new table is built
     * on each call, so a caller may change it freely.
     */
    public Hashtable getConversionParameters() throws Exception
    {
	Hashtable parameters = new Hashtable(4);
	Vector forbiddenConversionTypes = new Vector();
	forbiddenConversionTypes.addElement("ProofPage2PageSlotLayer");
	parameters.put("ForbiddenConversions", forbiddenConversionTypes);
	parameters.put("Merge", Boolean.FALSE);
	parameters.put("PlateMode", "realization");
	return parameters;
    }

    /**
     * Exports one layer of the imposition to a new JDF file in tmpgrs and turns the given ticket
     * into an ImposeProof controller Task. That task has the JDF as its input and one variant
     * selecting all books, pages and layers. It returns null when the ticket or the job URL is
     * null. Failures are wrapped without a rollback.
     */
    private Task getJDFTicket(String jobId, Imposition imposition, AT_TTicket ticket, int layer) throws FastTrackException {
	try {
	    if (ticket == null) {
		return null;
	    }
	    BG_TURL jobUrl = (iConfiguration.getJobServer().GetJob(jobId).getUrl());
	    if (jobUrl == null) {
		return null;
	    }
	    Vector vector = new Vector();


	    String impositionId = imposition.getId();
	    String impositionName = imposition.getImpositionName();
	    File jobDir = new File(jobUrl.ToURI());
	    File tmpDir = new File(jobDir, "tmpgrs");
	    if (!tmpDir.exists())
		tmpDir.mkdir();
	    // createTempFile inserts a unique part between the prefix and ".jdf", as in
	    // "Cover_L1_NNNN.jdf", so repeated exports of the same layer never overwrite each other.
	    // The "_L" part also keeps the prefix at the three characters createTempFile requires,
	    // even for an empty name.
	    File jdfFile = File.createTempFile(impositionName+"_L"+Integer.toString(layer)+"_", ".jdf", tmpDir);
	   
	    BG_TURL jdfUrl = BGTypesNativeProxy.local2url(jdfFile.getAbsolutePath());
	    logger.debug("absolute path for imp2jdf2wcr:"+jdfFile.getAbsolutePath());
	    logger.debug("jdfurl:"+jdfUrl.toString());
	    ServerContext ctx = new ServerContext(jobId);
	    ExportTicketParameters params = new ExportTicketParameters(new Hashtable(), ctx);
	    params.setLayer(layer);
	    Vector impositions = new Vector();
	    impositions.add(impositionId);
	    ElementSelection selection = new ElementSelection(jobId, impositions, "Imposition");

	    LookupMgr.getExportJDFImpositionLocal().exportJDF(jobId, ctx, jdfUrl, impositionId, selection,null,true,false,params);
	    
	    Vector inputs = new Vector();
	    inputs.add(jdfUrl);
	    // This is the caller's ticket itself, not a copy, so its inputs and parameters are changed
	    // in place.
	    AT_TTicket jdfTicket = ticket;
	    jdfTicket.SetInputs(inputs);

	    Hashtable variant = new Hashtable();

	    variant.put("Input", jdfUrl.toString());

	    Collection collection = new Vector();

	    collection.add(imposition.getId());

	    variant.put("Impositions", collection);

	    variant.put("ImposeProof", true);

	    variant.put("BookSelection", "*");

	    variant.put("PageSelection", "*");

	    variant.put("LayerSelection", "*");

	    Hashtable parameters = jdfTicket.Parameters();
	    // Slot layer ids already on the ticket are turned into 1-based page numbers, for example
	    // page indexes 0, 1 and 4 give pages 1, 2 and 5. The page manager compacts these into a
	    // range stored as the ticket's PageSelection; the variant keeps "*".
	    if (parameters.containsKey("FastTrack.PageSlotLayerIds")) {
		Vector slotLayerIds = (Vector) parameters.get("FastTrack.PageSlotLayerIds");
		Vector pageNumbers = new Vector();
		Iterator slotLayerIterator = slotLayerIds.iterator();
		while (slotLayerIterator.hasNext()) {
		    String slotLayerId = (String) slotLayerIterator.next();
		    PageSlotLayer slotLayer =PageSlotLayerUtil.getLocalHome().findByPrimaryKey(slotLayerId);

		    pageNumbers.addElement(new Integer(slotLayer.getThePageSlot().getPageIndex() + 1));
		}
		parameters.put("PageSelection", LookupMgr.getPageManagerLocal().pageNumbers2pageRange(jobId, pageNumbers));
		Vector pageList = pageNumbers;
	    } else {
		String pageRange = "*";

	    }
	    Vector variants = new Vector();
	    variants.addElement(variant);
	    Hashtable controllerParameters = new Hashtable();
	    controllerParameters.put("Variants", variants);
	    controllerParameters.put("Inputs", vector);
	    jdfTicket.TaskInfo().put("OutputName", impositionName);
	    jdfTicket.Parameters().put("Template", "Oneup.imp");
	    jdfTicket.Parameters().put("FID", impositionId);

            // vector is the same object stored under "Inputs" in controllerParameters, so adding
            // the JDF URL here also makes it that parameter's content.
            vector.add(jdfUrl);
	    return new Task(vector, jdfTicket, "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home", controllerParameters);
	} catch (Exception e) {
	    throw (FastTrackException.createException
		   (jobId,
		    "Unable to retireve autoimpose task for ticket '" + ticket.Name() + "'",
		    e));
	}
    }



    
    /**
     * Acts only when the first input has an ".imp" extension, compared case-insensitively; for any
     * other input it returns null. It launches the import ticket as a child of this task and
     * blocks in WaitForTask until it ends, then looks the imposition up by the same URL. An empty
     * input vector throws and ends in the rollback below.
     */
    public Imposition getImposition(String jobId, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
	try {
	    ServerContext ctx = new ServerContext(jobId);
	    TaskLauncherServiceLocal tls = LookupMgr.getTaskLauncherLocal();
	    ticket.Parameters();
	    Vector vector = ticket.Inputs();
	    Imposition r=null;

		BG_TURL u = (BG_TURL) vector.get(0);

		    if (u.Extension().equalsIgnoreCase(".imp")) {
			
		    FastTrackTicket ftTicket = LookupMgr.getImp2FasttrackControllerLocal().getDefault(jobId, u, ticket.UserName(), new Hashtable());

			ftTicket.setParent(ticket.TaskID());

			String taskId = tls.launchTicketAsyncImmediate(jobId, ftTicket);

			proxy.WaitForTask(taskId);
			
			r=FileLib.getImposition(ctx, u);
		    }
		

	    return r;
	} catch (Exception e) {
	    throw FastTrackException.rollbackAndCreateException(jobId,
								"IMP2WCRSplitter task failed.",
								e, getSessionContext());
	}
    }
    
    /**
     * Used as the re-entry point after an import; passing null makes smart ids be computed again.
     */
    public AT_TTicket taskExecuteNew(String jobId, FastTrackContext context, AT_TTicket ticket, TM_TProxy proxy)
	throws FastTrackException
    {
	return taskExecute(jobId, context, ticket, proxy, null);
    }

    /**
     * Public entry that delegates with no precomputed smart ids, so they are computed during
     * execution.
     */
    public AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket, TM_TProxy proxy)
	throws FastTrackException
    {
	return taskExecute(jobId, context, ticket, proxy, null);
    }

    /**
     * Returns false at the first slot layer whose normalized file type is not "PDFN", and true for
     * an empty collection. An exception while following a slot layer's chain is logged, and that
     * layer does not count against the result.
     */
    private boolean checkNormalized(FastTrackContext context, Collection slotURLs) {
	for (Iterator it = EntityConvertorLib.loadEntitiesLocal(context, "PageSlotLayer", slotURLs).iterator(); it.hasNext(); ) {
            PageSlotLayer theslotlayer = (PageSlotLayer) it.next();
            try {
		if (!"PDFN".equals(theslotlayer.getThePageAssignment().getThePage().getTheNormalizedFile().getTheFileProxy().getFileType()))
		    return false;
            } catch (Exception e) {
		logger.error(e.getMessage(), e);
            }
	}
	return true;
    }
    
    
    /**
     * Orchestrates the whole split: it resolves the selection, requires exactly one imposition,
     * gathers page slot layers and smart ids, and launches sub-tickets through taskExecuteWithIds.
     * The returned ticket is the last one handed back by taskExecuteWithIds. Every exception is
     * rolled back and wrapped.
     */
    private AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket ticket, TM_TProxy proxy, Hashtable smartIds) throws FastTrackException {
	AT_TTicket retval = ticket;
    	logger.debug("task execute in IMP2WCRSplitter");
	try {
	    AT_TTicket result = null;
	    Boolean isImpFile = Boolean.valueOf(false);
	    Boolean hasImpositionId = Boolean.valueOf(false);
	    Collection jdfList = new Vector();
	    // The task id is stored under "imp2wcr" first, so every sub-ticket built from this
	    // ticket's parameters carries it.
	    ticket.Parameters().put("imp2wcr", ticket.TaskID());
	    ImposeProofControllerServiceLocal controller = LookupMgr.getImposeProofControllerLocal();
	    Vector v_inputs = ticket.Inputs();
	    // Calls to the splitter go through the bean's local interface rather than directly to this
	    // instance.
	    IMP2WCRSplitterServiceLocal splitter = LookupMgr.getIMP2WCRSplitterLocal();
	    BG_TURL url_input = (BG_TURL) v_inputs.firstElement();
	    ElementSelection selection;
	    // A dummy URL encodes the selection itself; any other first input is treated as an
	    // imposition file.
	    if (Uri.isDummyUrl(url_input)) {
		selection = Uri.ConvertURLs2Selection(context, v_inputs);
	    } else {
		Imposition imposition = null;
		imposition = FileLib.getImposition(context, url_input);
		// For an unknown imposition, getImposition imports the file and waits for it, then the
		// whole method runs again through taskExecuteNew so the file now resolves. If the import
		// yields nothing, the task fails.
		if (imposition == null) {
		    if (getImposition(jobId, ticket, proxy) == null)
		    	throw new FastTrackException("Could not add Imposition.");
		    return(splitter.taskExecuteNew(jobId, context, ticket, proxy));
		}
		Vector v_impositions = new Vector();
		v_impositions.add(imposition.getId());
		selection = new ElementSelection(context.getJobId(), v_impositions, "Imposition");
	    }
       
		// Both collections are derived from the same selection with the same conversion options;
		// exactly one imposition must come out.
		Collection impositions = selection.getElementsOfType("Imposition", getConversionParameters());
		Collection slots = selection.getElementsOfType("PageSlotLayer", getConversionParameters());
	
		if (impositions.isEmpty())
		    throw new FastTrackException("Could not find Imposition.");
		if (impositions.size() > 1)
		    throw new FastTrackException("Multiple impositions in selection.");
		String fid = (String) impositions.iterator().next();
		Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(fid);
	    /* With more than one layer and a use case other than 1, the page slot layers
	     * of the top layer are added to the selection. */
		if (imposition.getTheImpositionLayer().size()>1 && imposition.getUseCase()!=1) {
			Iterator it=imposition.getTheImpositionLayer().iterator();
			while(it.hasNext()){
				ImpositionLayer ilayer=(ImpositionLayer)it.next();				
				// The top layer is the one whose index equals the layer count minus one; with
				// three layers, indexed 0 to 2, that is index 2.
				if(ilayer.getLayerIndex()==imposition.getTheImpositionLayer().size()-1){
					slots=expandLayers(slots, ilayer.getId());			
				}	
			}
		}
		
	
		// These imposition layers later decide how many sub-tickets each book gets in a dynamic
		// run.
		Collection layers = selection.getElementsOfType("ImpositionLayer", getConversionParameters());
		// The run counts as static only when the imposition's file proxy type is IMP. Any failure
		// reading it, such as a missing proxy, leaves the flag false, which makes the run dynamic.
		try {
			if(imposition.getTheFileProxy().getFileType().equalsIgnoreCase("IMP"))
				isImpFile = Boolean.valueOf(true);
		} catch (Exception e) {
			logger.debug("Could not detect file type for imposition");
		}
	
		Vector slotURLs = new Vector(slots);
		// The ids are stored as a Vector on the ticket so that checkTicket and getJDFTicket can
		// read them back instead of deriving them again.
		ticket.Parameters().put("FastTrack.PageSlotLayerIds", slotURLs);
		String[] slotString = (String[]) slots.toArray(new String[slots.size()]);
	


		// Smart ids are computed once here and the same table goes into every sub-ticket launched
		// below.
		if (smartIds == null) {
		    smartIds = fillSmartIds(jobId, slotString, splitter.getUrls(jobId, slotString));
		}
	
		if(hasImpositionId.equals(Boolean.TRUE)){
			result = splitter.taskExecuteWithIds(jobId, ticket, proxy, smartIds, !isImpFile.booleanValue(), imposition.getId(), layers);
		}else{   
		    // A null result means the ImposeProof controller has no task for the inputs, so the
		    // controller's JDF task for the selection is used instead. Otherwise each returned
		    // ticket is executed in turn, and result keeps only the last.
		    Collection fastTrackTickets = url2FastTrackTicket(jobId, v_inputs, ticket);
		    if (fastTrackTickets == null) {
			logger.debug("Could not convert input urls to imp file, will try to use it as pagelist");
			AT_TTicket taskTicket = controller.getJDFTask(jobId, selection, ticket).getTicket();
			result = splitter.taskExecuteWithIds(jobId, taskTicket, proxy, smartIds, !isImpFile.booleanValue(), imposition.getId(), layers);
		    } else {
			for (Iterator ticketIterator = fastTrackTickets.iterator(); ticketIterator.hasNext();) {
			    FastTrackTicket fastTrackTicket = (FastTrackTicket) ticketIterator.next();
		
			    result = splitter.taskExecuteWithIds(jobId, fastTrackTicket.getTicket(), proxy, smartIds, !isImpFile.booleanValue(), imposition.getId(), layers);

			}
		    } 
		}    	
		retval = result;
		

	} catch (Exception e) {
	    throw (FastTrackException.rollbackAndCreateException
		   (jobId, "IMP2WCRSplitter task failed.", e, getSessionContext()));
	}
	return retval;
    }



    /***
     * 
     * @param jobId
     * @param ticket
     * @return	HashSet containing the PageSlotLayer ids
     * @throws Exception
     */
    public HashSet checkTicket(String jobId, AT_TTicket ticket) throws Exception {
	// Returns a copy of the stored ids when the ticket already has them. Otherwise it walks books,
	// reader spreads, page slots and slot layers of each input's imposition, applying
	// BookSelection (book index + 1), PageSelection (inclusive 1-based ranges) and LayerSelection.
	// A selection that is missing or not a Vector selects everything. For example, the range [3,5]
	// selects slots with page index 2 to 4.
	Hashtable hashtable = ticket.Parameters();
	if (hashtable.containsKey("FastTrack.PageSlotLayerIds"))
			return new HashSet((Vector) hashtable.get("FastTrack.PageSlotLayerIds"));
	HashSet id_map = new HashSet();
	for (Enumeration inputs = ticket.Inputs().elements(); inputs.hasMoreElements(); ) {
	    BG_TURL url_input = (BG_TURL) inputs.nextElement();
		String impositionId = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionForUrl(jobId, url_input.toString());
		if (impositionId != null) {
		    Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
		    Object bookSelection = hashtable.get("BookSelection");
		    Object layerSelection = hashtable.get("LayerSelection");
		    Object pageSelection = hashtable.get("PageSelection");
		    for (Iterator books = imposition.getTheBook().iterator(); books.hasNext(); ) {
			Book book = (Book) books.next();
			if (bookSelection == null || !(bookSelection instanceof Vector) || (((Vector) bookSelection).contains(new BG_TUInt32(book.getImpositionIndex() + 1)))) {
				for (Iterator spreads = book.getTheReaderSpread().iterator(); spreads.hasNext(); ) {
					ReaderSpread spread = (ReaderSpread) spreads.next();
					for (Iterator slots = spread.getThePageSlot().iterator(); slots.hasNext(); ) {
						PageSlot slot = (PageSlot) slots.next();
						int page = slot.getPageIndex() + 1;
						boolean selected = false;

						if (pageSelection == null || !(pageSelection instanceof Vector)) {
						    selected = true;
						} 
						if (!selected) {
						    for (Enumeration rangeEnum = ((Vector) pageSelection).elements(); rangeEnum.hasMoreElements(); ) {
								Vector range = (Vector) rangeEnum.nextElement();
								int val1 = (((BG_TUInt32) range.elementAt(0)).intValue());
								int val2 = (((BG_TUInt32) range.elementAt(1)).intValue());
								if (val1 <= page && page <= val2) {
								    selected = true;
								    break;
								}
						    }
						}
						if (selected) {
						    Collection slotlayers = slot.getThePageSlotLayer();
						    for (Iterator slotLayerIterator = slotlayers.iterator(); slotLayerIterator.hasNext(); ) {
								PageSlotLayer pageslotlayer = (PageSlotLayer) slotLayerIterator.next();
								// Layer numbers here are the imposition layer index + 2, the same
								// numbering taskExecuteWithIds uses: index 0 matches 2, while 0
								// and 1 are separate entries there.
								if (layerSelection == null || !(layerSelection instanceof Vector) || (((Vector) layerSelection).contains(new BG_TUInt32(pageslotlayer.getTheImpositionLayer().getLayerIndex() + 2)))) {
								    id_map.add(pageslotlayer.getId());
								}
						    }
						}
					}
				}
		    	}
		    }
		}
	}

	// The set is stored even when empty, so a later call returns that empty set without walking
	// the imposition again.
	hashtable.put("FastTrack.PageSlotLayerIds", new Vector(id_map));
	ticket.SetParameters(hashtable);
	return id_map;
    }

    /**
     * For each slot layer id, this looks up the slot layer of the same page slot in the given
     * imposition layer, taking only the first match. The HashSet drops duplicates, including ids
     * already present, so the returned Vector does not keep the input order.
     */
    public Collection expandLayers(Collection slots, String impositionLayerId) throws Exception {
	HashSet s = new HashSet(slots);
	for (Iterator slotIterator = slots.iterator(); slotIterator.hasNext(); ) {
	    String slotLayerId = (String) slotIterator.next();
	    PageSlot slot = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(slotLayerId).getThePageSlot();
	    PageSlotLayer layer = null;
	    Collection c = PageSlotLayerUtil.getLocalHome().findByPageSlotAndImpositionLayer(slot.getId(), impositionLayerId);
	    Iterator it = c.iterator();
	    if(it.hasNext())
	    	layer = (PageSlotLayer) it.next();
	    if (layer != null)
		s.add(layer.getId());
	}
	return new Vector(s);
    }

    /**
     * Builds the tickets for an ImposeProof task over the given inputs, or returns null when the
     * controller has no task. Unlike the execute methods, a failure is wrapped without rolling
     * back.
     */
    public Collection url2FastTrackTicket(String jobId, Vector vector, AT_TTicket ticket) throws FastTrackException {
	try {
	    ImposeProofControllerServiceLocal controller = LookupMgr.getImposeProofControllerLocal();
	    Task task = controller.getTask(jobId, Uri.ConvertURLs2Selection(new ServerContext(jobId), vector), ticket);
	
	    if (task == null)
		return null;
	    return controller.createTickets(jobId, task);
	} catch (Exception e) {
	    throw (FastTrackException.createException
		   (jobId, "Unable to retrieve imposition proof task for ticket '" + ticket.Name() + "'", e));
	}
    }

    /**
     * For each selected book, this launches one "batchbrix.imp2grs" child ticket, or one per
     * imposition layer when dynamic and layers exist. The same ticket and parameters object is
     * changed and handed to every launch, so BookSelection, LayerSelection and the output
     * directory are reset before each one. It returns that input ticket as last changed.
     */
    public AT_TTicket taskExecuteWithIds(String jobId, AT_TTicket ticket, TM_TProxy proxy, Hashtable smartIds, boolean dynamic, String impositionId, Collection layerIds) throws FastTrackException {
	logger.debug("task execute2 in IMP2WCRSplitter");
	try {
	    TaskLauncherServiceLocal taskLauncherService = LookupMgr.getTaskLauncherLocal();
	    Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
	    Hashtable parameters = ticket.Parameters();
	    // PDFOUT parameters are loaded only when Pyrout.DownloadEnabled is true. Any failure, a
	    // missing Pyrout table included, is only logged, and the task continues without that step.
	    try {
		Hashtable pyrout = (Hashtable) parameters.get("Pyrout");
		Boolean downloadEnabled = (Boolean) pyrout.get("DownloadEnabled");
		if (downloadEnabled != null && downloadEnabled) {
		    String pdfOutTicketName = (String) pyrout.get("PDFOutTicketName");
		    logger.debug("Loading pdfoutticket " + pdfOutTicketName);
		    parameters.put("PDFOUT", LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jobId, pdfOutTicketName).Parameters());
		}
	    } catch (Throwable t) {
		logger.warn("Could not load PDFOUT ticket, Skipping generate PDF for download step.");
		logger.warn(t.getMessage(), t);
	    }
	
	    Vector books = new Vector();
	    // A String BookSelection such as "*" expands to every book as 1..n, so three books give 1,
	    // 2 and 3. A Vector is used as given. A missing BookSelection makes getClass throw, which
	    // ends in the rollback below.
	    if(parameters.get("BookSelection").getClass().equals(String.class)){
	    	Collection c=imposition.getTheBook();
	    	for(int i=1;i<=c.size();i++){
	    		BG_TUInt32 bgtui=new BG_TUInt32();
	    		bgtui.setValue(i);
	    		books.add(bgtui);
	    	}
	    }else{
	    	books.addAll((Vector)parameters.get("BookSelection"));
	    }
	    for (int bookIndex = 0; bookIndex < books.size(); bookIndex++) {
			FastTrackTicket ftTicket = new FastTrackTicket("batchbrix.imp2grs");
			ticket.SetTaskName("batchbrix.imp2grs");
			Vector book = new Vector();
			book.add((BG_TUInt32) books.get(bookIndex));
			// Each pass narrows BookSelection to one book, so after the loop the ticket holds only
			// the last book.
			parameters.put("BookSelection", book);
			parameters.put("SmartIds", smartIds);
			Hashtable tasknfo = ticket.TaskInfo();
			tasknfo.remove("OutputDir_TE");
			ticket.SetTaskInfo(tasknfo);
			logger.debug("outputdir set too");
			logger.debug(ticket.OutputDir());
			// A dynamic run passes the layer count and the one-up template. A static run uses the
			// imposition's own IMP file as the sole input and removes Dynamic and Template, so
			// values from an earlier pass do not carry over.
			if (dynamic) {
			    parameters.put("Dynamic", Integer.valueOf(imposition.getTheImpositionLayer().size()));
			    parameters.put("Template", "Oneup.imp");
			} else {
			    Vector inputs = new Vector();
			    FileProxy fileproxy = imposition.getTheFileProxy();
			    if (fileproxy != null && fileproxy.getFileType().equalsIgnoreCase("IMP")) {
				inputs.addElement(new BG_TURL(fileproxy.getUrl()));
				ticket.SetInputs(inputs);
			    }
			    parameters.remove("Dynamic");
			    parameters.remove("Template");
			}
			ticket.SetParameters(parameters);
			
	
	
		
			// includeLayer0 and includeLayer1 are read before the loop because LayerSelection is
			// overwritten on each pass. For example, with layer index 1, background index 0 and an
			// original selection containing 0, the selection becomes [0, 3, 2]. The output folder
			// is suffixed with book number and layer index.
			if (layerIds.size() > 0 && dynamic) {
			    int includeLayer0 = 0;
			    int includeLayer1 = 0;
			    Object layerSelectionParam = parameters.get("LayerSelection");
			    Vector layerSelection = layerSelectionParam instanceof Vector ? (Vector) layerSelectionParam : null;
			    if (layerSelection != null && layerSelection.contains(new BG_TUInt32(0L)))
				includeLayer0 = 1;
			    if (layerSelection != null && layerSelection.contains(new BG_TUInt32(1L)))
				includeLayer1 = 1;
			    Iterator layerIterator = layerIds.iterator();
			    ImpositionLayer background_layer = LookupMgr.getUseCaseManagerLocal().getBackgroundLayerLocal(jobId, imposition);

			    while (layerIterator.hasNext()) {
				String layerId = (String) layerIterator.next();
				ImpositionLayer imposition_layer = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(layerId);
				
				// The background layer is skipped only when several layers are selected; on its
				// own it is launched like any other layer.
				if ((layerIds.size() > 1) && (imposition_layer.equals(background_layer)))
				    continue;
			
				ticket.SetOutputDir(SetupOutputDir(jobId, ticket ,ticket.ShortTaskID()+"_" + FastTrackToolBox.toString(Integer.valueOf(bookIndex + 1)) + "_" + FastTrackToolBox.toString(Integer.valueOf( imposition_layer.getLayerIndex()))));
				Vector selectedLayers = new Vector();
				if (includeLayer0 != 0)
				    selectedLayers.add(new BG_TUInt32(0L));
				if (includeLayer1 != 0)
				    selectedLayers.add(new BG_TUInt32(1L));
				selectedLayers.add(new BG_TUInt32(2 + imposition_layer.getLayerIndex()));
				if (background_layer != null && !imposition_layer.equals(background_layer)) {
				    selectedLayers.add(new BG_TUInt32(2 + background_layer.getLayerIndex()));
				}
				parameters.put("LayerSelection", selectedLayers);
				ticket.SetParameters(parameters);
				ftTicket.setTicket(ticket);
				ftTicket.setParent(ticket.TaskID());


				taskLauncherService.launchTicketAsyncImmediate(jobId, ftTicket);
			    }
			} else {
					// Without per-layer splitting, one ticket is launched per book, with the book
					// number as the folder suffix and an empty output name.
					ticket.SetOutputDir(SetupOutputDir(jobId,ticket , ticket.ShortTaskID()+"_" + FastTrackToolBox.toString(Integer.valueOf(bookIndex + 1))));
					ticket.SetOutputName("");
			    ticket.SetParameters(parameters);

			    ftTicket.setTicket(ticket);
			    ftTicket.setParent(ticket.TaskID());

			    taskLauncherService.launchTicketAsyncImmediate(jobId, ftTicket);
			}
	    }
	} catch (Exception e) {
	    throw (FastTrackException.rollbackAndCreateException
		   (jobId, "IMP2WCRSplitter task failed.", e, getSessionContext()));
	}
	return ticket;
    }

    /**
     * Fetches the configuration service needed to resolve job directories; any failure becomes a
     * CreateException with the same message.
     */
    public void ejbCreate() throws CreateException {
	try {
	    iConfiguration = ConfigurationService.getService();
	} catch (Exception e) {
	    throw new CreateException(e.getMessage());
	}
    }

    public void ejbPostCreate()
	throws CreateException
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

    public void setSessionContext(SessionContext sessionContext)
    {
	// The container-supplied context is kept so that failures can mark the transaction for
	// rollback.
	iSessionContext = sessionContext;
    }

    protected SessionContext getSessionContext() {
	return iSessionContext;
    }

    protected SessionContext iSessionContext = null;
}
