/*
 * Remote view of the book-to-imposition bean, exposing only taskFinished, which may throw
 * FastTrackException or RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Book2ImpositionService extends EJBObject {
    
    boolean taskFinished(String jid, AT_TTicket ticket, boolean fatal) throws FastTrackException, RemoteException;
  
}
