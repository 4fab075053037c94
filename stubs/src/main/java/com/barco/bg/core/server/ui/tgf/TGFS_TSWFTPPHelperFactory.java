// Stand-in for the workflow public parameter helper factory (TGFS_TSWFTPPHelperFactory): the proxies through which a simple panel's widgets reach the servers.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

public class TGFS_TSWFTPPHelperFactory
{
	private final PL_TProxyProvider iProxyProvider;

	public TGFS_TSWFTPPHelperFactory(PL_TProxyProvider pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public PL_TProxyProvider getProxyProvider()
	{
		return iProxyProvider;
	}
}
