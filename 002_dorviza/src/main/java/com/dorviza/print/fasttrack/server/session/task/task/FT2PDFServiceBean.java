/*
 * Runs an imposition-to-raster step as a batchbrix.imp2grs task and merges what it returns into
 * one result. taskExecute asks the impose-proof controller to split the incoming ticket into one
 * ticket per input. Each of those goes through taskExecuteWithIds, which gives it its own output
 * folder through SetupOutputDir and launches it synchronously. The returned result tables are then
 * concatenated into the original ticket. getImposition, getSlots and getUrls are separate lookups
 * from an imposition to its page slot layers and their normalized page file URLs. iConfiguration
 * is set in ejbCreate and must be set before SetupOutputDir is used.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.ImposeProofControllerServiceLocal;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class FT2PDFServiceBean implements SessionBean
{
	/**
	 * Named after the FT2PDFService interface rather than this bean class, so log settings for
	 * that name apply here.
	 */
	protected Logger logger = Logger.getLogger(FT2PDFService.class.getName());

	/**
	 * Loaded in ejbCreate; SetupOutputDir reads the job server from it, so it would fail on a bean
	 * that was never created.
	 */
	private ConfigurationServiceMBean iConfiguration = null;

	/**
	 * Passed to every rollbackAndCreateException call so a failure rolls back the container
	 * transaction.
	 */
	protected SessionContext iSessionContext = null;

	/**
	 * Builds the folder jobDir/tmpgrs/pSubDirName on disk and returns its URL. It checks that the
	 * job folder exists and is readable and writable, then creates each missing level. An existing
	 * folder is reused, and a failed mkdir throws.
	 */
	protected BG_TURL SetupOutputDir(String pId, String pSubDirName) throws Exception
	{
		BG_TURL lUrl = iConfiguration.getJobServer().GetJob(pId).getUrl();
		String jobDir = BGTypesNativeProxy.url2local(lUrl);
		String jobDirName = "tmpgrs";
		File indx = new File(jobDir);
		if (!indx.exists())
			throw new Exception(indx.getPath ( ) + ":jobdir non existing");
		if (!indx.canRead())
			throw new Exception(indx.getPath ( ) + ":jobdir-cannot read");
		if (!indx.canWrite())
			throw new Exception(indx.getPath ( ) + ":jobdir-cannot write");
		// tmpgrs is created before the subfolder because mkdir makes only one level and would fail
		// if the parent were absent.
		File temp = new File(indx, jobDirName);
		if (!temp.exists()) {
			logger.debug("about to make " + temp.getName());
			if (!temp.mkdir())
				throw new Exception(indx.getPath() + ":tmpdir " + temp.getAbsolutePath() + ":creation failed");
		}
		BG_TURL tmp = new BG_TURL(lUrl, jobDirName);
		File outIndx = new File(temp, pSubDirName);
		if (!outIndx.exists()) {
			logger.debug("about to make " + outIndx.getName());
			if (!outIndx.mkdir())
				throw new Exception(indx.getPath() + ":tmpdir " + outIndx.getAbsolutePath() + ":creation failed");
		}
		BG_TURL out = new BG_TURL(tmp, pSubDirName);
		return out;
	}

	/**
	 * For a job id, the folder is the task's short id followed by pSubDirName under tmpgrs.
	 * taskExecuteWithIds passes the short id itself, so a short id "T7" gives tmpgrs/T7T7. For
	 * anything else, the URL is a sibling named pSubDirName next to the WF_Folder ticket
	 * parameter, and this branch creates nothing on disk.
	 */
	protected BG_TURL SetupOutputDir(String pId, AT_TTicket pTicket, String pSubDirName) throws Exception
	{
		if (FastTrackContext.isJob(pId))
		{
			return SetupOutputDir(pId, pTicket.ShortTaskID() + pSubDirName);
		}
		else
		{
			Hashtable TicketParam = pTicket.Parameters();
			String lWF_Folder = (String) TicketParam.get("WF_Folder");
			BG_TURL tmpOutputFolder = new BG_TURL(lWF_Folder).Parent();

			BG_TURL output_Folder = new BG_TURL(tmpOutputFolder, pSubDirName);
			return output_Folder;
		}
	}

	public void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException
	{
		logger.info("task started in FT2PDF");
	}

	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean succeeded) throws FastTrackException
	{
		logger.info("task finished in FT2PDF");
		if (succeeded)
			logger.info("chain finished");
		else
			logger.info("chain not finished");
		return succeeded;
	}

	public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy tmp) throws FastTrackException
	{
	}

	/**
	 * Asks the entity convertor for the PageSlotLayer ids belonging to the given Imposition id.
	 * The cast requires the collection to hold only Strings.
	 */
	public String[] getSlots(String jobId, String pISuperId) throws Exception
	{
		Collection lSlots = LookupMgr.getEntityConvertorLocal().convert(jobId, pISuperId, "Imposition", "PageSlotLayer", null);
		String[] lStringArray = (String[]) lSlots.toArray(new String[lSlots.size()]);
		return lStringArray ;
	}

	/**
	 * Returns one entry per input id, in the same order. An entry is null when the layer or any
	 * link in layer → page assignment → page → normalized file is missing. Otherwise it is that
	 * file proxy's URL. An empty input gives an empty array.
	 */
	public String[] getUrls(String jobId, String[] pISuperId) throws Exception
	{
		String[] results = new String[pISuperId.length];

		for (int i = 0; i < pISuperId.length; i++)
		{
			PageSlotLayer lPSL = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pISuperId[i]);
			results[i] = lPSL == null ? null : lPSL.getThePageAssignment() == null ? null : lPSL.getThePageAssignment().getThePage() == null ? null : lPSL.getThePageAssignment().getThePage().getTheNormalizedFile() == null ? null : lPSL.getThePageAssignment().getThePage().getTheNormalizedFile ( ).getTheFileProxy().getUrl();
		}
		return results;
	}

	/**
	 * Uses an explicit FID parameter when present. Otherwise it converts the first input URL, so
	 * an empty input vector throws. If that conversion yields nothing, a default-selection task is
	 * launched as a child of this task, and the method blocks on tm until it ends. The conversion
	 * is then retried once, so null can still be returned.
	 */
	public Imposition getImposition(String jobId, AT_TTicket ticket, TM_TProxy tm) throws FastTrackException
	{
		try
		{
			ServerContext lJavaSiteContext = new ServerContext(jobId);
			TaskLauncherServiceLocal lTaskLauncher = LookupMgr.getTaskLauncherLocal();

			Hashtable lParams = ticket.Parameters();
		    Vector lInputs = ticket.Inputs();
		    
		    BG_TURL lUrl = null;
		    Imposition lImposition = null;
		    
		    lUrl = (BG_TURL) lInputs.get(0);
		    // Try to get a Imposition from the input Url. 
			
		    if (lParams.containsKey("FID")) {
		    	lImposition = ImpositionUtil.getLocalHome().findByPrimaryKey((String)lParams.get("FID"));
				
		    } else {

		    	lImposition = FileLib.getImposition(lJavaSiteContext, lUrl);
			
		    	if (lImposition == null) // the conversion failed so probably no imposition exists for this input
		    	{
		    		FastTrackTicket lTicket = LookupMgr.getImp2FasttrackControllerLocal().getDefault(jobId, lUrl, ticket.UserName(), new Hashtable());
				
		    		lTicket.setParent(ticket.TaskID());
		    		String lPImpId = lTaskLauncher.launchTicketAsync(jobId, lTicket);
		    		tm.WaitForTask(lPImpId); // wait until the default selections are computed.
				
		    		lImposition = FileLib.getImposition(lJavaSiteContext, lUrl); // retry the conversion
		    	}
		    }
			
			return lImposition;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jobId, "FT2PDF task failed.", e, getSessionContext());
		}
	}

	/**
	 * Public entry point; runs without a colorant set.
	 */
	public AT_TTicket taskExecute(String jobId, FastTrackContext fasttrack, AT_TTicket ticket, TM_TProxy tm) throws FastTrackException
	{
		return taskExecute(jobId, fasttrack, ticket, tm, null);
	}

	/**
	 * Any input ticket with status 3 contributes no results or outputs. ticketExecutionStatus ends
	 * as the value from the last ticket that returned 3 or 1, or 0 if none did.
	 */
	private AT_TTicket taskExecute(String jobId, FastTrackContext fasttrack, AT_TTicket ticket, TM_TProxy tm, Hashtable griSet) throws FastTrackException {
		logger.info("task execute in FT2PDF");
		AT_TTicket output = null;
		try
		{
			Vector lInputs = ticket.Inputs();
			ImposeProofControllerServiceLocal imposeProofControllerLocal = LookupMgr.getImposeProofControllerLocal();
			// Renamed before url2Ticket, so the per-input tickets derived from it can carry this
			// task name.
			ticket.SetTaskName("batchbrix.imp2grs");
			
			Collection inputTickets = imposeProofControllerLocal.url2Ticket(jobId, lInputs, ticket); // input ticket could contain more than one input

			output = ticket;
			if (inputTickets.size() == 0) {
				// something went wrong converting the inputs to tickets
				logger.error("ERROR: could not convert input urls to imposition selection");
				// No usable inputs: status 3 is set and the ticket is returned without outputs or
				// results.
				ticket.SetExecutionStatus(3);//fail
			} else {
				Iterator lTicketsIt = inputTickets.iterator();
				Vector outputResults = new Vector();
				Vector griResults = new Vector();
				Vector rotateResults = new Vector();
				Vector contentsResults = new Vector();
				Vector pageInfoResults = new Vector();
				Vector ShortSideDuplexResults = new Vector();
				Vector LongSideDuplexResults = new Vector();
				Vector RemappedInkSelectionsResults = new Vector();
				Vector PlateInfoResults = new Vector();
				Integer ticketExecutionStatus = 0;
				
				while(lTicketsIt.hasNext())
				{
					AT_TTicket lInputTicket = (AT_TTicket)lTicketsIt.next();
					// Captured before this ticket's GRI entries are appended; it is the offset for
					// this ticket's PageInfo indexes.
					Integer numColorants = griResults.size();
					AT_TTicket result = taskExecuteWithIds(jobId, lInputTicket, tm, griSet);

					if (result.ExecutionStatus() == 3) {
						ticketExecutionStatus = 3;
					} else {
						if (result.ExecutionStatus() == 1) {
							ticketExecutionStatus = 1;
						}
						
						Hashtable results = result.Results();
						Vector griArray = (Vector) results.get("GRI");
						griResults.addAll(griArray);
						rotateResults.addAll((Vector) results.get("Rotate"));
						contentsResults.addAll((Vector) results.get("Contents"));
						Vector pageInfoArray = (Vector) results.get("PageInfo"); 
						//Increment the index in PageInfo
						for (int i = 0; i < pageInfoArray.size(); i++) {
							Vector pageInfoTuple = (Vector)pageInfoArray.get(i);
							//index is the first in this tuple
							Integer incrIndex = (Integer) (pageInfoTuple.get(0));
							pageInfoTuple.set(0,incrIndex + numColorants);
						}
						pageInfoResults.addAll(pageInfoArray);
						ShortSideDuplexResults.addAll((Vector) results.get("ShortSideDuplex"));
						LongSideDuplexResults.addAll((Vector) results.get("LongSideDuplex"));
						// The whole remapped list is appended once per GRI entry of this ticket.
						// With 2 GRI entries and a list [a, b], the result gains a, b, a, b. An
						// error here is only logged, so the other result lists still merge.
						try {
							if (results.containsKey("RemappedInkSelection") && (results.get("RemappedInkSelection")) != null) {
								// one list of remapped colorants is added for each content stream
								for (int i = 0; i < griArray.size(); i++)
									RemappedInkSelectionsResults.addAll((Vector) results.get("RemappedInkSelection"));
							}
						} catch (Exception e) {
							logger.error("Error when consolidating RemappedInkSelection");
							e.printStackTrace();
						}
						PlateInfoResults.addAll((Vector) results.get("PlateInfo"));

						Vector outputArray = result.Outputs();
						outputResults.addAll(outputArray);
					}
				}
				
				// Every key is always present in the merged table, even when no ticket succeeded,
				// in which case each list is empty.
				Hashtable results = new Hashtable();
				results.put("GRI", griResults);
				results.put("Rotate", rotateResults);
				results.put("Contents", contentsResults);
				results.put("PageInfo", pageInfoResults);
				results.put("ShortSideDuplex", ShortSideDuplexResults);
				results.put("LongSideDuplex", LongSideDuplexResults);
				results.put("RemappedInkSelection", RemappedInkSelectionsResults);
				results.put("PlateInfo", PlateInfoResults);

				output.SetOutputs(outputResults);
				output.SetResults(results);
				output.SetExecutionStatus(ticketExecutionStatus);
			}
			return output;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jobId, "FT2PDF task failed.", e, getSessionContext());
		}
	}
	
	/**
	 * Prepares one input ticket and runs it synchronously as a child of itself. It sets the task
	 * name, creates the output folder under the short task id, and drops OutputDir_TE from the
	 * task info. The launcher's returned ticket, with its Results and Outputs, is what taskExecute
	 * merges.
	 */
	public AT_TTicket taskExecuteWithIds(String jobId, AT_TTicket ticket, TM_TProxy tm, Hashtable griSet) throws FastTrackException
	{
		
		logger.info("task execute2 in FT2PDF");
		AT_TTicket output = null;
		try
		{
			TaskLauncherServiceLocal lTaskLauncherLocal = LookupMgr.getTaskLauncherLocal();
		    Hashtable lParams = ticket.Parameters();
		    FastTrackTicket lFTTicket = new FastTrackTicket("batchbrix.imp2grs");
		    ticket.SetTaskName("batchbrix.imp2grs");
		    ticket.SetParameters(lParams);
		    // Must run after SetParameters because the non-job branch of SetupOutputDir reads
		    // WF_Folder from the parameters.
		    ticket.SetOutputDir(SetupOutputDir(jobId, ticket, ticket.ShortTaskID()));
		    Hashtable taskInfo = ticket.TaskInfo();
		    taskInfo.remove("OutputDir_TE");
		    ticket.SetTaskInfo(taskInfo);
		    logger.info("outputdir set too");
		    logger.info(ticket.OutputDir());
		    lFTTicket.setTicket(ticket);
		    lFTTicket.setParent(ticket.TaskID());
		    output = lTaskLauncherLocal.launchTicketSyncToTicket(jobId, lFTTicket);
		    return output;
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(jobId, "FT2PDF task failed. Could not execute sdb task on sdb server.", e, getSessionContext());
		}
	}

	/**
	 * Create the bean; loads the configuration service.
	 * 
	 * @see javax.ejb.SessionBean#ejbCreate()
	 */
	public void ejbCreate() throws CreateException
	{
		try
		{
			iConfiguration = ConfigurationService.getService();
		}
		catch (Exception e)
		{
			throw new CreateException(e.getMessage());
		}
	}

	/**
	 * @see javax.ejb.SessionBean#ejbPostCreate()
	 */
	public void ejbPostCreate() throws CreateException
	{
	}

	/**
	 * Remove bean from EJB container
	 * 
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove()
	{
	}

	/**
	 * Passivate the bean
	 * 
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate()
	{
	}

	/**
	 * Reactivate the bean
	 * 
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate()
	{
	}

	/**
	 * Set session context
	 * 
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext ctx)
	{
		iSessionContext = ctx;
	}

	/**
	 * Get session context
	 */
	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}

}
