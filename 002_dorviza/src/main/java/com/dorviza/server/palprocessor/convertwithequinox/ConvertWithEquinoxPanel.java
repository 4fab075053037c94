/*
 * Top-level options panel that shows the general and separations settings as two left-side tabs
 * over one shared ConvertWithEquinoxModel created in the constructor. The tabs are built lazily on
 * the first update() call, and every update() after that is forwarded to both sub-panels. A single
 * SN_TModel, built from the model's template names, is handed to both sub-panels.
 */
package com.dorviza.server.palprocessor.convertwithequinox;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TTabbedPanel;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;

public class ConvertWithEquinoxPanel extends TGF_TAbstractOptionsPanel {

	private static final long serialVersionUID = 1L;

	private boolean mInitialized = false;

	private GeneralPanel mGeneralPanel;
	private SeparationsPanel mSeparationsPanel;

	public ConvertWithEquinoxPanel() {
		super(new ConvertWithEquinoxModel());
	}
	
	/**
	 * Relies on getModel() returning the ConvertWithEquinoxModel passed to super in the
	 * constructor; any other model type would fail this cast.
	 */
	private void createPanel() {
		
		ConvertWithEquinoxModel model = (ConvertWithEquinoxModel) getModel();
		T_TName templateNames = model.getTemplateNames();
		SN_TModel sm = new SN_TModel(templateNames);

		mGeneralPanel = new GeneralPanel(model, sm);
		mSeparationsPanel = new SeparationsPanel(model, sm);
		
		/* Create tabs */

		BG_TTabbedPanel tp = new BG_TTabbedPanel(SwingConstants.LEFT);
		tp.addTab(Msg.getString("ConvertWithEquinox.panel.tab.General"), mGeneralPanel);
		tp.addTab(Msg.getString("ConvertWithEquinox.panel.tab.Separations"), mSeparationsPanel);
		
		/* Panel layout */

		setOpaque(false);
		setLayout(new BorderLayout());
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		add("Center", tp);
	}
	
	/**
	 * The mInitialized flag makes createPanel run exactly once. Without it, each update() would
	 * build new sub-panels and add another tab pane.
	 */
	public void update() {
		
		/* Create the panel the first time we're updated */
		
		if (!mInitialized) {
			createPanel();
			mInitialized = true;
		}

		// Both sub-panels exist from here on, so their update() calls are safe even on the very
		// first call.
		mGeneralPanel.update();
		mSeparationsPanel.update();
	}
	
	public boolean isPackable() {
		return true;
	}
}
