/*
 * Remote operations of a thumbnail service: start and stop it, ask for a thumbnail, and cancel one
 * user's requests.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

public interface ThumbnailRetrieverServiceMBean
{
	public void start() throws RemoteException;

	public void stop() throws RemoteException;

	public void askThumbnail(ThumbnailRetrieverService.ThumbnailRequest request) throws RemoteException;

	public void cancelRequests(String forUser) throws RemoteException;
}
