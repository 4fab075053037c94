/*
 * Options panel that sets a default titled border, reports itself as packable, and has nothing to
 * refresh.
 */
package com.dorviza.server.ppprepare.panel;

import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

public class PrePressPrepare_Panel extends TGF_TAbstractOptionsPanel {
	
	public PrePressPrepare_Panel() {
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
	}

	/**
	 * Left empty, so an update call changes nothing on this panel.
	 */
	@Override
	public void update() {
	}

	@Override
	public boolean isPackable() {
		return true;
	}
}
