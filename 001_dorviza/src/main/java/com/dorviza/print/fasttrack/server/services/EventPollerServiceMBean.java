package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Management interface of the event poller. Most operations declare RemoteException, but
 * startEbListener declares nothing and broadcast may throw any Exception, so callers of a proxy
 * have to handle those two separately. Task monitors are registered by name; a monitor such as
 * DefaultTaskMonitor may run its callbacks on threads of its own.
 */
public interface EventPollerServiceMBean {

	/**
	 * Disables the event poller service 
	 * @throws RemoteException
	 */
	public void disablePolling() throws RemoteException;

	/**
	 * Starts the event poller service
	 * @throws RemoteException
	 */
	public void start() throws RemoteException;

	/**
	 * Stops the event poller service 
	 * @throws RemoteException
	 */
	public void stop() throws RemoteException;

	/**
	 * Sets the event poller backstage server
	 * @param aBackStageServer
	 * @throws RemoteException
	 */
	public void setBackStageServer(String aBackStageServer)
		throws RemoteException;

	/**
	 * Returns the event poller backstage server
	 * @return aBackStageServer
	 * @throws RemoteException
	 */
	public String getBackStageServer() throws RemoteException;

	/**
	 * Checks if the event poller is servicing
	 * @throws RemoteException
	 */
	public boolean isServicing() throws RemoteException;

	/**
	 * Checks whether a new task can be run
	 * @return boolean
	 * @throws RemoteException
	 */
	public boolean canRun() throws RemoteException;
	/**
	 * Start polling
	 * */
	public void startPolling() throws RemoteException;
	
	/**
	 * Start listening for new events
	 * */
	public void startEbListener();
	
	/**
	 * Handle event hash map
	 * @param aEventData
	 * @throws Exception
	 */
	public void broadcast(Hashtable aEventData) throws Exception;
	
	/**
	 * Return the hash map of registered handlers
	 * @return java.util.Hashtable list of handlers
	 * @throws RemoteException
	 */
	public Hashtable getHandlers() throws RemoteException;
	
	/**
	 * Register a new TaskMonitor
	 * @param aTaskMonitorName Name of the monitor to be registered
	 * @param aTaskMonitor TaskMonitor to be registered
	 * @throws RemoteException
	 */
	public void addTaskMonitor(String aTaskMonitorName, TaskMonitor aTaskMonitor) throws RemoteException;
	
	/**
	 * Unregister a registered TaskMonitor
	 * @param aTaskMonitorName Name of the monitor to be unregistered
	 * @param aTaskMonitor TaskMonitor to be unregistered
	 * @throws RemoteException
	 */
	public void removeTaskMonitor(String aTaskMonitorName, TaskMonitor aTaskMonitor) throws RemoteException;
	
}
