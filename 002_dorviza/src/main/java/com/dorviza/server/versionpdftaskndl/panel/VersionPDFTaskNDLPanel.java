/*
 * Builds the options panel for a PDF versioning task and shows only the controls that fit the
 * chosen action and extract mode. Each control is bound to a model parameter by key. The first
 * update call builds every control, and each later call refreshes the controls from the model. The
 * parameter manager then recomputes which containers are visible, and a change listener on the
 * model does the same after every option change. The three list tables edit their rows through
 * modal dialogs. Each dialog edits one Hashtable row through an options adapter and hands back
 * that row, or null when cancelled.
 */
package com.dorviza.server.versionpdftaskndl.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TInkList;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerList;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Options panel of the VersionPDFTaskNDL task. Depending on the chosen action
 * it shows the parameters for extracting separations or layers, or for
 * combining version files.
 */
public class VersionPDFTaskNDLPanel extends TGF_TAbstractOptionsPanel implements IVersionPDFTaskParameters {
    // The manager which manages revealing and concealing of containers.
    private TGC_TParameterManager mParameterManager;
    // ui components
    private TGC_TComboBox mAction;
    /**
     * These component fields stay null until createPanel runs from the first update. Each is bound
     * to the model parameter whose key is the field name without the m prefix, for example
     * mExtractMode to "ExtractMode".
     */
    private TGC_TComboBox mExtractMode;
    private TGC_TInkList mBaseSeparations;
    private TGC_TListTable mVersioningSeparations;
    private TGC_TSmartCombo mPreserveSeparationsInteraction;
    private TGC_TLayerList mBaseLayers;
    private TGC_TTemplateCheckBox mBaseLayersAddProcSteps;
    private TGC_TListTable mVersioningLayers;
    private TGC_TListTable mVersionFiles;
    private TGC_TSmartCombo mVersionFileHandling;
    private TGC_TSmartDestinationSelector mVersionFileMoveToFolder;
    private TGC_TSmartCombo mReferencePageBox;
    private TGC_TSmartCombo mOrder;

    // characters not allowed in layer names and file names
    private static char[] sIllegalCharactersForLayer = {'?', '"', '|', '\n', '\t'};
    /**
     * The file name set goes to every output and version file text field in the three dialogs. The
     * layer set above goes to the base layer list and the layer name combo. Both arrays are
     * static, so every panel instance shares them.
     */
    private static char[] sIllegalCharactersForFileName = {':', '\\', '/', '\n', '\t'};
    /**
     * Set by update after the first createPanel call, so the components and the parameter manager
     * are built only once per panel.
     */
    private boolean mInitialized = false;
    /**
     * Construct the panel for use.
     */
    public VersionPDFTaskNDLPanel() {
        // Only the model is created here, and every method except isPackable needs update to have
        // run first.
        super(new VersionPDFTaskNDLModel());
        // the ui components are created on the first call of update
    }

