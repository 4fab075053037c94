/*
 * Builds a Swing options panel that edits four task options held in one options model: a
 * destination directory, an anti-aliasing scope picked from two fixed values, a noise percentage
 * and a linked-artwork checkbox. Each widget is bound to its model entry by an option key, so the
 * widgets read and write the model directly. The constructor only supplies the model; the widgets
 * are built lazily on the first update call, which then seeds a default anti-aliasing value before
 * refreshing every widget from the model. The nested model class turns on public parameters and
 * reports its output section as disabled.
 */
package com.dorviza.server.exporttogravureusinghelljobticketstask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.BoxLayout;

// Options Panel for the Pal Export to HELL Task
public class PALExportToGravureUsingHELLJobTicketsOptionsPanel extends TGF_TAbstractOptionsPanel {

	/**
	 * Guards the lazy build in update, so the widgets are created and added only once however
	 * often update runs.
	 */
	private boolean mInitialized = false;

	public PALExportToGravureUsingHELLJobTicketsOptionsPanel() {
		super(new OptionsModel());
	}

	@Override
	public boolean isPackable() {
		return true;
	}

	// Options keys
	public static final String HELL_TICKET_FOLDER = "EGR_HELLTicketFolder";
	/**
	 * Keys under which the widgets below store their values in the shared model.
	 */
	public static final String ANTI_ALIASING = "EGR_AntiAliasing";
	public static final String ADD_NOISE = "EGR_AddNoise";
	public static final String LINKED_ARTWORK = "EGR_LinkedArtwork";

	// Combo values
	public static final String APPLY_ON_ONEUPS_ONLY = "ApplyOnOneUpsOnly";
	/**
	 * The two values stored under ANTI_ALIASING; updateDefaultValues falls back to the one-ups
	 * value.
	 */
	public static final String APPLY_ON_ALL_CONTENTS = "ApplyOnAllContents";

	static {
		// Runs once when the class loads, so the database is added before any instance translates
		// the panel's keys in initialize.
		Loc.addDatabase("exporttogravureusinghelljobticketspanel");
	}

	private TGC_TSmartDestinationSelector mFolderBrowser;
	private TGC_TSmartCombo mAntiAliasingCombo;
	private TGC_TFormattedTemplateTextField mAddNoise;
	private TGC_TTemplateCheckBox mLinkedArtwork;

	/**
	 * Every widget gets the same model and template name, so all edits land in the model passed to
	 * the constructor.
	 */
	private void initialize() {
		setOpaque(false);

		TGF_TAbstractOptionsModel model = getModel();
		SN_TModel templateModel = new SN_TModel(model.getTemplateNames());
		mFolderBrowser = new TGC_TSmartDestinationSelector(model, HELL_TICKET_FOLDER, true, false);

		mFolderBrowser.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
		mFolderBrowser.setDisplayName(Loc.translate("exporttogravureusinghelljobticketspanel.publishable.Folder"));
		mFolderBrowser.setTemplate(templateModel.GetTName());

		BG_TInfoPane infoPaneSaveBase = new BG_TInfoPane(mFolderBrowser,
				Loc.translate("exporttogravureusinghelljobticketspanel.message.folder"));

		String[] valuesString = {
				Loc.translate("exporttogravureusinghelljobticketspanel.label.antiAliasing.oneUps"),
				Loc.translate("exporttogravureusinghelljobticketspanel.label.antiAliasing.allContents") };

		// Ids pair by index with valuesString: the first label shows APPLY_ON_ONEUPS_ONLY and the
		// second shows APPLY_ON_ALL_CONTENTS, so both arrays must keep the same order and length.
		Vector<String> uiDs = new Vector<String>(Arrays.asList(APPLY_ON_ONEUPS_ONLY, APPLY_ON_ALL_CONTENTS));

		mAntiAliasingCombo = new TGC_TSmartCombo(model, ANTI_ALIASING,
				uiDs, valuesString, templateModel.GetTName());
		mAntiAliasingCombo.setEditable(false);
		mAntiAliasingCombo.setDisplayName(Loc.translate("exporttogravureusinghelljobticketspanel.publishable.antiAliasing"));

		// Noise amount, as a percentage between 0 and 100.
		mAddNoise = new TGC_TFormattedTemplateTextField(model, ADD_NOISE, templateModel, 10);
		SN_TUnitFormat percentFormat = new SN_TUnitFormat(
				"percent", "percent", Loc.translate("tgc.units.percent"));
		// Bounds the percent format to 0 through 100, so a typed 150 falls outside the format's
		// range; setAllowEmpty(false) below also rules out a blank field.
		percentFormat.setMinimumValue(0);
		percentFormat.setMaximumValue(100);
		mAddNoise.setFormat(percentFormat);
		mAddNoise.setAllowEmpty(false);
		mAddNoise.setDisplayName(Loc.translate("exporttogravureusinghelljobticketspanel.publishable.addNoise"));

		// Linked Artwork
		mLinkedArtwork = new TGC_TTemplateCheckBox(model, LINKED_ARTWORK,
				Loc.translate("exporttogravureusinghelljobticketspanel.label.errorIfOutdatedExtRef"), templateModel);
		mLinkedArtwork.setDisplayName(Loc.translate("exporttogravureusinghelljobticketspanel.label.errorIfOutdatedExtRef"));

		// One group object is shared by every container added below.
		TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);

		// PAGE_AXIS stacks the containers top to bottom in the order added: folder, info pane,
		// separator, combo, noise field, separator, checkbox.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		add(new TGC_TParameterContainer(parameterGroup, mFolderBrowser,
				Loc.translate("exporttogravureusinghelljobticketspanel.label.folder"), true));
		add(new TGC_TParameterContainer(parameterGroup, infoPaneSaveBase, "", true));

		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(parameterGroup, mAntiAliasingCombo,
				Loc.translate("exporttogravureusinghelljobticketspanel.label.antiAliasing"), true));
		add(new TGC_TParameterContainer(parameterGroup, mAddNoise,
				Loc.translate("exporttogravureusinghelljobticketspanel.label.addNoise"), true));

		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(parameterGroup, mLinkedArtwork, null, true));

	}

	@Override
	public void update() {
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}
		// Seeding runs before the widget updates so that the combo reads the default on its first
		// display.
		updateDefaultValues();

		mFolderBrowser.update();

		mAntiAliasingCombo.update();
		mAddNoise.update();
		mLinkedArtwork.update();
	}

	private void updateDefaultValues() {
		// By default anti-aliasing is applied on one-ups only
		String colorand = (String) getModel().getOption(ANTI_ALIASING);
		// Null and empty both count as unset; any other string is kept, even one outside the two
		// combo ids.
		if ((colorand == null) || colorand.isEmpty()) {
			getModel().setOption(ANTI_ALIASING, APPLY_ON_ONEUPS_ONLY);
		}
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel {

		/**
		 * Public parameters are enabled in the constructor, before the panel uses the model.
		 */
		public OptionsModel() {
			// We wan't to have the public parameter button in this task panel
			setAllowPublicParameters(true);
		}

		@Override
		public boolean IsOutputSectionDisabled() {
			return true;
		}
	}
}
