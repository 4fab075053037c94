// Stand-in for the Pilot client's navigation consumer (TM_IEventConsumer): shows a file in the Files view or a task in the task monitor.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public interface TM_IEventConsumer
{
	void GoToFile(BG_TURL pUrl);

	void GoToTask(String pTaskId);

	void GoToTask(String pTaskId, boolean pConfirm);
}
