/*
 * Imports a JDF imposition from the ticket's first input into a job and returns the ticket with
 * one output URL per imported imposition. Each imported imposition gets a name resolved from the
 * output-name template, or the input file name if that resolves empty. Before it is renamed, other
 * impositions in the job that already have that name are removed. Any exception rolls back through
 * the session context and is rethrown as a FastTrackException, so the container must call
 * setSessionContext before taskExecute runs. The other task callbacks only log.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.templatenames.T_TCFS;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Progress;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.session.io.ImportJDFImpositionServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class JDF2FastTrackServiceBean implements SessionBean {

	/*
	 * Logging
	 */

	protected Logger logger = Logger.getLogger(JDF2FastTrackService.class.getName());

	/*
	 * SessionContext reference
	 */

	protected SessionContext iSessionContext = null;

	/*
	 * Business methods.
	 */

	public AT_TTicket taskExecute(String jobId, FastTrackContext ctx, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
		try {
			
			
			// Progress is reported through the task manager proxy under this ticket's task ID. The
			// three children below are each ticked once, at the end of their stage.
			Progress progress = new Progress(proxy, ticket.TaskID());
			progress.setStage(Loc.translate("Initializing")); 
			
			Progress progressPrepare =  new Progress (progress,10);
			Progress progressImport =  new Progress (progress,80);
			Progress progressFinish =  new Progress (progress,10);
			
			

			// services
			BG_TURL inputURL = (BG_TURL) ticket.Inputs().firstElement();
			ImportJDFImpositionServiceLocal ijList = LookupMgr.getImportJDFImpositionLocal();
			// Ticket parameters are wrapped once and supply both the import options and the
			// output-name template used in the loop.
			JDF2FastTrackTicketParameters ticketParameters = new JDF2FastTrackTicketParameters(ticket.Parameters());

			boolean originDeleted = true;
			boolean replaceExisting = false;
			
			progressPrepare.tick();

			// get the informations
			progress.setStage(Loc.translate("Importing")); 
			BG_TURL outputDir = new BG_TURL(inputURL, "dummyname.Imposition");

			// The returned IDs are used as String primary keys in the loop. They also act as the
			// exclusion set that keeps impositions from this import from being deleted as
			// duplicates.
			Collection importedIds = ijList.importImposition(jobId, ctx, inputURL, outputDir, ticketParameters, originDeleted,
					replaceExisting);
			Iterator it = importedIds.iterator();
			
			progressImport.tick();
			progress.setStage(Loc.translate("Finishing")); 
			Vector newFiles = new Vector();

			String outputResolved = ticketParameters.getOutputNameResolved();
			T_TName nt = new T_TName();
			CFS_TProxy cfs = ctx.getCfsProxy();
			String treeName = cfs.GetServerTreeName().toLowerCase();
			// The name template is filled from four config-server template sets in this fixed
			// order. It then gets the context as its user lookup handler, and all of this happens
			// before the first Resolve call.
			T_TCFS.FillTempl(nt, cfs, treeName, "TaskTemplateNames", "jdf2fasttrack", null);
			T_TCFS.FillTempl(nt, cfs, treeName, "TaskUserTemplateNames", "jdf2fasttrack", null);
			T_TCFS.FillTempl(nt, cfs, treeName, "TemplateNames", "global", null);
			T_TCFS.FillTempl(nt, cfs, treeName, "TemplateNames", "user", null);
			nt.SetUserLookupHandler(ctx);

			while (it.hasNext()) {
				String imissitionId = (String) it.next();
				
				Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(imissitionId);

				// The context's plate set is replaced only when the template uses plate or page
				// tokens. Otherwise it keeps whatever value it already had, possibly from an
				// earlier imposition in this loop.
				if (outputResolved.contains("tname_plate_") || outputResolved.contains("tname_page")) {					
					ctx.setPlateSet(new PlateSet(imposition));
				}
				
				String impositionName = nt.Resolve(outputResolved);
				// For example, if the template resolves to an empty string, the imposition takes
				// the file part of the input URL as its name.
				if (impositionName.length() == 0) {
					impositionName = inputURL.FilePart();
				}
				
				// The job's impositions are queried again on every pass, so earlier removals in
				// this run are not seen again.
				Collection imps = ImpositionUtil.getLocalHome().findByJid(jobId);				
				for (Iterator iterator = imps.iterator(); iterator.hasNext();) {
					Imposition i = (Imposition) iterator.next();
					
					// Impositions imported in this run are excluded by ID so they are never removed. Names are
					// compared exactly, including case.
					if(i.getImpositionName().equals(impositionName)&&!i.getId().equals(imposition.getId())&&!importedIds.contains(i.getId())){
						//Imposition with same name is already present. Delete it.
						try {
							// Removal goes through the pagelist manager for the context's shard. A
							// failure here does not stop the task.
							LookupMgr.getPagelistManagerLocal().removeImposition(ctx.getShardId(), i.getId());
						} catch (Exception e) {
							// Don't throw exception remove is not crucial. set task to warning task state and log warning.
							e.printStackTrace();
							ctx.setTaskState(1);
							logger.warn("Failed to remove existing Imposition "+impositionName);
						}
					} 
				}
				
				// The name is set only after the duplicates are removed. The current imposition is
				// excluded by ID, so it is never removed by its own new name.
				imposition.setImpositionName(impositionName);
				
				
				Uri fileUri = new Uri(jobId,"FTImposition",imissitionId);
				
				// A placeholder file is created in the warehouse for this imposition if none
				// exists, and its URL becomes the task output.
				FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(ctx, fileUri);
				
				newFiles.add(fileUri.getDummyFileUrl(ctx));
			}

			// The collected URLs replace the ticket's outputs, with one entry per imported
			// imposition, in import order.
			ticket.SetOutputs(newFiles);
			ticket.SetExecutionStatus(0);
			
			progressFinish.tick();
			return ticket;
		} catch (Exception e) {
			// Every failure, including those from lookups and the import, is wrapped here. The
			// stored session context is passed along so the transaction can be rolled back.
			throw FastTrackException.rollbackAndCreateException(jobId, "JDF2FastTrack task failed.", e, getSessionContext());
		}
	}

	

	
	public void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException {		
		logger.info("task started in JDF2FastTrack"); 
	}

	/**
	 * The chain-finished flag is only logged and returned unchanged.
	 */
	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean chainInfo) throws FastTrackException {		
		logger.info("handling task finished in JDF2FastTrack"); 
		if(chainInfo){
			logger.info("chain finished");
		}else{
			logger.info("chain not finished");
		}
		
		return chainInfo;
	}

	public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
		
	}

	/**
	 * @see javax.ejb.SessionBean#ejbCreate()
	 */
	public void ejbCreate() throws CreateException {
	}
	/**
	 * @see javax.ejb.SessionBean#ejbPostCreate()
	 */
	public void ejbPostCreate() throws CreateException {
	}
	/**
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() {
	}
	/**
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
	}
	/**
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
	}
	/**
	 * Sets the sessionContext parameter 
	 * 
	 * @param sessionContext the sessionContext to set.
	 */
	public void setSessionContext(SessionContext sessionContext) {
		// Stored so that taskExecute can pass it on when it rolls back after a failure.
		this.iSessionContext = sessionContext;
	}

	/**
	 * Returns session context
	 * 
	 * @return Returns the sessionContext.
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
	// end Business methods
}
