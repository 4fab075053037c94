// Stand-in for the platform's BGMD daemon (port 8088): an in-process service answering from this JVM's state and registry.
package com.barco.bg.core.server.bgmware;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;

import java.net.InetAddress;
import java.util.Hashtable;

public class BGM_TDaemon implements BGM_IHandler
{
	public static final String SERVER_NAME = "BGMD";
	public static final int PORT = 8088;

	private static BGM_TDaemon sInstance;

	private String iConfiguration = "RunAsMaster";
	private String iMasterServerName;

	private BGM_TDaemon()
	{
	}

	/** Binds the daemon once; it stays bound for the life of the JVM, as on a running server. */
	public static synchronized BGM_TDaemon Start()
	{
		if (sInstance == null)
		{
			sInstance = new BGM_TDaemon();
			new BGM_TServer(SERVER_NAME, sInstance);
		}
		return sInstance;
	}

	/** Sets the role this server runs in (RunAsMaster, RunAsSlave, RunAsIdle, ...) and its master. */
	public synchronized void SetServerConfiguration(String pConfiguration, String pMasterServerName)
	{
		iConfiguration = pConfiguration;
		iMasterServerName = pMasterServerName;
	}

	static String LocalName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}

	public synchronized Object Process(BGM_TServer pServer, Hashtable pRequest) throws Exception
	{
		String lMethod = (String) pRequest.get("M");
		if ("IsBGMDReady".equals(lMethod))
			return Boolean.TRUE;
		if ("GetServerConfiguration".equals(lMethod))
			return iConfiguration;
		if ("MasterServerName".equals(lMethod))
			return iMasterServerName != null ? iMasterServerName : LocalName();
		if ("ServerName".equals(lMethod))
			return LocalName();
		if ("IsRunning".equals(lMethod))
			return Boolean.valueOf(BGM_TServer.IsBound((String) pRequest.get("P1")));
		if ("GetServiceAccount".equals(lMethod))
			return new BG_TUserInfo(System.getProperty("user.name"), LocalName(), "", "");
		if ("GetVersionLabel".equals(lMethod) || "GetServerVersion".equals(lMethod))
			return System.getProperty("java.specification.version");
		if ("GetBuildNumber".equals(lMethod))
			return System.getProperty("java.vm.version");
		throw new Exception("BGMD: unknown method " + lMethod);
	}
}
