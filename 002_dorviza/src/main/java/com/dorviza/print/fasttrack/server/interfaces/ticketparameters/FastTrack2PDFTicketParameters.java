/*
 * Export parameters that set "pdf" as the default extension after the superclass has read the
 * shared export keys.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class FastTrack2PDFTicketParameters extends ExportTicketParameters {

	public FastTrack2PDFTicketParameters(Hashtable ticketParameters, FastTrackContext context) {
		super(ticketParameters,context);
		setDefaultExtension("pdf");
	}

}
