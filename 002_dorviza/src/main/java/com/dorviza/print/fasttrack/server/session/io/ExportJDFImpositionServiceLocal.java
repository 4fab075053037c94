/*
 * In-process EJB view of the imposition export bean, with the same calls as the remote interface
 * minus RemoteException. The exportJDF overloads grow from a job ID, URL and names to forms that
 * also take a FastTrackContext, an element selection, a JMF name, copy and queue flags, and
 * finally ExportTicketParameters.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ExportTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import javax.ejb.EJBLocalObject;

public interface ExportJDFImpositionServiceLocal extends EJBLocalObject
{
	public void exportImposition(String jobID, BG_TURL turl, String imposition, boolean simplify)
			throws FastTrackException;

	public void exportImpositionTransaction(String jobID, BG_TURL turl, String imposition, boolean simplify)
			throws FastTrackException;

	public void exportJDF(String jobID, BG_TURL turl, String imposition, String prepress, boolean simplify)
			throws FastTrackException;

	public void exportJDF(String jobID, FastTrackContext context, BG_TURL turl, String imposition, String prepress,
			boolean simplify) throws FastTrackException;

	public void exportJDF(String jobID, FastTrackContext context, BG_TURL baseUrl, String outputUrl,
			ElementSelection elementSelection, String jmfName, boolean copyTempToResource, boolean addJmfQueue)
			throws FastTrackException;
	
	/**
	 * This call is identical to the one above except for the extra ExportTicketParameters argument.
	 */
	public void exportJDF(String jobID, FastTrackContext context, BG_TURL baseUrl, String outputUrl,
			ElementSelection elementSelection, String jmfName, boolean copyTempToResource, boolean addJmfQueue,
			ExportTicketParameters ticketParams) throws FastTrackException;

	/**
	 * Declares the broad Exception, so callers must handle checked exceptions of any kind as well
	 * as reading the int status result.
	 */
	public int checkAndExportImposition(String jobId, com.barco.bg.core.server.bgtypes.BG_TURL currentPLElement,
			com.barco.bg.core.server.bgtypes.BG_TURL intentTurl, String jobTicket, boolean gangOnPaperSize)
			throws java.lang.Exception;
}
