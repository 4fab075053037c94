/*
 * Builds the options panel for a PDF versioning task, binding each control to a named option key
 * in the panel's model. The controls are built on the first call to update rather than in the
 * constructor. The user either combines external files with the input or extracts versions from
 * the input's separations or layers. Parameter revealers keyed on VERSIONING_MODE, EXTRACT_MODE
 * and VERSION_FILE_HANDLING decide which containers are shown, and every option change
 * re-evaluates them and requests a resize. Three list tables store their rows as hashtables keyed
 * by column constants; each row is edited in a modal dialog that returns the row, or null when
 * cancelled. The nested model launches the inputs through the inherited grouped launching and
 * reports true from IsOutputDirOnly.
 */
package com.dorviza.server.versionpdf.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TInkList;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerList;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class VersionPDFPanel extends TGF_TAbstractOptionsPanel {
	static {
		// Registers the localization database once, when the class loads, so every
		// "versionpdfpanel." key translated below can be resolved before any instance builds its
		// controls.
		Loc.addDatabase("versionpdfpanel");
	}
	/**
	 * Each key does two jobs: it names the option a control stores in the model, and it is the
	 * suffix of that control's localization keys, so renaming one changes both the stored option
	 * and the text lookup.
	 */
	private static final String													VERSIONING_MODE							= "VERSIONING_MODE";
	private static final String													VERSION_FILE_HANDLING					= "VERSION_FILE_HANDLING";
	private static final String													EXTRACT_MODE							= "EXTRACT_MODE";
	private static final String													REFERENCE_PAGE_BOX						= "REFERENCE_PAGE_BOX";
	private static final String													MOVE_VERSION_TO							= "MOVE_VERSION_TO";
	private static final String													EXTERNAL_FILES							= "EXTERNAL_FILES";
	/**
	 * The external-file constants are the column keys inside each row hashtable of the external
	 * files table; the dialog, the renderers and the type info all use these same keys.
	 */
	private static final String													EXTERNAL_INPUT_FILE						= "EXTERNAL_INPUT_FILE";
	private static final String													EXTERNAL_OUTPUT_FILE					= "EXTERNAL_OUTPUT_FILE";
	private static final String													EXTERNAL_INPUT_FOLDER					= "EXTERNAL_INPUT_FOLDER";
	private static final String													EXTRACT_BASE_SEPARATION					= "EXTRACT_BASE_SEPARATION";
	private static final String													EXTRACT_BASE_LAYER						= "EXTRACT_BASE_LAYER";
	private static final String													KEEP_SEPARATION_INTERACTION				= "KEEP_SEPARATION_INTERACTION";
	private static final String													SEPARATION_ISOLATION					= "SEPARATION_ISOLATION";
	private static final String													EXTRACT_SEPARATION_VERSIONS				= "EXTRACT_SEPARATION_VERSIONS";
	/**
	 * Column keys for rows of the separation versions table; the separation dialog seeds and edits
	 * exactly these three.
	 */
	private static final String													EXTRACT_SEPARATION_NAME					= "EXTRACT_SEPARATION_NAME";
	private static final String													EXTRACT_SEPARATION_OUTPUT_FILE			= "EXTRACT_SEPARATION_OUTPUT_FILE";
	private static final String													EXTRACT_SEPARATION_TARGET_SEP			= "EXTRACT_SEPARATION_TARGET_SEP";
	private static final String													ORDER									= "ORDER";
	/**
	 * Column keys for rows of the layer versions table, which has two columns.
	 */
	private static final String													EXTRACT_LAYER_VERSIONS					= "EXTRACT_LAYER_VERSIONS";
	private static final String													EXTRACT_LAYER_NAME						= "EXTRACT_LAYER_NAME";
	private static final String													EXTRACT_LAYER_OUTPUT_FILE				= "EXTRACT_LAYER_OUTPUT_FILE";

	/**
	 * Characters rejected in base layer names. VersioningLayersDialog uses the same five
	 * characters for layer names in rows.
	 */
	private char[]																mTemplateIllegalCharacterSet			= { '?', '\"', '|',
			'\n', '\t' };

	/**
	 * Pairs each container with its revealer; its update shows or hides every registered component
	 * from the current option values. It is filled only in initialize.
	 */
	private TGC_TParameterManager												mParameterManager						= new TGC_TParameterManager();

	/**
	 * Guards initialize, so the controls are built once. Every control field below stays null
	 * until the first update.
	 */
	private boolean																mInitialized							= false;
	private SN_TModel															mTemplateModel							= null;
	private TGC_TComboBox														mVersioningMode							= null;
	private JLabel																mBaseFile								= null;
	private TGC_TListTable														mExternalFiles							= null;
	private TGC_TComboBox														mVersionFileHandling					= null;
	private TGC_TSmartDestinationSelector										mMoveVersionTo							= null;
	private TGC_TComboBox														mExtractMode							= null;
	private TGC_TInkList														mBaseSeparations						= null;
	private TGC_TListTable														mVersioningSeparations					= null;
	private TGC_TLayerList														mBaseLayers								= null;
	private TGC_TListTable														mVersioningLayers						= null;
	private TGC_TComboBox														mKeepSeparationInteraction				= null;
	private TGC_TComboBox														mSeparationIsolation					= null;
	private TGC_TComboBox														mReferencePageBox						= null;
	private TGC_TComboBox														mOrder									= null;

	/**
	 * getModel() returns this OptionsModel for the panel's lifetime, which is why initialize can
	 * cast it to TGF_TDefaultOptionsModel when adding the change listener.
	 */
	public VersionPDFPanel() {
		super(new OptionsModel());
	}

	@Override
	public void update() {
		// The first call builds the whole UI; every later call only refreshes it.
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}

		// Each control re-reads its value from the model, so values set from outside the panel
		// show up here.
		mVersioningMode.update();
		mExternalFiles.update();
		mVersionFileHandling.update();
		mMoveVersionTo.update();
		mExtractMode.update();
		mBaseSeparations.update();
		mVersioningSeparations.update();
		mBaseLayers.update();
		mVersioningLayers.update();
		mReferencePageBox.update();
		mOrder.update();
		mKeepSeparationInteraction.update();
		mSeparationIsolation.update();

		// Chain inputs let the ink and layer lists offer names found in the input files. When the
		// array is null or empty, the lists keep whatever inputs they were last given.
		BG_TFileInfo[] inputs = getModel().getChainInputs();
		if (inputs != null && inputs.length > 0) {
			mBaseSeparations.setInputs(inputs);
			mBaseLayers.setInputs(inputs);
		}

		// Runs after the controls are refreshed and re-evaluates every revealer, so only the
		// containers matching the current modes stay visible.
		mParameterManager.update();
	}

	@Override
	public boolean isPackable() {
		return true;
	}

	/**
	 * mTemplateModel must be created first, because every renderer, template setting and dialog
	 * reads it. The containers and revealers come last, since they wrap controls that must already
	 * exist.
	 */
	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// One template model is shared by all table renderers and smart text widgets here and by
		// the three dialogs, which reach it through the outer instance.
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());

		// The vector holds the stored values and the string array their labels, matched by index.
		// The revealers compare the stored strings with "EXTRACT_FROM_FILE" and
		// "COMBINE_EXTERNAL_FILE", so those literals must stay in step.
		mVersioningMode = new TGC_TComboBox(getModel(), VERSIONING_MODE, new Vector<String>(Arrays.asList(
				new String[] {
						"EXTRACT_FROM_FILE",
						"COMBINE_EXTERNAL_FILE"
})), new String[]{
Loc.translate("versionpdfpanel.EXTRACT_FROM_FILE"), Loc.translate("versionpdfpanel.COMBINE_EXTERNAL_FILE")});
		// This is switched off for the versioning, file handling and extract mode combos, which
		// are also the only combos given no display name. The other controls each get a
		// "versionpdfpanel.publishable." display name.
		mVersioningMode.setAllowPublicParameterSupport(false);
		// A static label, not bound to any option. Its container is the only one with no revealer,
		// so it shows in both modes.
		mBaseFile = new JLabel(Loc.translate("versionpdfpanel.INPUT_FILE_NAME"));
		// Each row is a hashtable keyed by the three external-file constants. Adding or editing a
		// row goes through ExternalFilesEditor, which opens a modal dialog.
		mExternalFiles = new TGC_TListTable(getModel(), EXTERNAL_FILES);
		mExternalFiles.setEditor(new ExternalFilesEditor());
		// The column count, the three column names, the three renderers and the three entries of
		// the type info must all agree. Each renderer pulls its own key out of the row through a
		// TGC_THashtableFormatterAdapter.
		mExternalFiles.setColumnCount(3);
		mExternalFiles.setColumnName(0, Loc.translate("versionpdfpanel.header.externalfiles."+EXTERNAL_INPUT_FOLDER));
		mExternalFiles.setColumnName(1, Loc.translate("versionpdfpanel.header.externalfiles."+EXTERNAL_INPUT_FILE));
		mExternalFiles.setColumnName(2, Loc.translate("versionpdfpanel.header.externalfiles."+EXTERNAL_OUTPUT_FILE));
		mExternalFiles.setCellRenderer(0,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(EXTERNAL_INPUT_FOLDER,
						new TGC_TTextFieldFormatter())));
		mExternalFiles.setCellRenderer(1,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(EXTERNAL_INPUT_FILE,
						new TGC_TTextFieldFormatter())));
		mExternalFiles.setCellRenderer(2,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(EXTERNAL_OUTPUT_FILE,
						new TGC_TTextFieldFormatter())));
		// The type info lists the keys, their translated headers and their types in the same
		// column order; all three columns are SmartText.
		mExternalFiles.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList(new String[] { EXTERNAL_INPUT_FOLDER, EXTERNAL_INPUT_FILE,
				EXTERNAL_OUTPUT_FILE })), new Vector<String>(Arrays.asList(new String[] { Loc.translate("versionpdfpanel.header.externalfiles." + EXTERNAL_INPUT_FOLDER),
						Loc.translate("versionpdfpanel.header.externalfiles." + EXTERNAL_INPUT_FILE), Loc.translate("versionpdfpanel.header.externalfiles."+EXTERNAL_OUTPUT_FILE)
						})), new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
						new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));
		mExternalFiles.setDisplayName(Loc.translate("versionpdfpanel.publishable." + EXTERNAL_FILES));

		// Stored values LEAVE, MOVE or DELETE. The literal "MOVE" is what the revealer on
		// mMoveVersionTo tests, so the destination selector appears only for that choice.
		mVersionFileHandling = new TGC_TComboBox(getModel(), VERSION_FILE_HANDLING, new Vector<String>(Arrays.asList(
				new String[] {
						"LEAVE",
						"MOVE",
						"DELETE"
		})), new String[]{
Loc.translate("versionpdfpanel.LEAVE"), Loc.translate("versionpdfpanel.MOVE"), Loc.translate("versionpdfpanel.DELETE")
				});
		mVersionFileHandling.setAllowPublicParameterSupport(false);
		// Browsing is limited to directories, and the selector uses the shared template name, as
		// the other smart text controls do.
		mMoveVersionTo = new TGC_TSmartDestinationSelector(getModel(), MOVE_VERSION_TO, true, false);
		mMoveVersionTo.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
		mMoveVersionTo.setDisplayName(Loc.translate("versionpdfpanel.publishable."+MOVE_VERSION_TO));
		mMoveVersionTo.setTemplate(mTemplateModel.GetTName());
		// "SEPARATION" and "LAYER" are the values tested when reveal2 and reveal3 are built.
		// Changing a literal here without changing it there would leave those containers hidden.
		mExtractMode = new TGC_TComboBox(getModel(), EXTRACT_MODE, new Vector<String>(
				Arrays.asList(new String[] { "SEPARATION",
						"LAYER"
})), new String[] {Loc.translate("versionpdfpanel.SEPARATION"), Loc.translate("versionpdfpanel.LAYER")});
		mExtractMode.setAllowPublicParameterSupport(false);
		// Stores the chosen base separations under EXTRACT_BASE_SEPARATION. update feeds it the
		// chain inputs when there are any.
		mBaseSeparations = new TGC_TInkList(getModel(), EXTRACT_BASE_SEPARATION,
				mTemplateModel.GetTName());
		mBaseSeparations.setPreferredWidth(250);
		mBaseSeparations.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_BASE_SEPARATION));
		// Separation version rows have three columns: separation name, output file and target
		// separation. VersioningSeparationsDialog edits them.
		mVersioningSeparations = new TGC_TListTable(getModel(), EXTRACT_SEPARATION_VERSIONS);
		mVersioningSeparations.setEditor(new VersioningSeparationsEditor());
		mVersioningSeparations.setColumnCount(3);
		mVersioningSeparations.setColumnName(0, Loc.translate("versionpdfpanel.header.versioningseparations."+EXTRACT_SEPARATION_NAME));
		mVersioningSeparations.setColumnName(1, Loc.translate("versionpdfpanel.header.versioningseparations."+EXTRACT_SEPARATION_OUTPUT_FILE));
		mVersioningSeparations.setColumnName(2, Loc.translate("versionpdfpanel.header.versioningseparations."+EXTRACT_SEPARATION_TARGET_SEP));
		mVersioningSeparations.setCellRenderer(0,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(
						EXTRACT_SEPARATION_NAME, new TGC_TTextFieldFormatter())));
		mVersioningSeparations.setCellRenderer(1,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(
						EXTRACT_SEPARATION_OUTPUT_FILE, new TGC_TTextFieldFormatter())));
		mVersioningSeparations.setCellRenderer(2,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(
						EXTRACT_SEPARATION_TARGET_SEP, new TGC_TTextFieldFormatter())));
		mVersioningSeparations.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList(new String[] { EXTRACT_SEPARATION_NAME,
				EXTRACT_SEPARATION_OUTPUT_FILE, EXTRACT_SEPARATION_TARGET_SEP })), new Vector<String>(Arrays.asList(new String[] { Loc.translate("versionpdfpanel.header.versioningseparations."+EXTRACT_SEPARATION_NAME),
						Loc.translate("versionpdfpanel.header.versioningseparations."+EXTRACT_SEPARATION_OUTPUT_FILE),
						Loc.translate("versionpdfpanel.header.versioningseparations."+EXTRACT_SEPARATION_TARGET_SEP) })), new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] {
				new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText),  new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));
		mVersioningSeparations.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_SEPARATION_VERSIONS));

		// Unlike the ink list, the layer list also takes the file server proxy from the model's
		// proxy provider.
		mBaseLayers = new TGC_TLayerList(getModel(), EXTRACT_BASE_LAYER,
				mTemplateModel.GetTName(), getModel().GetProxyProvider().GetFileServerProxy());
		mBaseLayers.setPreferredWidth(250);
		mBaseLayers.setIllegalCharacterSet(mTemplateIllegalCharacterSet);
		mBaseLayers.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_BASE_LAYER));
		// Layer version rows have only two columns, name and output file, so the column count,
		// renderers and type info each have two entries.
		mVersioningLayers = new TGC_TListTable(getModel(), EXTRACT_LAYER_VERSIONS);
		mVersioningLayers.setEditor(new VersioningLayersEditor());
		mVersioningLayers.setColumnCount(2);
		mVersioningLayers.setColumnName(0, Loc.translate("versionpdfpanel.header.versioninglayers."+EXTRACT_LAYER_NAME));
		mVersioningLayers.setColumnName(1, Loc.translate("versionpdfpanel.header.versioninglayers."+EXTRACT_LAYER_OUTPUT_FILE));
		mVersioningLayers.setCellRenderer(0,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(EXTRACT_LAYER_NAME,
						new TGC_TTextFieldFormatter())));
		mVersioningLayers.setCellRenderer(
				1,
				new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(EXTRACT_LAYER_OUTPUT_FILE,
						new TGC_TTextFieldFormatter())));
		mVersioningLayers.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList(new String[] {
				EXTRACT_LAYER_NAME, EXTRACT_LAYER_OUTPUT_FILE })),
				new Vector<String>(Arrays.asList(new String[] { Loc.translate("versionpdfpanel.header.versioninglayers."+EXTRACT_LAYER_NAME), Loc.translate("versionpdfpanel.header.versioninglayers."+EXTRACT_LAYER_OUTPUT_FILE) })),
				new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
						new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));
		mVersioningLayers.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_LAYER_VERSIONS));
		// The five page box choices are stored under REFERENCE_PAGE_BOX. The container is shown
		// only in combine mode.
		mReferencePageBox = new TGC_TComboBox(getModel(), REFERENCE_PAGE_BOX, new Vector<String>(Arrays.asList(new String[] {
				"MEDIA_BOX", "CROP_BOX", "TRIM_BOX", "BLEED_BOX", "ART_BOX" })), new String[] {Loc.translate("versionpdfpanel.MEDIA_BOX"),
				Loc.translate("versionpdfpanel.CROP_BOX"), Loc.translate("versionpdfpanel.TRIM_BOX"), Loc.translate("versionpdfpanel.BLEED_BOX"), Loc.translate("versionpdfpanel.ART_BOX")});
		mReferencePageBox.setDisplayName(Loc.translate("versionpdfpanel.publishable."+REFERENCE_PAGE_BOX));
		mOrder = new TGC_TComboBox(getModel(), ORDER, new Vector<String>(Arrays.asList(new String[] { "VERSION_ON_TOP",
				"BASE_ON_TOP"
		})), new String[] {Loc.translate("versionpdfpanel.VERSION_ON_TOP"), Loc.translate("versionpdfpanel.BASE_ON_TOP")});
		// display name is the label without its trailing colon
		String orderLabel = Loc.translate("versionpdfpanel.label."+ORDER);
		// For example, a translation "Order:" becomes "Order", while a translation without a
		// trailing colon is used as is. The container label on the panel still uses the untrimmed
		// text.
		if (orderLabel.endsWith(":")) {
			orderLabel = orderLabel.substring(0, orderLabel.length() - 1);
		}
		mOrder.setDisplayName(orderLabel);
		// Three interaction choices, stored as BASIC, OPTIMIZED or KEEP_INTERACTION. The container
		// is revealed only when extracting by separation.
		mKeepSeparationInteraction = new TGC_TComboBox(getModel(), KEEP_SEPARATION_INTERACTION,
				new Vector<String>(Arrays.asList(new String[] {
						"BASIC",
						"OPTIMIZED",
						"KEEP_INTERACTION"

				})),
				new String[] {Loc.translate("versionpdfpanel.BASIC"), Loc.translate("versionpdfpanel.OPTIMIZED"), Loc.translate("versionpdfpanel.KEEP_INTERACTION") });
		mKeepSeparationInteraction.setDisplayName(Loc.translate("versionpdfpanel.publishable."+KEEP_SEPARATION_INTERACTION));
		// Its stored "BASIC" is the same string as in the interaction combo, but the labels come
		// from the ISOLATION_ keys. Its container is tied to reveal1, so it shows in combine mode.
		mSeparationIsolation = new TGC_TComboBox(getModel(), SEPARATION_ISOLATION,
				new Vector<String>(Arrays.asList(new String[] {
						"BASIC",
						"ISOLATED"
				})),
				new String[] {Loc.translate("versionpdfpanel.ISOLATION_BASIC"), Loc.translate("versionpdfpanel.ISOLATION_ISOLATED")});
		mSeparationIsolation.setDisplayName(Loc.translate("versionpdfpanel.publishable."+SEPARATION_ISOLATION));

		// Parameter containers creation
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		// Puts the file handling combo and the destination selector in one row. The selector is
		// hidden or shown separately inside the box.
		TGC_TParameterBox moveVersionBox = new TGC_TParameterBox();
		moveVersionBox.add(mVersionFileHandling, "None");
		moveVersionBox.add(mMoveVersionTo);
		// Every container joins the same group object. The base-file container wraps only the
		// static label.
		TGC_TParameterContainer baseFile = new TGC_TParameterContainer(group, mBaseFile, Loc.translate("versionpdfpanel.label.BASE_FILE"));
		TGC_TParameterContainer versionFileHandling = new TGC_TParameterContainer(group, moveVersionBox,
				Loc.translate("versionpdfpanel.label."+VERSION_FILE_HANDLING), true);
		TGC_TParameterContainer externalFiles = new TGC_TParameterContainer(group, mExternalFiles, Loc.translate("versionpdfpanel.title."+EXTERNAL_FILES), true);
		// The tall controls (tables and lists) get top-aligned labels so the label stays beside
		// the first row. The compound border adds a 10-pixel gap below, outside the container's
		// existing border.
		externalFiles.getLabel().setVerticalAlignment(SwingConstants.TOP);
		externalFiles.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 10, 0), externalFiles.getBorder()));
		TGC_TParameterContainer extractMode = new TGC_TParameterContainer(group, mExtractMode, Loc.translate("versionpdfpanel.label."+EXTRACT_MODE));
		TGC_TParameterContainer baseSeparations = new TGC_TParameterContainer(group, mBaseSeparations, Loc.translate("versionpdfpanel.title."+EXTRACT_BASE_SEPARATION), true);
		baseSeparations.getLabel().setVerticalAlignment(SwingConstants.TOP);
		baseSeparations.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 10, 0), baseSeparations.getBorder()));
		TGC_TParameterContainer versioningSeparations = new TGC_TParameterContainer(group, mVersioningSeparations, Loc.translate("versionpdfpanel.title."+EXTRACT_SEPARATION_VERSIONS), true);
		versioningSeparations.getLabel().setVerticalAlignment(SwingConstants.TOP);
		TGC_TParameterContainer baseLayers = new TGC_TParameterContainer(group, mBaseLayers, Loc.translate("versionpdfpanel.title."+EXTRACT_BASE_LAYER), true);
		baseLayers.getLabel().setVerticalAlignment(SwingConstants.TOP);
		baseLayers.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 10, 0), baseLayers.getBorder()));
		TGC_TParameterContainer versioningLayers = new TGC_TParameterContainer(group, mVersioningLayers, Loc.translate("versionpdfpanel.title."+EXTRACT_LAYER_VERSIONS), true);
		versioningLayers.getLabel().setVerticalAlignment(SwingConstants.TOP);
		TGC_TParameterContainer referencePageBox = new TGC_TParameterContainer(group, mReferencePageBox,
				Loc.translate("versionpdfpanel.label."+REFERENCE_PAGE_BOX));
		TGC_TParameterContainer order = new TGC_TParameterContainer(group, mOrder, Loc.translate("versionpdfpanel.label."+ORDER));
		TGC_TParameterContainer keepSeparationInteraction = new TGC_TParameterContainer(
				group,
				mKeepSeparationInteraction,
				Loc.translate("versionpdfpanel.label.versioningseparations."+KEEP_SEPARATION_INTERACTION), false);
		TGC_TParameterContainer separationIsolation = new TGC_TParameterContainer(
				group,
				mSeparationIsolation,
				Loc.translate("versionpdfpanel.label.versioningseparations."+SEPARATION_ISOLATION), false);

		// UI creation
		JPanel panel = new JPanel();
		// A vertical box: the mode selectors come first, then a separator, then the mode-specific
		// containers. Hidden containers leave their slots empty.
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(new TGC_TParameterContainer(group, mVersioningMode, Loc.translate("versionpdfpanel.label.VERSIONING_MODE")));
		panel.add(extractMode);
		panel.add(TGC_TParameterSeparator.createGradientSeparator());
		panel.add(baseFile);
		panel.add(Box.createVerticalStrut(5));
		panel.add(externalFiles);
		panel.add(versionFileHandling);
		panel.add(baseSeparations);
		panel.add(versioningSeparations);
		panel.add(baseLayers);
		panel.add(versioningLayers);
		panel.add(referencePageBox);
		panel.add(order);
		panel.add(separationIsolation);
		panel.add(Box.createVerticalStrut(5));
		panel.add(keepSeparationInteraction);

		// Adding the panel at NORTH keeps it at its preferred height instead of stretching it to
		// the available space.
		setLayout(new BorderLayout(5, 5));
		add(panel, BorderLayout.NORTH);

		// to see only separation or only layer choice, use parameter revealer
		TGC_TParameterRevealer reveal1 = new TGC_TParameterRevealer(getModel(), VERSIONING_MODE, "COMBINE_EXTERNAL_FILE"); // test on VERSIONING_MODE=COMBINE_EXTERNAL_FILE
		TGC_IRevealer reveal = new TGC_TParameterRevealer(getModel(), VERSIONING_MODE, "EXTRACT_FROM_FILE"); // test on VERSIONING_MODE=EXTRACT_FROM_FILE
		TGC_IRevealer reveal2 = reveal.and(new TGC_TParameterRevealer(getModel(), EXTRACT_MODE, "SEPARATION"));
		TGC_IRevealer reveal3 = reveal.and(new TGC_TParameterRevealer(getModel(), EXTRACT_MODE, "LAYER"));

		// Binding, revealers
		mParameterManager.addRevealer(externalFiles, reveal1);
		// versionFileHandling, referencePageBox, order and separationIsolation all use reveal1, so
		// they appear only when combining external files.
		mParameterManager.addRevealer(versionFileHandling, reveal1);
		// The selector is registered by itself inside the box. Because the box sits in
		// versionFileHandling, it is on screen only in combine mode with MOVE selected.
		mParameterManager.addRevealer(mMoveVersionTo, new TGC_TParameterRevealer(getModel(), VERSION_FILE_HANDLING, "MOVE"));
		// The extract mode combo matters only when extracting from the file, so it shares the
		// plain mode revealer.
		mParameterManager.addRevealer(extractMode, reveal);
		// The separation and layer pairs are mutually exclusive, because EXTRACT_MODE holds one
		// value at a time.
		mParameterManager.addRevealer(baseSeparations, reveal2);
		mParameterManager.addRevealer(versioningSeparations, reveal2);
		mParameterManager.addRevealer(baseLayers, reveal3);
		mParameterManager.addRevealer(versioningLayers, reveal3);
		mParameterManager.addRevealer(referencePageBox, reveal1);
		mParameterManager.addRevealer(order, reveal1);
		mParameterManager.addRevealer(keepSeparationInteraction, reveal2);
		mParameterManager.addRevealer(separationIsolation, reveal1);
		
		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
	}

	/**
	 * Showing or hiding containers changes the panel's preferred size, so every option change
	 * re-evaluates the revealers and then asks for a resize.
	 */
	private class OptionChangedHandler implements TGF_IOptionChangeListener {
		public void optionChange(TGF_TOptionChangeEvent anEvent) {
			mParameterManager.update();
			requestResize();
		}
	}

	/**
	 * The panel's model. Its type lets initialize cast getModel() to TGF_TDefaultOptionsModel.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {

		public OptionsModel() {
			super();
			// Public parameters are enabled for the whole model, while the three mode combos each
			// opt out individually.
			setAllowPublicParameters(true);
		}

		@Override
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] anInputFiles, AT_TTicket aPackTicket,
					TGFS_ITaskLaunchOptionsModel aLaunchOptionsModel) {

			// Hands all input files, the pack ticket and the launch options to the inherited
			// GroupedLaunching and returns its tickets.
			return GroupedLaunching(anInputFiles, aPackTicket, aLaunchOptionsModel);
		}

		@Override
		public boolean IsOutputDirOnly() {
			return true;
		}
	}
	
	/**
	 * A JDialog parent is used as such; any other parent, including null, takes the JFrame branch.
	 * editValue returns the dialog's row, or null when the dialog was cancelled.
	 */
	private class ExternalFilesEditor implements TGC_TListTable.Editor {

		@Override
		public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> value) {
			ExternalFilesDialog dialog = null;
			if (parent instanceof JDialog) {
				dialog = new ExternalFilesDialog((JDialog)parent, value);
			} else {
				dialog = new ExternalFilesDialog((JFrame)parent, value);
			}
			dialog.setModal(true);
			// The dialog is modal, so setVisible blocks until it closes, and getValue then reads
			// the final result.
			dialog.setVisible(true);
			return dialog.getValue();
		}
	}


	/**
	 * Edits one external-files row. mValue is the row passed in, or a new seeded row, and cancel
	 * sets it to null.
	 */
	private class ExternalFilesDialog extends BG_TOptionDialog {

		private Hashtable<String, Object> mValue = null;
		private TGC_TParameterManager mExternalFilesManager = new TGC_TParameterManager();
		private TGC_TSmartDestinationSelector mExternalFolder = null;
		private TGC_TTemplateText mExternalFile = null;
		private TGC_TTemplateText mVersionFile = null;

		public ExternalFilesDialog(JDialog parent, Hashtable<String, Object> value) {
			super(parent);
			initialize(value);
		}

		public ExternalFilesDialog(JFrame parent, Hashtable<String, Object> value) {
			super(parent);
			initialize(value);
		}

		@Override
		public void cancel() {
			// Clearing the row before the base cancel makes the editor's getValue report null,
			// which tells the table that nothing was confirmed.
			mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> value) {
			setModal(true);
			setTitle(Loc.translate("versionpdfpanel.externalfiles.TITLE"));

			mValue = value;
			// A null row means a new entry: every key is seeded with an empty string, so each
			// widget finds its key present.
			if (mValue == null) {
				mValue = new Hashtable<String, Object>();
				mValue.put(EXTERNAL_INPUT_FOLDER, "");
				mValue.put(EXTERNAL_INPUT_FILE, "");
				mValue.put(EXTERNAL_OUTPUT_FILE, "");
			}

			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);

			// The file name fields reject colons, slashes, backslashes, newlines and tabs, so they
			// hold a name rather than a path; the folder is chosen in its own field.
			char[] nonFullFilePathCharacterSet = new char[] { ':', '\\', '/',
																						'\n', '\t' };
			mExternalFolder = new TGC_TSmartDestinationSelector(adapter, EXTERNAL_INPUT_FOLDER, true, false);
			mExternalFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
			mExternalFolder.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTERNAL_INPUT_FOLDER));
			// The folder selector browses directories only and shares the panel's template name.
			mExternalFolder.setTemplate(mTemplateModel.GetTName());

			mExternalFile = new TGC_TTemplateText(adapter, EXTERNAL_INPUT_FILE, 30);
			mExternalFile.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTERNAL_INPUT_FILE));
			mExternalFile.setTemplate(mTemplateModel.GetTName());
			mExternalFile.setIllegalCharacterSet(nonFullFilePathCharacterSet);

			mVersionFile = new TGC_TTemplateText(adapter, EXTERNAL_OUTPUT_FILE, 30);
			mVersionFile.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTERNAL_OUTPUT_FILE));
			mVersionFile.setTemplate(mTemplateModel.GetTName());
			mVersionFile.setIllegalCharacterSet(nonFullFilePathCharacterSet);

			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			TGC_TParameterContainer externalFolder = new TGC_TParameterContainer(group, mExternalFolder,
					Loc.translate("versionpdfpanel.label.externalfiles."+EXTERNAL_INPUT_FOLDER),
					true);
			TGC_TParameterContainer externalFile = new TGC_TParameterContainer(group, mExternalFile,
					Loc.translate("versionpdfpanel.label.externalfiles."+EXTERNAL_INPUT_FILE), true);
			TGC_TParameterContainer versionFile = new TGC_TParameterContainer(group, mVersionFile,
					Loc.translate("versionpdfpanel.label.externalfiles."+EXTERNAL_OUTPUT_FILE),
					true);

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(externalFolder);
			panel.add(externalFile);
			panel.add(versionFile);

			setContent(panel);
			// Loads the widget values from the row before packing, so the packed size reflects the
			// actual content.
			update();
			// Tests the original parameter, not mValue, because mValue has just been replaced for
			// a new row. A new row gets an ADD caption on its yes button.
			if (value == null) {
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			// The packed size becomes the minimum, and passing null to setLocationRelativeTo
			// centres the dialog on the screen.
			setMinimumSize(getSize());
			setLocationRelativeTo(null);

			// Added after the initial update, so loading the widgets does not trigger the handler.
			adapter.addOptionChangeListener(new ExternalFilesOptiondChangeHandler());
		}

		private Hashtable<String, Object> getValue() {
			return mValue;
		}
		
		private void update() {
			mExternalFolder.update();
			mExternalFile.update();
			mVersionFile.update();
			
			mExternalFilesManager.update();
		}
		
		private class ExternalFilesOptiondChangeHandler implements TGF_IOptionChangeListener {
			public void optionChange(TGF_TOptionChangeEvent anEvent) {
				// Re-evaluates the dialog's own parameter manager on each change. No revealers are
				// registered with it in the shown code.
				mExternalFilesManager.update();
			}
		}
	}

	/**
	 * The same JDialog or JFrame dispatch as ExternalFilesEditor. It returns the edited separation
	 * row, or null after cancel.
	 */
	private class VersioningSeparationsEditor implements TGC_TListTable.Editor {

		@Override
		public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> value) {
			VersioningSeparationsDialog dialog = null;
			if (parent instanceof JDialog) {
				dialog = new VersioningSeparationsDialog((JDialog)parent, value);
			} else {
				dialog = new VersioningSeparationsDialog((JFrame)parent, value);
			}
			dialog.setModal(true);
			dialog.setVisible(true);
			return dialog.getValue();
		}
	}

	/**
	 * Edits one separation-versions row: a source ink, an output file name and the ink it maps to.
	 */
	private class VersioningSeparationsDialog extends BG_TOptionDialog {
		private Hashtable<String, Object> mValue = null;
		private TGC_TSmartInkCombo mSeparationName = null;
		private TGC_TTemplateText mOutputFile = null;
		private TGC_TSmartInkCombo mMapSeparationTo = null;

		public VersioningSeparationsDialog(JDialog parent, Hashtable<String, Object> value) {
			super(parent);
			initialize(value);
		}

		public VersioningSeparationsDialog(JFrame parent, Hashtable<String, Object> value) {
			super(parent);
			initialize(value);
		}

		@Override
		public void cancel() {
			// A null result after cancel tells the table to keep its row unchanged.
			mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> value) {
			setModal(true);
			setTitle(Loc.translate("versionpdfpanel.versioningseparations.TITLE"));

			mValue = value;
			if (mValue == null) {
				mValue = new Hashtable<String, Object>();
				mValue.put(EXTRACT_SEPARATION_NAME, "");
				mValue.put(EXTRACT_SEPARATION_OUTPUT_FILE, "");
				// A new row starts with empty name and output file, and with "Black" as the target
				// separation.
				mValue.put(EXTRACT_SEPARATION_TARGET_SEP, "Black");
			}

			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);
			// Can be null, because getCMSProxy returns null when the lookup throws. The same proxy
			// goes to both ink combos.
			CMS_TProxy proxy = getCMSProxy();

			char[] nonFullFilePathCharacterSet = new char[] { ':', '\\', '/',
																						'\n', '\t' };
			mSeparationName = new TGC_TSmartInkCombo(adapter, EXTRACT_SEPARATION_NAME, mTemplateModel.GetTName(),
					proxy);
			mSeparationName.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_SEPARATION_NAME));
			// Both ink combos are given 30 columns, matching the width of the output file field.
			mSeparationName.setColumns(30);

			mOutputFile = new TGC_TTemplateText(adapter, EXTRACT_SEPARATION_OUTPUT_FILE, 30);
			mOutputFile.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_SEPARATION_OUTPUT_FILE));
			mOutputFile.setTemplate(mTemplateModel.GetTName());
			mOutputFile.setIllegalCharacterSet(nonFullFilePathCharacterSet);

			mMapSeparationTo = new TGC_TSmartInkCombo(adapter, EXTRACT_SEPARATION_TARGET_SEP,
					mTemplateModel.GetTName(), proxy);
			mMapSeparationTo.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_SEPARATION_TARGET_SEP));
			mMapSeparationTo.setColumns(30);

			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			TGC_TParameterContainer versionSeparation = new TGC_TParameterContainer(group, mSeparationName,
					Loc.translate("versionpdfpanel.label.versioningseparations."+EXTRACT_SEPARATION_NAME), true);
			TGC_TParameterContainer versionFile = new TGC_TParameterContainer(group, mOutputFile,
					Loc.translate("versionpdfpanel.label.versioningseparations."+EXTRACT_SEPARATION_OUTPUT_FILE), true);
			TGC_TParameterContainer mapSeparationTo = new TGC_TParameterContainer(group, mMapSeparationTo,
					Loc.translate("versionpdfpanel.label.versioningseparations."+EXTRACT_SEPARATION_TARGET_SEP), true);

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(versionSeparation);
			panel.add(versionFile);
			panel.add(mapSeparationTo);

			setContent(panel);
			update();
			if (value == null) {
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
			
		}

		private Hashtable<String, Object> getValue() {
			return mValue;
		}

		/**
		 * Refreshes the three widgets, then gives both ink combos the outer panel's chain inputs.
		 * Unlike the panel's update, this passes the array even when it is null or empty.
		 */
		private void update() {
			mSeparationName.update();
			mOutputFile.update();
			mMapSeparationTo.update();
			
			BG_TFileInfo[] inputs = VersionPDFPanel.this.getModel().getChainInputs();
			mSeparationName.setInputs(inputs);
			mMapSeparationTo.setInputs(inputs);
		}
	}

	/**
	 * The same editor pattern, for layer-version rows.
	 */
	private class VersioningLayersEditor implements TGC_TListTable.Editor {

		@Override
		public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> value) {
			VersioningLayersDialog dialog = null;
			if (parent instanceof JDialog) {
				dialog = new VersioningLayersDialog((JDialog)parent, value);
			} else {
				dialog = new VersioningLayersDialog((JFrame)parent, value);
			}
			dialog.setModal(true);
			dialog.setVisible(true);
			return dialog.getValue();
		}
	}

	/**
	 * Edits one layer-versions row: a layer name and an output file name.
	 */
	private class VersioningLayersDialog extends BG_TOptionDialog {
		private Hashtable<String, Object> mValue = null;
		private TGC_TLayerComboBox mLayerName = null;
		private TGC_TTemplateText mOutputFile = null;

		public VersioningLayersDialog(JDialog parent, Hashtable<String, Object> value) {
			super(parent);
			initialize(value);
		}

		public VersioningLayersDialog(JFrame parent, Hashtable<String, Object> value) {
			super(parent);
			initialize(value);
		}

		@Override
		public void cancel() {
			// A null result after cancel tells the table to keep its row unchanged.
			mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> value) {
			setModal(true);
			setTitle(Loc.translate("versionpdfpanel.versioninglayers.TITLE"));

			mValue = value;
			// A new row seeds both keys with empty strings; there is no default layer.
			if (mValue == null) {
				mValue = new Hashtable<String, Object>();
				mValue.put(EXTRACT_LAYER_NAME, "");
				mValue.put(EXTRACT_LAYER_OUTPUT_FILE, "");
			}

			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);

			// The layer-name set matches mTemplateIllegalCharacterSet, while the output file name
			// rejects path characters as in the other dialogs.
			char[] nonLayerCharacterStet = new char[] { '?', '\"', '|',
																						'\n', '\t' };
			char[] nonFullFilePathCharacterSet = new char[] { ':', '\\', '/',
																						'\n', '\t' };
			// The layer combo uses the file server proxy from the outer panel's model, like
			// mBaseLayers.
			mLayerName = new TGC_TLayerComboBox(adapter, EXTRACT_LAYER_NAME, mTemplateModel.GetTName(), VersionPDFPanel.this.getModel()
					.GetProxyProvider().GetFileServerProxy());
			mLayerName.setColumns(30);
			mLayerName.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_LAYER_NAME));
			mLayerName.setIllegalCharacterSet(nonLayerCharacterStet);

			mOutputFile = new TGC_TTemplateText(adapter, EXTRACT_LAYER_OUTPUT_FILE, 30);
			mOutputFile.setDisplayName(Loc.translate("versionpdfpanel.publishable."+EXTRACT_LAYER_OUTPUT_FILE));
			mOutputFile.setTemplate(mTemplateModel.GetTName());
			mOutputFile.setIllegalCharacterSet(nonFullFilePathCharacterSet);

			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			TGC_TParameterContainer versionLayer = new TGC_TParameterContainer(group, mLayerName,
					Loc.translate("versionpdfpanel.label.versioninglayers."+EXTRACT_LAYER_NAME),
					true);
			TGC_TParameterContainer versionFile = new TGC_TParameterContainer(group, mOutputFile,
					Loc.translate("versionpdfpanel.label.versioninglayers."+EXTRACT_LAYER_OUTPUT_FILE),
					true);

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(versionLayer);
			panel.add(versionFile);

			setContent(panel);
			update();
			if (value == null) {
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
			
		}

		private Hashtable<String, Object> getValue() {
			return mValue;
		}

		/**
		 * Only the layer combo receives the chain inputs; the output file field does not list
		 * inputs.
		 */
		private void update() {
			mLayerName.update();
			mOutputFile.update();
			
			BG_TFileInfo[] inputs = VersionPDFPanel.this.getModel().getChainInputs();
			mLayerName.setInputs(inputs);
		}
	}

	/**
	 * Looks up the CMS proxy as a resource from the model's proxy provider. Any exception is
	 * printed and turned into a null return, so callers get null rather than an exception.
	 */
	private CMS_TProxy getCMSProxy() {
		try {
			return (CMS_TProxy)getModel().GetProxyProvider().getResource(CMS_TProxy.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
