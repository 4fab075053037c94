package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Controller for the imp2ft ticket path. It returns no categories or tasks through the selection
 * calls. Work starts through the executeDefault overloads, which build a ticket from the Default
 * ticket under that path.
 */
public class Imp2FasttrackControllerServiceBean implements SessionBean 
{
  protected org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(com.dorviza.print.fasttrack.server.session.task.controller.Imp2FasttrackControllerService.class.getName());
	
	/**
	 * Set in ejbCreate. getDefault dereferences it when no jid is given.
	 */
	private ConfigurationServiceMBean iConfiguration = null;
	
  // used to store transaction context
  protected SessionContext    iSessionContext = null;
  
  /**
   * The ticket path of the tasks controlled by this bean.
   */
  private String getTicketPath() throws Exception
  {
    return "batchbrix.imp2ft";
  }
  
  /**
   * Returns a single entry: "ForbiddenConversions" maps to a vector holding "Pagelist2Imposition".
   * The vector is filled after the put, which works because the table holds the same reference.
   */
  public java.util.Hashtable getConversionParameters() throws Exception
  {
    Hashtable result = new Hashtable(2);
    
    {
      Vector dummy = new Vector();
      
      result.put("ForbiddenConversions",dummy);
      dummy.addElement("Pagelist2Imposition");
    }
    return result;
  }

	public java.util.Set getControlledTaskNames(String jid) throws FastTrackException 
	{
		try
		{
			HashSet result = new HashSet();
			result.add(getTicketPath());
			return result;
		}
		catch(Exception thr)
		{
			throw FastTrackException.createException(jid,"Unable to retrieve Imp2FastTrack task names",thr);
		}
	}
	
	public java.util.Collection getTaskCategories(String jid, com.dorviza.print.fasttrack.server.interfaces.ElementSelection es) throws FastTrackException 
	{
		// Returns null, not an empty collection, so this controller contributes no categories.
		return null;
	}
	
	public boolean canControl(String jid, AT_TTicket ticket) throws FastTrackException 
	{
		return false;
	}

	public Task getTask(String jid, ElementSelection es, TaskCategory tc, String name) throws FastTrackException 
	{
		return null;
	}
	
  /**
   * launches the default task on the given file without waiting.
   * 
   * @param  jid  the jid to use for the new ticket (null means "use the default jid for a given input").
   * @param  url  the filename url to process
   * @param  userInfo  the userinfo
   * 
   * @return null
   */
   public String executeDefault(String jid,BG_TURL url,BG_TUserInfo userInfo) throws FastTrackException
   {
    // No extra parameters and no waiting, so the result is always null.
    return executeDefault(jid,url,userInfo,null);
  }

