package com.dorviza.server.crd.clt;

import com.barco.bg.core.server.bgmware.BGM_TClient;

/** Client of the BGM service "CRDServer", which keeps the colour reference data (PantoneLIVE libraries) in step with the cloud. */
public class CRD_TProxy
{
	public static final String SERVICE = "CRDServer";

	private final BGM_TClient mClient;

	public CRD_TProxy(String aHost)
	{
		mClient = new BGM_TClient(aHost, SERVICE);
	}

	/** A readable line telling when the data was last synchronized and how that went. */
	public String getSynchronizationStatus() throws Exception
	{
		return (String)mClient.RPC(0, "getSynchronizationStatus", new Object[0]);
	}

	public void forceSynchronization() throws Exception
	{
		mClient.RPC(0, "forceSynchronization", new Object[0]);
	}
}
