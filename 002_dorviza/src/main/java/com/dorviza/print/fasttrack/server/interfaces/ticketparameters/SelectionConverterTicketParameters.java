/*
 * Keeps the target type for a selection conversion: read from the ticket's TargetType entry, else
 * NormalizedFile, and returned as a one-entry table.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class SelectionConverterTicketParameters extends BaseTicketParameters {

	public final static String targetTypeKey = "TargetType"; 
	
	private String targetType = "NormalizedFile";// default

	public SelectionConverterTicketParameters(Hashtable ticketParams, FastTrackContext context) {
		super(ticketParams, context);
		// A present value must be a String, or the cast throws.
		if (ticketParams.containsKey(targetTypeKey))
			targetType = (String) ticketParams.get(targetTypeKey);
	}

	public Hashtable getTicketParameters() {
		// Hashtable rejects null values, so a null set through setTargetType makes this put throw.
		Hashtable ticketParams = new Hashtable();
		ticketParams.put(targetTypeKey,targetType);
		return ticketParams;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

}
