/*
 * Options panel with no editable options: the constructor styles the panel, update does nothing,
 * and the nested model only disables the output section, keeping the inherited launching
 * behaviour.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

/**
 * Options panel for CM_TRouteECApproval
 * 
 */
public class CM_TRouteECApprovalOptionsPanel extends TGF_TAbstractOptionsPanel {

	/**
	 * Constructor
	 */
	public CM_TRouteECApprovalOptionsPanel () {
		super (new OptionsModel ());

		setOpaque (false);
		setBorder (BG_TBorderFactory.createDefaultTitledBorder (null));
	}

	/**
	 * Left empty because there are no controls to refresh.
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
	}
}
