/*
 * Controls the task name "fasttrack2jdf": it reports that name, offers one TaskCategory for any
 * selection, builds a Task from the stored application ticket for a given name plus URIs derived
 * from the selection, and wraps the ticket the Task creates in a FastTrackTicket. createTickets
 * consumes a Task such as getTask returns. The home name string is repeated in getTaskCategories
 * and getTask and must stay identical for categories and tasks to name the same service.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class FastTrack2JDFControllerServiceBean
    implements SessionBean
{
	protected Logger         logger = Logger.getLogger(FastTrack2JDFControllerService.class.getName());
    protected SessionContext 		iSessionContext 	= null;
    
    /**
     * Single definition of the task name, shared by getControlledTaskNames and getTaskCategories.
     * Its declared throws Exception forces their try/catch blocks.
     */
    private String getTicketPath() throws Exception
    {
    	return ("fasttrack2jdf");
    }    
	public Set getControlledTaskNames(String sessionId)throws FastTrackException
	{
		try
		{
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
    		// Returns the same single category whatever the selection holds; an empty selection
    		// and a ten-element one both get [fasttrack2jdf category].
    		Vector  tasks = new Vector(1); 
	        tasks.addElement(new TaskCategory(getTicketPath(),"com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2JDFControllerService/Home"));
	        return tasks;
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(sessionId,"Unable to retrieve FastTrack2JDF tasks for ids "+selection.getElementIds()+" of type "+selection.getElementType(),e);
		}
    }
    
	public boolean canControl(String sessionId,AT_TTicket ticket) throws FastTrackException
	{
		// Answers false for every ticket.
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
        	// The ticket is loaded first, so a null ticket returns null without converting the
        	// selection.
        	AT_TTicket        ticket        = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(sessionId,aName);
            if (ticket==null) return null;

            // Each call builds a new ServerContext from the session id and uses it to turn the
            // selection into URIs. A conversion failure lands in the catch and is reported with
            // the task name.
            Vector ftinputs = Uri.ConvertSelection2Uris(new ServerContext(sessionId),selection);
            
        	logger.trace("ticket:"+FastTrackToolBox.toString(ticket));
        	// The input Vector is both stored under "Inputs" in customData and passed as the
        	// Task's inputs; it is the same instance in both places.
        	Hashtable	customData = new Hashtable();
        	customData.put("Inputs",ftinputs);
            return new Task(ftinputs,ticket,"com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2JDFControllerService/Home",customData);
        }
        catch (Exception e)
        {
			throw FastTrackException.createException(sessionId,"Unable to retrieve FastTrack2JDF task for ticket '"+aName+"'",e);
        }
    }

	/**
	 * Wraps the task's single created ticket in a FastTrackTicket labelled "Task" and returns it
	 * as a one-element Vector. Nothing in this method wraps failures in FastTrackException.
	 */
	public Collection createTickets(String sessionId,Task task) throws FastTrackException  
	{
        Vector  tickets         = new Vector();
		AT_TTicket ticket = task.createTicket();
		FastTrackTicket ftt = new FastTrackTicket("Task");
		ftt.setTicket(ticket);
		tickets.addElement(ftt);
		return tickets;
	}    

    public FastTrack2JDFControllerServiceBean()
    {
    }

    /**
     * The constructor and lifecycle callbacks are empty: the bean keeps only a logger and the
     * session context, so creation, removal and passivation need no work.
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
        // The container sets this before ejbCreate, and getSessionContext reads it back.
        this.iSessionContext = context;
    }

    protected SessionContext getSessionContext()
    {
        return this.iSessionContext;
    }
    
}
