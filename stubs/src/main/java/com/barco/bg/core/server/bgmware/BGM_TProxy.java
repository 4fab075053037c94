// Stand-in for the platform's BGMD proxy: asks the BGMD daemon of a host through a BGM_TClient.
package com.barco.bg.core.server.bgmware;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;

public class BGM_TProxy
{
	private final BGM_TClient iClient;

	public BGM_TProxy(String pHost)
	{
		this(new BGM_TClient(pHost, BGM_TDaemon.PORT));
	}

	public BGM_TProxy(BGM_TClient pClient)
	{
		iClient = pClient;
	}

	public void CancelConnection()
	{
		iClient.CancelConnection();
	}

	public boolean IsBGMDReady() throws Exception
	{
		return Boolean.TRUE.equals(iClient.RPC("IsBGMDReady"));
	}

	public String GetServerConfiguration() throws Exception
	{
		return (String) iClient.RPC("GetServerConfiguration");
	}

	public String MasterServerName() throws Exception
	{
		return (String) iClient.RPC("MasterServerName");
	}

	public String ServerName() throws Exception
	{
		return (String) iClient.RPC("ServerName");
	}

	public String GetVersionLabel() throws Exception
	{
		return (String) iClient.RPC("GetVersionLabel");
	}

	public String GetBuildNumber() throws Exception
	{
		return (String) iClient.RPC("GetBuildNumber");
	}

	public BG_TUserInfo GetServiceAccount() throws Exception
	{
		return (BG_TUserInfo) iClient.RPC("GetServiceAccount");
	}

	public boolean IsRunning(String pServerName) throws Exception
	{
		return Boolean.TRUE.equals(iClient.RPC(0, "IsRunning", new Object[] { pServerName }));
	}
}
