/*
 * Builds a Swing options panel for importing a CAD file, binding each widget to a named option in
 * an ImportCADFileModel. The first update() call creates the widgets, and every update() call then
 * refreshes them from the model. A parameter manager locks the tuning-file selector while the
 * custom-tuning option reads false, and the manager is refreshed whenever the model reports an
 * option change. Before launch, the model rejects a blank board code, and it rejects a blank
 * tuning file when custom tuning is on.
 */
package com.dorviza.server.cadcore.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;

import javax.swing.BoxLayout;

import org.apache.commons.lang.StringUtils;

public class ImportCADFilePanel extends TGF_TAbstractOptionsPanel
{

	/**
	 * Option key for the tuning file path; the same key also ends the localization keys for its
	 * label, tooltip and error message.
	 */
	public static final String sTuningFile = "TUNING_FILE";

	/**
	 * Option key whose value is the string "true" or "false"; the locker and OKToLaunch compare it
	 * ignoring case.
	 */
	public static final String sUseCustomTuningFile = "USE_CUSTOM_TUNING_FILE";

	/**
	 * BoardCode
	 */
	public static final String sBoardCode = "BOARD_CODE";

	/**
	 * BoardDescription
	 */
	public static final String sBoardDescription = "BOARD_DESC";

	/**
	 * Grain Direction
	 */
	public static final String sGrainDirection = "GRAIN_DIRECTION";

	/**
	 * Print side
	 */
	public static final String sPrintSide = "PRINT_SIDE";

	/**
	 * Same object as getModel(), kept with its concrete type to reach getTemplateNames,
	 * getSWFTModel and getInputs.
	 */
	private ImportCADFileModel iOptions;

	private TGC_TSmartDestinationSelector mTuningFile;

	private TGC_TTemplateCheckBox mCustomTuningFile;

	private TGC_TTemplateTextField mBoardCode;

	private TGC_TTemplateTextField mBoardDesc;

	private TGC_TSmartCombo mGrainDirection;

	private TGC_TSmartCombo mPrintSide;

	private TGC_TParameterManager mParameterManager;

	/**
	 * Ensures initialize() runs once, so widgets and the option change listener are not created
	 * twice; it is set only after initialize returns.
	 */
	private boolean mInitialized = false;

	static {
		// Both databases are needed because keys use the "cadcorepanel." and "cadpanel." prefixes.
		Loc.addDatabase("cadcorepanel");
		Loc.addDatabase("cadpanel");

	}

	public ImportCADFilePanel() {
		super(new ImportCADFileModel());
		// The cast holds because the constructor has just passed an ImportCADFileModel to super.
		iOptions = (ImportCADFileModel) getModel();
	}

	public void update() {
		// The widget fields stay null until initialize runs, so this step must come before the
		// update calls below.
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}

