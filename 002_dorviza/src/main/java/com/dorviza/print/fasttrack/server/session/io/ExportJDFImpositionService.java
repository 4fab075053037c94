package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ExportTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for Enterprise Bean: ExportJDFImpositionService
 */
public interface ExportJDFImpositionService extends EJBObject
{
	/**
	 * All methods of this remote view can fail with RemoteException besides their own exceptions.
	 * exportImpositionTransaction below wraps this call with a rollback.
	 */
	public void exportImposition(String jobID, BG_TURL turl, String imposition, boolean simplify)
			throws FastTrackException, java.rmi.RemoteException;

	/** 
	 * Calls exportImposition() while rolling back in case of an unexpected FastTrackException
	 */
	public void exportImpositionTransaction(String jobID, BG_TURL turl, String imposition, boolean simplify)
			throws FastTrackException, RemoteException;

	/**
	 * This overload has no context argument. The next one uses a FastTrackContext supplied by the
	 * caller.
	 */
	public void exportJDF(String jobID, BG_TURL turl, String imposition, String prepress, boolean simplify)
			throws FastTrackException, RemoteException;

	public void exportJDF(String jobID, FastTrackContext context, BG_TURL turl, String imposition, String prepress,
			boolean simplify) throws FastTrackException, RemoteException;

	/**
	 * The export is driven by an ElementSelection instead of imposition and prepress names. The
	 * following overload adds ExportTicketParameters.
	 */
	public void exportJDF(String jobID, FastTrackContext context, BG_TURL baseUrl, String outputUrl,
			ElementSelection elementSelection, String jmfName, boolean copyTempToResource, boolean addJmfQueue)
			throws FastTrackException, RemoteException;
	
	/**
	 * This call is identical to the one above except for the extra ExportTicketParameters argument.
	 */
	public void exportJDF(String jobID, FastTrackContext context, BG_TURL baseUrl, String outputUrl,
			ElementSelection elementSelection, String jmfName, boolean copyTempToResource, boolean addJmfQueue,
			ExportTicketParameters ticketParams) throws FastTrackException, RemoteException;

	/**
	 * Check input parameters and if everything is ok calls the exportImposition method.<br>
	 * This method does not throw Exceptions when invalid data is used, but returns an error.
	 * 
	 * @param jobId
	 *            the jobId the currentplelement belongs to
	 * @param currentPLElement
	 *            the turl of the layout
	 * @param intentTurl
	 *            the turl of the intentionelement
	 * @param jobTicket
	 *            the name of the jobticket
	 * @param gangOnPaperSize
	 *            true when the actual media size is the gangformat
	 * @return < 0: No FOP is found for this PLE (error)<br>
	 *         0: everything is ok<br>
	 *         = 1: PPF file is missing (not an error, continuing)<p>
	 *         >= 2: PPF does not exist or cannot be parsed<br>
	 *         please also see: <code>FastTrackConstants.ERROR_MIS_...</code>
	 */
	public int checkAndExportImposition(String jobId, com.barco.bg.core.server.bgtypes.BG_TURL currentPLElement,
			com.barco.bg.core.server.bgtypes.BG_TURL intentTurl, String jobTicket, boolean gangOnPaperSize)
			throws java.lang.Exception, java.rmi.RemoteException;
}
