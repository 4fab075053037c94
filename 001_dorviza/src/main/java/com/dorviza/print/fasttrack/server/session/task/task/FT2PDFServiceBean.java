/*
 * Runs the batchbrix.imp2grs task for a job on behalf of the task manager. taskExecute uses the
 * impose-proof controller to turn the ticket's input URLs into one or more per-imposition tickets.
 * It runs each one synchronously through taskExecuteWithIds and merges their outputs and result
 * vectors back into the caller's ticket. Each sub-ticket gets its own output directory from
 * SetupOutputDir, which for a job sits under the job's tmpgrs folder. getImposition, getSlots and
 * getUrls resolve the imposition entity, its page slot layers and their normalized file URLs.
 * ejbCreate must run before SetupOutputDir, because the configuration service it stores is what
 * locates the job.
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
	 * Named after the FT2PDFService class rather than this bean, so log output appears under that
	 * name.
	 */
	protected Logger logger = Logger.getLogger(FT2PDFService.class.getName());
	
	/**
	 * Configuration service, set in ejbCreate.
	 */
	private ConfigurationServiceMBean iConfiguration = null;
	
	/**
	 * The context environment.
	 */
	protected SessionContext iSessionContext = null;
	
	public FT2PDFServiceBean()
	{
		super();
	}
	
	/**
	 *	create a temporary ( local ) outputdir from given jobid and directory name.
	 */
	protected BG_TURL SetupOutputDir( String arJobID, String arDirName ) throws Exception
	{
		// Builds jobdir/tmpgrs/arDirName on the local file system, creating each missing level
		// with mkdir, and returns the matching URL. The job directory itself must already exist
		// and be readable and writable; otherwise an Exception naming the failed check is thrown.
		BG_TURL lJobURL = iConfiguration.getJobServer().GetJob(arJobID).getUrl();
		String	lTemp = "tmpgrs";   
		File	lJobDir = new File( BGTypesNativeProxy.url2local( lJobURL ) );
		
	  if ( ! lJobDir.exists() )
			throw new Exception( lJobDir.getPath() + ":jobdir non existing" ); 
	  else
		{
		  if ( ! lJobDir.canRead() )
			   throw new Exception( lJobDir.getPath() + ":jobdir-cannot read" ); 
		  if ( ! lJobDir.canWrite() )
			  throw new Exception( lJobDir.getPath() + ":jobdir-cannot write" ); 
			
			// tmpgrs is shared by every task of the job, and a folder that already exists is
			// reused as is.
			File lTempDir = new File( lJobDir , lTemp );
			if ( ! lTempDir.exists() ) 
			{
			  logger.debug( "about to make " + lTempDir.getName() );
			   if ( ! lTempDir.mkdir() ) 
				  throw new Exception( lJobDir.getPath() + ":tmpdir " + lTempDir.getAbsolutePath() + ":creation failed" ); 
			}
		  
			// The returned URL is built from the job URL rather than from the local File, so
			// callers get the URL form of the same path.
			BG_TURL lTempDirURL = new BG_TURL(lJobURL,lTemp);
			
			File lSelectionDir = new File( lTempDir, arDirName );
			if ( ! lSelectionDir.exists() )
			{
			  logger.debug( "about to make " + lSelectionDir.getName() );
			  if ( !  lSelectionDir.mkdir() ) 
		    	throw new Exception( lJobDir.getPath()+ ":tmpdir " + lSelectionDir.getAbsolutePath() + ":creation failed" ); 
			}
			
			return( new BG_TURL(lTempDirURL,arDirName) );
		}
	}
	
	/**
	 *	create a temporary ( local ) outputdir from given jobid and task parameters
	 */
	protected BG_TURL SetupOutputDir( String arJobID, AT_TTicket arTicket, String arSuffix ) throws Exception
	{
		// For a job, the folder is created under tmpgrs as ShortTaskID plus suffix. Otherwise the
		// path is the parent of the WF_Folder parameter plus the suffix, and nothing is created on
		// disk. taskExecuteWithIds passes the short task id as the suffix, so a job task T7 gets
		// tmpgrs/T7T7.
		BG_TURL lOutputDir;
		if ( FastTrackContext.isJob( arJobID ) )
			lOutputDir  = SetupOutputDir( arJobID, arTicket.ShortTaskID() + arSuffix );
		else 
		{
			// WF_Folder must be present as a String parameter here; its parent folder becomes the
			// base of the output path.
			lOutputDir = new BG_TURL( (String) arTicket.Parameters().get( "WF_Folder" ) ).Parent();
			
			lOutputDir = new BG_TURL( lOutputDir, arSuffix ); 
		}
		
		return ( lOutputDir );
	}
	
	/**
	 * Only logs; nothing is prepared when the task starts.
	 */
	public void taskStarted(String arJobID, AT_TTicket arTicket ) throws FastTrackException 
	{
		logger.info( "task started in FT2PDF" );
	}
	
		/**
		 * Logs the outcome and hands arSuccess back unchanged.
		 */
		public boolean taskFinished(String arJobID, AT_TTicket arTicket, boolean arSuccess) throws FastTrackException 
	{
		logger.info( "task finished in FT2PDF" );
		if ( arSuccess )
			logger.info( "chain finished" );
		else
			logger.info( "chain not finished" );
		return ( arSuccess );	
	}
	
	public void taskInit(String arJobID, AT_TTicket arTicket, TM_TProxy arProxy) throws FastTrackException 
	{
	}
	
	/**
	 * Converts the imposition id into its PageSlotLayer ids through the entity convertor and
	 * returns them as an array in the collection's order.
	 */
	public String[] getSlots( String arJobID, String aImposition ) throws Exception
	{
		Collection lRet = null;
		lRet = LookupMgr.getEntityConvertorLocal().convert( arJobID, aImposition, "Imposition", "PageSlotLayer", null );
		
	    return( (String[]) lRet.toArray(new String[lRet.size()]) ); 
	}
	
	public String[] getUrls( String arJobID, String[] arSlots ) throws Exception
	{
		// The result lines up with arSlots index by index.
		String[] lRet = new String[arSlots.length];

		for ( int i = 0; i <arSlots.length; i++ )
		{
			PageSlotLayer lSlot =  PageSlotLayerUtil.getLocalHome().findByPrimaryKey(arSlots[i]);
			// Walks slot, page assignment, page and normalized file in turn. If any of these is
			// null the entry is null instead of a URL, so callers must expect null entries.
			lRet[i] = lSlot == null ? null : lSlot.getThePageAssignment() == null ? null : lSlot.getThePageAssignment().getThePage() == null ? null : lSlot.getThePageAssignment().getThePage().getTheNormalizedFile() == null ? null : lSlot.getThePageAssignment().getThePage().getTheNormalizedFile().getTheFileProxy().getUrl(); 
		}

		return( lRet ); 
	}
	
	public Imposition getImposition( String arJobID, AT_TTicket arTicket, TM_TProxy arProxy ) throws Exception
	{
	  // An FID parameter wins and is looked up directly. Otherwise the imposition is found from
	  // the first input URL. If none exists yet, an imp2fasttrack child task is launched for that
	  // URL, waited for through the proxy, and the lookup is repeated, which can still yield null.
	  ServerContext lServerContext = new ServerContext( arJobID );
		TaskLauncherServiceLocal	lTaskLauncherLocal = LookupMgr.getTaskLauncherLocal();
		Hashtable					lParameters = arTicket.Parameters();
		Vector						lInputs = arTicket.Inputs();
		Imposition					lFImposition = null;; 
	  // Inputs must hold at least one entry, and that entry is cast to BG_TURL even when FID is
	  // used.
	  BG_TURL						lImposition = (BG_TURL)lInputs.get( 0 );
	  
	  if ( lParameters.containsKey( "FID" ) )
	  	lFImposition  = ImpositionUtil.getLocalHome().findByPrimaryKey( (String) lParameters.get( "FID" ) );
	  else
	  {
	  	lFImposition = FileLib.getImposition( lServerContext, lImposition );
	  
	  	if ( lFImposition == null )
	  	{
		  //launch imp2fasttrack and wait for it to finish
		  FastTrackTicket	lFullTicket = LookupMgr.getImp2FasttrackControllerLocal().getDefault( arJobID, lImposition, arTicket.UserName(), new Hashtable() );
		  // Setting this task as parent ties the child run to the current task.
		  lFullTicket.setParent( arTicket.TaskID() );
		  arProxy.WaitForTask ( lTaskLauncherLocal.launchTicketAsyncImmediate( arJobID, lFullTicket ) );
			lFImposition = FileLib.getImposition( lServerContext, lImposition );
	  	}
	  }
	  return ( lFImposition );
	}
	
	public AT_TTicket taskExecute(String arJobID, FastTrackContext arContext, AT_TTicket arTicket, TM_TProxy aTaskProxy) throws Exception 
	{
		// No selected inputs are passed on to the per-imposition runs.
		return taskExecute( arJobID, arContext, arTicket, aTaskProxy, null );
	}
	private AT_TTicket taskExecute(String arJobID, FastTrackContext arContext, AT_TTicket arTicket, TM_TProxy aTaskProxy, Hashtable aSelectedInputs) throws Exception 
	{
		// lTicket and lResultTicket are the same object as arTicket. The caller's ticket is
		// therefore renamed and receives the merged outputs, results and status.
		AT_TTicket lResultTicket = arTicket;
		logger.info( "task execute in FT2PDF" );
    Vector lInputs = arTicket.Inputs();
		ImposeProofControllerServiceLocal lImposeProofControllerLocal = LookupMgr.getImposeProofControllerLocal();      
		AT_TTicket lTicket = arTicket;
			// The task name is set before url2Ticket, which builds the sub-tickets from this
			// ticket.
			lTicket.SetTaskName( "batchbrix.imp2grs" );
		Collection lTickets = lImposeProofControllerLocal.url2Ticket( arJobID, lInputs, lTicket );
		
		// With no sub-ticket, status 3 is set and the ticket returns without merged results.
		if ( lTickets.size() == 0 )
		{
			logger.error( "ERROR: could not convert input urls to imposition selection" );
			lResultTicket.SetExecutionStatus( 3 );
		}
		else //combine all imposition submitted
		{
			// Stays 0 unless a sub-ticket reports 3 or 1; the last of those seen is kept.
			Integer 		lResultStatus = 0;
			Vector			lOutputs = new Vector();
			Vector			lGRIs = new Vector();
			Vector			lRotates = new Vector();
			Vector			lContents = new Vector();
			Vector			lPageInfo = new Vector();
			Vector			lShortSideDuplex = new Vector();
			Vector			lLongSideDuplex = new Vector();
			Vector			lRemappedInkSelection = new Vector();
			Vector			lPlateInfo = new Vector();
			for (Iterator lIt = lTickets.iterator();lIt.hasNext();)
			{
				// Number of GRIs collected before this part, used as the page number offset.
				// Example: if the first part returned 2 GRIs, page 0 of the second part becomes
				// page 2.
				Integer lPagesOffset = lGRIs.size();
				AT_TTicket lExecutedTicket = taskExecuteWithIds( arJobID, (AT_TTicket) lIt.next(), aTaskProxy , aSelectedInputs);
				// A sub-ticket with status 3 adds nothing to the merged vectors or outputs.
				if ( lExecutedTicket.ExecutionStatus() == 3 )
				{
					lResultStatus = 3;
					continue;
				}
				if ( lExecutedTicket.ExecutionStatus() == 1 ) 
					lResultStatus = 1;
				Hashtable lExecutedResults = lExecutedTicket.Results();
				// GRI, Rotate, Contents, PageInfo, ShortSideDuplex, LongSideDuplex and PlateInfo
				// must be present in each sub-result. A missing one makes addAll throw and aborts
				// the whole execution.
				Vector lPartialGRIs = (Vector) lExecutedResults.get( "GRI" );
				lGRIs.addAll( lPartialGRIs  );
				lRotates.addAll( (Vector) lExecutedResults.get( "Rotate" ) );
				lContents.addAll( (Vector) lExecutedResults.get( "Contents" ) );
				// Each page-info entry is a Vector whose first element is the page number, and it
				// is rewritten in place inside the sub-ticket's results.
				Vector lPartialPageInfos = (Vector) lExecutedResults.get( "PageInfo" );
				//shift the page numbers of this part by the number of GRIs collected so far
				for ( int i = 0 ; i < lPartialPageInfos.size(); i++ )
				{
					Integer lPageNumber = (Integer) ((Vector) lPartialPageInfos.get(i)).get(0);
					((Vector) lPartialPageInfos.get(i)).set( 0,lPageNumber.intValue() + lPagesOffset.intValue() );
				}
				lPageInfo.addAll( lPartialPageInfos );
				lShortSideDuplex.addAll( (Vector) lExecutedResults.get( "ShortSideDuplex" ) );
				lLongSideDuplex.addAll( (Vector) lExecutedResults.get( "LongSideDuplex" ) );
				try
				{
				// The part's ink selection is repeated once per GRI of that part, so it stays
				// aligned with the merged GRI list. Example: 3 GRIs and a 2-entry selection add 6
				// entries. Errors here are logged and the merge goes on.
				if ( lExecutedResults.containsKey("RemappedInkSelection") && lExecutedResults.get( "RemappedInkSelection" ) != null )
					for ( int i = 0; i < lPartialGRIs.size(); i++ ) 								//one copy per gri 
						lRemappedInkSelection.addAll( (Vector) lExecutedResults.get( "RemappedInkSelection" ) );
				}
				catch(Exception ex)
				{
					logger.error("Error when consolidating RemappedInkSelection");
					logger.error(ex.getMessage(),ex);
				}
				lPlateInfo.addAll( (Vector) lExecutedResults.get( "PlateInfo" ) );
				lOutputs.addAll( lExecutedTicket.Outputs() );
			}
			
			// The merged vectors go back under the same keys the sub-tickets used.
			Hashtable lResults = new Hashtable();
			lResults.put( "GRI", lGRIs );
			lResults.put( "Rotate", lRotates );
			lResults.put( "Contents", lContents );
			lResults.put( "PageInfo", lPageInfo);
			lResults.put( "ShortSideDuplex", lShortSideDuplex );
			lResults.put( "LongSideDuplex", lLongSideDuplex );
			lResults.put( "RemappedInkSelection", lRemappedInkSelection );
			lResults.put( "PlateInfo", lPlateInfo);
			lTicket.SetOutputs( lOutputs );
			lTicket.SetResults ( lResults );
			lTicket.SetExecutionStatus( lResultStatus );
			
			lResultTicket = lTicket;
		}
		
		return ( lResultTicket );
	}

	/**
	 * Turns one per-imposition ticket into a batchbrix.imp2grs run. It gives the ticket its own
	 * output directory and drops OutputDir_TE from its task info. It then wraps the ticket in a
	 * FastTrackTicket whose parent is the ticket's own task id and blocks until the launcher
	 * returns the executed ticket.
	 */
	public AT_TTicket taskExecuteWithIds(String arJobID, AT_TTicket arTicket, TM_TProxy aTaskProxy, Hashtable aSelectedInputs ) throws Exception 
	{
		logger.info( "task execute2 in FT2PDF" );
	
		TaskLauncherServiceLocal			lTaskLauncherLocal = LookupMgr.getTaskLauncherLocal();
		Hashtable									lParameters = arTicket.Parameters ();
		FastTrackTicket								lFullTicket = new FastTrackTicket( "batchbrix.imp2grs" );
		
		arTicket.SetTaskName( "batchbrix.imp2grs" );
		arTicket.SetParameters( lParameters );
		arTicket.SetOutputDir( SetupOutputDir( arJobID,arTicket,arTicket.ShortTaskID() ) );
	  Hashtable					lTaskInfo = arTicket.TaskInfo();
	  lTaskInfo.remove( "OutputDir_TE" );
	  arTicket.SetTaskInfo( lTaskInfo );
		logger.info( "outputdir set too" );
		logger.info( arTicket.OutputDir() );

		lFullTicket.setTicket( arTicket );
		lFullTicket.setParent( arTicket.TaskID() );
		AT_TTicket lResultTicket = lTaskLauncherLocal.launchTicketSyncToTicket( arJobID, lFullTicket );
		
		return ( lResultTicket );
	}
	
	public void ejbCreate() throws CreateException
	{
		try
		{
			// Any failure becomes a CreateException carrying only the message text.
			iConfiguration = ConfigurationService.getService();
		} 
		catch (Exception e)
		{
			throw new CreateException(e.getMessage());
		}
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

	public void setSessionContext(SessionContext aSessionContext) 
	{
		// Stored for getSessionContext, which is its only reader here.
		iSessionContext = aSessionContext;
	}
	
	/**
	 * Retrieves the session context
	 * @return SessionContext the session context
	 */
	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}
}
