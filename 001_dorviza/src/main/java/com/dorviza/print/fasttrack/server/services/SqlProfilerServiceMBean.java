/*
 * Operations of the SQL profiler: lifecycle, toggling recording, clearing data, and an HTML report
 * for one job id or, if null or empty, every job.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

public interface SqlProfilerServiceMBean
{
	public void start()
		throws RemoteException;

	public void stop()
		throws RemoteException;

	public void enable()
		throws RemoteException;

	public void disable()
		throws RemoteException;

	public void flush()
		throws RemoteException;

	public boolean getEnabled()
		throws RemoteException;

	public String info(String pJid)
		throws RemoteException;

}
