/*
 * Options model for the import panel: enables public parameters, reports the output section as
 * disabled, and builds the tickets to launch by passing the inputs, template ticket and options to
 * GroupedLaunching.
 */
package com.dorviza.server.ordermaterial.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

class OMAT_TImportTaskOptionsModel extends TGF_TDefaultOptionsModel {

	OMAT_TImportTaskOptionsModel() {
			setAllowPublicParameters(true);
	}
	@Override
	public boolean IsOutputSectionDisabled() {
		return true;
	}
	@Override
	public AT_TTicket[] TicketsToLaunch(	BG_TFileInfo[] pInputs,
					AT_TTicket pTemplateTicket, TGFS_ITaskLaunchOptionsModel pOptions) {
		return GroupedLaunching(pInputs, pTemplateTicket, pOptions);
	}
}
