/*
 * Controls the tasks under the "assignpdfpages" ticket path. It reports that path as its one
 * controlled task name, and as one task category bound to this controller's home name. It turns an
 * element selection into a Task by loading the named application ticket and converting the
 * selection to input URIs. It then wraps the ticket that a Task builds into one FastTrackTicket.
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

import org.jboss.logging.Logger;

public class FastTrackTaskControllerServiceBean implements SessionBean {
	/**
	 * The logger category is the FastTrackTaskControllerService class name, not this bean's own
	 * class.
	 */
	protected Logger logger = Logger.getLogger( FastTrackTaskControllerService.class.getName() );

	// used to store transaction context
	protected SessionContext iSessionContext = null;

	/**
	 * The ticket path of the tasks controlled by this bean.
	 */
	private String getTicketPath() throws Exception {
		// This one string is both the controlled task name and the category path, so changing it
		// changes both.
		return "assignpdfpages";
	}

	public java.util.Set getControlledTaskNames( String jid ) throws FastTrackException {
		try {
			HashSet result = new HashSet();
			result.add( getTicketPath() );
			return result;
		} catch( Exception thr ) {
			throw FastTrackException.createException( jid, "Unable to retrieve controlled task names", thr );
		}
	}

	/**
	 * The selection is read only to build the error message, so every selection gets the same
	 * single category.
	 */
	public java.util.Collection getTaskCategories( String jid, ElementSelection es ) throws FastTrackException {
		try {
			Vector result = new Vector( 1 );
			result.addElement(
					new TaskCategory( getTicketPath(), "com.dorviza.print.fasttrack.server.session.task.controller/FastTrackTaskControllerService/Home" )
					);
			return result;
		} catch( Exception thr ) {
			throw FastTrackException.createException( jid, "Unable to retrieve FastTrack tasks for ids " + es.getElementIds() + " of type " + es.getElementType(), thr );
		}
	}

	/**
	 * Answers false for every jid and ticket.
	 */
	public boolean canControl( String jid, AT_TTicket ticket ) throws FastTrackException {
		return false;
	}

	public Task getTask( String jid, ElementSelection es, TaskCategory tc, String name ) throws FastTrackException {
		try {

			// The task name is used directly as the application ticket path; when no ticket is
			// found, getTask returns null instead of throwing.
			AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket( jid, name );
			if( ticket == null ) return null;

			// The same vector becomes the Task's inputs and the "Inputs" entry of the variant map,
			// so both hold the same URIs.
			Vector inputs = Uri.ConvertSelection2Uris( new ServerContext( jid ), es );
			Hashtable variant = new Hashtable();
			variant.put( "Inputs", inputs );
			logger.trace( "ticket:" + FastTrackToolBox.toString( ticket ) );

			return new Task(
					inputs,
					ticket,
					"com.dorviza.print.fasttrack.server.session.task.controller/FastTrackTaskControllerService/Home",
					variant );
		} catch( Exception thr ) {
			throw FastTrackException.createException( jid, "Unable to retrieve FastTrackTask task for ticket '" + name + "'", thr );
		}
	}

	public java.util.Collection createTickets( String jid, Task task ) throws FastTrackException {
		Vector result = new Vector();
		// There is no try/catch here, so whatever task.createTicket throws reaches the caller; jid
		// is unused, and the result always holds exactly one ticket.
		AT_TTicket ticket = task.createTicket();
		FastTrackTicket ft = new FastTrackTicket( "Task" );
		ft.setTicket( ticket );
		result.addElement( ft );
		return result;
	}

	/**
	 * ejbCreate
	 */
	public void ejbCreate() throws javax.ejb.CreateException {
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
	public void setSessionContext( SessionContext ctx ) {
		// Kept for getSessionContext, which returns null until the container calls this.
		iSessionContext = ctx;
	}

	/**
	 * getSessionContext
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
