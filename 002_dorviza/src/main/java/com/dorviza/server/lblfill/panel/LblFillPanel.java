/*
 * Builds a transparent options panel around a fresh default options model, giving it a default
 * titled border.
 */
package com.dorviza.server.lblfill.panel;

import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class LblFillPanel extends TGF_TAbstractOptionsPanel {

	public LblFillPanel() {
		super(new TGF_TDefaultOptionsModel());
		this.setOpaque(false);
		this.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
	}

	/**
	 * Left empty, so calling update changes nothing on this panel.
	 */
	@Override
	public void update() {
	}

}
