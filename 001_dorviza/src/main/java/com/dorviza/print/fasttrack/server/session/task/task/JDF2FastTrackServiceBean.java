/*
 * Imports a JDF imposition file into impositions and returns one dummy-file URL per imported
 * imposition. taskExecute imports through ImportJDFImpositionService, then builds a template-name
 * resolver from the configuration tree. For each imposition it resolves the output name, deletes
 * other impositions in the shard with that name, renames the imported one and makes sure its dummy
 * file exists. Progress is split 10/80/10 over init, import and finish.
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

/**
 * This is the bean class for the JDF2FastTrackService enterprise bean.
 *
 * @ejb.bean name="JDF2FastTrackService"
 *	jndi-name="ejb/JDF2FastTrackService"
 *	type="Stateless"
 *	view-type="both"
 *	local-jndi-name="local/JDF2FastTrackService"
 *	@ejb.interface local-extends="javax.ejb.EJBLocalObject,
 *                            com.dorviza.print.fasttrack.server.session.task.TaskServiceLocal"
 *
 *	@ejb.home local-extends="javax.ejb.EJBLocalHome,
 *                         javax.ejb.EJBHome"
 *
 *	@ejb.transaction type="Required"
 */
public class JDF2FastTrackServiceBean
	implements SessionBean
{
	protected Logger logger;
	protected SessionContext iSessionContext = null;
	
	public JDF2FastTrackServiceBean()
	{
		super();
		logger = Logger.getLogger(JDF2FastTrackService.class.getName());
	}

	/**
	 * Only logs; this task needs no start-time bookkeeping.
	 */
	public void taskStarted(String aShardId, AT_TTicket aTicket) throws FastTrackException {
		logger.info("task started in JDF2FastTrack");
	}

	/**
	 * Only logs and hands the chain flag back unchanged.
	 */
	public boolean taskFinished(String aShardId, AT_TTicket aTicket, boolean aChainFinished) throws FastTrackException {
		logger.info("handling task finished in JDF2FastTrack");
		if (aChainFinished) {
			logger.info("chain finished");
		} else {
			logger.info("chain not finished");
		}
		return aChainFinished;
	}

	
	/**
	 * No initialisation work.
	 */
	public void taskInit(String aShardId, AT_TTicket aTicket, TM_TProxy aProgress) throws FastTrackException {
	}

	public AT_TTicket taskExecute(String aShardId, FastTrackContext aContext, AT_TTicket aTicket, TM_TProxy aProgress) throws Exception {
		Progress progress = new Progress(aProgress, aTicket.TaskID());
		progress.setStage(Loc.translate("Initializing"));
		
		Progress init_progress = new Progress(progress, 10);
		Progress import_progress = new Progress(progress, 80);
		Progress finish_progress = new Progress(progress, 10);
		
		Vector inputs = aTicket.Inputs();

		// Only the first input is imported. A BG_TURL built from it with the file name
		// "dummyname.Imposition" is passed alongside it.
		BG_TURL input = (BG_TURL) inputs.firstElement();
		ImportJDFImpositionServiceLocal importJDFImpositionService = LookupMgr.getImportJDFImpositionLocal();
		JDF2FastTrackTicketParameters parameters = new JDF2FastTrackTicketParameters(aTicket.Parameters(), aContext);
		
		// Fixed for this task: every resource is imported and existing impositions are not removed
		// by the import call itself; duplicates are handled below instead.
		boolean importAllResources = true; 
		boolean removeExisting = false;
		
		init_progress.tick();
		
		progress.setStage(Loc.translate("Importing"));
		
		Collection impositionIds = importJDFImpositionService.importImposition(aShardId, aContext, input, new BG_TURL(input, "dummyname.Imposition"), parameters, importAllResources, removeExisting);

		import_progress.tick();
		
		progress.setStage(Loc.translate("Finishing"));
		
		Vector outputs = new Vector();
		Iterator iter = impositionIds.iterator();

		String destName = parameters.getOutputNameResolved();
		
		// Fills the name template from four configuration sections in turn: task templates and
		// user task templates for "jdf2fasttrack", then global and user template names. The
		// context serves as the user lookup handler.
		T_TName desttName = new T_TName();
		
		CFS_TProxy cfs = aContext.getCfsProxy();
		String aTreeName = cfs.GetServerTreeName().toLowerCase();
		T_TCFS.FillTempl(desttName, cfs, aTreeName, "TaskTemplateNames", "jdf2fasttrack", null);
		T_TCFS.FillTempl(desttName, cfs, aTreeName, "TaskUserTemplateNames", "jdf2fasttrack", null);
		T_TCFS.FillTempl(desttName, cfs, aTreeName, "TemplateNames", "global", null);
		T_TCFS.FillTempl(desttName, cfs, aTreeName, "TemplateNames", "user", null);
		desttName.SetUserLookupHandler(aContext);
		while (iter.hasNext()) {
			String tempImpositionId = (String) iter.next();
			
			Imposition tempImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(tempImpositionId);
			
			if(destName.contains("tname_plate_")||destName.contains("tname_page")) {
				//RESOLVING tname_plate_* and tname_page* needs to be done imposition by imposition
				PlateSet planeSet = new PlateSet(tempImposition);
				// Otherwise the name would be resolved against whatever plate set the context held
				// before.
				aContext.setPlateSet(planeSet);
			}
			
			String newImpositionName = desttName.Resolve(destName);
			
			// An empty resolved name falls back to the input's file part, so "job.jdf" becomes the
			// imposition name.
			if (newImpositionName.length() == 0) {
				newImpositionName = input.FilePart();
			}

			// Remove any duplicate imported imposition
			Collection existingImpositionIds = ImpositionUtil.getLocalHome().findByJid(aShardId);
			Iterator iter2 = existingImpositionIds.iterator();
			while(iter2.hasNext()){
				Imposition tmpImp = (Imposition) iter2.next();
				// An existing imposition is deleted only when it has the new name, is not this
				// imposition and is not among the IDs just imported, so impositions from the same
				// import that share a name are all kept.
				if (tmpImp.getImpositionName().equals(newImpositionName) && !tmpImp.getId().equals(tempImposition.getId()) && !impositionIds.contains(tmpImp.getId())){
					try {
						LookupMgr.getPagelistManagerLocal().removeImposition(aContext.getShardId(), tmpImp.getId());
					}
					catch (Exception ex) {
						logger.error(ex.getMessage(), ex);
						// A failed removal marks the task state as 1, logs a warning and continues
						// with the next imposition instead of aborting the import.
						aContext.setTaskState(1);
						logger.warn("Failed to remove existing Imposition " + newImpositionName);
					}
				}
			}
			tempImposition.setImpositionName(newImpositionName);

			// Identifies the imposition by shard, type "FTImposition" and ID; its dummy-file URL
			// is what downstream tasks receive as input.
			Uri uri = new Uri(aShardId, "FTImposition", tempImpositionId);
			//Create dummy bg_tcd_file
			FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(aContext, uri);

			//URL of the dummy file is returned as output
			outputs.add(uri.getDummyFileUrl(aContext));
		}
		aTicket.SetOutputs(outputs);
		// Status 0 is set only after all impositions were renamed and given outputs.
		aTicket.SetExecutionStatus(0);
		finish_progress.tick();
		
		return aTicket;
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
	 * Stored for getSessionContext.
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
