/*
 * Management operations of the EJB profiler: switch profiling on or off, set the printing time
 * limit, count or clear collected invocations, and render them forward or reversed, for all roots
 * or one id, as text or to a file.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

public interface EjbProfilerServiceMBean
{

	void setEnabled(boolean aEnabled) throws RemoteException;

	boolean getEnabled() throws RemoteException;

	void setLimit(double aLimit) throws RemoteException;

	double getLimit() throws RemoteException;

	int getSize() throws RemoteException;

	void clear() throws RemoteException;

	void save() throws RemoteException;

	String getProfilerInfo(boolean aForward) throws RemoteException;

	String getProfilerInfo(String aId, boolean aForward) throws RemoteException;

	void writeProfilerInfo(String aFileName, boolean aForward) throws RemoteException;

	void writeProfilerInfo(String aId, String aFileName, boolean aForward) throws RemoteException;
}
