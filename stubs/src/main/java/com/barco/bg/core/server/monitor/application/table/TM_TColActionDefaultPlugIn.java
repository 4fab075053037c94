// Stand-in for the task monitor's default column action plug-in (TM_TColActionDefaultPlugIn): handles nothing; sets the hand cursor on request.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.monitor.application.TM_TTask;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class TM_TColActionDefaultPlugIn implements TM_IColActionPlugIn
{
	public boolean Clicked(TM_TTask pTask, MouseEvent pEvent)
	{
		return false;
	}

	public boolean Entered(TM_TTask pTask, MouseEvent pEvent)
	{
		return false;
	}

	public boolean Exited(TM_TTask pTask, MouseEvent pEvent)
	{
		return false;
	}

	protected void SetHandCursor(boolean pHand, MouseEvent pEvent)
	{
		if (pEvent.getSource() instanceof Component)
			((Component) pEvent.getSource()).setCursor(Cursor.getPredefinedCursor(pHand ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
