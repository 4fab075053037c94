package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.interfaces.Task;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Remote view of the normalize controller session bean. Clients get it from
 * NormalizeControllerServiceHome.create(), and every call can also fail with RemoteException.
 */
public interface NormalizeControllerService extends EJBObject
{
	public Set getControlledTaskNames(java.lang.String p0) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection getTaskCategories(java.lang.String p0, com.dorviza.print.fasttrack.server.interfaces.ElementSelection p1) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public boolean canControl(java.lang.String p0, com.barco.bg.core.server.ticket.AT_TTicket p1) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Task getTask(java.lang.String p0, com.dorviza.print.fasttrack.server.interfaces.ElementSelection p1, com.dorviza.print.fasttrack.server.interfaces.TaskCategory p2, java.lang.String p3) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	public Collection createTickets(java.lang.String p0, Task p1) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * The remote and local views both declare the two executeJobDefault overloads. The other
	 * remote controller views in this package do not.
	 */
	public int executeJobDefault(java.lang.String p0, com.barco.bg.core.server.bgtypes.BG_TURL p1) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;

	/**
	 * Same as the two-argument form, but with an extra string passed to the bean.
	 */
	public int executeJobDefault(java.lang.String p0, com.barco.bg.core.server.bgtypes.BG_TURL p1, java.lang.String p2) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, RemoteException;
}
