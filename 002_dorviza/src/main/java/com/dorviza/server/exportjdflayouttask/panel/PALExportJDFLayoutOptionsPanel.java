/*
 * Options panel whose default model accepts public parameters; its transparent look, titled border
 * and border layout are applied only on the first update call.
 */
package com.dorviza.server.exportjdflayouttask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.BorderLayout;

/**
 * Options panel for the JDF layout export task.
 *
 */
public class PALExportJDFLayoutOptionsPanel extends TGF_TAbstractOptionsPanel {

	/**
	 * Set after the first update so later updates leave the border and layout alone.
	 */
	private boolean mInitialized= false;
	
	static {
		// Runs once when the class loads, before any instance exists.
		Loc.addDatabase("exportjdflayoutpanel");
	}

	public PALExportJDFLayoutOptionsPanel() {
		super(new TGF_TDefaultOptionsModel());
		getModel().setAllowPublicParameters(true);        
	}
	
	// Builds the panel lazily on the first update
	@Override
	public void update() {
		if(!mInitialized ){
			initialize();
			mInitialized= true;
		}			
	}

	@Override
	public boolean isPackable() {
		return true;
	}
	
	private void initialize() {
		setOpaque(false);
		// Passes a null title to the border factory.
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		setLayout(new BorderLayout());
	}
}
