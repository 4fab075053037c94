/*
 * Builds a Swing options panel whose controls each read and write a named option in a shared
 * options model, for loading a structural design file with mapping files, a style file, a
 * reference box, a position and a fit-to-trim-box flag. The controls are created lazily on the
 * first update call, not in the constructor. Every later update refreshes each control and the
 * parameter manager. A listener added at the end of setup refreshes the parameter manager whenever
 * any option changes. The nested model passes launch requests to grouped launching.
 */
package com.dorviza.server.cadimport.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TPositionSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class CI_LoadStructuralDesignOptionsPanel extends TGF_TAbstractOptionsPanel {
	static {
		// Runs once when the class is initialized, so the translation database is registered
		// before any Loc.translate call made while building the panel.
		Loc.addDatabase("cadimport");
	}

	/**
	 * Guards the lazy build in update; until it turns true, every control field below is still
	 * null.
	 */
	private boolean iInitialized = false;;
	private SN_TModel iTemplateModel;
	@SuppressWarnings("unused")
	private SN_TUnitFormat iResolutionFormat;
	private TGC_TSmartDestinationSelector iStructuralDesignFile;
	private TGC_TCustomSettingFileSelector iTunesCF2;
	private TGC_TCustomSettingFileSelector iTunesDXF;
	private TGC_TCustomSettingFileSelector iStyles;
	private TGC_TSmartCombo	iStructuralDesignReference;
	private TGC_TPositionSelector iStructuralDesignPosition;
	private TGC_TCheckBox iFitTrimBox;
	/**
	 * Refreshed both by update and by every option change event.
	 */
	private TGC_TParameterManager iParameterManager;
	
	public CI_LoadStructuralDesignOptionsPanel() {
		// The model exists from construction, but its change listener is only attached once
		// initialize runs.
		super(new OptionsModel());
		
	}

	/**
	 * The first call seeds CADPos with "CCCC" only when the model has no value, so a stored
	 * position is kept; the default is written before the position selector bound to CADPos is
	 * created. Calls after the first skip straight to refreshing the controls.
	 */
	public void update() {
		if (!iInitialized) {
			if (getModel().getOption("CADPos") == null)
				getModel().setOption("CADPos", "CCCC");
			initialize();
			iInitialized = true;
		}
		iStructuralDesignFile.update();
		iTunesCF2.update();
		iTunesDXF.update();
		iStyles.update();
		iStructuralDesignReference.update();
		iStructuralDesignPosition.update();
		iFitTrimBox.update();
		iParameterManager.update();
	}
	
	public boolean isPackable() {
		return true;
	}

	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// The resolution unit is a per-user preference, looked up for the current user.
		String lResolutionUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");

		// The name from this template model is given to both the file selector and the reference
		// combo.
		iTemplateModel = new SN_TModel(getModel().getTemplateNames());
		iResolutionFormat = new SN_TUnitFormat("ppi", lResolutionUnit, Loc.translate("tgc.units."+ lResolutionUnit));
		iResolutionFormat.setMinimumValue(72.0);
		iResolutionFormat.setMaximumValue(2400.0);
		
		
		iParameterManager = new TGC_TParameterManager();

		
		iStructuralDesignFile = new TGC_TSmartDestinationSelector(getModel(), "CADFile");
		iStructuralDesignFile.setColumns(10);
		iStructuralDesignFile.setTemplate(iTemplateModel.GetTName());
		iStructuralDesignFile.setDisplayName(Loc.translate("cadimport.publishable.structuraldesignfile"));
		
		// Each custom setting selector takes an option key, a data root, a subdirectory, a file
		// extension and a vector of entries; the CF2 one gets two entries, the DXF and style ones
		// a single empty string.
		Vector<String> lCF2 = new Vector<String>();
		lCF2.addElement("TRN");
		lCF2.addElement("TNR");
		iTunesCF2 = new TGC_TCustomSettingFileSelector(getModel(), "TuneFile", "bg_data_custom", "dat/cad/cff2", ".itune",
				lCF2);
		iTunesCF2.showMessage(false);
		iTunesCF2.setDisplayName(Loc.translate("cadimport.publishable.mappingcf2"));
		
		Vector<String> lDXF = new Vector<String>();
		lDXF.addElement("");
		iTunesDXF = new TGC_TCustomSettingFileSelector(getModel(), "DXFTuneFile", "bg_data_custom", "dat/cad/dxf", ".itune",
				lDXF);
		iTunesDXF.showMessage(false);
		iTunesDXF.setDisplayName(Loc.translate("cadimport.publishable.mappingdxf"));

		Vector<String> lStyles = new Vector<String>();
		lStyles.addElement("");
		iStyles = new TGC_TCustomSettingFileSelector(getModel(), "StyleFile", "bg_data_custom", "dat/cad/styles", ".xml",
				lStyles);
		iStyles.showMessage(false);
		iStyles.setDisplayName(Loc.translate("cadimport.publishable.cadstyle"));
		
		
		// Values and labels are parallel by index, so "TrimBox" at index 2 is shown as the
		// cadimport.trimbox text; adding or reordering a box means changing both in the same
		// order.
		Vector<String> lAreas = new Vector<String>(Arrays.asList("MediaBox", "CropBox", "TrimBox", "BleedBox", "ArtBox"));
		String[] lLabels = {Loc.translate("cadimport.mediabox"), Loc.translate("cadimport.cropbox"), Loc.translate("cadimport.trimbox"),
				Loc.translate("cadimport.bleedbox"), Loc.translate("cadimport.artbox")};
		iStructuralDesignReference = new TGC_TSmartCombo(getModel(), "CADPosition",
				lAreas, lLabels, iTemplateModel.GetTName());
		// Not editable, so the option can only take one of the five listed values.
		iStructuralDesignReference.setEditable(false);
		iStructuralDesignReference.setDisplayName(Loc.translate("cadimport.publishable.structuraldesignreference"));

		
		iStructuralDesignPosition = new TGC_TPositionSelector(getModel(), "CADPos");
		iStructuralDesignPosition.setRestricted(true);
		
		iFitTrimBox = new TGC_TCheckBox(getModel(), Loc.translate("cadimport.checkbox.fittrimbox"), "FitTrimBox");

		
		// The box argument is 0 on Mac OS X and 3 on other systems; the same choice is used for
		// the DXF row below.
		TGC_TParameterBox lDXFPanel = new TGC_TParameterBox(BG_TSystem.MAC_OS_X ? 0 : 3);
		lDXFPanel.add(iTunesCF2);
		lDXFPanel.add(createSmallLabel("(CFF2)   "));
		
		TGC_TParameterBox lPanel = new TGC_TParameterBox(BG_TSystem.MAC_OS_X ? 0 : 3);
		lPanel.add(iTunesDXF);
		lPanel.add(createSmallLabel("(DXF)"));
		
		TGC_TParameterBox lHeaderBox = new TGC_TParameterBox();
		lHeaderBox.add(lDXFPanel);
		lHeaderBox.add(lPanel);
		
		BG_TInfoPane lStylesInfoPane = new BG_TInfoPane(iStyles, Loc.translate("cadimport.info.cadstyle"),
				BG_TInfoPane.ComponentPlacementPolicy.LEADING);

		// Every container in this panel is built with this one group instance.
		TGC_TParameterGroup lGroup = new TGC_TParameterGroup(true);
		TGC_TParameterContainer lTuningCFF2 = new TGC_TParameterContainer(lGroup, lHeaderBox, Loc.translate("cadimport.label.mapping"));
		TGC_TParameterContainer lStyle = new TGC_TParameterContainer(lGroup, lStylesInfoPane,
				Loc.translate("cadimport.label.cadstyle"), true);
		
		
		// Components appear top to bottom in add order: file, separator, mapping rows, style,
		// separator, reference, position, a 4-pixel strut, then the checkbox.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(new TGC_TParameterContainer(lGroup, iStructuralDesignFile, Loc.translate("cadimport.label.structuraldesignfile"), true));
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(lTuningCFF2);
		add(lStyle);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(lGroup, iStructuralDesignReference, Loc.translate("cadimport.label.structuraldesignreference")));
		add(new TGC_TParameterContainer(lGroup, iStructuralDesignPosition, Loc.translate("cadimport.label.structuraldesignposition")));
		add(Box.createVerticalStrut(4));
		add(new TGC_TParameterContainer(lGroup, iFitTrimBox));

		
		((OptionsModel) getModel()).addOptionChangeListener(new OptionChangedHandler());
		
	}

	
	/**
	 * Look and feels that honor the JComponent.sizeVariant client property draw this label at a
	 * smaller size; others ignore the property.
	 */
	private JLabel createSmallLabel(String pText) {
		JLabel lLabel = new JLabel(pText);
		lLabel.putClientProperty("JComponent.sizeVariant", "small");
		return lLabel;
	}

	
	/**
	 * Only the parameter manager is refreshed on an option change; the other controls refresh only
	 * through update.
	 */
	private class OptionChangedHandler implements TGF_IOptionChangeListener {

		public void optionChange(TGF_TOptionChangeEvent e) {
			iParameterManager.update();
		}	
	}
	
	
	/**
	 * Static, so it holds no reference to the panel and can be created in the super constructor
	 * call.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		public OptionsModel() {
			setAllowPublicParameters(true);
		}
		
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pFiles, AT_TTicket pInitialTicket,
				TGFS_ITaskLaunchOptionsModel pLaunchOptions) {
			// Forwards the files, initial ticket and launch options unchanged to the inherited
			// grouped launching.
			return GroupedLaunching(pFiles, pInitialTicket, pLaunchOptions);
		}
	}
	
}
