/*
 * In-process view of the same assignPages call; being local, it declares no RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import javax.ejb.EJBLocalObject;

public interface AssignJDFPagesServiceLocal extends EJBLocalObject
{
	public void assignPages(String jobID, BG_TURL jobTicketTurl) throws FastTrackException;

}
