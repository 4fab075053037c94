/*
 * Remote view of the change-layout bean, which offers only taskFinished, with FastTrackException
 * and RemoteException as possible failures.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ChangeLayoutService extends EJBObject {
    
    boolean taskFinished(String jobId, AT_TTicket ticket, boolean fatal) throws FastTrackException, RemoteException;
  
}
