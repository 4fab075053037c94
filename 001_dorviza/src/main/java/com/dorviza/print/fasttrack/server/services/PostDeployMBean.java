package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

/**
 * MBean contract for running the post-deploy SQL script on service start.
 */
public interface PostDeployMBean
{
	/**
	 * 
	 * @throws RemoteException if the post-deploy processing should be stopped
	 */
	void start() throws RemoteException;
	void stop() throws RemoteException;
}
