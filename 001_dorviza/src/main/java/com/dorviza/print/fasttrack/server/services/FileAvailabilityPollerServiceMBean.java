/*
 * Management operations: queue a job for a file proxy check, and start or stop the worker.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

public interface FileAvailabilityPollerServiceMBean
{

	void usageStarted(String aJobID) throws RemoteException;

	void start();

	void stop();
}
