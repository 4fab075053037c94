/*
 * Remote view of the SelectionConverter session bean, declaring just a task-finished callback that
 * returns a boolean; callers must handle RemoteException as well.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is the Remote interface of SelectionConverter
 * session bean.
 */
public interface SelectionConverterService extends EJBObject  {

	public boolean taskFinished(String jobId, AT_TTicket outgoingTicket, boolean successful) throws FastTrackException, RemoteException;

}