		mTuningFile.update();
		mCustomTuningFile.update();
		mBoardCode.update();
		mBoardDesc.update();
		mGrainDirection.update();
		mPrintSide.update();
		mParameterManager.update();

	}

	private void initialize() {
		setOpaque(false);

		// One smart-name model is shared by the checkbox and both text fields, and its GetTName()
		// result is passed to both combos.
		SN_TModel model = new SN_TModel(iOptions.getTemplateNames());

		mCustomTuningFile = new TGC_TTemplateCheckBox(iOptions, ImportCADFilePanel.sUseCustomTuningFile, Loc.translate("cadcorepanel.label." + ImportCADFilePanel.sUseCustomTuningFile), model);
		mCustomTuningFile.setDisplayName(Loc.translate("cadcorepanel.label." + ImportCADFilePanel.sUseCustomTuningFile));

		// Create the destination selector for the tuning file
		mTuningFile = new TGC_TSmartDestinationSelector(getModel(), ImportCADFilePanel.sTuningFile, true, false);
		// Matches names ending in ".ITUNE" in any case; for example "board.itune" upper-cases to
		// "BOARD.ITUNE" and passes.
		FileExtensionFilter filter = new FileExtensionFilter("ITUNE", "ITUNE(*.itune)");
		// The accept-all filter stays available, but the ITUNE filter is preselected.
		mTuningFile.setAcceptAllFileFilterUsed(true);
		mTuningFile.addFilter(filter);
		mTuningFile.setSelectedFilter(filter);
		mTuningFile.setDisplayName(Loc.translate("cadcorepanel.publishable." + ImportCADFilePanel.sTuningFile));
		mTuningFile.setInputs(getInputs());
		mTuningFile.setToolTipText(Loc.translate("cadcorepanel.ttip." + ImportCADFilePanel.sTuningFile));
		mTuningFile.setTemplate(getModel().getTemplateNames());

		mBoardCode = new TGC_TTemplateTextField(iOptions, ImportCADFilePanel.sBoardCode, model);
		mBoardCode.setDisplayName(Loc.translate("cadpanel.publishable." + ImportCADFilePanel.sBoardCode));
		mBoardCode.setInputs(getInputs());
		mBoardCode.setToolTipText(Loc.translate("cadpanel.ttip." + ImportCADFilePanel.sBoardCode));

		mBoardDesc = new TGC_TTemplateTextField(iOptions, ImportCADFilePanel.sBoardDescription, model);
		mBoardDesc.setDisplayName(Loc.translate("cadpanel.publishable." + ImportCADFilePanel.sBoardDescription));
		mBoardDesc.setInputs(getInputs());
		mBoardDesc.setToolTipText(Loc.translate("cadpanel.ttip." + ImportCADFilePanel.sBoardDescription));

		String[] directionNames = new String[2];
		directionNames[0] = Loc.translate("cadpanel.graindirection.vertical");
		directionNames[1] = Loc.translate("cadpanel.graindirection.horizontal");
		// The stored values are the fixed strings "Vertical" and "Horizontal"; directionNames only
		// supplies the translated label shown at the same index.
		mGrainDirection = new TGC_TSmartCombo(iOptions, ImportCADFilePanel.sGrainDirection, new java.util.Vector<String>(Arrays.asList(new String[] { "Vertical", "Horizontal" })), directionNames,
				model.GetTName());
		// Not editable, so only the two listed values can be picked.
		mGrainDirection.setEditable(false);
		mGrainDirection.setDisplayName(Loc.translate("cadpanel.publishable." + ImportCADFilePanel.sGrainDirection));
		mGrainDirection.setInputs(getInputs());
		mGrainDirection.setToolTipText(Loc.translate("cadpanel.ttip." + ImportCADFilePanel.sGrainDirection));

		String[] printSideNames = new String[2];
		printSideNames[0] = Loc.translate("cadcorepanel.printside.inside");
		printSideNames[1] = Loc.translate("cadcorepanel.printside.outside");
		// Same pattern as grain direction: "Inside" and "Outside" are stored, and printSideNames
		// gives their translated labels.
		mPrintSide = new TGC_TSmartCombo(iOptions, ImportCADFilePanel.sPrintSide, new java.util.Vector<String>(Arrays.asList(new String[] { "Inside", "Outside" })), printSideNames, model.GetTName());
		mPrintSide.setEditable(false);
		mPrintSide.setDisplayName(Loc.translate("cadpanel.publishable." + ImportCADFilePanel.sPrintSide));
		mPrintSide.setInputs(getInputs());
		mPrintSide.setToolTipText(Loc.translate("cadpanel.ttip." + ImportCADFilePanel.sPrintSide));

		TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// Kept in a local variable because the locker is attached to this container below; the
		// checkbox container is added above it.
		TGC_TParameterContainer container = new TGC_TParameterContainer(group, mTuningFile, Loc.translate("cadcorepanel.label." + ImportCADFilePanel.sTuningFile), true);
		// No label is passed, since the checkbox carries its own text.
		add(new TGC_TParameterContainer(group, mCustomTuningFile, null, true));
		add(container);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, mBoardCode.getScrollPane(), Loc.translate("cadpanel.label." + ImportCADFilePanel.sBoardCode), true));
		add(new TGC_TParameterContainer(group, mBoardDesc.getScrollPane(), Loc.translate("cadpanel.label." + ImportCADFilePanel.sBoardDescription), true));
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, mGrainDirection, Loc.translate("cadpanel.label." + ImportCADFilePanel.sGrainDirection), true));
		add(new TGC_TParameterContainer(group, mPrintSide, Loc.translate("cadpanel.label." + ImportCADFilePanel.sPrintSide), true));

		mParameterManager = new TGC_TParameterManager();
		// Ties the tuning-file container to the custom-tuning option, so it is locked while that
		// option reads false.
		mParameterManager.addLocker(container, new AttachCustomTuningFileLocker());

		((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Refreshes the parameter manager on any option change, so the tuning-file lock follows the
	 * checkbox without waiting for update().
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent event) {
			mParameterManager.update();
		}
	}

	private class AttachCustomTuningFileLocker implements TGC_ILocker
	{
		public boolean isLocked() {
			// Only a value equal to "false", ignoring case, locks; any other string, such as
			// "true", leaves the selector unlocked.
			if (((String) getModel().getOption(ImportCADFilePanel.sUseCustomTuningFile)).equalsIgnoreCase(Boolean.FALSE.toString())) {
				return true;
			}
			return false;
		}
	}

	public static class ImportCADFileModel extends TGF_TDefaultOptionsModel
	{
		public ImportCADFileModel() {
			super();
			setAllowPublicParameters(true);
		}

		@Override
		public boolean OKToLaunch() throws Exception {
			// The base check runs first, so any exception it throws comes before the checks below;
			// its result is returned only if both checks pass.
			boolean superOK = super.OKToLaunch();

			// The tuning file is required only when custom tuning is on; for example "TRUE" with a
			// tuning file of "  " throws the tuning-file error, while "false" skips the check.
			if (((String) getOption(ImportCADFilePanel.sUseCustomTuningFile)).equalsIgnoreCase(Boolean.TRUE.toString())) {
				if (StringUtils.isBlank((String) getOption(ImportCADFilePanel.sTuningFile))) {
					throw new TGFS_ELaunchException(Loc.translate("cadcorepanel.err.msg." + ImportCADFilePanel.sTuningFile));
				}
			}

			// The board code is always required; isBlank treats null, empty and whitespace-only
			// strings as blank.
			if (StringUtils.isBlank((String) getOption(ImportCADFilePanel.sBoardCode))) {
				throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg." + ImportCADFilePanel.sBoardCode));
			}

			return superOK;
		}
	}

	/**
	 * Simple extension-based file filter.
	 */
	private static class FileExtensionFilter extends ResourceFilter
	{

		private String iExtension;
		private String iDescription;

		public FileExtensionFilter(String extension, String description) {
			super();
			// Stores a dot plus the upper-cased extension, so "ITUNE" becomes ".ITUNE" and
			// accept() can compare upper-cased names.
			iExtension = "." + extension.toUpperCase();
			iDescription = description;

		}

		public boolean accept(IResource resource) {
			// Directories always pass so the chooser can still browse into them.
			return resource.isDirectory() || resource.getName().toUpperCase().endsWith(iExtension);
		}

		public String getDescription() {
			return iDescription;
		}

	}

	/**
	 * Prefers the inputs of the SWFT model when one is present, and otherwise uses the panel
	 * model's own inputs; every widget receives the same result.
	 */
	private BG_TFileInfo[] getInputs() {
		BG_TFileInfo[] ret = null;

		if (iOptions.getSWFTModel() != null) {
			ret = iOptions.getSWFTModel().getInputs();

		}
		else {
			ret = iOptions.getInputs();
		}

		return ret;
	}
}
