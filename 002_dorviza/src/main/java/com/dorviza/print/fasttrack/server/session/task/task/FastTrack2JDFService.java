/*
 * Declares the remote view of the FastTrack2JDFService bean with two calls. taskStarted takes a
 * status string and taskFinished returns a boolean. Both can throw RemoteException besides
 * FastTrackException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is an EJB 2.0 component interface.
 *
 * @see FastTrack2JDFServiceHome
 */
public interface FastTrack2JDFService extends EJBObject
{

    public void taskStarted(String jobId, AT_TTicket taskTicket, String status) throws FastTrackException, RemoteException;

    public boolean taskFinished(String jobId, AT_TTicket taskTicket, boolean successfull) throws FastTrackException, RemoteException;

}
