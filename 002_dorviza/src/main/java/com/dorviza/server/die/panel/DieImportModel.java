/*
 * Options model for the die import task: it reports the output section as disabled and passes the
 * inputs, ticket and options model to the inherited GroupedLaunching to build the tickets to
 * launch.
 */
package com.dorviza.server.die.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class DieImportModel extends TGF_TDefaultOptionsModel {
	
	public boolean IsOutputSectionDisabled() {
		return true;
	}	
	
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] aInputs, AT_TTicket aTicket, TGFS_ITaskLaunchOptionsModel aModel) {
		return GroupedLaunching(aInputs, aTicket, aModel);
	}
	
}
