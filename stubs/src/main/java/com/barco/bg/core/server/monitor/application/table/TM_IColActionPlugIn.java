// Stand-in for the task monitor's column action plug-in (TM_IColActionPlugIn): handles mouse clicks, enter and exit on a cell of its column; answers whether it handled them.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.monitor.application.TM_TTask;

import java.awt.event.MouseEvent;

public interface TM_IColActionPlugIn
{
	boolean Clicked(TM_TTask pTask, MouseEvent pEvent);

	boolean Entered(TM_TTask pTask, MouseEvent pEvent);

	boolean Exited(TM_TTask pTask, MouseEvent pEvent);
}
