// Stand-in for the Pilot client's frame context (PL_IFrameContext): what a plug-in sees of the frame hosting it.
package com.barco.bg.core.server.ui.pilot2;

import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

public interface PL_IFrameContext
{
	void AddListener(PL_IHandler pHandler) throws Exception;

	void RemoveListener(PL_IHandler pHandler) throws Exception;

	/** the job selected in the frame (a jobs.PL_TJobElement) or null */
	Object GetJob();

	PL_TProxyProvider GetProxyProvider();

	TM_IEventConsumer GetTaskMonitorEventConsumer();
}