    /**
     * Here the ui components are created.
     */
    private void createPanel() {
        // This cast holds because the constructor always passes a VersionPDFTaskNDLModel to the
        // superclass.
        VersionPDFTaskNDLModel model = (VersionPDFTaskNDLModel) getModel();
        T_TName mTemplateNames = model.getTemplateNames();
        // One smart name model, built from the template names, is shared by every table cell
        // renderer and by the add processing steps checkbox.
        SN_TModel snModel = new SN_TModel(mTemplateNames);
        // The file server proxy is handed only to the base layer list. The layer dialog fetches
        // its own proxy from the model each time it is opened.
        FS_TProxy fileServerProxy = model.GetProxyProvider().GetFileServerProxy();

        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        setLayout(new BG_TPageBoxLayout());

        // action
        Vector<String> optionList = new Vector<String>(Arrays.asList(new String[]{"extract", "combine"}));
        // The labels pair with the option list by index: label 0 is shown for "extract" and label
        // 1 for "combine". Both arrays must keep the same length and order. The revealers further
        // down test these literal values.
        String[] labels = new String[]{
            Msg.getString("VersionPDFTaskNDL.panel.Action.Extract"),
            Msg.getString("VersionPDFTaskNDL.panel.Action.Combine"),
        };
        mAction = new TGC_TComboBox(model, "Action", optionList, labels);
        // Action and ExtractMode are plain combos with public parameter support switched off. The
        // other choice controls are smart combos that also receive the template names.
        mAction.setAllowPublicParameterSupport(false);

        // extract mode
        optionList = new Vector<String>(Arrays.asList(new String[]{"separations", "layers"}));
        labels = new String[]{
            Msg.getString("VersionPDFTaskNDL.panel.Extract.Separations"),
            Msg.getString("VersionPDFTaskNDL.panel.Extract.Layers"),
        };
        // The stored value is "separations" or "layers". The two extract revealers below compare
        // against exactly these strings.
        mExtractMode = new TGC_TComboBox(model, "ExtractMode", optionList, labels);
        mExtractMode.setAllowPublicParameterSupport(false);

        // base separations
        mBaseSeparations = new TGC_TInkList(model, "BaseSeparations", mTemplateNames);
        mBaseSeparations.setPreferredWidth(250);
        mBaseSeparations.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.BaseSeparations"));

        // versioning separations
        mVersioningSeparations = new TGC_TListTable(model, "VersioningSeparations");
        // The editor opens VersioningSeparationsDialog whenever a row is added or edited. The
        // three columns set here must line up with the three renderers and the three type entries
        // that follow.
        mVersioningSeparations.setEditor(new VersioningSeparationsEditor());
        mVersioningSeparations.setColumnCount(3);
        mVersioningSeparations.setColumnName(0, Msg.getString("VersionPDFTaskNDL.panel.VersioningSeparations.Name"));
        mVersioningSeparations.setColumnName(1, Msg.getString("VersionPDFTaskNDL.panel.VersioningSeparations.Output"));
        mVersioningSeparations.setColumnName(2, Msg.getString("VersionPDFTaskNDL.panel.VersioningSeparations.RemapTo"));

        // Each renderer takes one key out of the row Hashtable through the formatter adapter and
        // shows it as smart text. The keys "Name", "Output" and "RemapTo" must match the keys the
        // dialog puts into a row.
        mVersioningSeparations.setCellRenderer(0, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("Name", new TGC_TTextFieldFormatter())));
        mVersioningSeparations.setCellRenderer(1, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("Output", new TGC_TTextFieldFormatter())));
        mVersioningSeparations.setCellRenderer(2, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("RemapTo", new TGC_TTextFieldFormatter())));

        // Column keys, public headers and column types are three parallel vectors: entry i of each
        // one describes column i, so all three must keep the same length and order.
        Vector<String> columns = new Vector<String>(Arrays.asList(new String[]
                {
                        "Name",
                        "Output",
                        "RemapTo",
                }));
        Vector<String> columnHeaders = new Vector<String>(Arrays.asList(new String[]
                {
                        Msg.getString("VersionPDFTaskNDL.public.VersioningSeparations.Name"),
                        Msg.getString("VersionPDFTaskNDL.public.VersioningSeparations.Output"),
                        Msg.getString("VersionPDFTaskNDL.public.VersioningSeparations.RemapTo"),
                }));
        Vector<AT_ITypeInfo> columnTypes = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[]
                {
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                }));
        // The three vectors are combined into the list type of the VersioningSeparations
        // parameter. The display name below is the public name of the whole list.
        mVersioningSeparations.setTypeInfo(new AT_TListType(columns, columnHeaders, columnTypes));
        mVersioningSeparations.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.VersioningSeparations"));

        // preserve separations interaction
        optionList = new Vector<String>(Arrays.asList(new String[]{"none", "standalone"}));
        // Stored values are "none" or "standalone", paired with these labels by index.
        labels = new String[]{
            Msg.getString("VersionPDFTaskNDL.panel.PreserveSeparationsInteraction.None"),
            Msg.getString("VersionPDFTaskNDL.panel.PreserveSeparationsInteraction.Standalone"),
        };
        mPreserveSeparationsInteraction = new TGC_TSmartCombo(model, "PreserveSeparationsInteraction", optionList, labels, mTemplateNames);
        // Not editable, so the value comes from the two listed options instead of from free text.
        mPreserveSeparationsInteraction.setEditable(false);
        mPreserveSeparationsInteraction.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.PreserveSeparationsInteraction"));

        // base layers
        mBaseLayers = new TGC_TLayerList(model, "BaseLayers", mTemplateNames, fileServerProxy);
        mBaseLayers.setPreferredWidth(250);
        // Layer names typed here are checked against the layer character set, the same set the
        // layer dialog uses.
        mBaseLayers.setIllegalCharacterSet(sIllegalCharactersForLayer);
        mBaseLayers.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.BaseLayers"));

        // add processing steps to output files from base layers
        mBaseLayersAddProcSteps = new TGC_TTemplateCheckBox(model, "BaseLayersAddProcSteps", Msg.getString("VersionPDFTaskNDL.panel.BaseLayersAddProcessingSteps"), snModel);
        mBaseLayersAddProcSteps.setFocusable(false);

        // versioning layers
        mVersioningLayers = new TGC_TListTable(model, "VersioningLayers");
        mVersioningLayers.setEditor(new VersioningLayersEditor());
        mVersioningLayers.setColumnCount(2);
        mVersioningLayers.setColumnName(0, Msg.getString("VersionPDFTaskNDL.panel.VersioningLayers.Name"));
        mVersioningLayers.setColumnName(1, Msg.getString("VersionPDFTaskNDL.panel.VersioningLayers.Output"));

        mVersioningLayers.setCellRenderer(0, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("Name", new TGC_TTextFieldFormatter())));
        mVersioningLayers.setCellRenderer(1, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("Output", new TGC_TTextFieldFormatter())));

        // The same three parallel vectors as the separation table, here with two entries each, one
        // per column.
        columns = new Vector<String>(Arrays.asList(new String[]
                {
                        "Name",
                        "Output",
                }));
        columnHeaders = new Vector<String>(Arrays.asList(new String[]
                {
                        Msg.getString("VersionPDFTaskNDL.public.VersioningLayers.Name"),
                        Msg.getString("VersionPDFTaskNDL.public.VersioningLayers.Output"),
                }));
        columnTypes = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[]
                {
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                }));
        mVersioningLayers.setTypeInfo(new AT_TListType(columns, columnHeaders, columnTypes));
        mVersioningLayers.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.VersioningLayers"));

        // version files
        mVersionFiles = new TGC_TListTable(model, "VersionFiles");
        mVersionFiles.setEditor(new VersionFilesEditor());
        mVersionFiles.setColumnCount(3);
        mVersionFiles.setColumnName(0, Msg.getString("VersionPDFTaskNDL.panel.VersionFiles.Path"));
        mVersionFiles.setColumnName(1, Msg.getString("VersionPDFTaskNDL.panel.VersionFiles.File"));
        mVersionFiles.setColumnName(2, Msg.getString("VersionPDFTaskNDL.panel.VersionFiles.Output"));

        mVersionFiles.setCellRenderer(0, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("Path", new TGC_TTextFieldFormatter())));
        mVersionFiles.setCellRenderer(1, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("File", new TGC_TTextFieldFormatter())));
        mVersionFiles.setCellRenderer(2, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("Output", new TGC_TTextFieldFormatter())));

        // Column keys, public headers and types are again parallel by index, three entries each.
        columns = new Vector<String>(Arrays.asList(new String[]
                {
                        "Path",
                        "File",
                        "Output",
                }));
        columnHeaders = new Vector<String>(Arrays.asList(new String[]
                {
                        Msg.getString("VersionPDFTaskNDL.public.VersionFiles.Path"),
                        Msg.getString("VersionPDFTaskNDL.public.VersionFiles.File"),
                        Msg.getString("VersionPDFTaskNDL.public.VersionFiles.Output"),
                }));
        columnTypes = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[]
                {
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                }));
        mVersionFiles.setTypeInfo(new AT_TListType(columns, columnHeaders, columnTypes));
        mVersionFiles.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.VersionFiles"));

        // version file handling
        optionList = new Vector<String>(Arrays.asList(new String[]{"keep", "move", "delete"}));
        // Stored values are "keep", "move" and "delete". The folder selector's revealer further
        // down is built from these values.
        labels = new String[]{
            Msg.getString("VersionPDFTaskNDL.panel.VersionFileHandling.Keep"),
            Msg.getString("VersionPDFTaskNDL.panel.VersionFileHandling.Move"),
            Msg.getString("VersionPDFTaskNDL.panel.VersionFileHandling.Delete"),
        };
        mVersionFileHandling = new TGC_TSmartCombo(model, "VersionFileHandling", optionList, labels, mTemplateNames);
        mVersionFileHandling.setEditable(false);
        mVersionFileHandling.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.VersionFileHandling"));

        // The move-to folder selector browses directories only and resolves templates through the
        // same template names as the other smart controls.
        mVersionFileMoveToFolder = new TGC_TSmartDestinationSelector(model, "VersionFileMoveToFolder", true, false);
        mVersionFileMoveToFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
        mVersionFileMoveToFolder.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.VersionMoveToFolder"));
        mVersionFileMoveToFolder.setTemplate(mTemplateNames);

        // combine the handling combo and the move-to folder selector in one box
        TGC_TParameterBox controlsVersionFolderPanel = new TGC_TParameterBox(8);
        // The handling combo and the folder selector share one parameter box, and that box sits in
        // one container. The manager can then hide the selector alone while the combo stays
        // visible.
        controlsVersionFolderPanel.add(mVersionFileHandling, "None");
        controlsVersionFolderPanel.add(mVersionFileMoveToFolder);

        // reference page box
        optionList = new Vector<String>(Arrays.asList(new String[]{"mediabox", "cropbox", "bleedbox", "trimbox", "artbox"}));
        // Stored values are "mediabox", "cropbox", "bleedbox", "trimbox" and "artbox", matched to
        // these five labels by index.
        labels = new String[]{
            Msg.getString("VersionPDFTaskNDL.panel.ReferencePageBox.Media"),
            Msg.getString("VersionPDFTaskNDL.panel.ReferencePageBox.Crop"),
            Msg.getString("VersionPDFTaskNDL.panel.ReferencePageBox.Bleed"),
            Msg.getString("VersionPDFTaskNDL.panel.ReferencePageBox.Trim"),
            Msg.getString("VersionPDFTaskNDL.panel.ReferencePageBox.Art"),
        };
        mReferencePageBox = new TGC_TSmartCombo(model, "ReferencePageBox", optionList, labels, mTemplateNames);
        mReferencePageBox.setEditable(false);
        mReferencePageBox.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.ReferencePageBox"));

        // order
        optionList = new Vector<String>(Arrays.asList(new String[]{"versionontop", "baseontop"}));
        // Stored values are "versionontop" and "baseontop", paired by index with these two labels.
        labels = new String[]{
            Msg.getString("VersionPDFTaskNDL.panel.Order.VersionOnTop"),
            Msg.getString("VersionPDFTaskNDL.panel.Order.BaseOnTop")
        };
        mOrder = new TGC_TSmartCombo(model, "Order", optionList, labels, mTemplateNames);
        mOrder.setEditable(false);
        mOrder.setDisplayName(Msg.getString("VersionPDFTaskNDL.public.Order"));

        // Create the group.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        // Create the options.
        TGC_TParameterContainer action = new TGC_TParameterContainer(group, mAction, Msg.getString("VersionPDFTaskNDL.panel.Action"));
        TGC_TParameterContainer extractMode = new TGC_TParameterContainer(group, mExtractMode, Msg.getString("VersionPDFTaskNDL.panel.Extract"));
        TGC_TParameterContainer baseSeparations = new TGC_TParameterContainer(group, mBaseSeparations, new TGC_TLabel(Msg.getString("VersionPDFTaskNDL.panel.BaseSeparations")), 2);
        TGC_TParameterContainer versioningSeparations = new TGC_TParameterContainer(group, mVersioningSeparations, new TGC_TLabel(Msg.getString("VersionPDFTaskNDL.panel.VersioningSeparations")), 2);
        TGC_TParameterContainer interactionSeparations = new TGC_TParameterContainer(group, mPreserveSeparationsInteraction, Msg.getString("VersionPDFTaskNDL.panel.PreserveSeparationsInteraction"));
        TGC_TParameterContainer baseLayers = new TGC_TParameterContainer(group, mBaseLayers, new TGC_TLabel(Msg.getString("VersionPDFTaskNDL.panel.BaseLayers")), 2);
        TGC_TParameterContainer addProcStepsLayers = new TGC_TParameterContainer(group, mBaseLayersAddProcSteps);
        TGC_TParameterContainer versioningLayers = new TGC_TParameterContainer(group, mVersioningLayers, new TGC_TLabel(Msg.getString("VersionPDFTaskNDL.panel.VersioningLayers")), 2);
        TGC_TParameterContainer versionFiles = new TGC_TParameterContainer(group, mVersionFiles, new TGC_TLabel(Msg.getString("VersionPDFTaskNDL.panel.VersionFiles")), 2);
        TGC_TParameterContainer versionFileHandling = new TGC_TParameterContainer(group, controlsVersionFolderPanel, Msg.getString("VersionPDFTaskNDL.panel.VersionFileHandling"), true);
        TGC_TParameterContainer referencePageBox = new TGC_TParameterContainer(group, mReferencePageBox, Msg.getString("VersionPDFTaskNDL.panel.ReferencePageBox"));
        TGC_TParameterContainer order = new TGC_TParameterContainer(group, mOrder, Msg.getString("VersionPDFTaskNDL.panel.Order"));

        // Add the panels to the options panel.
        add(action);
        // The panel receives the containers in this order: action first, then the extract parts,
        // then the combine parts.
        add(extractMode);
        add(baseSeparations);
        add(versioningSeparations);
        add(interactionSeparations);
        add(baseLayers);
        add(addProcStepsLayers);
        add(versioningLayers);
        add(versionFiles);
        add(versionFileHandling);
        add(referencePageBox);
        add(order);

        //
        // create expression revealers for the revealable properties
        //
        TGC_IRevealer revealExtract = new TGC_TParameterRevealer(model, "Action", "extract");
        // This revealer is the AND of two conditions. With Action "extract" and ExtractMode
        // "separations" it reveals, and the layers revealer below does not. With Action "combine"
        // both extract revealers stay hidden whatever ExtractMode holds.
        TGC_IRevealer revealExtractSeparations = revealExtract.and(new TGC_TParameterRevealer(model, "ExtractMode", "separations"));
        TGC_IRevealer revealExtractLayers = revealExtract.and(new TGC_TParameterRevealer(model, "ExtractMode", "layers"));
        // Every combine-only container shares this one revealer.
        TGC_TParameterRevealer revealCombine = new TGC_TParameterRevealer(model, "Action", "combine");
        // Concealers for "keep" and "delete" are combined with AND. Among the three handling
        // options, that leaves the folder selector shown only when "move" is chosen.
        TGC_IRevealer revealNoVersionFileHandling = new TGC_TParameterConcealer(model, "VersionFileHandling", "keep").and(
                new TGC_TParameterConcealer(model, "VersionFileHandling", "delete"));
        // Create the parameter manager object, which manages conditional revealing and concealing of panels.
        mParameterManager = new TGC_TParameterManager();

        // add panels, and their visibility requirements to the manager.
        mParameterManager.addRevealer(extractMode, revealExtract);
        mParameterManager.addRevealer(baseSeparations, revealExtractSeparations);
        mParameterManager.addRevealer(versioningSeparations, revealExtractSeparations);
        mParameterManager.addRevealer(interactionSeparations, revealExtractSeparations);
        mParameterManager.addRevealer(baseLayers, revealExtractLayers);
        mParameterManager.addRevealer(addProcStepsLayers, revealExtractLayers);
        mParameterManager.addRevealer(versioningLayers, revealExtractLayers);
        mParameterManager.addRevealer(versionFiles, revealCombine);
        mParameterManager.addRevealer(versionFileHandling, revealCombine);
        mParameterManager.addRevealer(mVersionFileMoveToFolder, revealNoVersionFileHandling);
        mParameterManager.addRevealer(referencePageBox, revealCombine);
        mParameterManager.addRevealer(order, revealCombine);

        // This runs only once, because createPanel runs once. mParameterManager is already
        // assigned when the listener is added.
        model.addOptionChangeListener(new OptionChangedListener());
    }

    /**
     * Update the panel.
     */
    public void update() {
        // The first call builds everything. Later calls skip straight to refreshing.
        if( !mInitialized )
        {
            createPanel();
            mInitialized = true;
        }

        // get input files
        BG_TFileInfo[] inputFiles = getModel().getChainInputs();

        // With null or no chain inputs, the two lists are not given new inputs and keep whatever
        // they had before.
        if (inputFiles != null && inputFiles.length > 0) {
            // provide input file to ui components
            mBaseSeparations.setInputs(inputFiles);
            mBaseLayers.setInputs(inputFiles);
        }

        // update all components
        mAction.update();
        // Each control reloads its value from the model. This runs before the manager update, so
        // revealers are evaluated against the current values.
        mExtractMode.update();
        mBaseSeparations.update();
        mVersioningSeparations.update();
        mPreserveSeparationsInteraction.update();
        mBaseLayers.update();
        mBaseLayersAddProcSteps.update();
        mVersioningLayers.update();
        mVersionFiles.update();
        mVersionFileHandling.update();
        mVersionFileMoveToFolder.update();
        mReferencePageBox.update();
        mOrder.update();

        // this manager will update all revealers
        mParameterManager.update();
    }

    /**
     * Override to indicate panel should be packed.
     *
     * @return True if panel should be packed.
     */
    public boolean isPackable() {
        // True tells the framework that the panel may be packed to its preferred size.
        return true;
    }

    /**
     * The manager re-evaluates every revealer after each model change. Changing Action,
     * ExtractMode or VersionFileHandling therefore shows or hides containers right away, without a
     * full update call.
     */
    private final class OptionChangedListener implements TGF_IOptionChangeListener {
        /**
         * Called when a change has been made.
         *
         * @param changeEvent the change that was made
         */
        public void optionChange(TGF_TOptionChangeEvent changeEvent) {
            // The event details are not used; all revealers are re-evaluated.
            mParameterManager.update();
        }
    }

    /**
     * The editor builds the dialog under the table's window and gives it the chain inputs. It
     * shows the dialog modally and returns the row the dialog holds once it is closed.
     */
    private final class VersioningSeparationsEditor implements TGC_TListTable.Editor {
        public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> value) {
            try {
                // The model is taken from the enclosing panel on every edit, so the dialog sees
                // the current template names and inputs.
                VersionPDFTaskNDLModel model = (VersionPDFTaskNDLModel) VersionPDFTaskNDLPanel.this.getModel();
                T_TName templateNames = model.getTemplateNames();
                // The color management proxy is fetched as a resource of the proxy provider and
                // passed to both ink combos in the dialog.
                CMS_TProxy cmsProxy = (CMS_TProxy) model.GetProxyProvider().getResource(CMS_TProxy.class);
                VersioningSeparationsDialog dialog;

                // A parent that is a JDialog gets the dialog constructor. Any other window is cast
                // to JFrame.
                if (window instanceof JDialog) {
                    dialog = new VersioningSeparationsDialog((JDialog) window, value, templateNames, cmsProxy);
                } else {
                    dialog = new VersioningSeparationsDialog((JFrame) window, value, templateNames, cmsProxy);
                }
                // The ink combos receive the inputs after the constructor has already run one
                // update.
                dialog.setInputs(model.getChainInputs());
                dialog.setModal(true);
                // Because the dialog is modal, setVisible blocks until it closes, so getValue
                // below reads the final state.
                dialog.setVisible(true);

                // This returns the dialog's row, or null after cancel.
                return dialog.getValue();
            } catch (Exception e) {
                // Any exception thrown while building or showing the dialog is printed, and the
                // method then returns null, the same result as a cancel.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Modal dialog that edits one separation row with the keys "Name", "Output" and "RemapTo".
     */
    private static final class VersioningSeparationsDialog extends BG_TOptionDialog {
        /**
         * Holds the row being edited, or a new default row. cancel sets it to null.
         */
        private Hashtable<String, Object> mValue;
        private TGC_TSmartInkCombo mSeparationName;
        private TGC_TTemplateText mOutputFile;
        private TGC_TSmartInkCombo mMapSeparationTo;

        /**
         * initialize must run before update, because update calls the components that initialize
         * creates.
         */
        public VersioningSeparationsDialog(JDialog dialog, Hashtable<String, Object> value, T_TName templateName,
                CMS_TProxy cmsProxy) {
            super(dialog);
            initialize(value, templateName, cmsProxy);
            update();
        }

        public VersioningSeparationsDialog(JFrame frame, Hashtable<String, Object> value, T_TName templateName,
                CMS_TProxy cmsProxy) {
            super(frame);
            initialize(value, templateName, cmsProxy);
            update();
        }

        /**
         * mValue is cleared before the base cancel runs, so the editor's getValue call returns
         * null for a cancelled edit.
         */
        @Override
        public void cancel() {
            mValue = null;
            super.cancel();
        }

        /**
         * Builds the three controls over mValue, lays them out and sizes the dialog.
         */
        private void initialize(Hashtable<String, Object> value, T_TName templateName, CMS_TProxy cmsProxy) {
            setModal(true);
            setTitle(Msg.getString("VersionPDFTaskNDL.VersioningSeparationsDialog.Title"));
            this.mValue = value;

            // A null row means a new entry. It starts as Name "", Output "" and RemapTo "Black".
            if (this.mValue == null) {
                this.mValue = new Hashtable<String, Object>();
                this.mValue.put("Name", "");
                this.mValue.put("Output", "");
                this.mValue.put("RemapTo", "Black");
            }
            // The adapter lets each control read and write its own key in the row Hashtable.
            TGF_TOptionsAdapter optionAdapter = new TGF_TOptionsAdapter(this.mValue);

            // create input components
            mSeparationName = new TGC_TSmartInkCombo(optionAdapter, "Name", templateName, cmsProxy);
            mSeparationName.setColumns(30);

            mOutputFile = new TGC_TTemplateText(optionAdapter, "Output", 30);
            mOutputFile.setTemplate(templateName);
            // Output names are checked against the file name character set, not the layer set.
            mOutputFile.setIllegalCharacterSet(sIllegalCharactersForFileName);

            mMapSeparationTo = new TGC_TSmartInkCombo(optionAdapter, "RemapTo", templateName, cmsProxy);
            mMapSeparationTo.setColumns(30);

            // create the parameter container group.
            TGC_TParameterGroup group = new TGC_TParameterGroup(true);


            TGC_TParameterContainer name = new TGC_TParameterContainer(group, mSeparationName, Msg.getString("VersionPDFTaskNDL.VersioningSeparationsDialog.Name"), true);
            TGC_TParameterContainer output = new TGC_TParameterContainer(group, mOutputFile, Msg.getString("VersionPDFTaskNDL.VersioningSeparationsDialog.Output"), true);
            TGC_TParameterContainer remapTo = new TGC_TParameterContainer(group, mMapSeparationTo, Msg.getString("VersionPDFTaskNDL.VersioningSeparationsDialog.RemapTo"), true);

            // setup dialog
            JPanel layout = new JPanel();
            layout.setLayout(new BoxLayout(layout, BoxLayout.PAGE_AXIS));
            layout.add(name);
            layout.add(output);
            layout.add(remapTo);
            setContent(layout);
            // This tests the parameter rather than mValue, because mValue has already been
            // replaced for new rows. Only new rows get the ADD caption.
            if (value == null) {
                getYesButton().setText(Msg.getString("applications.caption.ADD"));
            }
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            // The dialog is packed first. Its packed size then becomes the minimum size, so it
            // cannot be made smaller. A null argument centers it on the screen.
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        /**
         * Read by the editor once the modal dialog has closed.
         */
        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        /**
         * Both ink combos get the same input files.
         */
        public void setInputs(BG_TFileInfo[] files) {
            mSeparationName.setInputs(files);
            mMapSeparationTo.setInputs(files);
        }

        /**
         * Each control loads its value from the row through the options adapter.
         */
        private void update() {
            mSeparationName.update();
            mOutputFile.update();
            mMapSeparationTo.update();
        }
    }

    /**
     * The same flow as the separation editor, except that the dialog receives the file server
     * proxy instead of the color management proxy.
     */
    private final class VersioningLayersEditor implements TGC_TListTable.Editor {
        public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> value) {
            // Template names and the file server proxy are read from the enclosing panel's model
            // on each edit.
            VersionPDFTaskNDLModel model = (VersionPDFTaskNDLModel) VersionPDFTaskNDLPanel.this.getModel();
            T_TName templateNames = model.getTemplateNames();
            FS_TProxy fileServerProxy = model.GetProxyProvider().GetFileServerProxy();
            VersioningLayersDialog dialog;

            if (window instanceof JDialog) {
                dialog = new VersioningLayersDialog((JDialog) window, value, templateNames, fileServerProxy);
            } else {
                dialog = new VersioningLayersDialog((JFrame) window, value, templateNames, fileServerProxy);
            }
            // Only the layer name combo receives these inputs.
            dialog.setInputs(model.getChainInputs());
            dialog.setModal(true);
            dialog.setVisible(true);

            // This returns the dialog's row, or null after cancel.
            return dialog.getValue();
        }
    }

    /**
     * Modal dialog that edits one layer row with the keys "Name" and "Output".
     */
    private static final class VersioningLayersDialog extends BG_TOptionDialog {
        private Hashtable<String, Object> mValue;
        private TGC_TLayerComboBox mLayerName;
        private TGC_TTemplateText mOutputFile;

        /**
         * Both constructors call initialize and then update. They differ only in the parent window
         * type.
         */
        public VersioningLayersDialog(JDialog dialog, Hashtable<String, Object> value, T_TName templateName,
                FS_TProxy fileServerProxy) {
            super(dialog);
            initialize(value, templateName, fileServerProxy);
            update();
        }

        public VersioningLayersDialog(JFrame frame, Hashtable<String, Object> value, T_TName templateName,
                FS_TProxy fileServerProxy) {
            super(frame);
            initialize(value, templateName, fileServerProxy);
            update();
        }

        /**
         * The row is cleared before the base cancel, so a cancelled edit returns null.
         */
        @Override
        public void cancel() {
            mValue = null;
            super.cancel();
        }

        /**
         * Mirrors the separation dialog's setup, with a layer combo in place of the two ink
         * combos.
         */
        private void initialize(Hashtable<String, Object> value, T_TName templateName, FS_TProxy fileServerProxy) {
            setModal(true);
            setTitle(Msg.getString("VersionPDFTaskNDL.VersioningLayersDialog.Title"));
            this.mValue = value;

            // A new layer row starts with Name and Output set to empty strings, and has no RemapTo
            // key.
            if (this.mValue == null) {
                this.mValue = new Hashtable<String, Object>();
                this.mValue.put("Name", "");
                this.mValue.put("Output", "");
            }
            TGF_TOptionsAdapter optionAdapter = new TGF_TOptionsAdapter(this.mValue);

            // create input components
            mLayerName = new TGC_TLayerComboBox(optionAdapter, "Name", templateName, fileServerProxy);
            mLayerName.setColumns(30);
            // Layer names use the same character set as the base layer list on the panel.
            mLayerName.setIllegalCharacterSet(sIllegalCharactersForLayer);

            mOutputFile = new TGC_TTemplateText(optionAdapter, "Output", 30);
            mOutputFile.setTemplate(templateName);
            mOutputFile.setIllegalCharacterSet(sIllegalCharactersForFileName);

            // create the parameter container group.
            TGC_TParameterGroup group = new TGC_TParameterGroup(true);

            TGC_TParameterContainer name = new TGC_TParameterContainer(group, mLayerName, Msg.getString("VersionPDFTaskNDL.VersioningLayersDialog.Name"), true);
            TGC_TParameterContainer output = new TGC_TParameterContainer(group, mOutputFile, Msg.getString("VersionPDFTaskNDL.VersioningLayersDialog.Output"), true);

            // setup dialog
            JPanel layout = new JPanel();
            layout.setLayout(new BoxLayout(layout, BoxLayout.PAGE_AXIS));
            layout.add(name);
            layout.add(output);
            setContent(layout);
            // This tests the parameter rather than mValue, because mValue has already been
            // replaced for new rows. Only new rows get the ADD caption.
            if (value == null) {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            // The dialog is packed and its packed size becomes the minimum size. A null argument
            // centers it on the screen.
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        /**
         * Only the layer combo needs the input files. The output field is plain template text.
         */
        public void setInputs(BG_TFileInfo[] files) {
            mLayerName.setInputs(files);
        }

        /**
         * Each control loads its value from the row through the options adapter.
         */
        private void update() {
            mLayerName.update();
            mOutputFile.update();
        }
    }

    /**
     * The same flow as the separation editor, but the dialog gets only the template names: no
     * proxy and no inputs.
     */
    private final class VersionFilesEditor implements TGC_TListTable.Editor {
        public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> value) {
            try {
                VersionPDFTaskNDLModel model = (VersionPDFTaskNDLModel) VersionPDFTaskNDLPanel.this.getModel();
                T_TName templateNames = model.getTemplateNames();
                VersionFilesDialog dialog;

                // A parent that is a JDialog gets the dialog constructor. Any other window is cast
                // to JFrame.
                if (window instanceof JDialog) {
                    dialog = new VersionFilesDialog((JDialog) window, value, templateNames);
                } else {
                    dialog = new VersionFilesDialog((JFrame) window, value, templateNames);
                }
                dialog.setModal(true);
                dialog.setVisible(true);

                // This returns the dialog's row, or null after cancel. An exception is printed,
                // and the method then returns null.
                return dialog.getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Modal dialog that edits one version file row with the keys "Path", "File" and "Output".
     */
    private static final class VersionFilesDialog extends BG_TOptionDialog {
        private Hashtable<String, Object> mValue;
        private TGC_TSmartDestinationSelector mVersionFolder;
        private TGC_TTemplateText mVersionFile;
        private TGC_TTemplateText mOutputFile;

        /**
         * initialize runs before update, so the three controls exist before update reads them.
         */
        public VersionFilesDialog(JDialog dialog, Hashtable<String, Object> value, T_TName templateName) {
            super(dialog);
            initialize(value, templateName);
            update();
        }

        public VersionFilesDialog(JFrame frame, Hashtable<String, Object> value, T_TName templateName) {
            super(frame);
            initialize(value, templateName);
            update();
        }

        /**
         * The row is cleared before the base cancel, so a cancelled edit returns null.
         */
        @Override
        public void cancel() {
            mValue = null;
            super.cancel();
        }

        private void initialize(Hashtable<String, Object> value, T_TName templateName) {
            setModal(true);
            setTitle(Msg.getString("VersionPDFTaskNDL.VersionFilesDialog.Title"));
            this.mValue = value;

            // A new row starts with Path, File and Output all set to empty strings.
            if (this.mValue == null) {
                this.mValue = new Hashtable<String, Object>();
                this.mValue.put("Path", "");
                this.mValue.put("File", "");
                this.mValue.put("Output", "");
            }

            // The adapter lets each control read and write its own key in the row Hashtable.
            TGF_TOptionsAdapter optionAdapter = new TGF_TOptionsAdapter(this.mValue);

            // create input components
            mVersionFolder = new TGC_TSmartDestinationSelector(optionAdapter, "Path", true, false);
            mVersionFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
            mVersionFolder.setTemplate(templateName);

            mVersionFile = new TGC_TTemplateText(optionAdapter, "File", 30);
            mVersionFile.setTemplate(templateName);
            // File and Output are both checked against the file name character set.
            mVersionFile.setIllegalCharacterSet(sIllegalCharactersForFileName);

            mOutputFile = new TGC_TTemplateText(optionAdapter, "Output", 30);
            mOutputFile.setTemplate(templateName);
            mOutputFile.setIllegalCharacterSet(sIllegalCharactersForFileName);

            // create the parameter container group.
            TGC_TParameterGroup group = new TGC_TParameterGroup(true);

            TGC_TParameterContainer path = new TGC_TParameterContainer(group, mVersionFolder, Msg.getString("VersionPDFTaskNDL.VersionFilesDialog.Path"), true);
            TGC_TParameterContainer file = new TGC_TParameterContainer(group, mVersionFile, Msg.getString("VersionPDFTaskNDL.VersionFilesDialog.File"), true);
            TGC_TParameterContainer output = new TGC_TParameterContainer(group, mOutputFile, Msg.getString("VersionPDFTaskNDL.VersionFilesDialog.Output"), true);

            // setup dialog
            JPanel layout = new JPanel();
            layout.setLayout(new BoxLayout(layout, BoxLayout.PAGE_AXIS));
            layout.add(path);
            layout.add(file);
            layout.add(output);
            setContent(layout);
            // This tests the parameter, not mValue, because mValue has already been replaced for
            // new rows.
            if (value == null) {
                getYesButton().setText(Msg.getString("applications.caption.ADD"));
            }
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            // The dialog is packed and its packed size becomes the minimum size. A null argument
            // centers it on the screen.
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        /**
         * Each of the three controls loads its value from the row through the options adapter.
         */
        private void update() {
            mVersionFolder.update();
            mVersionFile.update();
            mOutputFile.update();
        }
    }
}
