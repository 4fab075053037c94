/*
 * Remote EJB view with one call, assignPages, taking a job ID and a ticket URL.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface AssignJDFPagesService extends EJBObject
{
	public void assignPages(String jobID, BG_TURL jobTicketTurl) throws FastTrackException, RemoteException;
}
