/*
 * Declares the remote view of the JDF2FastTrackService bean, which offers only taskFinished. That
 * call returns a boolean and can throw FastTrackException or RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is an EJB 2.0 component interface.
 *
 * @see JDF2FastTrackServiceHome
 */
public interface JDF2FastTrackService extends EJBObject
{
    public boolean taskFinished(String jobId,AT_TTicket taskTicket, boolean successfull) throws FastTrackException, RemoteException;

}
