// Stand-in for the platform's server finder: the host of the platform (setting bg.server, else this machine) and proxies to its in-process servers.
package com.barco.bg.core.server.gen.Finder;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;

import java.net.InetAddress;

public class Finder
{
	private static CFS_TProxy sConfigServer;
	private static AT_TProxy sTicketServer;
	private static J_TProxy sJobServer;
	private static FS_TProxy sFileServer;
	private static CMS_TProxy sCMSServer;
	private static TM_TProxy sTaskMgrServer;
	private static Logon_TProxy sLogonServer;

	private Finder()
	{
	}

	public static String getHost()
	{
		String lHost = System.getProperty("bg.server");
		if (lHost != null && lHost.length() > 0)
			return lHost;
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}

	public static synchronized CFS_TProxy getConfigServer()
	{
		if (sConfigServer == null)
			sConfigServer = new CFS_TProxy(getHost());
		return sConfigServer;
	}

	public static synchronized AT_TProxy getTicketServer()
	{
		if (sTicketServer == null)
			sTicketServer = new AT_TProxy(getHost());
		return sTicketServer;
	}

	public static synchronized J_TProxy getJobServer()
	{
		if (sJobServer == null)
			sJobServer = new J_TProxy(getHost());
		return sJobServer;
	}

	public static synchronized FS_TProxy getFileServer()
	{
		if (sFileServer == null)
			sFileServer = new FS_TProxy(getHost());
		return sFileServer;
	}

	public static synchronized CMS_TProxy getCMSServer()
	{
		if (sCMSServer == null)
			sCMSServer = new CMS_TProxy(getHost());
		return sCMSServer;
	}

	public static synchronized TM_TProxy getTaskMgrServer()
	{
		if (sTaskMgrServer == null)
			sTaskMgrServer = new TM_TProxy(getHost());
		return sTaskMgrServer;
	}

	public static synchronized Logon_TProxy getLogonServer()
	{
		if (sLogonServer == null)
			sLogonServer = new Logon_TProxy(getHost());
		return sLogonServer;
	}

	public static BG_TEBListener getEBListener()
	{
		return BG_TEBListener.GetInstance();
	}

	public static DevicesProxy getDevicesProxy()
	{
		return new DevicesProxy(getHost());
	}
}