  /**
   * builds the default task ticket for the given file.
   * 
   * @param  jid  the jid to use for the new ticket (null means "use the default jid for a given input").
   * @param  url  the filename url to process
   * @param  userInfo  the userinfo
   * @param  parameters  extra parameters that will be overlaid on the ticket parameters
   * 
   * @return the ticket, or null if no job id or default ticket was found
   */
  public FastTrackTicket getDefault(String jid,BG_TURL url,BG_TUserInfo userInfo,Hashtable parameters) throws FastTrackException
  {
    try
    {
      logger.trace("executeDefault("+url+","+userInfo+","+parameters+")");
      String  impositionId = null;
      
      // determine the job id
      if (jid == null)
      {
        // The job id is element 2 of the InsideJob result. Fewer than three elements, or a null
        // there, ends in null instead of an exception.
        Vector insideJob = iConfiguration.getJobServer().InsideJob(url,true);
        if ((insideJob == null) || (insideJob.size() <= 2))
        {
          logger.warn("Unable to retrieve job id for file '"+url+"'");
          logger.trace("  insideJob="+insideJob);
          return null;
        }
        jid        = (String)insideJob.elementAt(2);
        if (jid == null)
        {
          logger.warn("Unable to retrieve job id for file '"+url+"'");
          logger.trace("  insideJob="+insideJob);
          return null;
        }
      }
      
      // determine imposition for URL
      impositionId = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionForUrl(jid,url.toString());
      
      // load the default ticket
      AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jid,getTicketPath()+"/Default");
      if (ticket == null) 
      {
        logger.warn("Unable to retrieve ticket '"+getTicketPath()+"/Default'");
        return null;
      }
   
      // create a fasttrack ticket
      FastTrackTicket result = new FastTrackTicket("Task");
      result.setTicket(new AT_TTicket(ticket,true));
      // Inputs are replaced, so the given url becomes the only input whatever the Default ticket
      // listed.
      result.getTicket().Inputs().clear();
      result.getTicket().Inputs().addElement(url);
      
      // add job id
      result.getTicket().SetJID(jid);
      
      // Caller parameters are overlaid on the ticket's own parameters.
      if (parameters != null)
        result.getTicket().Parameters().putAll(parameters);
      if (userInfo != null)
    	result.getTicket().SetUserName(userInfo);
      
      if (impositionId != null)
      {
        // The convertor takes a vector of ids, so the one imposition is wrapped in a one-element
        // list. A null result simply adds no PageSlotLayer elements.
        Vector dummy = new Vector(1);
        dummy.addElement(impositionId);
        result.addElement("Imposition",impositionId);
        
        // if Imposition is given, convert it to PageSlotLayer elements
        Vector  pageStatePages = LookupMgr.getEntityConvertorLocal().convert(jid,dummy,"Imposition","PageSlotLayer",new Hashtable());
        if (pageStatePages != null)
          result.addElements("PageSlotLayer",pageStatePages);
      }
      
      
      return result;
    }
    catch(Exception thr)
    {
      // Unlike the executeDefault overloads, this path marks the transaction for rollback through
      // the session context before rethrowing.
      throw FastTrackException.rollbackAndCreateException(jid,"Unable to get a default imp2ft task for file "+url,thr,getSessionContext());
    }
  }
  
  /**
   * launches the default task on the given file without waiting.
   * 
   * @param  jid  the jid to use for the new ticket (null means "use the default jid for a given input").
   * @param  url  the filename url to process
   * @param  userInfo  the userinfo
   * @param  parameters  extra parameters that will be overlaid on the ticket parameters
   * 
   * @return null
   */
  public String executeDefault(String jid,BG_TURL url,BG_TUserInfo userInfo,Hashtable parameters) throws FastTrackException
  {
    // Defaults to wait=false, so the result is null.
    return executeDefault(jid,url,userInfo,parameters,false);
  }
    
  /**
   * executes the default task on the given file.
   * 
   * @param  jid  the jid to use for the new ticket (null means "use the default jid for a given input").
   * @param  url  the filename url to process
   * @param  userInfo  the userinfo
   * @param  parameters  extra parameters that will be overlaid on the ticket parameters
   * @param  wait        true will wait for the ticket to become "completed"
   * 
   * @return the ticket id of the task when waiting, otherwise null
   */
  public String executeDefault(String jid,BG_TURL url,BG_TUserInfo userInfo,Hashtable parameters,boolean wait) throws FastTrackException
  {
    try
    {
      if (jid == null)
      {
        Vector insideJob = iConfiguration.getJobServer().InsideJob(url,true);
        if ((insideJob != null) && (insideJob.size() > 2))
          jid = (String)insideJob.elementAt(2);
      }
      FastTrackTicket ticket = getDefault(jid,url,userInfo,parameters);
      // No job id or no Default ticket is reported as null, the same value an async launch
      // returns.
      if (ticket == null)
        return null;
      
      // launch it
      if (!wait)
      {
        // launch ticket directly in the EJB context
        LookupMgr.getTaskLauncherLocal().launchTicketAsync(jid,ticket);
        return null;
      }
      else
      {
        // launch ticket directly in the EJB context
        int id = LookupMgr.getTaskLauncherLocal().launchTicketSync(jid,ticket);
        // Only the synchronous launch yields a ticket id, returned as its decimal string.
        return new Integer(id).toString();
      }
    }
    catch(Exception thr)
    {
      throw FastTrackException.createException(jid,"Unable to execute a default imp2ft task for file "+url,thr);
    }
  }

  /**
   * executes the default task on the given Imposition.
   * 
   * @param  jid            the jid to use for the new ticket (or null if you want it to be detected)
   * @param  impositionId   the Imposition id to process.
   * 
   * @return 0   ok
   *         1   no imposition with that id
   *         2   for source files, the imposition does not have an url reference
   *         3   no default ticket
   *         4   general exception
   *         5   url mismatches
   */
   public int executeDefault(String jid,String impositionId,BG_TURL url) throws FastTrackException
   {
    // No extra parameters. See the next overload for the return codes.
    return executeDefault(jid,impositionId,url,null);
  }
    
  /**
   * executes the default task on the given Imposition.
   * 
   * @param  jid            the jid to use for the new ticket (or null if you want it to be detected)
   * @param  impositionId   the Imposition id to process.
   * @param  parameters     parameters to add
   * 
   * @return 0   ok
   *         1   no imposition with that id
   *         2   for source files, the imposition does not have an url reference
   *         3   no default ticket
   *         4   general exception
   *         5   url mismatches
   */
  public int executeDefault(String jid,String impositionId,BG_TURL url,Hashtable parameters) throws FastTrackException
  {
    try
    {
      logger.trace("executeDefault("+impositionId+","+url+","+parameters+")");
      Imposition imposition = null;
      // check for Imposition entity
      try
      {
        // Only a FinderException maps to code 1. Any other exception falls through to code 4.
        imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
      }
      catch(javax.ejb.FinderException thr)
      {
        return FastTrackConstants.IMP2FT_IMPOSITION_NOT_EXISTS;
      }
      
      // determine job id
      if (jid == null)
      {
        // With no jid given, the imposition's own job id is used.
        jid = imposition.getJid();
      }
      
      // determine URL; impositions of any type other than 1 take it from their file proxy
      BG_TURL inputUrl = url;
      // Type 1 impositions keep the caller's url as the input. All other types must carry a file
      // proxy url. A caller url that differs from that proxy url gives code 5.
      if (!(imposition.getType() == FastTrackConstants.IMP_TYPE_PLANNING)) 
      {
        if ((imposition.getTheFileProxy() == null) || (imposition.getTheFileProxy().getUrl() == null))
        {
          return FastTrackConstants.IMP2FT_NO_IMPOSITION_FILE;
        }
        inputUrl = new BG_TURL(imposition.getTheFileProxy().getUrl());
        if ((url != null) && (!url.equals(inputUrl)))
          return FastTrackConstants.IMP2FT_URL_NOT_MATCH;
      }
      
      // load the default ticket
      AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jid,getTicketPath()+"/Default");
      if (ticket == null) 
      {
        logger.warn("Unable to retrieve ticket '"+getTicketPath()+"/Default'");
        return FastTrackConstants.IMP2FT_NO_TICKET;
      }
    
      // create a fasttrack ticket
      FastTrackTicket fasttrackticket = new FastTrackTicket("Task");
      fasttrackticket.setTicket(new AT_TTicket(ticket,true));
      fasttrackticket.getTicket().Inputs().clear();
      fasttrackticket.getTicket().Inputs().addElement(inputUrl);
      
      // add job id
      fasttrackticket.getTicket().SetJID(jid);
      if (parameters != null)
        fasttrackticket.getTicket().Parameters().putAll(parameters);
      
      if (impositionId != null)
      {
        // The element uses the entity's id, while the conversion below uses the id as passed in.
        fasttrackticket.addElement("Imposition",imposition.getId());
        
        // convert the Imposition to PageSlotLayer elements
        Vector dummy = new Vector(1);
        dummy.addElement(impositionId);
        Vector pageStatePages = LookupMgr.getEntityConvertorLocal().convert(jid,dummy,"Imposition","PageSlotLayer",new Hashtable());
        if (pageStatePages != null)
          fasttrackticket.addElements("PageSlotLayer",pageStatePages);
      }
      
      // launch ticket directly in the EJB context
      LookupMgr.getTaskLauncherLocal().launchTicketAsync(jid,fasttrackticket);
      return FastTrackConstants.IMP2FT_EXECUTED_SUCCESSFULLY;
    }
    catch(Exception thr)
    {
      // Failures go to the job's own log and return code 4. Nothing is rethrown from this branch.
      org.jboss.logging.Logger.getLogger(JobLogEvent.getLoggerName(jid)).error("Unable to execute a default imp2ft on imposition with id "+impositionId,thr);
      return FastTrackConstants.IMP2FT_FAILED;
    }
  }

	public java.util.Collection createTickets(String jid, Task task) throws FastTrackException 
	{
		try
		{
      // Without a jid, no tickets are created and null is returned.
      if (jid == null)
      {
        return null;
      }
      Vector result = new Vector();
			Vector inputs = task.getInputFiles();
			// Creates one ticket per input file, each built fresh from the task with that url as
			// its only input. The casts expect a Vector of BG_TURL.
			for (Iterator ite = inputs.iterator(); ite.hasNext(); ) 
			{
				com.barco.bg.core.server.bgtypes.BG_TURL url = (BG_TURL) ite.next();
				FastTrackTicket ftticket  = new FastTrackTicket("Task");
				ftticket.setTicket(task.createTicket());
				ftticket.getTicket().Inputs().clear();
				ftticket.getTicket().Inputs().addElement(url);
				ftticket.getTicket().SetPriority(127);
				
        // add the imposition's PageSlotLayer elements if available
        String impid = (String)task.getVariant().get(url);
			
        // The variant is looked up by the url itself. An input with no imposition id there gets no
        // PageSlotLayer elements.
        if (impid != null)
        {
          Vector dummy = new Vector(1);
          dummy.addElement(impid);
          Vector  pageStatePages = LookupMgr.getEntityConvertorLocal().convert(jid,dummy,"Imposition","PageSlotLayer",new Hashtable());
          if (pageStatePages != null)
            ftticket.addElements("PageSlotLayer",pageStatePages);
        }
				
        result.addElement(ftticket);
			}
			return result;
		}
		catch(Exception thr)
		{
			throw FastTrackException.createException(jid,"Unable to create tickets for task " + task,thr);
		}
	}

  /**
	 * ejbCreate
	 */
	public void ejbCreate() throws javax.ejb.CreateException 
  {
    try
    {
      // If the configuration service cannot be obtained, bean creation fails, carrying only the
      // cause's message.
      iConfiguration = ConfigurationService.getService();
    }
    catch(Exception thr)
    {
      throw new CreateException(thr.getMessage());
    }
  }

	/**
	 * ejbPostCreate
	 */
	public void ejbPostCreate() throws javax.ejb.CreateException 
  {
  }

	/**
	 * ejbRemove
	 */
	public void ejbRemove() 
  {
  }

	/**
	 * ejbPassivate
	 */
	public void ejbPassivate()
  {
  }

	/**
	 * ejbActivate
	 */
	public void ejbActivate()
  {
  }

	/**
	 * setSessionContext
	 */
	public void setSessionContext(SessionContext ctx)
  {
    iSessionContext = ctx;
  }

	/**
	 * getSessionContext
	 */
	protected SessionContext getSessionContext()
  {
    return iSessionContext;
  }

}
