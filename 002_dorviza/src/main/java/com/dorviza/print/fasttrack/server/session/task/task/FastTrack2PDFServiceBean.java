/*
 * Session bean that turns the plates of a ticket into PDF flat sets and can optionally rewrite
 * their inks. taskStarted records a task history once per task ID, storing the page slot layer
 * elements that the ticket check reports. taskExecute calls exportPDF through the local interface
 * from LookupMgr. exportPDF resolves the input selection into plates, groups them into a
 * PlateSetSet, builds flat sets and writes them with PDFOut. When color mappings are enabled,
 * reMapPlanes fills an application ticket with ink keep and rename parameters and hands it to the
 * context to run. Failures are wrapped by rollbackAndCreateException using the session context, so
 * setSessionContext must run before any of these calls.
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

public class FastTrack2PDFServiceBean implements SessionBean
{
	protected Logger logger = Logger.getLogger(FastTrack2PDFService.class.getName());

    /**
     * Set by the container through setSessionContext and passed to every
     * rollbackAndCreateException call.
     */
    protected SessionContext iSessionContext = null;
    
    /**
     * Folder of the application ticket that reMapPlanes loads; "/Default" is appended to it there.
     */
    private String getTicketPath() throws Exception
    {
    	return "PDFCOLOR";
    }
    
    public void taskStarted(String aShardId, AT_TTicket aTicket, String aName) throws FastTrackException
    {
    	try
        {
    		// An existing history for this task ID ends the call, so repeated start events for the
    		// same task add nothing.
    		TaskHistory history = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(aShardId, aTicket.TaskID());
        	if (history != null)
        		return;
        	// Histories are only created when the ticket check returns at least one element; a
        	// null or empty result records nothing.
        	HashSet elements = LookupMgr.getImposeProofControllerLocal().checkTicket(aShardId, aTicket);
        	if (elements != null && !elements.isEmpty())
        	{
        		history = TaskHistoryManager.addTaskHistory(aShardId, aTicket, aName);
        		// The last flag is true only when the history returned by addTaskHistory carries a
        		// different task ID from the ticket's own.
        		LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(aShardId, history, "PageSlotLayer", elements, !history.getTaskId().equals(aTicket.TaskID()));
        	}
        }
        catch (Throwable e)
        {
        	throw FastTrackException.rollbackAndCreateException(aShardId, "Unable to handle FastTrack2PDF event.", e, getSessionContext());
        }
    }
    
    /**
     * Adds a task history with the ticket's page slot layers unless one already exists.
     */
    public void taskStarted(String aShardId, AT_TTicket aTicket) throws FastTrackException
    {
    	logger.info("task started");
    	try
        {
        	// Uses the fixed history name "Proof".
        	taskStarted(aShardId, aTicket, "Proof");
        }
        catch (Throwable e)
        {
        	throw FastTrackException.rollbackAndCreateException(aShardId, "Unable to handle FastTrack2PDF event.", e, getSessionContext());
        }
        logger.info("task started in FastTrack2PDF");
    }    
    /**
     * @return the given chain finished flag
     */
    public boolean taskFinished(String aShardId, AT_TTicket aTicket, boolean aChainFinished) throws FastTrackException
    {
    	logger.info("task finished in FastTrack2PDF");
    	// Only logs; the flag is returned unchanged, so this bean never alters the chain state.
    	if(aChainFinished)
    	{
    		logger.info("chain finished");
    	}
    	else
    	{
    		logger.info("chain not finished");
    	}
        return aChainFinished;
    }

    public void taskInit(String aJobId, AT_TTicket aTicket, TM_TProxy aProxy) throws FastTrackException
    {
    }

    /**
     * Remaps the ink planes of the plate sets whose mapped file does not exist yet.
     * @param aFlatSetList the flat sets whose plate sets are remapped
     */
    public Vector reMapFlatSets(String aShardId, FastTrackContext aContext, Vector aFlatSetList, AT_TTicket aTicket) throws FastTrackException
    {
        logger.info("remapping planes for color bar");
        // Returned to the caller as it is.
        Vector lSetList = new Vector();
        try
        {
        	FastTrack2PDFServiceLocal fastTrack2PDF = LookupMgr.getFastTrack2PDFLocal();
            Iterator lFlatSetsIter = aFlatSetList.iterator();
            Iterator lSetsIter;
            PlateSet plateSet = null;
            while (lFlatSetsIter.hasNext())
            {
                LFlatSet flatSet = (LFlatSet) lFlatSetsIter.next();
                // Only the plate sets the flat set reports as needing a remap are visited.
                lSetsIter = flatSet.getPlateSetsToRemap().iterator();
                while(lSetsIter.hasNext())
                {
                    plateSet = (PlateSet)lSetsIter.next();
                    String uri = plateSet.getMappedUri();
                    // The mapped URI string is treated as a local file path for the existence
                    // check.
                    File f = new File(uri);
            
                    // The mapped path is set before the check, so reMapPlanes uses this URI as its
                    // output location.
                    plateSet.setMappedPath(uri);

                    // Plate sets whose mapped file already exists are skipped, so repeated calls
                    // do not run the color task again; a missing file triggers a remap with no
                    // proxy and aFtp false.
                    if(!f.exists())
                    	fastTrack2PDF.reMapPlanes(aShardId, aContext, plateSet, null, false);

                }
            }
        }
        catch (Exception e)
        {
        	logger.error(e.getMessage(), e);
            throw FastTrackException.rollbackAndCreateException(aShardId, "Remap planes for color bar failed.", e, getSessionContext());
        }
        return lSetList;
    }

	public Vector exportPDF(String aShardId, FastTrackContext aContext, AT_TTicket aTicket, Progress aProgress) throws Exception {

 		logger.info("task execute2 in FastTrack2PDF");

 		// Three child progresses are created from the caller's progress with 10, 10 and 80; the
 		// first two are ticked once each and the last goes to PDFOut.
 		Progress lManualParserProgress = new Progress(aProgress, 10);
        Progress lFlattenProgress      = new Progress(aProgress, 10);
 		Progress pdfProgress      = new Progress(aProgress, 80);
 		
 		
 		PlateSetSet lPlateSetSet = null;
 		ElementSelection lSelection = null;
 		Collection lElements = null;

 		// The ticket needs at least one input, since firstElement throws on an empty vector; the
 		// first input decides how the selection is built.
 		Vector lInputs = aTicket.Inputs();
 		BG_TURL lUrl = (BG_TURL) lInputs.firstElement();
 		// A dummy URL means the inputs describe elements, so all inputs are converted; otherwise
 		// only the first input's imposition is selected.
 		if (Uri.isDummyUrl(lUrl))
     		lSelection = Uri.ConvertURLs2Selection(aContext, lInputs);
 		else
 		{
 			Imposition lImp = FileLib.getImposition(aContext, lUrl);
 			if (lImp == null)
 				throw new FastTrackException("Could not find Imposition.");
 			Vector lImps = new Vector();
 			lImps.add(lImp.getId());
 			lSelection = new ElementSelection(aContext.getJobId(), lImps, "Imposition");
 		}

 		// Only Plate elements of the selection are output; an empty result stops the task with
 		// TaskError.
 		lElements = lSelection.getElementsOfType(aContext, "Plate");
 		if (lElements.isEmpty())
 			throw new TaskError("No plates selected for output");
 		else
 		{
     		lPlateSetSet = new PlateSetSet();
     		lPlateSetSet.addPlates(aContext, lElements);
 			lManualParserProgress.tick();
 		}
 		
		FastTrack2PDFTicketParameters lParameters = new FastTrack2PDFTicketParameters(aTicket.Parameters(), aContext);
		
		// When the resolved output name contains the token, every occurrence is removed and the
		// rest must parse as a whole number of minutes, for example "waitAFEWMINUTES3" gives "3"
		// and sleeps 3 × 60000 = 180000 ms. Any other leftover text makes parseInt throw
		// NumberFormatException.
		if ((lParameters.getOutputNameResolved()).contains("waitAFEWMINUTES")) {
			String lString = ((lParameters.getOutputNameResolved())).replace("waitAFEWMINUTES", "");
			int lSleepTime = Integer.parseInt(lString);
			int lOneSecond = 1000;
			int lOneMinute = lOneSecond * 60;
			Thread.sleep(lSleepTime * lOneMinute);
		}
 			
 		logger.info("ceating flatset for plateset " + lPlateSetSet.toString());
 		// The flat sets are returned to the caller after the PDF is written; taskExecute reads the
 		// first flat of each one.
 		Vector lFlatSets = LFlatSet.createFlatSets(aContext, lPlateSetSet, lParameters);		 		
 		lFlattenProgress.tick();

 		PDFOut lPdfOut = new PDFOut();
 		lPdfOut.exportPDF(aShardId, aContext, lFlatSets, pdfProgress);
 		
 		return lFlatSets;
 	}    
	
	/**
     * Exports the ticket's plates to PDF and sets the resulting flat set URLs as the ticket outputs.
     */
    
    public AT_TTicket taskExecute(String aShardId, FastTrackContext aContext, AT_TTicket aTicket, TM_TProxy aProxy) throws Exception
    {
    	// Top-level progress bound to the task manager proxy and this task ID; all export work
    	// reports through its single 100 child.
    	Progress lProgress = new Progress(aProxy, aTicket.TaskID() );
    	
    	FastTrack2PDFServiceLocal fastTrack2PDF = LookupMgr.getFastTrack2PDFLocal();
        Progress downLoadProgress = new Progress(lProgress, 100);
        
    	lProgress.setStage(Loc.translate("Initializing"));
		FastTrack2PDFTicketParameters lTaskParameters = new FastTrack2PDFTicketParameters(aTicket.Parameters(), aContext);
		// The ticket is stored on the context before the export, which builds parameters and flat
		// sets from that context.
		aContext.setTicket(aTicket);
		Vector lFlatSetList = null;
	
        // Called through the local interface rather than on this instance.
        lFlatSetList = fastTrack2PDF.exportPDF(aShardId, aContext, aTicket, downLoadProgress);
        Vector lMappedUris = new Vector();
        Iterator lFlatsIter = lFlatSetList.iterator();
        while(lFlatsIter.hasNext())
        {
                LFlatSet flatSet = (LFlatSet)lFlatsIter.next();
                // Only the plate set of the first flat in each flat set is remapped.
                if(lTaskParameters.getApplyColorMappings())
                {
                        PlateSet plateSet = flatSet.getFlats()[0].getPlateSet();
                        // Setting the mapped path to the plate set's own path makes reMapPlanes
                        // write its output to the input's directory and file name.
                        plateSet.setMappedPath(plateSet.getPath());
                        lProgress.setStage(Loc.translate("Remapping Colors"));
                        logger.info("Remapping Colors for flat " + flatSet.getUri());
                        fastTrack2PDF.reMapPlanes(aShardId, aContext, plateSet, null, false);
                }
                logger.info("Adding output to ticket " + flatSet.getUri());
                // One output per flat set, in flat set order, converted from the local path to a
                // BG_TURL.
                lMappedUris.add(BGTypesNativeProxy.local2url(flatSet.getUri()));
        }
        
        // Replaces any outputs the ticket had with the exported flat set URLs.
        aTicket.SetOutputs(lMappedUris);
        
        return aTicket;
    }

    public void reMapPlanes(String aShardId, FastTrackContext aContext, PlateSet plateSet, TM_TProxy aProxy, boolean aFtp) throws Exception
    {
    	
        logger.info("remapping planes");
    	
    	// The application ticket is loaded for the context's shard ID.
    	String lShardId = aContext.getShardId();
    	
    	LookupMgr.getTaskLauncherLocal();
    	
        AT_TTicket lTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(lShardId, getTicketPath() + "/Default");
        
        Hashtable lParams = lTicket.Parameters();
        // All inks are removed with "*" and then the plate set's selection is kept and renamed
        // with its mapping.
        Vector removeInks = new Vector();
        removeInks.add("*");
        lParams.put("REMOVE_INKS", removeInks);
        lParams.put("KEEP_INKS", plateSet.getInkSelection());
        lParams.put("RENAME_INKS", plateSet.getInkMapping());
        lParams.put("FAIL_ON_FORCED_COLOR_SPACE_CONVERSIONS", false);
        lTicket.SetParameters(lParams);

        // Only the input conversion is checked; a path that cannot be converted stops the remap
        // with FastTrackException.
        BG_TURL urlIn = (BGTypesNativeProxy.local2url(plateSet.getPath()));
        if(urlIn == null)
        {
        	throw new FastTrackException("could not convert url " + plateSet.getPath() + " to BG_TURL");
        }
        
        BG_TURL urlOut = (BGTypesNativeProxy.local2url(plateSet.getMappedPath()));
        
        // The output location comes from the plate set's mapped path, so setMappedPath must have
        // been called first.
        lTicket.SetOutputDir(urlOut.Parent());
        // Strips the extension in three spellings, for example "plate_1.PDF" becomes "plate_1";
        // each replace removes every occurrence, so "a.pdf.pdf" becomes "a".
        lTicket.SetOutputName(urlOut.FilePart().replace(".pdf", "").replace(".PDF", "").replace(".Pdf", ""));
        
        Vector lInputs = new Vector();
        lInputs.add(urlIn);
        lTicket.SetInputs(lInputs);

        Hashtable taskInfo = lTicket.TaskInfo();
        // The "OutputDir_TE" entry is dropped from the task info before the info is written back
        // to the ticket.
        taskInfo.remove("OutputDir_TE");

        lTicket.SetTaskInfo(taskInfo);

        logger.info("outputdir set to " + lTicket.OutputDir());

        logger.info("launching ink remap task");
        // The context runs the filled ticket; aProxy and aFtp are not read in this method.
        aContext.handleWithPdfColor(lTicket);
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
     * Stored for getSessionContext, which the exception wrapping depends on.
     */
    public void setSessionContext(SessionContext aCtx)
    {
        iSessionContext = aCtx;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

}
