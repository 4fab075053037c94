/*
 * Options model for the Send2Agent task: it turns off public parameters when built, hands ticket
 * creation to the inherited GroupedLaunching, and reports the output section as disabled.
 */
package com.dorviza.server.dev.send2agenttask.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class Send2Agent_TOptionsModel extends TGF_TDefaultOptionsModel
{
	public Send2Agent_TOptionsModel()
	{
		setAllowPublicParameters(false);
	}
	
	/**
	 * Passes all three arguments through unchanged, so the returned tickets come entirely from
	 * GroupedLaunching.
	 */
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel LaunchOptionsModel)
	{
		return GroupedLaunching(files, ticket, LaunchOptionsModel);
	}

	public boolean IsOutputSectionDisabled()
	{
		return true;
	}
}
