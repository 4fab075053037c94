/*
 * Runs the fasttrack-post-deploy.sql resource through PreDeploy.runScript when the service starts,
 * wrapping any failure, errors included, in a RemoteException; stop does nothing.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

import org.jboss.logging.Logger;

public class PostDeploy implements PostDeployMBean
{
	protected final static Logger logger = Logger.getLogger(PostDeploy.class.getName());
	private static String sSQLResourceFile = "fasttrack-post-deploy.sql";

	@Override
	public void start()
		throws RemoteException
	{
		try {
			PreDeploy.runScript(getClass(), sSQLResourceFile);
		} catch (Throwable e) {
			throw new RemoteException("Unable to perform post-deploy procedure.", e);
		}
	}

	public void stop()
		throws RemoteException
	{
	}
}
