/*
 * Reuses the parent panel's names, path and subfolder UI unchanged, but supplies its own options
 * model. That model behaves like the parent's private one: public parameters are allowed, the
 * output section is reported as disabled, and ticket launching goes through GroupedLaunching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

@SuppressWarnings("serial")
public class CM_TSelectOnS2JobOptionsPanel extends CM_TSelectOnECOptionsPanel {
	/**
	 * Passes an instance of this class's OptionsModel to the parent, which satisfies the parent's
	 * cast to TGF_TDefaultOptionsModel.
	 */
	public CM_TSelectOnS2JobOptionsPanel() {
		super(new OptionsModel());
	}
	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		public OptionsModel() {
			// we need to allow public parameters !!!
			setAllowPublicParameters(true);
		}
		public boolean IsOutputSectionDisabled() {
			return true;
		}
		@Override
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] filter, AT_TTicket ib_ticket, TGFS_ITaskLaunchOptionsModel options) {
			return GroupedLaunching(filter, ib_ticket, options);
		}
	}
}
