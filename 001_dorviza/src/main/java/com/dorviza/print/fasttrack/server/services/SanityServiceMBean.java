/*
 * Management operations of the sanity service: lifecycle, a timed wait for startup, a database
 * connection check and a probing sanity check.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;

public interface SanityServiceMBean
{
	public void start();

	public void stop();

	public boolean waitUntilStarted(long amount, TimeUnit unit)
		throws InterruptedException;

	public boolean checkDB()
		throws Exception;

	public String sanityCheck()
		throws RemoteException;
}
