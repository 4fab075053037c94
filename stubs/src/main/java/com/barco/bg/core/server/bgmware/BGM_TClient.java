// Stand-in for the platform's BGM middleware client: RPCs reach the services bound in this JVM (BGM_TServer) when the host is this machine.
package com.barco.bg.core.server.bgmware;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observer;

import javax.net.ssl.SSLPeerUnverifiedException;

public class BGM_TClient
{
	private static String sClientIdentification = "BGM";
	private static String sUserAgent;

	private String iHost;
	private String iServerName;
	private int iPort;
	private int iConnectTimeOut = 30000;
	private boolean iTunnelingEnabled;
	private BGM_TAuthenticator iAuthenticator;

	public BGM_TClient()
	{
	}

	public BGM_TClient(String pHost, String pServerName)
	{
		SetConnectionAddress(pHost, pServerName);
	}

	public BGM_TClient(String pHost, int pPort)
	{
		SetHostPort(pHost, pPort);
	}

	public static void SetClientIdentification(String pId)
	{
		sClientIdentification = pId;
	}

	public static void SetUserAgent(String pUserAgent)
	{
		sUserAgent = pUserAgent;
	}

	/** Releases the connections of all clients: nothing is pooled in process. */
	public static void FreeResources()
	{
	}

	public String GetIdentification()
	{
		return sClientIdentification;
	}

	/** pHost may carry a port ("host:port"); the service is found by name. */
	public void SetConnectionAddress(String pHost, String pServerName)
	{
		iHost = pHost;
		iServerName = pServerName;
		iPort = 0;
	}

	/** A service reached by port: only the daemon's port (8088) is served. */
	public void SetHostPort(String pHost, int pPort)
	{
		iHost = pHost;
		iPort = pPort;
		iServerName = pPort == BGM_TDaemon.PORT ? BGM_TDaemon.SERVER_NAME : null;
	}

	public String GetHost()
	{
		return iHost;
	}

	public void SetConnectTimeOut(int pMillis)
	{
		iConnectTimeOut = pMillis;
	}

	public void setTunnelingEnabled(boolean pEnabled)
	{
		iTunnelingEnabled = pEnabled;
	}

	public boolean isTunnelingEnabled()
	{
		return iTunnelingEnabled;
	}

	public void setAuthenticator(BGM_TAuthenticator pAuthenticator)
	{
		iAuthenticator = pAuthenticator;
	}

	public BGM_TAuthenticator getAuthenticator()
	{
		return iAuthenticator;
	}

	/** Calls travel inside the JVM, never over TLS: there is no peer certificate. */
	public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException
	{
		throw new SSLPeerUnverifiedException("no TLS session to " + iHost);
	}

	/** Nothing stays open between in-process calls; a later RPC connects again. */
	public void CancelConnection()
	{
	}

	/** Opens a data connection to pPort on the client's host and hands its channel to the observer. */
	public void SetupConnection2(Observer pObserver, int pPort) throws Exception
	{
		SocketChannel lChannel = SocketChannel.open();
		lChannel.socket().connect(new InetSocketAddress(HostName(), pPort), iConnectTimeOut);
		pObserver.update(null, lChannel);
	}

	public Object RPC(String pMethod) throws Exception
	{
		return RPC(0, pMethod, new Object[0]);
	}

	public Object RPC(int pTimeOut, String pMethod) throws Exception
	{
		return RPC(pTimeOut, pMethod, new Object[0]);
	}

	public Object RPC(int pTimeOut, String pMethod, Object[] pParams) throws Exception
	{
		Hashtable<String, Object> lRequest = new Hashtable<String, Object>();
		lRequest.put("M", pMethod);
		if (pParams != null)
			for (int i = 0; i < pParams.length; i++)
				if (pParams[i] != null)
					lRequest.put("P" + (i + 1), pParams[i]);
		return RPC(pTimeOut, lRequest);
	}

	public Object RPC(BGM_TRequest pRequest) throws Exception
	{
		return RPC(pRequest.GetTimeOut(), pRequest.GetMethod(), pRequest.GetParams());
	}

	public Object RPC(Map pRequest) throws Exception
	{
		return RPC(0, pRequest);
	}

	public Object RPC(int pTimeOut, Map pRequest) throws Exception
	{
		BGM_TServer lServer = Connect();
		Hashtable lRequest = new Hashtable();
		for (Object lEntry : pRequest.entrySet())
			if (((Map.Entry) lEntry).getValue() != null)
				lRequest.put(((Map.Entry) lEntry).getKey(), ((Map.Entry) lEntry).getValue());
		return lServer.Call(lRequest);
	}

	private String HostName()
	{
		if (iHost == null || iHost.length() == 0)
			return "localhost";
		int lColon = iHost.lastIndexOf(':');
		return lColon > 0 && iHost.indexOf(':') == lColon ? iHost.substring(0, lColon) : iHost;
	}

	/** The platform runs in this JVM: a host other than this machine, or a service nobody bound, refuses the connection. */
	private BGM_TServer Connect() throws Exception
	{
		String lHost = HostName();
		InetAddress lAddress = InetAddress.getByName(lHost);
		if (!lAddress.isLoopbackAddress() && !lAddress.isAnyLocalAddress()
			&& NetworkInterface.getByInetAddress(lAddress) == null)
			throw new ConnectException("Connection refused: " + lHost + " is not this machine");
		BGM_TServer lServer = BGM_TServer.Lookup(iServerName);
		if (lServer == null)
			throw new ConnectException("Connection refused: no service "
				+ (iServerName != null ? iServerName : "on port " + iPort) + " on " + lHost);
		return lServer;
	}
}
