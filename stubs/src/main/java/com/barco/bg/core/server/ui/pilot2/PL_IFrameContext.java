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

	/** The Pilot's clipboard, shared by every frame of the client. */
	java.util.Map<String, Object> sClipboard = new java.util.concurrent.ConcurrentHashMap<String, Object>();

	default void addClipboardElement(String pKey, Object pValue)
	{
		if (pValue == null)
			sClipboard.remove(pKey);
		else
			sClipboard.put(pKey, pValue);
	}

	default Object GetClipBoardElement(String pKey)
	{
		return sClipboard.get(pKey);
	}
}
