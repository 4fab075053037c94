/*
 * Export parameters that set "jdf" as the default extension after the superclass has read the
 * shared export keys.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class FastTrack2JDFTicketParameters extends ExportTicketParameters {

	public FastTrack2JDFTicketParameters(Hashtable ticketParameters, FastTrackContext context) {
		super(ticketParameters,context);
		setDefaultExtension("jdf");
	}

}
