package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

public interface SequenceGeneratorServiceMBean
{
	public void start()
		throws RemoteException;

	public void stop()
		throws RemoteException;

	/**
	 * 
	 * @return next plate bar code
	 */
	public int nextBarCode()
		throws RemoteException;

	// return next plate PID in the form Ft0001. PIDs are unique per jid, not globally.
	public String nextPlatePid(String pJid)
		throws RemoteException;
}
