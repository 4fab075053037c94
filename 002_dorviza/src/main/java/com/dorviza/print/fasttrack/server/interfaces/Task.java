/*
 * Wraps a ticket, a controller name and a table of variant names as the unit handed to and
 * returned by task controllers. The constructor stores the input files on the ticket, so
 * getInputFiles and getParameters read straight from that ticket. createTicket derives a new
 * ticket whose parameter and chain tables are copied recursively by cloneObject, so changing those
 * tables in the copy leaves this task's tables as they were.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Task implements Serializable {
	
	private AT_TTicket iTicket = null;
	private Hashtable iVariant = null;
	private String iController = null;
	
	/**
	 * aTicket must not be null and is changed in place: its inputs are replaced by inputfiles.
	 */
	public Task(Vector inputfiles,AT_TTicket aTicket,String controller,Hashtable variantnames) {
		iVariant = variantnames;
		iTicket = aTicket;
		iTicket.SetInputs( inputfiles );
		
		iController = controller;
	}
	
	public AT_TTicket getTicket() {
		return iTicket;
	}
	
	public String getController() {
		return iController;
	}
	
	public Hashtable getVariant() {
		return iVariant;
	}
	
	public Vector getInputFiles() {
		return iTicket.Inputs();
	}
	
	public Hashtable getParameters() {
		return iTicket.Parameters();
	}
     
	public AT_TTicket createTicket() {
		AT_TTicket ticket = new AT_TTicket(iTicket,true);
		// give the new ticket its own deep copies of the parameters and the chain
		ticket.SetParameters( (Hashtable)cloneObject(iTicket.Parameters()) );
		ticket.SetTicketChain( (Hashtable)cloneObject(iTicket.TicketChain()) );
		return ticket;
	}
	
	public String getTaskName() {
        return iTicket.TaskName();
	}
	
	public String getTicketName() {
        return iTicket.Name();
	}
	
	/**
	 * True only when the ticket info holds a non-empty table under "TicketChain"; a missing entry
	 * gives false.
	 */
	public boolean isChain() {
		Hashtable h = (Hashtable)iTicket.TicketInfo().get( "TicketChain" );
		if( h != null ) {
			return h.size() > 0;
		}
		return false;
	}
	
	/**
	 * Copies Hashtables (keys and values), Vectors and tickets recursively. Any other object, such
	 * as a String, is returned as is and so is shared with the source. null gives null.
	 */
	private static Object cloneObject(Object aObject) {
		if( aObject == null ) {
			return null;
		}
		if( aObject instanceof Hashtable ) {
			Hashtable resulth = new Hashtable();
			Enumeration keyse = ((Hashtable)aObject).keys();
			while( keyse.hasMoreElements() ) {
				Object keyo = keyse.nextElement(); 
				Object valueo = ((Hashtable)aObject).get( keyo ); 
				resulth.put( cloneObject( keyo ), cloneObject( valueo ) );
			}
			return resulth;
		} else if( aObject instanceof Vector ) {
			Vector resultv = new Vector();
			Enumeration vec = ((Vector)aObject).elements();
			while( vec.hasMoreElements() ) {
				Object obj = vec.nextElement(); 
				resultv.addElement( cloneObject( obj ) );
			}
			return resultv;
		} else if( aObject instanceof AT_TTicket ) {
			AT_TTicket ticket = new AT_TTicket( (AT_TTicket)aObject, true );
			ticket.SetParameters( (Hashtable)cloneObject( ((AT_TTicket) aObject).Parameters() ) );
			// Here the chain is read from the new ticket made by the copy constructor, whereas
			// createTicket reads it from the source ticket.
			ticket.SetTicketChain( (Hashtable)cloneObject( ticket.TicketChain() ) );
			return ticket;
		}
		return aObject;
	}

	@Override
	public String toString() {
		return iTicket.Name();
	}
	
}
