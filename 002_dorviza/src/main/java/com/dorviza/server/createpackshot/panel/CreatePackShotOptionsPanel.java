/*
 * Supplies a task-launch options panel whose model launches all inputs through the inherited
 * grouped launching and reports the output section as disabled.
 */
package com.dorviza.server.createpackshot.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CreatePackShotOptionsPanel extends TGF_TAbstractOptionsPanel {

	public CreatePackShotOptionsPanel() {
		super(new OptionsModel());
		setOpaque(false);
		// The border factory receives a null title.
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
	}

	/**
	 * Does nothing, since the constructor adds no controls to refresh.
	 */
	@Override
	public void update() {

	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		public OptionsModel() {
		}

		@Override
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inputs, AT_TTicket updateTicket,
				TGFS_ITaskLaunchOptionsModel launchModel) {
			// Passes the inputs, update ticket and launch model unchanged to the inherited grouped
			// launching.
			return this.GroupedLaunching(inputs, updateTicket, launchModel);
		}

		@Override
		public boolean IsOutputSectionDisabled() {
			// Always true, for every input.
			return true;
		}
	}
}
