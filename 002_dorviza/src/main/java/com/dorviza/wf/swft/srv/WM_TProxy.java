package com.dorviza.wf.swft.srv;

import com.barco.bg.core.server.bgmware.BGM_TClient;

/**
 * Client for the workflow manager service ("WM") of the switch-workflow (SWFT) server. Each call
 * sends a timeout, a method name and an argument array over BGM_TClient.
 */
public class WM_TProxy
{
	/*** Data members */

	// The client connection to the workflow manager
	private BGM_TClient		iServer;

	/*** Constructor */
	public WM_TProxy (String aHostname) throws Exception
	{
		iServer = new BGM_TClient (aHostname, "WM");
	}

	public void CancelConnection ()
	{
		if (iServer != null)
			iServer.CancelConnection ();
	}

	/**
	 * Value of a workflow manager setting (such as "swft.hwfd.thhtokens"), or null when it is not
	 * set.
	 */
	public Object getProperty (String aName) throws Exception
	{
		return iServer.RPC (10000, "getProperty", new Object[] {aName});
	}

	/**
	 * Stores a numeric workflow manager setting.
	 */
	public void setProperty (String aName, int aValue) throws Exception
	{
		iServer.RPC (10000, "setProperty", new Object[] {aName, Integer.valueOf (aValue)});
	}
}
