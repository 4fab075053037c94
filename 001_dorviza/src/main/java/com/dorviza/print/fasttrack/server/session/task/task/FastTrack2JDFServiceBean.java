/*
 * Handles the JDF export task for a job. taskExecute collects the impositions named by the
 * ticket's inputs, either as a selection encoded in dummy URLs or as a single imposition URL. It
 * exports each one to a JDF file under the resolved output path and returns those paths as the
 * ticket's outputs. taskStarted records, once per task id, a task history entry and the page slot
 * layers the ticket selects, rolling back through the session context on any failure.
 * getImposition resolves the imposition entity from an FID parameter or from the first input URL.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ExportTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.FastTrack2JDFTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.io.ExportJDFImpositionServiceLocal;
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

public class FastTrack2JDFServiceBean implements SessionBean
{
  /** For serialization  */
  private static final long serialVersionUID = 1L;
  protected Logger logger = Logger.getLogger(FastTrack2JDFService.class.getName());
  
  /**
   * Configuration service, set in ejbCreate.
   */
  private ConfigurationServiceMBean iConfiguration = null;
  
  /**
   * The context environment.
   */
  protected SessionContext iSessionContext = null;
  
  /**
   * Default constructor.
   */
  public FastTrack2JDFServiceBean()
  {
    super();
  }

  /**
   * Returns early if history already exists for this TaskID, so repeated start events register
   * elements once. Only a non-empty layer set from checkTicket creates history. The last argument
   * is true when the returned history entry has a different task id from the ticket.
   */
  public void taskStarted(String job_id, AT_TTicket Ticket, String taskName) throws FastTrackException 
  {
    try 
    {
      // check if the task with taskid is already managed
      if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(job_id, Ticket.TaskID()) != null)
        return;
      
      HashSet ps = LookupMgr.getImposeProofControllerLocal().checkTicket(job_id, Ticket);
      if (ps != null && !ps.isEmpty())
      {
          TaskHistory task = TaskHistoryManager.addTaskHistory(job_id, Ticket, taskName);
          // register the selected page slot layers in the task history
          LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(
        		  job_id, task, "PageSlotLayer", ps, !task.getTaskId().equals(Ticket.TaskID()));
      }
    } 
    catch(Throwable ex)   
    {
    	// Any Throwable, errors included, becomes a FastTrackException through
    	// rollbackAndCreateException with this bean's session context.
    	throw FastTrackException.rollbackAndCreateException(job_id
    	        ,"Unable to handle JDF2FastTrack event."
    			,ex
    			,getSessionContext());	
    }   
  }
  
	/**
	 * Uses the task name Proof for the history entry.
	 */
	public void taskStarted(String job_id, AT_TTicket Ticket) throws FastTrackException 
	{
		logger.info( "task started" );
	    try 
	    {
	    	taskStarted(job_id, Ticket, "Proof");
	    }   
	    catch(Throwable ex)   
	    {
	    	throw FastTrackException.rollbackAndCreateException(job_id
	    	        ,"Unable to handle JDF2FastTrack event."
	    			,ex
	    			,getSessionContext());	
	    }   		
		logger.info( "task started in JDF2FastTrack" );
	}
	
	/**
	 * Only logs and returns arSuccess unchanged.
	 */
	public boolean taskFinished(String arJobID, AT_TTicket arTicket, boolean arSuccess) throws FastTrackException 
	{
		logger.info( "task finished in JDF2FastTrack" );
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
	 * Lookup order is an FID parameter first, then a URL whose Uri type is FTImposition (case
	 * ignored) looked up by its fid, then a file-based lookup. The last one can return null.
	 */
	public Imposition getImposition( String arJobID, AT_TTicket arTicket, TM_TProxy arProxy ) throws Exception
	{
	    ServerContext lServerContext = new ServerContext( arJobID );
		Hashtable					lParameters = arTicket.Parameters();
		Vector						lInputs = arTicket.Inputs();
		Imposition					lFImposition = null;; 
	    BG_TURL						lImposition = (BG_TURL)lInputs.get( 0 );
	    
	    if ( lParameters.containsKey( "FID" ) )
	    {
	  	    lFImposition  = ImpositionUtil.getLocalHome().findByPrimaryKey( (String) lParameters.get( "FID" ) );
	    }
	    else
	    {
	    	Uri uri = new Uri(lServerContext,lImposition);
	    	if ( uri.getType().equalsIgnoreCase("FTImposition") )
	    	{
	    		lFImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(uri.getFid());
	    	}
	    	else
	    	{
		    	lFImposition = FileLib.getImposition( lServerContext, lImposition );
	    	}
	    }
	  
		return lFImposition;
	}
	
	public AT_TTicket taskExecute(String arJobID, FastTrackContext arContext, AT_TTicket arTicket, TM_TProxy aTaskProxy) throws Exception 
	{
		// The input ticket itself is returned, with its outputs or status set.
		AT_TTicket lResultTicket = arTicket;
    	// The export log reports time since this point, so each logged value is cumulative over
    	// all impositions handled so far.
    	long start = System.currentTimeMillis();
        ExportJDFImpositionServiceLocal exportJDFLocal = LookupMgr.getExportJDFImpositionLocal();
		
		Vector lInputs = arTicket.Inputs();
		BG_TURL lImpUrl = (BG_TURL) lInputs.firstElement();
		Vector lOutput = new Vector();
		
		// check if it's a selection
		ElementSelection lElementSelection;
		// A dummy first URL means all inputs together encode a selection. Otherwise the first URL
		// must name one imposition, or a FastTrackException is thrown.
		if (Uri.isDummyUrl(lImpUrl))
		{
			lElementSelection = Uri.ConvertURLs2Selection(arContext, lInputs);
		}
		else
		{
			Imposition imposition = FileLib.getImposition( arContext, lImpUrl );
			if (imposition==null)
			{
				throw new FastTrackException("Could not find Imposition.");
			}
			Vector v = new Vector();
			v.add(imposition.getId());
			lElementSelection = new ElementSelection(arContext.getJobId(),v,"Imposition");
		}
		
		FastTrack2JDFTicketParameters lParams = new FastTrack2JDFTicketParameters(arTicket.Parameters(), arContext);
		String lOutputName = lParams.getOutputNameUnResolved();
		logger.info("OutputName: "+lOutputName);
		
		Hashtable lGetOptions = new Hashtable();
		// Impositions are fetched from the selection with PlateMode set to realization.
		lGetOptions.put("PlateMode", "realization");
		Collection lImpositions = lElementSelection.getElementsOfType(arContext, "Imposition", lGetOptions) ;
        
		// An empty list sets status 3 and leaves the outputs unset.
		if ( lImpositions.size() == 0 )
        {
            logger.error( "ERROR: could not convert input urls to imposition selection" );
            lResultTicket.SetExecutionStatus( 3 );
        }
        else //combine all imposition submitted
        {
        	for (Iterator lIt = lImpositions.iterator();lIt.hasNext();)
            {
        		String lImpositionId = (String)lIt.next();
        		Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(lImpositionId);

        		// A null output name is treated as empty, which also selects the plate-set branch
        		// below.
        		if (lOutputName==null) lOutputName="";
				// For an empty name, or one containing tname_plate_ or tname_page_, the shared
				// context's plate set is replaced by this imposition's before the output path is
				// resolved.
				if(lOutputName.contains("tname_plate_") || lOutputName.contains("tname_page_") || lOutputName.equals(""))
        		{
					arContext.setPlateSet(new PlateSet(imposition));
				}
            	BG_TURL outputUrl = lParams.getBGOutputPathResolved();
            	String lLocalName = outputUrl.LocalName();
            	
            	// Creates the local path together with any missing parent folders.
            	new File(lLocalName).mkdirs();
                
        		logger.info( "Creating jdf: " + lLocalName );
        		// Each imposition is exported with the whole selection, and the URL resolved in
        		// this iteration is added to the outputs.
        		exportJDFLocal.exportJDF(arJobID, arContext, outputUrl, lImpositionId, lElementSelection, null, true, true, new ExportTicketParameters(arTicket.Parameters(), arContext));
        		lOutput.add(outputUrl);
        		logger.info("Export time : " + (System.currentTimeMillis() - start));
            }
            lResultTicket.SetOutputs( lOutput );
        }
        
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
