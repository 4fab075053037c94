/*
 * In-process EJB view of the imposition import bean. Every overload returns a Collection and may
 * throw only FastTrackException. The overloads add, step by step, an explicit FastTrackContext, a
 * resource-import flag and a queueWasForPress flag. The last two overloads replace gang width and
 * height with a JDF2FastTrackTicketParameters object.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface ImportJDFImpositionServiceLocal extends EJBLocalObject
{
	public Collection importImposition(String jobId, BG_TURL jdfURL, BG_TURL jtURL, double gangWidth,
			double gangHeight) throws FastTrackException;

	public Collection importImposition(String jobId, FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL, double gangWidth, double gangHeight)
			throws FastTrackException;

	public Collection importImposition(String jobId, BG_TURL jdfURL, BG_TURL jtURL, double gangWidth, double gangHeight, boolean importResources)
			throws FastTrackException;

	public Collection importImposition(String jobId, FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL, double gangWidth, double gangHeight, boolean importResources) throws FastTrackException;

	/**
	 * Only this overload and the last one take queueWasForPress, and both require a context, so
	 * callers needing that flag must supply a FastTrackContext too.
	 */
	public Collection importImposition(String jobId, FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL, double gangWidth, double gangHeight, boolean importResources, boolean queueWasForPress) throws FastTrackException;

	public Collection importImposition(String jobId, FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL, JDF2FastTrackTicketParameters parms) throws FastTrackException;

	public Collection importImposition(String jobId, FastTrackContext context, BG_TURL jdfURL, BG_TURL jtURL, JDF2FastTrackTicketParameters parms, boolean importResources, boolean queueWasForPress) throws FastTrackException;

}
