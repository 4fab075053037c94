/*
 * Exports impositions as JDF files through a JDF export service, one file per imposition.
 * taskStarted records a task history of the page slot layers a ticket touches, at most once per
 * task id. taskExecute flushes the status retriever and turns the inputs into an element
 * selection. It then resolves an output file and folder for each imposition from name templates
 * and calls the exporter, collecting the file URLs as outputs. getImposition finds the imposition
 * behind a ticket's first input. Every failure is wrapped by rollbackAndCreateException with the
 * session context.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ExportTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.session.io.ExportJDFImpositionServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;
import com.dorviza.print.fasttrack.server.session.task.controller.ImposeProofControllerServiceLocal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class FastTrack2JDFServiceBean implements SessionBean {
    private static final long serialVersionUID = 1L;
    protected Logger logger = Logger.getLogger(FastTrack2JDFService.class.getName());

    /**
     * Set in ejbCreate; no method shown here reads it.
     */
    private ConfigurationServiceMBean iConfiguration = null;

    protected SessionContext iSessionContext = null;

    /**
     * Records a task history for the page slot layers of the ticket.
     * 
     * @param jobId
     * @param pAT
     * @param pKeywordToUse
     * @throws FastTrackException
     */
    public void taskStarted(String jobId, AT_TTicket pAT, String pKeywordToUse) throws FastTrackException {
        // Returns early when a history already exists for this task id, so repeated start events
        // record the layers only once. A history is created only when checkTicket finds at least
        // one page slot layer. The last argument passed to addElementsLocal is true when the
        // history's task id differs from this ticket's.
        try {
            // check whether the task history already has been parsed for this task, if so just return, nothing todo anymore
            TaskHistory lTh = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobId, pAT.TaskID());
            if (lTh != null)
                return;

            ImposeProofControllerServiceLocal imposeProofControllerLocal = LookupMgr.getImposeProofControllerLocal();

            HashSet lPSLs = imposeProofControllerLocal.checkTicket(jobId, pAT);

            if (lPSLs != null && !lPSLs.isEmpty()) {
                // Create new TaskHistory
                lTh = TaskHistoryManager.addTaskHistory(jobId, pAT, pKeywordToUse);
                LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jobId, lTh, "PageSlotLayer", lPSLs, !lTh.getTaskId().equals(pAT.TaskID()));
            }
        } catch (Throwable e) {
            throw FastTrackException.rollbackAndCreateException(jobId, "Unable to handle JDF2FastTrack event.", e, getSessionContext());
        }

    }

    /**
     * Records the history under the keyword "Proof". Failures are wrapped again with the session
     * context for rollback.
     */
    public void taskStarted(String pID, AT_TTicket pTicket) throws FastTrackException {
        logger.info("task started");
        try {
            taskStarted(pID, pTicket, "Proof");
        } catch (Throwable e) {
            throw FastTrackException.rollbackAndCreateException(pID, "Unable to handle JDF2FastTrack event.", e, getSessionContext());
        }
        logger.info("task started in JDF2FastTrack");
    }

    public boolean taskFinished(String pID, AT_TTicket pTicket, boolean pOK) throws FastTrackException {
        logger.info("task finished in JDF2FastTrack");
        if (pOK)
            logger.info("chain finished");
        else
            logger.info("chain not finished");
        return pOK;
    }

    public void taskInit(String pID, AT_TTicket pTicket, TM_TProxy pDescendent) throws FastTrackException {
        // nothing todo
    }

    /**
     * Looks up by FID when given, then by the fid inside an FTImposition URI, and otherwise by
     * converting the first input URL. Unlike FT2PDF, nothing is launched when the conversion
     * fails, so null can be returned.
     */
    public Imposition getImposition(String pID, AT_TTicket pTicket, TM_TProxy tm) throws FastTrackException {
        try {
            ServerContext lServerContext = new ServerContext(pID);
            Hashtable lParams = pTicket.Parameters();
            Vector lInputs = pTicket.Inputs();
            BG_TURL lUrl = null;
            Imposition lImposition = null;
            lUrl = (BG_TURL) lInputs.get(0);
            if (lParams.containsKey("FID")) {
                lImposition = ImpositionUtil.getLocalHome().findByPrimaryKey((String) lParams.get("FID"));
            } else {
                Uri lUri = new Uri(lServerContext, lUrl);
                if (lUri.getType().equalsIgnoreCase("FTImposition"))
                    lImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(lUri.getFid());
                else
                    lImposition = FileLib.getImposition(lServerContext, lUrl);
            }
            return lImposition;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(pID, "FastTrack2JDF task failed.", e, getSessionContext());
        }
    }

    public AT_TTicket taskExecute(String jobId, FastTrackContext _fasttrack, AT_TTicket pTicket, TM_TProxy tm) throws FastTrackException {
        logger.info("new task execute in FastTrack2JDF");
        AT_TTicket output = null;
        try {

            // get the StatusRetrieverService to force a flush
            logger.info("Waiting for Async update");
        	// Called before any export work; the surrounding log lines describe it as waiting for
        	// an asynchronous update to finish.
        	StatusRetrieverService.getService().flush(jobId);
        	logger.info("Async update done");

            // adding the dbloc for the plugins
        	Loc.addDatabase("fasttrack_plugins");
            output = pTicket;

            // measures the time required to export the JDF
            long nExportStartime = System.currentTimeMillis ( );

            ExportJDFImpositionServiceLocal lExportLocal = LookupMgr.getExportJDFImpositionLocal();

        	// input field is filled in ...
			Vector lInputs = pTicket.Inputs();
			BG_TURL lUrl = (BG_TURL) lInputs.firstElement();
			ElementSelection lSelection;
			// A dummy first URL means all inputs are converted into the selection. Otherwise only
			// the first input is used, and its imposition forms a one-element Imposition
			// selection.
			if (Uri.isDummyUrl(lUrl)) {	
				lSelection = Uri.ConvertURLs2Selection(_fasttrack, lInputs);
			} else {
				Imposition lImposition = FileLib.getImposition(_fasttrack, lUrl);
				if (lImposition == null)	
					throw new FastTrackException("Could not find Imposition.");
				
				Vector jobIds = new Vector();
				jobIds.add(lImposition.getId());
				lSelection = new ElementSelection(_fasttrack.getJobId(), jobIds, "Imposition");
			}
				
			// get the output name
			String lOutputNameParam = (new ExportTicketParameters(pTicket.Parameters())).getOutputNameResolved();
			logger.info("OutputName: " + lOutputNameParam);
			
			// get the directory where to put the output
			BG_TURL lOutputDir = (BG_TURL) pTicket.OutputDir();

			// An imposition-selection URL is not a real folder, so the output goes to Layout/
			// under the job root instead.
			if (Uri.isImpositionSelection(lOutputDir))
				lOutputDir = new BG_TURL(_fasttrack.getRoot(), "Layout/");

			// collect the impositions from the selection
			Collection lImpositions = lSelection.getElementsOfType("Imposition");
			// Status 3 is set and the ticket is returned with its outputs unchanged.
			if (lImpositions.size() == 0) {
				// something went wrong converting the inputs to tickets
				logger.error("ERROR: could not convert input urls to imposition selection");
				pTicket.SetExecutionStatus(3);//fail
			} else {
				Iterator lImpositionIterator = lImpositions.iterator();
				Vector outputs = new Vector();
				// The output folder is itself a name template, resolved again for each imposition,
				// since plate or page tokens can differ per imposition.
				String parameterTemplate = lOutputDir.toString();
				while (lImpositionIterator.hasNext()) {
					String lImpositionId = (String)lImpositionIterator.next();
					Imposition lImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(lImpositionId);
					// Without an output name, each imposition uses its own name.
					String lOutputName = lOutputNameParam;
					if (lOutputName == null || lOutputName.length() == 0)
						lOutputName = lImposition.getImpositionName();

					//--------------------
					// We set the plateSet object only if the name templates need it.
					//--------------------
					if (lOutputName.contains("tname_plate_")
							|| parameterTemplate.contains("tname_plate_") 
							|| lOutputName.contains("tname_page_")
							|| parameterTemplate.contains("tname_page_")) {
						// Stored on the shared context, so a plate set from an earlier imposition
						// stays there for later ones.
						_fasttrack.setPlateSet(new PlateSet(lImposition));
					}

					String lFileName =  _fasttrack.resolve(lOutputName);
					String dirName = _fasttrack.resolve(parameterTemplate);
					
					BG_TURL lOutputDirURL;
					// An empty resolved folder falls back to the job root.
					if (dirName.length() == 0)
						lOutputDirURL = _fasttrack.getRoot();
					else 
						lOutputDirURL = new BG_TURL(dirName);

					// The extension is only added when the name has no dot. "Sheet1" becomes
					// "Sheet1.jdf", but "Sheet1.v2" is kept as is.
					if (!lFileName.contains("."))
						lFileName += ".jdf";

					BG_TURL lPDFUrl = new BG_TURL(lOutputDirURL, lFileName);
					String lPDFFile = BGTypesNativeProxy.url2local(lPDFUrl);
					logger.info("Creating jdf: " + lPDFFile);
					// The whole selection is passed along with the single imposition id being
					// exported. The background is null, and printer resources and XMP are both
					// enabled.
					lExportLocal.exportJDF(jobId, _fasttrack, lPDFUrl, lImpositionId, lSelection, /*background*/null, /*pEmbedPrinterRes*/true, /* use XMP */ true, new ExportTicketParameters(pTicket.Parameters()));
					outputs.add(lPDFUrl);	
					logger.info("Export time : "  + (System.currentTimeMillis ( ) - nExportStartime ));
				}
				// Outputs are replaced only on this path, in imposition iteration order.
				output.SetOutputs(outputs);
			}
		return output;
		} catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jobId, "FastTrack2JDF task failed.", e, getSessionContext());
        }
    }

    /**
     * Create the bean; loads the configuration service.
     * 
     * @see javax.ejb.SessionBean#ejbCreate()
     */
    public void ejbCreate() throws CreateException {
        try {
            iConfiguration = ConfigurationService.getService();
        } catch (Exception e) {
            throw new CreateException(e.getMessage());
        }
    }

    /**
     * @see javax.ejb.SessionBean#ejbPostCreate()
     */
    public void ejbPostCreate() throws CreateException {}

    /**
     * Remove bean from EJB container
     * 
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() {}

    /**
     * Passivate the bean
     * 
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() {}

    /**
     * Reactivate the bean
     * 
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() {}

    /**
     * Set session context
     * 
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx) {
        iSessionContext = ctx;
    }

    /**
     * Get session context
     */
    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
