/*
 * Builds a Swing panel that edits how a step-and-repeat grid is filled with job entries: scope,
 * start corner, direction, fill mode, block type and size, and the gap between blocks. Each
 * control is bound to an option key through an OptionsModelAccessor. In global scope that accessor
 * wraps the full options model directly. In grid scope it wraps a GridOptionsModel, which update()
 * points at the grid named by "$SelectedGrid". Property-change listeners on the full model refresh
 * the preview icon, enable or disable the dependent edit fields, and commit then reload the panel
 * when the selected grid changes. commit() writes control values back to the model, and update()
 * reloads them.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSeparator;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateToggleGroup;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.server.tasktools.Formatters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * This class implements a panel that presents the options of a StepAndRepeat task that give control over how to fill a
 * grid with job entries.
 * 
 */
public class FillingOrderPanel extends JPanel {
	/**
	 * Option keys under which the controls store their values. A grid-scope panel listens for the
	 * same keys with a "Grids/0/" prefix on the full model, except OPTION_FILL_SCOPE, which it
	 * always reads unprefixed.
	 */
	public static final String OPTION_FILL_SCOPE = "Fill.Scope"; //$NON-NLS-1$

	public static final String OPTION_FILL_MODE = "Fill.Mode"; //$NON-NLS-1$

	public static final String OPTION_FILL_START = "Fill.Start"; //$NON-NLS-1$
	public static final String OPTION_FILL_DIR = "Fill.Dir"; //$NON-NLS-1$

	public static final String OPTION_FILL_BLOCK_SIZE = "Fill.BlockSize"; //$NON-NLS-1$
	public static final String OPTION_FILL_BLOCK_TYPE = "Fill.BlockType"; //$NON-NLS-1$

	public static final String OPTION_FILL_USEGAP = "Fill.UseGap"; //$NON-NLS-1$
	public static final String OPTION_FILL_GAP_SIZE = "Fill.GapSize"; //$NON-NLS-1$

	/**
	 * Values stored under the option keys above. FILLMODE_JOB and BLOCKTYPE_JOB share the text
	 * "job", and FILLDIR_ROWS and BLOCKTYPE_ROWS share "rows". They are told apart only by the
	 * option key they are stored under.
	 */
	public static final String FILLSCOPE_GRID = "grid"; //$NON-NLS-1$
	public static final String FILLSCOPE_GLOBAL = "global"; //$NON-NLS-1$

	public static final String FILLMODE_BLOCK = "block"; //$NON-NLS-1$
	public static final String FILLMODE_JOB = "job"; //$NON-NLS-1$

	public static final String FILLSTART_BR = "BR"; //$NON-NLS-1$
	public static final String FILLSTART_BL = "BL"; //$NON-NLS-1$
	public static final String FILLSTART_TR = "TR"; //$NON-NLS-1$
	public static final String FILLSTART_TL = "TL"; //$NON-NLS-1$

	public static final String FILLDIR_ROWS = "rows"; //$NON-NLS-1$
	public static final String FILLDIR_COLS = "columns"; //$NON-NLS-1$

	public static final String BLOCKTYPE_ROWS = "rows"; //$NON-NLS-1$
	public static final String BLOCKTYPE_SHEET = "sheet"; //$NON-NLS-1$
	public static final String BLOCKTYPE_JOB = "job"; //$NON-NLS-1$

	// Names for "publishing" the options in the UI.
	private final static Hashtable<String, String> sPublishableNamesGlobal = new Hashtable<String, String>();
	/**
	 * The grid table has no OPTION_FILL_SCOPE entry, because only the global panel creates a scope
	 * control. A grid lookup of that key would fall back to the private name in getPublicName.
	 */
	private final static Hashtable<String, String> sPublishableNamesGrid = new Hashtable<String, String>();

