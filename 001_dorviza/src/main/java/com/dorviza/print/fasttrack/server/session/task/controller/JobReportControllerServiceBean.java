/*
 * Controls the tasks under the "JobReport" ticket path. It reports that path as its one controlled
 * task name, and as one task category that points at this controller's home name. getTask loads
 * the named application ticket and pairs it with input URIs converted from the element selection.
 * createTickets wraps the ticket that a Task builds into one FastTrackTicket, and trace logging
 * marks each step.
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

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class JobReportControllerServiceBean implements SessionBean 
{
  /**
   * The logger category is the JobReportControllerService class name rather than this bean's
   * class.
   */
  protected org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(com.dorviza.print.fasttrack.server.session.task.controller.JobReportControllerService.class.getName());
	
  // used to store transaction context
  protected SessionContext    iSessionContext = null;
	
	/**
	 * The ticket path of the tasks controlled by this bean.
	 */
	private String getTicketPath() throws Exception
	{
		// The same string serves as the controlled task name and as the category path.
		return "JobReport";
	}

	public java.util.Set getControlledTaskNames(String jid) throws FastTrackException 
	{
		try
		{
			logger.trace("getting controlled tasknames");
			HashSet result = new HashSet();
			result.add(getTicketPath());
			return result;
		}
		catch(Exception thr)
		{
			throw FastTrackException.createException(jid,"Unable to retrieve controlled task names",thr);
		}
	}
	
	public java.util.Collection getTaskCategories(String jid, com.dorviza.print.fasttrack.server.interfaces.ElementSelection es) throws FastTrackException 
	{
		try
		{
				// Capacity 1 matches the single category added; the selection es is read only in
				// the error message.
				Vector result = new Vector(1);
				result.addElement(
						new TaskCategory (getTicketPath(),"com.dorviza.print.fasttrack.server.session.task.controller/JobReportControllerService/Home")
				);
				return result;
		}
		catch(Exception thr)
		{
			throw FastTrackException.createException(jid,"Unable to retrieve jobreport tasks for ids " + es.getElementIds() + " of type " + es.getElementType(),thr);
		}
	}
	
	/**
	 * Returns false for every jid and ticket.
	 */
	public boolean canControl(String jid, AT_TTicket ticket) throws FastTrackException 
	{
		return false;
	}

	public Task getTask(String jid, ElementSelection es, TaskCategory tc, String name) throws FastTrackException 
	{
		try
		{
			logger.trace("loading ticket");
			// The name is used directly as the application ticket path; a missing ticket yields
			// null, not an exception.
			AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jid,name);
			if (ticket == null) 
				return null;
			// The ticket is logged before the inputs are converted, so a failing conversion still
			// leaves the ticket in the trace.
			logger.trace("ticket:" + FastTrackToolBox.toString(ticket));
			Vector inputs = Uri.ConvertSelection2Uris(new ServerContext(jid),es);
			logger.trace("ticket:" + inputs);
			Hashtable variant = new Hashtable();
			// The inputs vector is shared by the Task's input list and the variant's "Inputs"
			// entry.
			variant.put("Inputs",inputs);			
		  
			return new Task(inputs,ticket,"com.dorviza.print.fasttrack.server.session.task.controller/JobReportControllerService/Home",variant);
		}
		catch(Exception thr)
		{
			// Any failure in the lookup, the conversion or building the Task is rethrown as a
			// FastTrackException with jid and the name.
			throw FastTrackException.createException(jid,"Unable to retrieve JobReport task for ticket '" + name + "'",thr);
		}
	}

	/**
	 * There is no try/catch here, so errors from task.createTicket propagate as they are; jid is
	 * unused, and the result always has one element.
	 */
	public java.util.Collection createTickets(String jid, Task task) throws FastTrackException 
	{
		logger.trace("creating tickets");
		
		Vector result = new Vector();

		AT_TTicket ticket = task.createTicket();
	    FastTrackTicket ft = new FastTrackTicket("Task");
	    ft.setTicket(ticket);
	  	result.addElement(ft);
			
		return result;
	}

	/**
	 * ejbCreate
	 */
	public void ejbCreate() throws javax.ejb.CreateException 
  {
  }

	/**
	 * ejbPostCreate
	 */
	public void ejbPostCreate() throws javax.ejb.CreateException {
	}

	/**
	 * ejbRemove
	 */
	public void ejbRemove() {
	}

	/**
	 * ejbPassivate
	 */
	public void ejbPassivate() {
	}

	/**
	 * ejbActivate
	 */
	public void ejbActivate() {
	}

	/**
	 * setSessionContext
	 */
	public void setSessionContext(SessionContext ctx) {
    // Stored for getSessionContext, which returns null before the container calls this.
    iSessionContext = ctx;
	}

	/**
	 * getSessionContext
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
