/*
 * Remote client view of the rip handler bean, exposing only the start and finish callbacks, each
 * of which can also fail with RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface RipHandlerService extends javax.ejb.EJBObject {

	void taskStarted(java.lang.String jobId, com.barco.bg.core.server.ticket.AT_TTicket task)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

	boolean taskFinished(java.lang.String jobId, com.barco.bg.core.server.ticket.AT_TTicket task, boolean updateTaskHistory)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

}