	static {
		// Both tables are filled once, at class load. Each label or selector created in
		// createPanel gets its display name from the table that matches the panel's scope.
		sPublishableNamesGlobal.put(OPTION_FILL_SCOPE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.Scope")); //$NON-NLS-1$
		sPublishableNamesGlobal.put(OPTION_FILL_START, Msg.getString("StepAndRepeat.FillingOrderPanel.public.global.Start")); //$NON-NLS-1$
		sPublishableNamesGlobal.put(OPTION_FILL_DIR, Msg.getString("StepAndRepeat.FillingOrderPanel.public.global.Dir")); //$NON-NLS-1$
		sPublishableNamesGlobal.put(OPTION_FILL_MODE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.global.Mode")); //$NON-NLS-1$
		sPublishableNamesGlobal.put(OPTION_FILL_BLOCK_TYPE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.global.Block")); //$NON-NLS-1$
		sPublishableNamesGlobal.put(OPTION_FILL_BLOCK_SIZE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.global.BlockSize")); //$NON-NLS-1$
		sPublishableNamesGlobal.put(OPTION_FILL_USEGAP, Msg.getString("StepAndRepeat.FillingOrderPanel.public.global.UseGap")); //$NON-NLS-1$
		sPublishableNamesGlobal.put(OPTION_FILL_GAP_SIZE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.global.GapSize")); //$NON-NLS-1$

		sPublishableNamesGrid.put(OPTION_FILL_START, Msg.getString("StepAndRepeat.FillingOrderPanel.public.grid.Start")); //$NON-NLS-1$
		sPublishableNamesGrid.put(OPTION_FILL_DIR, Msg.getString("StepAndRepeat.FillingOrderPanel.public.grid.Dir")); //$NON-NLS-1$
		sPublishableNamesGrid.put(OPTION_FILL_MODE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.grid.Mode")); //$NON-NLS-1$
		sPublishableNamesGrid.put(OPTION_FILL_BLOCK_TYPE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.grid.Block")); //$NON-NLS-1$
		sPublishableNamesGrid.put(OPTION_FILL_BLOCK_SIZE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.grid.BlockSize")); //$NON-NLS-1$
		sPublishableNamesGrid.put(OPTION_FILL_USEGAP, Msg.getString("StepAndRepeat.FillingOrderPanel.public.grid.UseGap")); //$NON-NLS-1$
		sPublishableNamesGrid.put(OPTION_FILL_GAP_SIZE, Msg.getString("StepAndRepeat.FillingOrderPanel.public.grid.GapSize")); //$NON-NLS-1$
	}

	/**
	 * Retrieve the public option name for a given private name, according to the selected scope.
	 * Falls back to the private name when no public name is registered.
	 */
	private static String getPublicName(String aPrivateName, boolean aGlobalScope) {
		String pn;
		if (aGlobalScope) {
			pn = sPublishableNamesGlobal.get(aPrivateName);
		}
		else {
			pn = sPublishableNamesGrid.get(aPrivateName);
		}
		// A missing entry yields the private key itself. For example, getPublicName("Fill.Scope",
		// false) returns "Fill.Scope", because the grid table has no scope entry.
		if (pn == null) {
			pn = aPrivateName;
		}
		return pn;
	}

	/**
	 * This is false when the model's scope belongs to the other kind of panel. updatePreview and
	 * updateEditEnabling read it, so updatePanelEnabled must assign it before calling them.
	 */
	private boolean iPanelEnabled = true;
	/**
	 * The complete options model. "$SelectedGrid" and OPTION_FILL_SCOPE are always read from it,
	 * and every listener is registered on it, even in grid scope.
	 */
	private TGF_TAbstractOptionsModel iFullModel;
	/**
	 * Set only in grid scope; it stays null in global scope. update() moves its selection to the
	 * current grid.
	 */
	private GridOptionsModel iGridModel;
	private boolean iGlobalScope;
	/**
	 * The accessor that all controls, the preview and the enabling logic read from. It wraps
	 * either iFullModel or iGridModel.
	 */
	private OptionsModelAccessor iModel;
	/**
	 * Wrappers between the model and the block-size and gap-size fields. updateEditEnabling
	 * toggles them together with the fields themselves.
	 */
	private DisabledControlModel iEditBlockSizeModel;
	private DisabledControlModel iEditGapSizeModel;
	/**
	 * Created only in global scope, so commit() and update() guard every use of it with
	 * iGlobalScope.
	 */
	private SmartCombo cmbScope;
	private TGC_TTemplateToggleGroup selFillStart;
	private TGC_TTemplateToggleGroup selFillDir;
	private SmartCombo cmbFillMode;
	private TGC_TFormattedTemplateTextField editBlockSize;
	private SmartCombo cmbBlockSize;
	private SmartCombo cmbUseBlockGap;
	private TGC_TFormattedTemplateTextField editGapSize;
	private TGC_TLabel lblFillingPreview;
	private TGC_TLabel lblScopeSettings;
	private TGC_TLabel lblFillingStart;
	private TGC_TLabel lblFillOver;
	private TGC_TLabel lblBlockSize;
	private TGC_TLabel lblGapBetweenBlocks;
	private TGC_TLabel lblGapSize;
	private TGC_TLabel lblRows;

	/**
	 * Default constructor, using a default options model.
	 * Works only in Global mode.
	 * @deprecated
	 */
	@Deprecated
	public FillingOrderPanel() {
		// Always builds a global-scope panel over a fresh TGF_TDefaultOptionsModel.
		this(new TGF_TDefaultOptionsModel(), true);
	}

	/**
	 * The Constructor.
	 * 
	 * @param aModel the data model that records the selected values.
	 */
	public FillingOrderPanel(TGF_TAbstractOptionsModel aModel, boolean aGlobalScope) {
		// Initialize the model and connect the model/view
		iGlobalScope = aGlobalScope;
		// The scope is fixed for the panel's lifetime. It decides which model the controls bind
		// to, which rows are built and which property names the listeners watch.
		iFullModel = aModel;
		if (iGlobalScope) {
			iModel = new OptionsModelAccessor(aModel);
		}
		else {
			iGridModel = new GridOptionsModel(aModel, true);
			// The grid accessor takes its template names from the full model, because the
			// GridOptionsModel is passed in without them.
			iModel = new OptionsModelAccessor(iGridModel, aModel.getTemplateNames());
		}
		// createPanel must run first, because every listener body dereferences controls it
		// creates. The preview keeps the undefined icon until update() or a listener calls
		// updatePreview.
		createPanel();
		registerListeners();
	}

	private OptionsModelAccessor getModel() {
		return iModel;
	}

	/**
	 * Method which creates the fillingOrder settings panel.
	 */
	private void createPanel() {
		final OptionsModelAccessor model = getModel();
		final T_TName templateNames = iFullModel.getTemplateNames();
		final SN_TModel snmodel = new SN_TModel(templateNames);

		setOpaque(false);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// The layout has four content columns plus a trailing zero-weight one. Columns 1 and 2
		// share the extra width. Column 3 holds the preview, which spans rows 2 to 10. Row 11 is
		// the only row with vertical weight.
		gridBagLayout.columnWidths = new int[] {0, 0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[] {0.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		// Fill Scope
		if (iGlobalScope) {
			// Rows 0 and 1, the scope combo and its separator, exist only in global scope. A
			// grid-scope panel leaves them empty, so its content starts at row 2.
			lblScopeSettings = new TGC_TLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.label.Scope")); //$NON-NLS-1$
			lblScopeSettings.setDisplayName(getPublicName(OPTION_FILL_SCOPE, iGlobalScope));
			GridBagConstraints gbc_lblScopeSettings = new GridBagConstraints();
			gbc_lblScopeSettings.anchor = GridBagConstraints.EAST;
			gbc_lblScopeSettings.insets = new Insets(0, 0, 4, 4);
			gbc_lblScopeSettings.gridx = 0;
			gbc_lblScopeSettings.gridy = 0;
			add(lblScopeSettings, gbc_lblScopeSettings);

			// The scope combo spans columns 1 to 3, above the preview, and the separator below it
			// spans all four columns.
			cmbScope = createFillingScopeCombo(model, OPTION_FILL_SCOPE, templateNames);
			lblScopeSettings.setLabelFor(cmbScope);
			GridBagConstraints gbc_cmbScope = new GridBagConstraints();
			gbc_cmbScope.gridwidth = 3;
			gbc_cmbScope.insets = new Insets(0, 0, 4, 0);
			gbc_cmbScope.fill = GridBagConstraints.HORIZONTAL;
			gbc_cmbScope.gridx = 1;
			gbc_cmbScope.gridy = 0;
			add(cmbScope, gbc_cmbScope);

			BG_TSeparator separator = new BG_TSeparator();
			GridBagConstraints gbc_separator = new GridBagConstraints();
			gbc_separator.fill = GridBagConstraints.BOTH;
			gbc_separator.gridwidth = 4;
			gbc_separator.insets = new Insets(6, 0, 10, 0);
			gbc_separator.gridx = 0;
			gbc_separator.gridy = 1;
			add(separator, gbc_separator);
		}

		// Filling Start
		lblFillingStart = new TGC_TLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.label.Start")); //$NON-NLS-1$
		// Each label's display name comes from getPublicName. The same option therefore gets a
		// different public name in the global and grid panels.
		lblFillingStart.setDisplayName(getPublicName(OPTION_FILL_START, iGlobalScope));
		GridBagConstraints gbc_lblFillingStart = new GridBagConstraints();
		gbc_lblFillingStart.anchor = GridBagConstraints.EAST;
		gbc_lblFillingStart.insets = new Insets(0, 0, 4, 4);
		gbc_lblFillingStart.gridx = 0;
		gbc_lblFillingStart.gridy = 2;
		add(lblFillingStart, gbc_lblFillingStart);
		selFillStart = createFillingStartSelector(model, OPTION_FILL_START, snmodel);
		lblFillingStart.setLabelFor(selFillStart);
		GridBagConstraints gbc_selFillStart = new GridBagConstraints();
		gbc_selFillStart.anchor = GridBagConstraints.WEST;
		gbc_selFillStart.gridwidth = 2;
		gbc_selFillStart.insets = new Insets(0, 0, 4, 4);
		gbc_selFillStart.gridx = 1;
		gbc_selFillStart.gridy = 2;
		add(selFillStart, gbc_selFillStart);

		// Preview image panel
		JPanel panelPreviewImage = new JPanel();
		panelPreviewImage.setBackground(Color.WHITE);
		panelPreviewImage.setBorder(new LineBorder(new Color(160, 160, 160)));
		GridBagConstraints gbc_panelPreviewImage = new GridBagConstraints();
		gbc_panelPreviewImage.fill = GridBagConstraints.BOTH;
		// A height of 9 rows covers rows 2 through 10, so the preview sits beside every option row
		// below the scope section.
		gbc_panelPreviewImage.gridheight = 9;
		gbc_panelPreviewImage.insets = new Insets(0, 4, 4, 0);
		gbc_panelPreviewImage.gridx = 3;
		gbc_panelPreviewImage.gridy = 2;
		add(panelPreviewImage, gbc_panelPreviewImage);
		GridBagLayout gbl_panelPreviewImage = new GridBagLayout();
		gbl_panelPreviewImage.columnWidths = new int[] {0, 0};
		gbl_panelPreviewImage.rowHeights = new int[] {0, 0, 0};
		gbl_panelPreviewImage.columnWeights = new double[] {0.0, Double.MIN_VALUE};
		gbl_panelPreviewImage.rowWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
		panelPreviewImage.setLayout(gbl_panelPreviewImage);

		// The preview image label
		lblFillingPreview = new TGC_TLabel(FillPreview.sIconUndefined);
		// The label starts with the undefined icon, and updatePreview replaces it later.
		GridBagConstraints gbc_lblFillingPreview = new GridBagConstraints();
		gbc_lblFillingPreview.fill = GridBagConstraints.BOTH;
		gbc_lblFillingPreview.insets = new Insets(10, 10, 4, 10);
		gbc_lblFillingPreview.gridx = 0;
		gbc_lblFillingPreview.gridy = 0;

		lblFillingPreview.setOpaque(true);
		lblFillingPreview.setBackground(Color.WHITE);
		panelPreviewImage.add(lblFillingPreview, gbc_lblFillingPreview);

		JLabel lblPrintingDirection = new JLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.preview.PrintingDirection")); //$NON-NLS-1$
		GridBagConstraints gbc_lblPrintingDirection = new GridBagConstraints();
		gbc_lblPrintingDirection.insets = new Insets(0, 0, 30, 0);
		gbc_lblPrintingDirection.gridx = 0;
		gbc_lblPrintingDirection.gridy = 1;
		panelPreviewImage.add(lblPrintingDirection, gbc_lblPrintingDirection);
		lblPrintingDirection.setForeground(new Color(114, 129, 255));
		Font labelFont = lblPrintingDirection.getFont();
		// The caption under the preview is drawn one point smaller than the label's default font.
		lblPrintingDirection.setFont(labelFont.deriveFont(labelFont.getSize() - 1f));

		// Filling Direction
		selFillDir = createFillingDirSelector(model, OPTION_FILL_DIR, snmodel);
		// The direction selector has no label of its own and sits under the start selector in row
		// 3. Its display name is therefore set on the group directly.
		selFillDir.setDisplayName(getPublicName(OPTION_FILL_DIR, iGlobalScope));
		GridBagConstraints gbc_selFillDir = new GridBagConstraints();
		gbc_selFillDir.anchor = GridBagConstraints.WEST;
		gbc_selFillDir.gridwidth = 2;
		gbc_selFillDir.insets = new Insets(0, 0, 4, 4);
		gbc_selFillDir.gridx = 1;
		gbc_selFillDir.gridy = 3;
		add(selFillDir, gbc_selFillDir);

		// Separator
		BG_TSeparator separator = new BG_TSeparator();
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.fill = GridBagConstraints.BOTH;
		// This separator spans only columns 0 to 2. Column 3 stays free for the preview panel that
		// runs through these rows.
		gbc_separator.gridwidth = 3;
		gbc_separator.insets = new Insets(6, 0, 10, 4);
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 4;
		add(separator, gbc_separator);

		// Fill Mode
		lblFillOver = new TGC_TLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.label.Mode")); //$NON-NLS-1$
		lblFillOver.setDisplayName(getPublicName(OPTION_FILL_MODE, iGlobalScope));
		GridBagConstraints gbc_lblFillOver = new GridBagConstraints();
		gbc_lblFillOver.anchor = GridBagConstraints.EAST;
		gbc_lblFillOver.insets = new Insets(0, 0, 4, 4);
		gbc_lblFillOver.gridx = 0;
		gbc_lblFillOver.gridy = 5;
		add(lblFillOver, gbc_lblFillOver);
		cmbFillMode = createFillingModeCombo(model, OPTION_FILL_MODE, templateNames);
		lblFillOver.setLabelFor(cmbFillMode);
		GridBagConstraints gbc_cmbFillMode = new GridBagConstraints();
		gbc_cmbFillMode.gridwidth = 2;
		gbc_cmbFillMode.insets = new Insets(0, 0, 4, 4);
		gbc_cmbFillMode.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbFillMode.gridx = 1;
		gbc_cmbFillMode.gridy = 5;
		add(cmbFillMode, gbc_cmbFillMode);

		// Block Size
		lblBlockSize = new TGC_TLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.label.BlockSize")); //$NON-NLS-1$
		lblBlockSize.setDisplayName(getPublicName(OPTION_FILL_BLOCK_SIZE, iGlobalScope));
		GridBagConstraints gbc_lblBlockSize = new GridBagConstraints();
		gbc_lblBlockSize.anchor = GridBagConstraints.EAST;
		gbc_lblBlockSize.insets = new Insets(0, 0, 4, 4);
		gbc_lblBlockSize.gridx = 0;
		gbc_lblBlockSize.gridy = 6;
		add(lblBlockSize, gbc_lblBlockSize);
		// The block-size field reads and writes through this wrapper rather than the accessor
		// directly, and is constructed with "1". updateEditEnabling switches the wrapper together
		// with the field.
		iEditBlockSizeModel = new DisabledControlModel(model, "1"); //$NON-NLS-1$
		editBlockSize = new TGC_TFormattedTemplateTextField(iEditBlockSizeModel, OPTION_FILL_BLOCK_SIZE, snmodel);
		// The integer format is built with bounds 1 and 100000.
		editBlockSize.setFormat(Formatters.createScalarIntFormat(1, 100000));
		lblBlockSize.setLabelFor(editBlockSize);
		GridBagConstraints gbc_editBlockSize = new GridBagConstraints();
		gbc_editBlockSize.insets = new Insets(0, 0, 4, 4);
		gbc_editBlockSize.fill = GridBagConstraints.HORIZONTAL;
		gbc_editBlockSize.gridx = 1;
		gbc_editBlockSize.gridy = 6;
		add(editBlockSize, gbc_editBlockSize);
		editBlockSize.setColumns(10);

		// The block-type combo sits in column 2, to the right of the block-size field, on the same
		// row.
		cmbBlockSize = createFillingBlockTypeCombo(model, OPTION_FILL_BLOCK_TYPE, templateNames);
		cmbBlockSize.setDisplayName(getPublicName(OPTION_FILL_BLOCK_TYPE, iGlobalScope));
		GridBagConstraints gbc_cmbBlockSize = new GridBagConstraints();
		gbc_cmbBlockSize.insets = new Insets(0, 0, 4, 4);
		gbc_cmbBlockSize.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbBlockSize.gridx = 2;
		gbc_cmbBlockSize.gridy = 6;
		add(cmbBlockSize, gbc_cmbBlockSize);

		// Separator
		BG_TSeparator separator_1 = new BG_TSeparator();
		GridBagConstraints gbc_separator_1 = new GridBagConstraints();
		gbc_separator_1.fill = GridBagConstraints.BOTH;
		gbc_separator_1.gridwidth = 3;
		gbc_separator_1.insets = new Insets(6, 0, 10, 4);
		gbc_separator_1.gridx = 0;
		gbc_separator_1.gridy = 7;
		add(separator_1, gbc_separator_1);

		// Gap Size (use block gap)
		lblGapBetweenBlocks = new TGC_TLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.label.UseBlockGap")); //$NON-NLS-1$
		lblGapBetweenBlocks.setDisplayName(getPublicName(OPTION_FILL_USEGAP, iGlobalScope));
		GridBagConstraints gbc_lblGapBetweenBlocks = new GridBagConstraints();
		gbc_lblGapBetweenBlocks.anchor = GridBagConstraints.EAST;
		gbc_lblGapBetweenBlocks.insets = new Insets(0, 0, 4, 4);
		gbc_lblGapBetweenBlocks.gridx = 0;
		gbc_lblGapBetweenBlocks.gridy = 8;
		add(lblGapBetweenBlocks, gbc_lblGapBetweenBlocks);
		// The gap on/off choice is stored under OPTION_FILL_USEGAP. updateEditEnabling compares
		// that value with "FALSE" to decide whether the gap-size field is editable.
		cmbUseBlockGap = new SmartYesNoCombo(model, OPTION_FILL_USEGAP, templateNames);
		lblGapBetweenBlocks.setLabelFor(cmbUseBlockGap);
		GridBagConstraints gbc_cmbUseBlockGap = new GridBagConstraints();
		gbc_cmbUseBlockGap.gridwidth = 2;
		gbc_cmbUseBlockGap.insets = new Insets(0, 0, 4, 4);
		gbc_cmbUseBlockGap.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbUseBlockGap.gridx = 1;
		gbc_cmbUseBlockGap.gridy = 8;
		add(cmbUseBlockGap, gbc_cmbUseBlockGap);

		lblGapSize = new TGC_TLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.label.GapSize")); //$NON-NLS-1$
		lblGapSize.setDisplayName(getPublicName(OPTION_FILL_GAP_SIZE, iGlobalScope));
		GridBagConstraints gbc_lblGapSize = new GridBagConstraints();
		gbc_lblGapSize.anchor = GridBagConstraints.EAST;
		gbc_lblGapSize.insets = new Insets(0, 0, 4, 4);
		gbc_lblGapSize.gridx = 0;
		gbc_lblGapSize.gridy = 9;
		add(lblGapSize, gbc_lblGapSize);
		// Same arrangement as the block-size field, but the wrapper is constructed with "0".
		iEditGapSizeModel = new DisabledControlModel(model, "0"); //$NON-NLS-1$
		editGapSize = new TGC_TFormattedTemplateTextField(iEditGapSizeModel, OPTION_FILL_GAP_SIZE, snmodel);
		editGapSize.setFormat(Formatters.createScalarIntFormat(1, 100000));
		lblGapSize.setLabelFor(editGapSize);
		GridBagConstraints gbc_editGapSize = new GridBagConstraints();
		gbc_editGapSize.insets = new Insets(0, 0, 4, 4);
		gbc_editGapSize.fill = GridBagConstraints.HORIZONTAL;
		gbc_editGapSize.gridx = 1;
		gbc_editGapSize.gridy = 9;
		add(editGapSize, gbc_editGapSize);
		editGapSize.setColumns(10);

		// This label sits in column 2 beside the gap-size field. updateEditEnabling enables and
		// disables it together with that field.
		lblRows = new TGC_TLabel(Msg.getString("StepAndRepeat.FillingOrderPanel.label.Rows")); //$NON-NLS-1$
		GridBagConstraints gbc_lblRows = new GridBagConstraints();
		gbc_lblRows.anchor = GridBagConstraints.WEST;
		gbc_lblRows.insets = new Insets(0, 0, 4, 4);
		gbc_lblRows.gridx = 2;
		gbc_lblRows.gridy = 9;
		add(lblRows, gbc_lblRows);

		// The glue in row 11 takes all extra vertical space, because that is the only row with
		// weight 1. This keeps the option rows packed at the top.
		Component vspacer = Box.createGlue();
		GridBagConstraints gbc_vspacer = new GridBagConstraints();
		gbc_vspacer.gridwidth = 4;
		gbc_vspacer.fill = GridBagConstraints.BOTH;
		gbc_vspacer.gridx = 0;
		gbc_vspacer.gridy = 11;
		add(vspacer, gbc_vspacer);
	}

	/**
	 * Creates the Filling Scope selection combobox GUI.
	 */
	private SmartCombo createFillingScopeCombo(final TGF_IOptions aModel, final String aOption, T_TName templateNames) {
		// The stored values and the display strings are paired by index. Reordering one array
		// without the other would show one label but store the other value.
		Vector<String> modes = new Vector<String>(2);
		modes.add(FILLSCOPE_GLOBAL);
		modes.add(FILLSCOPE_GRID);
		String[] options = new String[] {Msg.getString("StepAndRepeat.FillingOrderPanel.scope.Global"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.scope.Grid")}; //$NON-NLS-1$
		return new SmartCombo(aModel, aOption, modes, options, templateNames);
	}

	/**
	 * Creates the Filling Start selection group for the FillingOrder GUI.
	 */
	private TGC_TTemplateToggleGroup createFillingStartSelector(final TGF_IOptions aModel, final String aOption, final SN_TModel snmodel) {
		// The values, icons, names and tooltips arrays are matched by position. All four must stay
		// in the same order: top-left, top-right, bottom-left, bottom-right.
		Object[] values = new Object[] {FILLSTART_TL, FILLSTART_TR, FILLSTART_BL, FILLSTART_BR};
		Icon[] icons = new Icon[] {
				new BG_TImageIcon("snr_fillstart_tl_template"), //$NON-NLS-1$
				new BG_TImageIcon("snr_fillstart_tr_template"), //$NON-NLS-1$
				new BG_TImageIcon("snr_fillstart_bl_template"), //$NON-NLS-1$
				new BG_TImageIcon("snr_fillstart_br_template")}; //$NON-NLS-1$
		String[] names = new String[] {Msg.getString("StepAndRepeat.FillingOrderPanel.start.TL"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.start.TR"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.start.BL"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.start.BR")}; //$NON-NLS-1$
		String[] tooltips = new String[] {Msg.getString("StepAndRepeat.FillingOrderPanel.start.tip.TL"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.start.tip.TR"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.start.tip.BL"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.start.tip.BR")}; //$NON-NLS-1$

		return new TGC_TTemplateToggleGroup(aModel, aOption, values, icons, names, tooltips, snmodel);
	}

	/**
	 * Creates the Filling Direction selection group for the FillingOrder GUI.
	 */
	private TGC_TTemplateToggleGroup createFillingDirSelector(final TGF_IOptions aModel, final String aOption, final SN_TModel snmodel) {
		// Index 0 stores "rows" and index 1 stores "columns", each paired by position with its
		// arrow icon, name and tooltip.
		Object[] values = new Object[] {FILLDIR_ROWS, FILLDIR_COLS};
		Icon[] icons = new Icon[] {new BG_TImageIcon("snr_fill_arrow_x_template"), //$NON-NLS-1$
				new BG_TImageIcon("snr_fill_arrow_y_template")}; //$NON-NLS-1$
		String[] names = new String[] {Msg.getString("StepAndRepeat.FillingOrderPanel.dir.Rows"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.dir.Columns")}; //$NON-NLS-1$
		String[] tooltips = new String[] {Msg.getString("StepAndRepeat.FillingOrderPanel.dir.tip.Rows"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.dir.tip.Columns")}; //$NON-NLS-1$

		return new TGC_TTemplateToggleGroup(aModel, aOption, values, icons, names, tooltips, snmodel);
	}

	/**
	 * Creates the Filling Mode selection combobox GUI.
	 */
	private SmartCombo createFillingModeCombo(final TGF_IOptions aModel, final String aOption, T_TName templateNames) {
		// Stored values and display strings are again paired by index, with "job" listed before
		// "block".
		Vector<String> modes = new Vector<String>(2);
		modes.add(FILLMODE_JOB);
		modes.add(FILLMODE_BLOCK);
		String[] options = new String[] {Msg.getString("StepAndRepeat.FillingOrderPanel.mode.Job"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.mode.Block")}; //$NON-NLS-1$
		return new SmartCombo(aModel, aOption, modes, options, templateNames);
	}

	/**
	 * Creates the Block Type selection combobox GUI.
	 */
	private SmartCombo createFillingBlockTypeCombo(final TGF_IOptions aModel, final String aOption, T_TName templateNames) {
		// The three block types are paired by index with their display strings. getFillingKey
		// treats "sheet" and "rows" alike, so both show the same preview.
		Vector<String> modes = new Vector<String>(3);
		modes.add(BLOCKTYPE_JOB);
		modes.add(BLOCKTYPE_SHEET);
		modes.add(BLOCKTYPE_ROWS);
		String[] options = new String[] {Msg.getString("StepAndRepeat.FillingOrderPanel.block.Job"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.block.Sheet"), //$NON-NLS-1$
				Msg.getString("StepAndRepeat.FillingOrderPanel.block.Rows")}; //$NON-NLS-1$
		return new SmartCombo(aModel, aOption, modes, options, templateNames);
	}

	/**
	 * Register the change listeners that keep the panel state synchronized
	 * with model state.
	 */
	private void registerListeners() {
		// Registered in both scopes. A grid change therefore makes even the global panel commit
		// and reload.
		iFullModel.addPropertyChangeListener("$SelectedGrid", new GridSelectionListener()); //$NON-NLS-1$

		// In grid scope the full model reports these options under the "Grids/0/" prefix, so the
		// listeners watch the prefixed names.
		String prefix = (iGlobalScope) ? "" : "Grids/0/"; //$NON-NLS-1$ //$NON-NLS-2$
		FillParamsChangeListener pl = new FillParamsChangeListener();
		// These four options together form the preview lookup key, so a change to any of them
		// redraws the preview.
		iFullModel.addPropertyChangeListener(prefix + OPTION_FILL_MODE, pl);
		iFullModel.addPropertyChangeListener(prefix + OPTION_FILL_START, pl);
		iFullModel.addPropertyChangeListener(prefix + OPTION_FILL_DIR, pl);
		iFullModel.addPropertyChangeListener(prefix + OPTION_FILL_BLOCK_TYPE, pl);

		EnablingListener el = new EnablingListener();
		// Block type gets both listeners, because it affects the preview and whether block size is
		// editable.
		iFullModel.addPropertyChangeListener(prefix + OPTION_FILL_BLOCK_TYPE, el);
		iFullModel.addPropertyChangeListener(prefix + OPTION_FILL_USEGAP, el);

		// Scope is watched unprefixed in both panels, so switching it re-enables one panel and
		// disables the other.
		iFullModel.addPropertyChangeListener(OPTION_FILL_SCOPE, new FillScopeListener());
	}

	public void commit() {
		// Only the global panel has a scope combo to commit.
		if (iGlobalScope) {
			cmbScope.commit();
		}
		cmbFillMode.commit();
		editBlockSize.Save();
		cmbBlockSize.commit();
		cmbUseBlockGap.commit();
		editGapSize.Save();
	}

	public void update() {
		// The model might have changed...
		if (iGlobalScope) {
			// In global scope the scope combo is reloaded. In grid scope the grid model is moved
			// to the selected grid before any control reads its values.
			cmbScope.update();
		}
		else {
			// Modify the model's bean selection
			Integer gidObj = (Integer) iFullModel.getOption("$SelectedGrid"); //$NON-NLS-1$
			int gid = gidObj.intValue();
			iGridModel.selectGrid(gid - 1);
		}
		// Enabling runs before the controls reload. It sets iPanelEnabled and also refreshes the
		// preview and the dependent edit fields.
		updatePanelEnabled();
		selFillStart.update();
		selFillDir.update();
		cmbFillMode.update();
		editBlockSize.update();
		cmbBlockSize.update();
		cmbUseBlockGap.update();
		editGapSize.update();
	}

	/**
	 * Update the icon that shows a preview of the selected filling order.
	 */
	private void updatePreview() {
		final OptionsModelAccessor model = getModel();
		// The model's values are passed straight to FillPreview, which builds a lookup key from
		// them. A panel disabled by scope always gets the undefined icon.
		BG_TImageIcon icon = FillPreview.getFillingIcon(model.getOptionString(OPTION_FILL_MODE),
				model.getOptionString(OPTION_FILL_START), model.getOptionString(OPTION_FILL_DIR),
				model.getOptionString(OPTION_FILL_BLOCK_TYPE), iPanelEnabled);
		lblFillingPreview.setIcon(icon);
	}

	/**
	 * Update enabling of input fields that depend on the current filling order settings.
	 */
	private void updateEditEnabling() {
		final TGF_IOptions model = getModel();
		// Field for block size is enabled when block type is not "JOB", otherwise it's disabled
		if (BLOCKTYPE_JOB.equalsIgnoreCase((String) model.getOption(OPTION_FILL_BLOCK_TYPE))) {
			iEditBlockSizeModel.setEnabled(false);
			editBlockSize.setEnabled(false);
		}
		else {
			iEditBlockSizeModel.setEnabled(true);
			editBlockSize.setEnabled(iPanelEnabled);
		}
		editBlockSize.update();
		lblBlockSize.setEnabled(iPanelEnabled);

		// Edit fields GapSize and "Rows" label are disabled if "UseBlockGap" is FALSE
		if ("FALSE".equalsIgnoreCase((String) model.getOption(OPTION_FILL_USEGAP))) { //$NON-NLS-1$
			iEditGapSizeModel.setEnabled(false);
			lblGapSize.setEnabled(false);
			editGapSize.setEnabled(false);
			lblRows.setEnabled(false);
		}
		else {
			iEditGapSizeModel.setEnabled(true);
			lblGapSize.setEnabled(iPanelEnabled);
			editGapSize.setEnabled(iPanelEnabled);
			lblRows.setEnabled(iPanelEnabled);
		}
		editGapSize.update();
	}

	/**
	 * Enable/disable the panel according to 'Scope'.
	 * The global panel disables its controls when the scope is 'grid';
	 * a grid panel disables its controls when the scope is 'global'.
	 */
	private void updatePanelEnabled() {
		// A null or unrecognised scope enables both kinds of panel. For example, scope "global"
		// enables the global panel and disables the grid panel.
		String fillScope = (String) iFullModel.getOption(OPTION_FILL_SCOPE);
		// Enable/disable input controls accordingly
		if (iGlobalScope) {
			iPanelEnabled = !FILLSCOPE_GRID.equalsIgnoreCase(fillScope);
		}
		else {
			iPanelEnabled = !FILLSCOPE_GLOBAL.equalsIgnoreCase(fillScope);
		}
		lblFillingStart.setEnabled(iPanelEnabled);
		selFillStart.setEnabled(iPanelEnabled);
		selFillDir.setEnabled(iPanelEnabled);
		lblFillOver.setEnabled(iPanelEnabled);
		cmbFillMode.setEnabled(iPanelEnabled);
		cmbBlockSize.setEnabled(iPanelEnabled);
		lblGapBetweenBlocks.setEnabled(iPanelEnabled);
		cmbUseBlockGap.setEnabled(iPanelEnabled);
		// These two run after iPanelEnabled is set, because both read it. The block-size field,
		// its label and the gap fields are left to updateEditEnabling, since their enabling also
		// depends on option values. The scope combo is not touched here.
		updatePreview();
		updateEditEnabling();
	}

	/**
	 * Listens to changes in the filling mode options and changes the displayed preview image.
	 */
	public class FillParamsChangeListener implements PropertyChangeListener {
		public void propertyChange(final PropertyChangeEvent aEvent) {
			// Only the icon changes; control values are not reloaded.
			updatePreview();
		}
	}

	/**
	 * Listens to changes that affect editing enabled.
	 */
	public class EnablingListener implements PropertyChangeListener {
		public void propertyChange(final PropertyChangeEvent aEvent) {
			// Recomputes enabling of the block-size and gap-size fields from the current model
			// values.
			updateEditEnabling();
		}
	}

	/**
	 * Listens to changes of the selected grid; commits the current values and reloads the panel.
	 */
	public class GridSelectionListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			// commit runs before update calls selectGrid. The controls' current values are
			// therefore written through the grid model's earlier selection before the panel loads
			// the new grid.
			commit();
			update();
		}
	}

	/**
	 * Listens to changes in the Fill Scope selection and updates the enabling of the controls.
	 */
	public class FillScopeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			// This reapplies scope enabling to every control and also refreshes the preview and
			// the edit fields.
			updatePanelEnabled();
		}
	}

	// Nested class that keeps the filling preview images and selects the appropriate one to show.
	private static class FillPreview {
		/**
		 * Shown when the lookup key has no entry, or when the panel is disabled.
		 */
		static BG_TImageIcon sIconUndefined = new BG_TImageIcon("snr_fill_order_undefined");

		// The fill preview icons, indexed by option values
		private static Hashtable<String, BG_TImageIcon> sFillIcons = new Hashtable<String, BG_TImageIcon>();
		static {
			// Keys have the form mode-start-direction-blocktype, built by getFillingKey. H stands
			// for filling by rows, V for columns, and JOB or BLK for the block type.
			sFillIcons.put("JOB-TL-H-JOB", new BG_TImageIcon("fill-order-job-rows-TL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-TL-V-JOB", new BG_TImageIcon("fill-order-job-columns-TL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("JOB-TR-H-JOB", new BG_TImageIcon("fill-order-job-rows-TR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-TR-V-JOB", new BG_TImageIcon("fill-order-job-columns-TR")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("JOB-BL-H-JOB", new BG_TImageIcon("fill-order-job-rows-BL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-BL-V-JOB", new BG_TImageIcon("fill-order-job-columns-BL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("JOB-BR-H-JOB", new BG_TImageIcon("fill-order-job-rows-BR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-BR-V-JOB", new BG_TImageIcon("fill-order-job-columns-BR")); //$NON-NLS-1$ //$NON-NLS-2$

			// In "job" mode, column filling with sheet or rows blocks uses separate "-job" column
			// icons. The row icons are shared with "block" mode.
			sFillIcons.put("JOB-TL-H-BLK", new BG_TImageIcon("fill-order-block-rows-TL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-TL-V-BLK", new BG_TImageIcon("fill-order-block-columns-job-TL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("JOB-TR-H-BLK", new BG_TImageIcon("fill-order-block-rows-TR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-TR-V-BLK", new BG_TImageIcon("fill-order-block-columns-job-TR")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("JOB-BL-H-BLK", new BG_TImageIcon("fill-order-block-rows-BL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-BL-V-BLK", new BG_TImageIcon("fill-order-block-columns-job-BL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("JOB-BR-H-BLK", new BG_TImageIcon("fill-order-block-rows-BR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("JOB-BR-V-BLK", new BG_TImageIcon("fill-order-block-columns-job-BR")); //$NON-NLS-1$ //$NON-NLS-2$

			// In "block" mode with block type "job", the job icons from "job" mode are reused, so
			// these keys show the same previews as their JOB-mode counterparts.
			sFillIcons.put("BLOCK-TL-H-JOB", new BG_TImageIcon("fill-order-job-rows-TL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-TL-V-JOB", new BG_TImageIcon("fill-order-job-columns-TL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("BLOCK-TR-H-JOB", new BG_TImageIcon("fill-order-job-rows-TR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-TR-V-JOB", new BG_TImageIcon("fill-order-job-columns-TR")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("BLOCK-BL-H-JOB", new BG_TImageIcon("fill-order-job-rows-BL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-BL-V-JOB", new BG_TImageIcon("fill-order-job-columns-BL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("BLOCK-BR-H-JOB", new BG_TImageIcon("fill-order-job-rows-BR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-BR-V-JOB", new BG_TImageIcon("fill-order-job-columns-BR")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("BLOCK-TL-H-BLK", new BG_TImageIcon("fill-order-block-rows-TL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-TL-V-BLK", new BG_TImageIcon("fill-order-block-columns-TL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("BLOCK-TR-H-BLK", new BG_TImageIcon("fill-order-block-rows-TR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-TR-V-BLK", new BG_TImageIcon("fill-order-block-columns-TR")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("BLOCK-BL-H-BLK", new BG_TImageIcon("fill-order-block-rows-BL")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-BL-V-BLK", new BG_TImageIcon("fill-order-block-columns-BL")); //$NON-NLS-1$ //$NON-NLS-2$

			sFillIcons.put("BLOCK-BR-H-BLK", new BG_TImageIcon("fill-order-block-rows-BR")); //$NON-NLS-1$ //$NON-NLS-2$
			sFillIcons.put("BLOCK-BR-V-BLK", new BG_TImageIcon("fill-order-block-columns-BR")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		private static String getFillingKey(String mode, String start, String dir, String blocktype) {
			StringBuilder sb = new StringBuilder();
			// Null parts leave their segment empty but keep the dashes. For example, a null start
			// gives "JOB--H-JOB", which has no table entry.
			if (mode != null) {
				sb.append(mode.toUpperCase());
			}
			sb.append('-');
			if (start != null) {
				sb.append(start.toUpperCase());
			}
			sb.append('-');
			// Direction is matched ignoring case. Any value other than "rows" or "columns" leaves
			// the segment empty.
			if (FILLDIR_ROWS.equalsIgnoreCase(dir)) {
				sb.append('H');
			}
			else if (FILLDIR_COLS.equalsIgnoreCase(dir)) {
				sb.append('V');
			}
			sb.append('-');
			// "sheet" and "rows" both collapse to "BLK". An unknown block type leaves the last
			// segment empty.
			if (BLOCKTYPE_JOB.equalsIgnoreCase(blocktype)) {
				sb.append("JOB"); //$NON-NLS-1$
			}
			else if (BLOCKTYPE_SHEET.equalsIgnoreCase(blocktype) || BLOCKTYPE_ROWS.equalsIgnoreCase(blocktype)) {
				sb.append("BLK"); //$NON-NLS-1$
			}
			// Example: mode "job", start "tl", dir "columns" and block type "sheet" give
			// "JOB-TL-V-BLK". That key maps to the fill-order-block-columns-job-TL icon.
			return sb.toString();
		}

		/**
		 * Return a preview image for the given parameters that determine how
		 * the grid is filled.
		 */
		public static BG_TImageIcon getFillingIcon(String fillOver, String start, String dir, String blocktype, boolean enabled) {
			String key = getFillingKey(fillOver, start, dir, blocktype);
			BG_TImageIcon icon = sFillIcons.get(key);
			// Disabled panels get the undefined icon even when the key matches, so the preview
			// never shows settings that are out of scope.
			if (icon != null && enabled) {
				return icon;
			}
			else {
				return sIconUndefined;
			}
		}
	}
}
