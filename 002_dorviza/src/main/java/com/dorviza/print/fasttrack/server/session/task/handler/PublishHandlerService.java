/*
 * Remote client view of the publish handler bean: the start and finish callbacks of the task
 * handler contract, with every method also declaring RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface PublishHandlerService extends javax.ejb.EJBObject {

	void taskStarted(java.lang.String theJobId, com.barco.bg.core.server.ticket.AT_TTicket theTicket)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

	boolean taskFinished(java.lang.String theJobId, com.barco.bg.core.server.ticket.AT_TTicket theTicket, boolean forProof)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

}
