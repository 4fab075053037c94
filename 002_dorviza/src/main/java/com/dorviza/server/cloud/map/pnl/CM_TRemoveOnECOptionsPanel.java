/*
 * Options panel with no editable options for a removal task: the constructor styles the panel,
 * update does nothing, and the nested model disables the output section and passes ticket creation
 * to GroupedLaunching. Unlike the remove-jobs and remove-products models, this one keeps the
 * inherited input-section setting.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

/**
 * Options panel for CM_TRemoveOnEC
 * 
 */
public class CM_TRemoveOnECOptionsPanel extends TGF_TAbstractOptionsPanel {

	/**
	 * Constructor
	 */
	public CM_TRemoveOnECOptionsPanel () {
		super (new OptionsModel ());

		setOpaque (false);
		setBorder (BG_TBorderFactory.createDefaultTitledBorder (null));
	}

	/**
	 * Left empty because the panel has no controls to refresh from the model.
	 */
	@Override
	public void update () {
	}

	/**
	 * Options model 
	 *
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {

		/**
		 * Constructor
		 */
		public OptionsModel () {
		}

		@Override
		public boolean IsOutputSectionDisabled () {
			return true;
		}

		@Override
		public AT_TTicket [] TicketsToLaunch (BG_TFileInfo InputFiles[], AT_TTicket launchTicket,
				TGFS_ITaskLaunchOptionsModel LaunchOptionsModel) {

			return GroupedLaunching (InputFiles, launchTicket, LaunchOptionsModel);
		}
	}
}
