package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Remote interface for Enterprise Bean: ImportJDFImpositionService
 */
public interface ImportJDFImpositionService extends EJBObject {
	/**
	 * Read a single jt from a jdf
	 * 
	 * @param gangWidth
	 *            width of the gang to use for the elements
	 * @param gangHeight
	 *            height of the gang to use for the elements
	 * @return Successfully placed PLElements.
	 */
	public Collection importImposition(String jobId, BG_TURL jdfURL,
			BG_TURL jtURL, double gangWidth, double gangHeight)
			throws FastTrackException, RemoteException;

	/**
	 * Read a single jt from a jdf
	 * 
	 * @param gangWidth
	 *            width of the gang to use for the elements
	 * @param gangHeight
	 *            height of the gang to use for the elements
	 * @return Successfully placed PLElements.
	 */
	public Collection importImposition(String jobId,
			FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL,
			double gangWidth, double gangHeight) throws FastTrackException,
			RemoteException;

	/**
	 * Read a single jt from a jdf
	 * 
	 * @param gangWidth
	 *            width of the gang to use for the elements
	 * @param gangHeight
	 *            height of the gang to use for the elements
	 * @param importResource
	 *            should we also copy the resources
	 * @return Successfully placed PLElements.
	 */
	public Collection importImposition(String jobId, BG_TURL jdfURL,
			BG_TURL jtURL, double gangWidth, double gangHeight,
			boolean importResource) throws FastTrackException,
			RemoteException;

	/**
	 * Read a single jt from a jdf
	 * 
	 * @param gangWidth
	 *            width of the gang to use for the elements
	 * @param gangHeight
	 *            height of the gang to use for the elements
	 * @param importResources
	 *            should we also copy the resources
	 * @return Successfully placed PLElements.
	 */
	public Collection importImposition(String jobId,
			FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL,
			double gangWidth, double gangHeight, boolean importResources)
			throws FastTrackException, RemoteException;

	/**
	 * Read a single jt from a jdf
	 * 
	 * @param gangWidth
	 *            width of the gang to use for the elements
	 * @param gangHeight
	 *            height of the gang to use for the elements
	 * @param importResources
	 *            should we also copy the resources
	 * @return Successfully placed PLElements.
	 */
	public Collection importImposition(String jobId,
			FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL,
			double gangWidth, double gangHeight, boolean importResources,
			boolean queueWasForPress) throws FastTrackException,
			RemoteException;

	/**
	 * Got a JDF2FastTrackTicketParameters object that contains everything.
	 * 
	 * @param parms
	 *            the ticket parameters
	 * @return Successfully placed PLElements.
	 */
	public Collection importImposition(String jobId,
			FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL,
			JDF2FastTrackTicketParameters parms) throws FastTrackException,
			RemoteException;

	/**
	 * Got a JDF2FastTrackTicketParameters object that contains everything.
	 * 
	 * @param parms
	 *            the ticket parameters
	 * @param importResources
	 *            should we also copy the resources
	 * @return Successfully placed PLElements.
	 */
	public Collection importImposition(String jobId,
			FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL,
			JDF2FastTrackTicketParameters parms, boolean importResources,
			boolean queueWasForPress) throws FastTrackException,
			RemoteException;
}
