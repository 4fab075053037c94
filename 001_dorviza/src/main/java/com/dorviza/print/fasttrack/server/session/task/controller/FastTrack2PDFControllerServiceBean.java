/*
 * Controls the task name "fasttrack2pdf", offering its category only for selections that the
 * entity converter maps to at least one "Plate". For a chosen name, getTask joins the stored
 * application ticket with URIs converted from the selection into a Task, and createTickets wraps
 * the ticket that Task creates. getTaskCategories and getTask use the same home name string, which
 * should change in both places together. The only fields are the logger and the session context
 * set by the container.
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

/**
 * 
 * This session bean implements {@link FastTrack2PDFControllerService}
 *
 */
public class FastTrack2PDFControllerServiceBean
    implements SessionBean
{
	protected Logger         logger = Logger.getLogger(FastTrack2PDFControllerService.class.getName());
    protected SessionContext 		iSessionContext 	= null;
    
    /**
     * Shared by getControlledTaskNames and getTaskCategories so the reported task name and the
     * category name match. Its checked throws clause is why both sit in try/catch.
     */
    private String getTicketPath() throws Exception
    {
    	return ("fasttrack2pdf");
    }    

	public Set getControlledTaskNames(String sessionId)throws FastTrackException
	{
		try
		{
			logger.trace("getting controlled tasknames");
			// A fresh set per call, always {"fasttrack2pdf"}.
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
    		Vector  tasks = new Vector(); 
    		// Only offer the category when the selection converts to at least one plate
    		Collection forms = LookupMgr.getEntityConvertorLocal().convert(sessionId,selection.getElementIds(),selection.getElementType(),"Plate",new Hashtable());
    		// Only the emptiness of the converted collection decides the result. For example, two
    		// ids converting to zero plates return [], while ids converting to three plates return
    		// one category. The conversion runs on every call, and a converter failure is wrapped
    		// with the selection's ids and type.
    		if (forms.isEmpty())
	        	return tasks;
	        tasks.addElement(new TaskCategory(getTicketPath(),"com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2PDFControllerService/Home"));
	        return tasks;
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(sessionId,"Unable to retrieve FastTrack2PDF tasks for ids "+selection.getElementIds()+" of type "+selection.getElementType(),e);
		}
    }
    
	public boolean canControl(String sessionId,AT_TTicket ticket) throws FastTrackException
	{
		// Declines every ticket by returning false.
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
            // A null ticket gives an early null return, so no selection conversion happens.
            if (ticket==null) return null;

        	logger.trace("ticket:"+FastTrackToolBox.toString(ticket));
            // getTask does not repeat the plate check, so a Task is built even for a selection
            // with no plates. The URIs come through a ServerContext built fresh from the session
            // id.
            Vector	   ftplates = Uri.ConvertSelection2Uris(new ServerContext(sessionId),selection);
            logger.trace("ticket:"+ftplates);
        	Hashtable	customData = new Hashtable();
        	// The same Vector instance is both the Task's inputs and the "Inputs" customData
        	// entry.
        	customData.put("Inputs",ftplates);
            return new Task(ftplates,ticket,"com.dorviza.print.fasttrack.server.session.task.controller/FastTrack2PDFControllerService/Home",customData);
        }
        catch (Exception e)
        {
			throw FastTrackException.createException(sessionId,"Unable to retrieve FastTrack2PDF task for ticket '"+aName+"'",e);
        }
    }

	/**
	 * Produces exactly one FastTrackTicket labelled "Task" inside a Vector. Failures from
	 * task.createTicket, or from a null task, reach the caller without being wrapped here.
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

    public FastTrack2PDFControllerServiceBean()
    {
    }

    /**
     * The lifecycle callbacks are empty because no resource is held beyond the logger and context.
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
        // Set by the container before ejbCreate and read back through getSessionContext.
        this.iSessionContext = context;
    }

    protected SessionContext getSessionContext()
    {
        return this.iSessionContext;
    }
    
}
