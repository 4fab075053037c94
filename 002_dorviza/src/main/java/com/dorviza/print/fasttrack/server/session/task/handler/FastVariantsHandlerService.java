/*
 * Remote client view of the fast variants handler bean, obtained from
 * FastVariantsHandlerServiceHome.create(). It offers only taskStarted and taskFinished, and each
 * call can also fail with RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface FastVariantsHandlerService extends EJBObject {

    public void taskStarted(String jid, AT_TTicket inputTicket) 
    	throws FastTrackException, RemoteException;

    public boolean taskFinished(String jid, AT_TTicket resultTicket, 
						 		boolean success)
    	throws FastTrackException, RemoteException;

}
