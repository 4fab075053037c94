/*
 * Controls the single task name "createrunlist": it reports that name, offers one TaskCategory for
 * any selection, builds a Task from a stored application ticket plus the URLs of the selected
 * IncomingFile records, and wraps the ticket that Task creates. createTickets takes a Task such as
 * the one getTask returns. The same home name string appears in getTaskCategories and getTask, so
 * a category and the task built under it name the same service; change both together. Nothing is
 * cached between calls.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * 
 * This session bean implements {@link CreateRunListControllerService}
 *
 */
public class CreateRunListControllerServiceBean
    implements SessionBean
{
	protected Logger         		logger 				= Logger.getLogger(CreateRunListControllerService.class.getName());
    protected SessionContext 		iSessionContext 	= null;
    
    /**
     * Sole source of the task name. Both getControlledTaskNames and getTaskCategories read it, so
     * the two always agree. Its throws Exception clause is why both wrap the call in try/catch.
     */
    private String getTicketPath() throws Exception
    {
    	return ("createrunlist");
    }    

	/**
	 * Builds a new one-element set, {"createrunlist"}, on every call, so a caller changing it
	 * affects no later call.
	 */
	public Set getControlledTaskNames(String sessionId)throws FastTrackException
	{
		try
		{
			logger.trace("getting controlled tasknames");
			Set         taskNames = new HashSet();         
			taskNames.add(getTicketPath());
				
			return taskNames;
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(sessionId,"Unable to retrieve controlled task names",e);
		}
	}

	
    /**
     * Return the collection of {@link com.dorviza.print.fasttrack.server.interfaces.TaskCategory TaskCategories} for the given selection  
     * @param selection {@link com.dorviza.print.fasttrack.server.interfaces.ElementSelection ElementSelection}.
     * @return Collection of {@link com.dorviza.print.fasttrack.server.interfaces.TaskCategory TaskCategories}.
     * @throws FastTrackException
     */
    public Collection getTaskCategories(String sessionId,ElementSelection selection)throws FastTrackException
    {
    	try
    	{
    		Vector  tasks = new Vector(1); 
	        tasks.addElement(new TaskCategory(getTicketPath(),"com.dorviza.print.fasttrack.server.session.task.controller/CreateRunListControllerService/Home"));
	        return tasks;
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(sessionId,"Unable to retrieve CreateRunList tasks for ids "+selection.getElementIds()+" of type "+selection.getElementType(),e);
		}
    }
    
	public boolean canControl(String sessionId,AT_TTicket ticket) throws FastTrackException
	{
		return false;
	}
	
    /**
     * Return the task matching with the given taskcategory and taskname 
     * @param selection {@link com.dorviza.print.fasttrack.server.interfaces.ElementSelection ElementSelection}.
     * @param category {@link com.dorviza.print.fasttrack.server.interfaces.TaskCategory TaskCategory}.
     * @param aName Name of the task.
     * @return {@link com.dorviza.print.fasttrack.server.interfaces.Task Task} or <code>null</code> if task doesnt exist.
     * @throws FastTrackException
     */
    public Task getTask(String sessionId,ElementSelection selection,TaskCategory category,String aName)throws FastTrackException
    {    	
    	try
    	{
    		logger.trace("loading ticket");
        	AT_TTicket        ticket        = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(sessionId,aName);
            // If loading gives a null ticket, the method returns null early, before any
            // IncomingFile is looked up.
            if (ticket==null) return null;

            logger.trace("ticket:"+FastTrackToolBox.toString(ticket));

            
            // Each selected id is used as an IncomingFile primary key and replaced by its file
            // proxy's URL as a BG_TURL, in the order getElementIds iterates. For example, ids
            // ["f1","f2"] give [url(f1), url(f2)], and an empty selection still yields a Task with
            // an empty input Vector. A failed lookup throws, and the catch below wraps it with the
            // task name.
            Iterator it = selection.getElementIds().iterator();
            Vector ids = new Vector();
            while(it.hasNext())
            {
            	String id = (String)it.next();
            	IncomingFile inf = IncomingFileUtil.getLocalHome().findByPrimaryKey(id);
            	BG_TURL url = new BG_TURL(inf.getTheFileProxy().getUrl());
            	ids.add(url);
            }
            logger.trace("ticket:"+ids);
        	Hashtable customData = new Hashtable();
        	// The "Inputs" entry in customData holds the same Vector instance that is passed as
        	// the Task's first argument.
        	customData.put("Inputs",ids);
            return new Task(ids,ticket,"com.dorviza.print.fasttrack.server.session.task.controller/CreateRunListControllerService/Home",customData);
        }
        catch (Exception e)
        {
			throw FastTrackException.createException(sessionId,"Unable to retrieve CreateRunList task for ticket '"+aName+"'",e);
        }
    }

	/**
	 * Returns a one-element Vector holding a FastTrackTicket labelled "Task" around the ticket the
	 * task creates. There is no try/catch here, so unchecked failures, including a null task,
	 * reach the caller as they are.
	 */
	public Collection createTickets(String sessionId,Task task) throws FastTrackException  
	{
		logger.trace("creating tickets");
        Vector  tickets         = new Vector();
		AT_TTicket ticket = task.createTicket();
		FastTrackTicket ftt = new FastTrackTicket("Task");
		ftt.setTicket(ticket);
		tickets.addElement(ftt);
		
		return tickets;
	}    

    /**
     * Public no-argument constructor for the EJB container; the field initializers set both
     * fields.
     */
    public CreateRunListControllerServiceBean()
    {
    }

    /**
     * The lifecycle callbacks do nothing, because the bean holds no resources to open, release or
     * restore across passivation.
     */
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
    
    public void setSessionContext(SessionContext context)
    {
        // The container supplies the context before ejbCreate. getSessionContext hands it back to
        // subclasses and to classes in the same package.
        this.iSessionContext = context;
    }

    protected SessionContext getSessionContext()
    {
        return this.iSessionContext;
    }
    
}
