// Stand-in for the platform's user-access-rights exception (BG_EUARException): thrown when the user lacks a right; the config server it reads the rights texts from is set once by the client.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.configserver.CFS_TProxy;

public class BG_EUARException extends Exception
{
	private static CFS_TProxy sCFSProxy;

	public BG_EUARException(String pMessage)
	{
		super(pMessage);
	}

	public static void setCFSProxy(CFS_TProxy pProxy)
	{
		sCFSProxy = pProxy;
	}

	public static CFS_TProxy getCFSProxy()
	{
		return sCFSProxy;
	}
}
