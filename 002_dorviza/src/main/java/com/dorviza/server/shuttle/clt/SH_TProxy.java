package com.dorviza.server.shuttle.clt;

import com.barco.bg.core.server.bgmware.BGM_TClient;

import java.util.Hashtable;

/**
 * Client of the Shuttle server's BGM service ("ShuttleServer").
 */
public class SH_TProxy
{
	public static final String SERVER_NAME = "ShuttleServer";

	private final BGM_TClient iClient;
	private final int iTimeOut;

	public SH_TProxy(String pHost)
	{
		this(pHost, 0);
	}

	/**
	 * @param pTimeOut Milliseconds each call may wait for the server (0: the client's default).
	 */
	public SH_TProxy(String pHost, int pTimeOut)
	{
		iClient = new BGM_TClient(pHost, SERVER_NAME);
		iTimeOut = pTimeOut;
		if (pTimeOut > 0) {
			iClient.SetConnectTimeOut(pTimeOut);
		}
	}

	/**
	 * Counts of what the server publishes: "NumberOfJobs" and "NumberOfQueues" (BG_TUInt32).
	 */
	public Hashtable getDatabaseStatistics() throws Exception
	{
		return (Hashtable) iClient.RPC(iTimeOut, "GetDatabaseStatistics");
	}

	/** Stops the server. */
	public void ShutDown() throws Exception
	{
		iClient.RPC(iTimeOut, "ShutDown");
	}

	public void CancelConnection()
	{
		iClient.CancelConnection();
	}
}// EO SH_TProxy
