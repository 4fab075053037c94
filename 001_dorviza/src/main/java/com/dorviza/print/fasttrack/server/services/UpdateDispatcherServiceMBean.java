/*
 * Management interface used to start and stop the dispatcher, queue job updates and request sync
 * checkpoints.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.interfaces.UpdateMessage;

import java.rmi.RemoteException;
import java.util.Hashtable;

public interface UpdateDispatcherServiceMBean {
	void start() throws RemoteException;
	void stop() throws RemoteException;
	/**
	 * aDelay is in milliseconds and added to the current time.
	 */
	void sendUpdateMessage(String aJobName, UpdateMessage aMessage, Hashtable aInfo, long aDelay) throws RemoteException;
	void sync(String aJobName, Object aCheckpoint) throws RemoteException;
}
