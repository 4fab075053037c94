// Stand-in for the task monitor's column action plug-in factory (TM_IColActionPlugInFactory): builds the plug-in for a column, with the proxies of the client.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

public interface TM_IColActionPlugInFactory
{
	void SetProxyProvider(PL_TProxyProvider pProxyProvider);

	TM_IColActionPlugIn GetColActionPlugIn(int pColumn);
}
