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
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Session bean that controls the "ft2pdf" task. Besides the usual controller calls, it can build
 * tickets straight from a list of URLs and a given ticket, without looking the ticket up by name.
 */
public class FT2PDFControllerServiceBean
    implements SessionBean
{
	protected Logger         logger = Logger.getLogger(FT2PDFControllerService.class.getName());
    protected SessionContext 		iSessionContext 	= null;
    
    /**
     * The single task name this controller handles, shared by getControlledTaskNames and
     * getTaskCategories. The body cannot throw; the throws clause only forces callers to catch.
     */
    private String getTicketPath() throws Exception
    {
    	return ("ft2pdf");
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
    		Vector  tasks = new Vector(1); 
	        // This home name must match the one passed to Task in both getTask overloads.
	        tasks.addElement(new TaskCategory(getTicketPath(),"com.dorviza.print.fasttrack.server.session.task.controller/FT2PDFControllerService/Home"));
	        return tasks;
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(sessionId,"Unable to retrieve FT2PDF tasks for ids "+selection.getElementIds()+" of type "+selection.getElementType(),e);
		}
    }
    
	/**
	 * Always false, so this bean never claims an existing ticket.
	 */
	public boolean canControl(String sessionId,AT_TTicket ticket) throws FastTrackException
	{
		return false;
	}
	
    /**
     * Returns a collection containing a single ticket representing the imposition that would have been calculated for the given set of urls.
     * 
     * @param aURL Collection of url of the resources to generate the proof for. (typically plates)
     * @param aTicket Ticket to build the task from.
     * @return Collection holding the created {@link com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket FastTrackTicket}.
     * @throws FastTrackException
     */
    public Collection url2FastTrackTicket(String sessionId,Vector aURL,AT_TTicket aTicket)throws FastTrackException
    {
    	try
    	{
    		// Converts the URLs to a selection and builds the task with the overload that takes a
    		// ticket directly, skipping lookup by name. Any failure along the way comes back as a
    		// FastTrackException.
    		return (createTickets(sessionId,getTask(sessionId,Uri.ConvertURLs2Selection(new ServerContext(sessionId),aURL),aTicket)));
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(sessionId,"Unable to retireve imposition proof task for ticket '"+(aTicket==null?null:aTicket.Name())+"'",e);
		}
    }

    /**
     * Returns a collection containing a single ticket representing the imposition that would have been calculated for the given set of urls.
     *  
     * @param aURL Collection of url of the resources to generate the proof for. (typically plates)
     * @param aTicket Ticket to build the task from.
     * @return Collection holding the created {@link com.barco.bg.core.server.ticket.AT_TTicket AT_TTicket}.
     * @throws Exception
     */
    public Collection url2Ticket(String sessionId,Vector aURL,AT_TTicket aTicket)throws Exception
    {
    	// Same path as url2FastTrackTicket but without wrapping, so exceptions reach the caller
    	// unchanged.
    	Collection  fttickets = createTickets(sessionId,getTask(sessionId,Uri.ConvertURLs2Selection(new ServerContext(sessionId),aURL),aTicket));
		Collection  tickets = new Vector();
		for (Iterator it = fttickets.iterator();it.hasNext();)
		{
			// Each FastTrackTicket is unwrapped to its AT_TTicket. The result keeps the order and
			// count of createTickets, which is currently one.
			FastTrackTicket fticket = (FastTrackTicket)it.next();
			tickets.add(fticket.getTicket());
		}
		return tickets;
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
        	AT_TTicket        ticket        = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(sessionId,aName);
            // A name with no stored ticket gives null. The selection is converted only after this
            // check, so a missing ticket never touches it.
            if (ticket==null) return null;

            Vector	ftinputs = Uri.ConvertSelection2Uris(new ServerContext(sessionId),selection);

            logger.trace("ticket:"+FastTrackToolBox.toString(ticket));
            
        	Hashtable	customData = new Hashtable();
        	// The same Vector object is both the task inputs and the "Inputs" custom data.
        	customData.put("Inputs",ftinputs);
            return new Task(ftinputs,ticket,"com.dorviza.print.fasttrack.server.session.task.controller/FT2PDFControllerService/Home",customData);
        }
        catch (Exception e)
        {
			throw FastTrackException.createException(sessionId,"Unable to retrieve FT2JDF task for ticket '"+aName+"'",e);
        }
    }

    /**
     * Return the task for the given selection, built from the given ticket 
     * @param selection {@link com.dorviza.print.fasttrack.server.interfaces.ElementSelection ElementSelection}.
     * @param ticket Ticket to build the task from.
     * @return {@link com.dorviza.print.fasttrack.server.interfaces.Task Task} or <code>null</code> if no ticket is given.
     * @throws FastTrackException
     */
    public Task getTask(String sessionId,ElementSelection selection,AT_TTicket     ticket) throws FastTrackException
    {
    	try
    	{
            // Unlike the overload above, the ticket is supplied by the caller rather than loaded
            // by name. A null ticket gives null.
            if (ticket==null) return null;

            Vector	ftinputs = Uri.ConvertSelection2Uris(new ServerContext(sessionId),selection);

            logger.trace("ticket:"+FastTrackToolBox.toString(ticket));
            
        	Hashtable	customData = new Hashtable();
        	// The same Vector object is both the task inputs and the "Inputs" custom data.
        	customData.put("Inputs",ftinputs);
            return new Task(ftinputs,ticket,"com.dorviza.print.fasttrack.server.session.task.controller/FT2PDFControllerService/Home",customData);
        }
        catch (Exception e)
        {
			throw FastTrackException.createException(sessionId,"Unable to retrieve FT2JDF task for ticket '",e);
        }
    }
    

	public Collection createTickets(String sessionId,Task task) throws FastTrackException  
	{
        // Always returns exactly one FastTrackTicket, labelled "Task". A null task fails with a
        // NullPointerException, since nothing here catches it.
        Vector  tickets         = new Vector();
		AT_TTicket ticket = task.createTicket();
		FastTrackTicket ftt = new FastTrackTicket("Task");
		ftt.setTicket(ticket);
		tickets.addElement(ftt);
		return tickets;
	}    

    /**
     * Standard EJB constructor.
     */
    public FT2PDFControllerServiceBean()
    {
    }

    /**
     * Standard EJB method.
     */
    public void ejbCreate() throws CreateException
    {
    }

    /**
     * Standard EJB method.
     */
    public void ejbPostCreate() throws CreateException
    {
    }

    /**
     * Standard EJB method.
     */
    public void ejbRemove()
    {
    }

    /**
     * Standard EJB method.
     */
    public void ejbPassivate()
    {
    }

    /**
     * Standard EJB method.
     */
    public void ejbActivate()
    {
    }

    /**
     * Standard EJB method.
     */
    public void setSessionContext(SessionContext context)
    {
        // Kept only for getSessionContext; nothing else in this bean reads it.
        this.iSessionContext = context;
    }

    /**
     * Standard EJB method.
     */
    protected SessionContext getSessionContext()
    {
        return this.iSessionContext;
    }
}
