/*
 * Swing panel for the gravure export options. It creates the options model and shows the layers,
 * document inks, linked artwork and output panels as tabs on a left-placed tabbed pane, each
 * sharing that model. update() refreshes all four tabs, and a model listener refreshes only the
 * document inks tab when the layer selection criteria option changes.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

public class PALExportGravureOptionsPanel extends TGF_TAbstractOptionsPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Field initializers run after the super constructor has received the new model, so iModel is
	 * that instance. It must stay declared before the tab fields that use it.
	 */
	private PALExportGravureOptionsModel iModel = (PALExportGravureOptionsModel) getModel();
	private PALExportGravureTabbedPanel iTabs = new PALExportGravureTabbedPanel(JTabbedPane.LEFT);
	private PALExportGravureDocumentInksPanel iDocumentInksPanel = new PALExportGravureDocumentInksPanel(iModel);
	private PALExportGravureOutputPanel iOutputPanel = new PALExportGravureOutputPanel(iModel);
	private PALExportGravureLayersPanel iLayersPanel = new PALExportGravureLayersPanel(iModel);
	private PALExportGravureLinkedArtworkPanel iLinkedArtworkPanel = new PALExportGravureLinkedArtworkPanel(iModel);

	static {
		Loc.addDatabase("exportgravurepanel");
	}

	public PALExportGravureOptionsPanel() {
		super(new PALExportGravureOptionsModel());
		buildPanel();
		// Registered after the tabs are built, so iDocumentInksPanel exists when the first event
		// arrives.
		iModel.addOptionChangeListener(new TabbedPanelListener());
	}

	private void buildPanel() {
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, iTabs);
		iTabs.addTab("layers", iLayersPanel);
		iTabs.addTab("documentInks", iDocumentInksPanel);
		iTabs.addTab("linkedArtwork", iLinkedArtworkPanel);
		iTabs.addTab("output", iOutputPanel);
	}

	public void update() {
		updateAllTabs();
	}

	private void updateAllTabs() {
		iLayersPanel.update();
		iDocumentInksPanel.update();
		iLinkedArtworkPanel.update();
		iOutputPanel.update();
	}

	private class TabbedPanelListener implements TGF_IOptionChangeListener {
		public void optionChange(TGF_TOptionChangeEvent event) {
			if (event.getOptionName().equalsIgnoreCase(PALExportGravureOptionsModel.sLayerSelectionCriteria))
				iDocumentInksPanel.update();
		}
	}

	public boolean isPackable() {
		return true;
	}
}
