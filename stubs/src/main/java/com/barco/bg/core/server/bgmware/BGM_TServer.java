// Stand-in for the platform's BGM middleware server: binds a named service in this JVM's registry, where BGM_TClient finds it.
package com.barco.bg.core.server.bgmware;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BGM_TServer
{
	private static final Map<String, BGM_TServer> sRegistry = new ConcurrentHashMap<String, BGM_TServer>();

	private final String iName;
	private BGM_IHandler iHandler;
	private int iTimeOut = -1;
	private final Set<String> iTrusted = new HashSet<String>();

	public BGM_TServer(String pName, BG_TUInt32 pPid)
	{
		iName = pName;
		sRegistry.put(pName, this);
	}

	public BGM_TServer(String pName, BGM_IHandler pHandler)
	{
		this(pName, (BG_TUInt32) null);
		iHandler = pHandler;
	}

	/** How long a call may run in milliseconds; -1 for no limit. In process, calls run on the caller's thread. */
	public void SetTimeOut(int pMillis)
	{
		iTimeOut = pMillis;
	}

	public void SetHandler(BGM_IHandler pHandler)
	{
		iHandler = pHandler;
	}

	/** Trusts connections of the given client identification (from any host when pHost is null). */
	public synchronized void AddTrustedForConn(String pHost, String pClientId)
	{
		iTrusted.add((pHost == null ? "*" : pHost) + "/" + pClientId);
	}

	/** Removes this service from the registry: later calls fail as a refused connection does. */
	public void UnBind()
	{
		sRegistry.remove(iName, this);
	}

	public BGM_TServer Shutdown()
	{
		UnBind();
		return this;
	}

	protected boolean AllowExit()
	{
		return false;
	}

	/** The service bound under this name, null when nobody bound it. */
	public static BGM_TServer Lookup(String pName)
	{
		if (BGM_TDaemon.SERVER_NAME.equals(pName))
			BGM_TDaemon.Start();
		return pName == null ? null : sRegistry.get(pName);
	}

	public static boolean IsBound(String pName)
	{
		return Lookup(pName) != null;
	}

	Object Call(Hashtable pRequest) throws Exception
	{
		if (iHandler == null)
			throw new java.net.ConnectException("Service " + iName + " has no handler");
		return iHandler.Process(this, pRequest);
	}
}
