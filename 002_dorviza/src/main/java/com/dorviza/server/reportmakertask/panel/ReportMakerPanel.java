/*
 * Builds the report-maker options panel: one template selector bound to a new ReportMakerModel,
 * placed in a labelled parameter container. The constructor hands the model to the superclass
 * before createPanel runs, because createPanel reads it back through getModel(). update refreshes
 * the selector from the model.
 */
package com.dorviza.server.reportmakertask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import javax.swing.border.Border;

public class ReportMakerPanel extends TGF_TAbstractOptionsPanel {

	/**
	 * Key shared with ReportMakerModel, which defaults and validates it; package-private so the
	 * model can reach it.
	 */
	static final String OPTION_TEMPLATE = "Template"; //$NON-NLS-1$

	private TGC_TSmartDestinationSelector mTemplateEdit;

	public ReportMakerPanel() {
		super(new ReportMakerModel());
		createPanel();
	}

	private void createPanel() {
		setOpaque(false);

		final Border border = BG_TBorderFactory.createDefaultTitledBorder(null);
		setBorder(border);

		setLayout(new BG_TPageBoxLayout());

		final T_TName templateNames = getModel().getTemplateNames();

		// The selector reads and writes the model's OPTION_TEMPLATE entry, so edits here are what
		// OKToLaunch later checks.
		mTemplateEdit = new TGC_TSmartDestinationSelector(getModel(), ReportMakerPanel.OPTION_TEMPLATE, true, true);
		mTemplateEdit.setTemplate(templateNames);
		mTemplateEdit.setColumns(15);
		mTemplateEdit.setDisplayName(Msg.getString("ReportMakerTask.panel.public.Template")); //$NON-NLS-1$

		final TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		add(new TGC_TParameterContainer(group, mTemplateEdit, Msg.getString("ReportMakerTask.panel.label.Template"), true)); //$NON-NLS-1$
	} // createPanel

	public void update() {
		// mTemplateEdit is assigned during construction, so this is valid once the constructor has
		// returned.
		mTemplateEdit.update();
	}

}
