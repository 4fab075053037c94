package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

/**
 * MBean contract for running the pre-deploy SQL script on service start.
 */
public interface PreDeployMBean
{
	/**
	 * 
	 * @throws RemoteException if the predeploy processing should be stopped
	 */
	void start() throws RemoteException;
	void stop() throws RemoteException;
}
