// Stand-in for the task framework's workflow helper factory (TGFS_TSWFTHelperFactory): what public parameter helpers use to reach the host's servers (its proxy provider).
package com.barco.bg.core.server.ui.tgf;

public class TGFS_TSWFTHelperFactory
{
	private final Object iProxyProvider;

	public TGFS_TSWFTHelperFactory(Object pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public Object getProxyProvider()
	{
		return iProxyProvider;
	}
}
