/*
 * Remote operations of a status service: start and stop it, read the status of one job element at
 * once, ask for the status of one element or a collection of them, hand in a callback element, and
 * flush or abort per job.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.rmi.RemoteException;
import java.util.Collection;

public interface StatusRetrieverServiceMBean
{
	public void start() throws RemoteException;

	public void stop() throws RemoteException;

	public Status getStatus(String aJobId, String aElementType, String aElementId) throws RemoteException;

	public void askStatus(String aJobId, String aElementType, String aElementId) throws RemoteException;

	public void askStatus(String aJobId, String aElementType, Collection aElementCollection) throws RemoteException;

	public void askCallback(String aJobId, StatusRetrieverService.CallbackQueueElement aElement) throws RemoteException;

	public void flush(String aJobId);

	public void abort(String aJobId);
}
