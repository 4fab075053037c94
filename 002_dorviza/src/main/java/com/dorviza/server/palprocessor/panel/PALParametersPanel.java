/*
 * Builds a vertically stacked editor panel with one row per action-list parameter, choosing each
 * row's widget from the parameter's type hint and then from its type. All editors read and write
 * through one DefaultsProxyModel wrapped around the caller's options model, so an empty string
 * written by any editor falls back to that parameter's declared default. Defaults are also written
 * into the model before any editor is built, so each editor's first update shows a value. Choice
 * lists come from server proxies supplied by the processor model's proxy provider, and a failed
 * lookup yields null or an empty list rather than an exception. BGFree releases every tracked
 * editor and must be the panel's last call.
 */
package com.dorviza.server.palprocessor.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.marks.server.MARKS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TIconButtonUI;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TScrollablePanel;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.dorviza.server.ndlserver.NDL_TProxy;
import com.dorviza.server.tasktools.Formatters;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Each editor that is itself freeable is recorded so that BGFree can release it along with the
 * panel.
 */
public class PALParametersPanel extends BG_TScrollablePanel implements BG_IFreeable
{
    /**
     * Wraps the caller's options model and is shared by every editor and the font dialog handler.
     * BGFree sets it to null.
     */
    private DefaultsProxyModel mModel;
    private ArrayList<BG_IFreeable> mFreeableComponents;
    private PL_TProxyProvider mProxyProvider;
    /**
     * Chain inputs taken once from the processor model and handed to each input-ink selector.
     */
    private BG_TFileInfo[] mChainInputs;

    /**
     * Font name to property list, loaded on first use by getFontProperties. The normal map ignores
     * case in its keys.
     */
    private TreeMap<String, Vector<String>> mFontProperties = null;

    public PALParametersPanel(TGF_IOptions inModel, SN_TModel inTemplateModel, List<ActionListParameter> inParameters, PALProcessorModel inPALModel)
    {
        // The wrapper must exist before addParameterDefaults and the editors, because both write
        // through it and rely on its empty-string fallback.
        mModel = new DefaultsProxyModel(inModel, inParameters);
        mProxyProvider = inPALModel.GetProxyProvider();
        mChainInputs = inPALModel.getChainInputs();
        mFreeableComponents = new ArrayList<BG_IFreeable>();
        // Runs before any editor is created, so the update() call made at the end of each create
        // method already sees the default values.
        addParameterDefaults(mModel, inParameters);
        
        
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        // One group is shared by all rows. The group class is not shown, so the effect of sharing
        // it is not described here.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        for (ActionListParameter panelListParameter : inParameters)
        {
            Component edit = createParameterEdit(panelListParameter, inTemplateModel);
            // The row label is the raw parameter name followed by a colon. For example, "Offset"
            // is shown as "Offset:".
            add(new TGC_TParameterContainer(group, edit, panelListParameter.getName() + ":", true));
            if (edit instanceof BG_IFreeable)
                mFreeableComponents.add((BG_IFreeable) edit);
        }
        
    }
    
    /*
     * Add default to the model for params that have no entry or an empty one
     */
    private void addParameterDefaults(TGF_IOptions inModel, List<ActionListParameter> inParameters)
    {
        for(ActionListParameter param: inParameters) 
        {
            Object val = inModel.getOption(param.getName());
            if(val == null) {
                inModel.setOption(param.getName(), param.getValue());
            }
            else if(val instanceof String) {
                String strVal = (String)val;
                if(strVal.isEmpty())
                    inModel.setOption(param.getName(), param.getValue());
            }
        }
    }
    

    /**
     * Picks the editor in two stages. A known type hint wins first. An unknown or null hint falls
     * through to the type, where "String" gets a template text field and every other type gets a
     * formatted, unit-aware field. The two strategy hints share one builder and differ only in the
     * boolean flag.
     */
    private Component createParameterEdit(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        Component edit = null;
        String typeHint = inParameter.getTypeHint();
        if ("InkBook".equals(typeHint))
            edit = createInkBookSelector(inParameter, inTemplateModel);
        else if ("InputInk".equals(typeHint))
            edit = createInputInkSelector(inParameter, inTemplateModel);
        else if ("ResourceMarkSet".equals(typeHint))
            edit = createMarkSetSelector(inParameter, inTemplateModel);
        else if ("FileURL".equals(typeHint))
            edit = createFileURLSelector(inParameter, inTemplateModel);
        else if ("FolderURL".equals(typeHint))
            edit = createFolderURLSelector(inParameter, inTemplateModel);
        else if ("BarcodeType".equals(typeHint))
            edit = createBarcodeTypeSelector(inParameter, inTemplateModel);
        else if ("EquinoxStrategy".equals(typeHint))
            edit = createColorStrategySelector(inParameter, inTemplateModel, true);
        else if ("DigitalStrategy".equals(typeHint))
            edit = createColorStrategySelector(inParameter, inTemplateModel, false);
        else if ("Font".equals(typeHint))
            edit = createFontSelector(inParameter, inTemplateModel);
        
        if (edit != null)
            return edit;

        if ("String".equals(inParameter.getType()))
            return createStringField(inParameter, inTemplateModel);
        else
            return createFormattedField(inParameter, mModel, inTemplateModel);
    }

    /**
     * Builds a template text field with an icon button embedded in its scroll pane. The button
     * opens the font dialog through SelectFontHandler. The field and the handler share the same
     * option name, so a font picked in the dialog is written to the same model key the field
     * shows.
     */
    private Component createFontSelector(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        JButton button = new JButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
        button.setUI(new BG_TIconButtonUI());
        button.setFocusable(false);
        
        TGC_TTemplateText edit = new TGC_TTemplateText(mModel, inParameter.getName(), inTemplateModel, true);
        edit.setColumns(20);
        edit.setDisplayName(inParameter.getName());
        edit.getSNField().getScrollPane().addButton(button);
        edit.update();
        button.addActionListener(new SelectFontHandler(edit, inParameter.getName()));
        return edit;
    }

    /**
     * Fetches the font table from the NDL proxy once and caches it. Any exception, including a
     * null proxy, is printed and replaced by an empty map, so the fetch is not retried. That
     * fallback map uses natural key order rather than case-insensitive order.
     */
    private Map<String, Vector<String>> getFontProperties()
    {
        if(mFontProperties == null)
        {
            try
            {
                // The map is created case-insensitive before putAll, so fonts such as "Arial" and
                // "arial" end up under one key.
                mFontProperties = new TreeMap<String, Vector<String>>(String.CASE_INSENSITIVE_ORDER);
                mFontProperties.putAll(getNDLProxy().GetAllFonts());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mFontProperties = new TreeMap<String, Vector<String>>();
            }
        }
        return mFontProperties;
    }

    /**
     * Opens a modal-style font dialog for one template field and writes the chosen font name back
     * to the shared model when the user confirms.
     */
    private class SelectFontHandler implements ActionListener
    {
        private TGC_TTemplateText mEdit;
        private String mParameterName;

        public SelectFontHandler(TGC_TTemplateText inEdit, String inParameterName)
        {
            mEdit = inEdit;
            mParameterName = inParameterName;
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Commits any text still being typed, so the dialog starts from what the field
            // currently shows rather than a stale model value.
            mEdit.getSNField().commitEdit();
            FontSelectorDialog dialog = new FontSelectorDialog(SwingUtilities.getWindowAncestor(mEdit));
            dialog.setFonts(getFontProperties());
            // The current option is cast to String. A null option is passed through as null.
            dialog.setFontName((String)mModel.getOption(mParameterName));
            dialog.pack();
            dialog.setResizable(false);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            // Only a YES answer changes the model. Any other answer leaves the option and the
            // field as they were.
            if(dialog.getOption() == BG_TOptionPane.Option.YES)
            {
                mModel.setOption(mParameterName, dialog.getFontName()); 
                mEdit.update();
                // Calls the enclosing panel's requestFocusInWindow, not the field's.
                requestFocusInWindow();
            }
        }
    }

    /**
     * Builds a non-editable combo of fixed barcode symbologies. The value vector and the
     * display-name array are parallel by index and both hold 34 entries. The model stores the
     * vector entry, and the user sees the translated name at the same position. For example, index
     * 18 stores "Interleaved2of5" and displays the text for the key "PALProcessor.barcode.ITF".
     */
    private Component createBarcodeTypeSelector(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        /* if a new type is added, also add it to the vectors, else it will not see the actual 
         * value and it will show the default (first entry) */
        Vector<String> barcodeTypes = new Vector<String>(Arrays.asList("2of5","Aztec","CIP39","Code39","Code93",
                "Code128","DataMatrix","EAN8","EAN13","EAN13Swissmedic","Eberle","GS1128","GS1DataBarExpanded",
                "GS1DataBarExpandedStacked","GS1DataBarOmnidirectional","GS1DataBarStacked","GS1DataBarStackedOmnidirectional",
                "GS1DataMatrix","Interleaved2of5","HIBC39","HIBC128","ITF14","ITF16","MSI","MicroQR","QR","UPCA","UPCE",
                "PZN","BinaryCodeLaetusPharma","SICK","Bobst","Kurandt","Klebrand"));
        String[] barcodeTypeNames = new String[] { Msg.getString("PALProcessor.barcode.2of5"), Msg.getString("PALProcessor.barcode.Aztec"),
                Msg.getString("PALProcessor.barcode.CIP39"), Msg.getString("PALProcessor.barcode.Code39"), Msg.getString("PALProcessor.barcode.Code93"),
                Msg.getString("PALProcessor.barcode.Code128"), Msg.getString("PALProcessor.barcode.DataMatrix"), Msg.getString("PALProcessor.barcode.EAN8"),
                Msg.getString("PALProcessor.barcode.EAN13"), Msg.getString("PALProcessor.barcode.EAN13Swissmedic"), Msg.getString("PALProcessor.barcode.Eberle"),
                Msg.getString("PALProcessor.barcode.GS1128"), Msg.getString("PALProcessor.barcode.GS1DataBarExpanded"), Msg.getString("PALProcessor.barcode.GS1DataBarExpandedStacked"),
                Msg.getString("PALProcessor.barcode.GS1DataBarOmnidirectional"), Msg.getString("PALProcessor.barcode.GS1DataBarStacked"), Msg.getString("PALProcessor.barcode.GS1DataBarStackedOmnidirectional"),
                Msg.getString("PALProcessor.barcode.GS1DataMatrix"), Msg.getString("PALProcessor.barcode.ITF"),
                Msg.getString("PALProcessor.barcode.HIBC39"), Msg.getString("PALProcessor.barcode.HIBC128"),
                Msg.getString("PALProcessor.barcode.ITF14"), Msg.getString("PALProcessor.barcode.ITF16"),
                Msg.getString("PALProcessor.barcode.MSI"), Msg.getString("PALProcessor.barcode.MicroQR"), Msg.getString("PALProcessor.barcode.QR"),
                Msg.getString("PALProcessor.barcode.UPCA"), Msg.getString("PALProcessor.barcode.UPCE"), Msg.getString("PALProcessor.barcode.PZN"),
                Msg.getString("PALProcessor.barcode.BinaryCodeLaetusPharma"), Msg.getString("PALProcessor.barcode.SICK"), Msg.getString("PALProcessor.barcode.Bobst"),
                Msg.getString("PALProcessor.barcode.Kurandt"), Msg.getString("PALProcessor.barcode.Klebrand")};
        // The combo receives the template name so it can also offer template references alongside
        // the fixed choices.
        TGC_TSmartCombo barcodeEdit = new TGC_TSmartCombo(mModel, inParameter.getName(), barcodeTypes, barcodeTypeNames, inTemplateModel.GetTName());
        barcodeEdit.setEditable(false);
        barcodeEdit.setDisplayName(inParameter.getName());
        barcodeEdit.update();
        return barcodeEdit;
    }

    /**
     * Ink books are loaded lazily by InkBookDataProvider the first time the combo asks for its
     * choices.
     */
    private TGC_TSmartCombo createInkBookSelector(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        TGC_TSmartCombo.TAbstractDataProvider dataProvider = new InkBookDataProvider();
        TGC_TSmartCombo inkBookCombo = new TGC_TSmartCombo(mModel, inParameter.getName(), dataProvider, inTemplateModel.GetTName());
        inkBookCombo.setDisplayName(inParameter.getName());
        inkBookCombo.update();
        return inkBookCombo;
    }

    /**
     * Starts with an empty choice list and then loads strategies from the CMS proxy. If loading
     * fails or finds nothing, the placeholder and empty-list texts set here are what the user
     * sees. Auto-select is turned off, so an empty option is not silently replaced by the first
     * strategy.
     */
    private Component createColorStrategySelector(ActionListParameter param, SN_TModel template, boolean equinox)
    {
        TGC_TSmartCombo combo = new TGC_TSmartCombo(mModel, param.getName(), new Vector<String>(), new String[0], template.GetTName());
        combo.setUnavailableChoiceAllowed(true);
        combo.setAutoSelectAllowed(false);
        combo.setEditable(false);
        combo.setDisplayName(param.getName());
        combo.setPlaceholderText(Msg.getString("PALProcessor.panel.NoStrategiesSelected"));
        combo.setEmptyListText(Msg.getString("PALProcessor.panel.NoStrategiesFound"));
        updateColorStrategies(combo, equinox);
        return combo;
    }

    /**
     * Replaces the combo's choices with the strategy names for the transform type picked by the
     * flag. When the flag is true, a permission check decides whether to query at all, and on
     * failure an empty list is used. Names are sorted case-insensitively and are also used
     * unchanged as the display texts. Any exception is printed and the combo keeps its previous
     * choices.
     */
    private void updateColorStrategies(TGC_TSmartCombo combo, boolean equinox)
    {
        try
        {
            CMS_TProxy proxy = getCMSProxy();
            // A null proxy means the provider could not supply one. The combo is then left
            // unchanged and no connection is cancelled.
            if (proxy != null)
            {
                try
                {
                    Vector<String> result;
                    if (equinox)
                    {
                        if (BG_TPerm.FlexInfo("flequistrat"))
                            result = proxy.ColorStrategiesForType(new BG_TUInt32(CMS_TProxy.ColTransfType_Equinox.intValue()));
                        else
                            result = new Vector<String>();
                    }
                    else
                    {
                        result = proxy.ColorStrategiesForType(new BG_TUInt32(CMS_TProxy.ColTransfType_Digital.intValue()));
                    }
                    result.sort(String.CASE_INSENSITIVE_ORDER);
                    String[] localized = new String[result.size()];
                    result.toArray(localized);
                    combo.setChoices(result, localized);
                    combo.update();
                }
                finally
                {
                    // Runs on every path once a proxy was obtained, including when the query
                    // throws, so each call cancels its own connection.
                    proxy.CancelConnection();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The ink combo gets the CMS proxy directly, which may be null, and the chain inputs whose
     * inks it offers.
     */
    private TGC_TSmartInkCombo createInputInkSelector(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        TGC_TSmartInkCombo inputInkCombo = new TGC_TSmartInkCombo(mModel, inParameter.getName(), inTemplateModel.GetTName(), getCMSProxy());
        inputInkCombo.setDisplayName(inParameter.getName());
        inputInkCombo.setInputs(mChainInputs);
        return inputInkCombo;
    }

    /**
     * Mark sets are loaded lazily by MarkSetProvider, which also describes the equivalent server
     * call for the combo.
     */
    private TGC_TSmartCombo createMarkSetSelector(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        TGC_TSmartCombo.TAbstractDataProvider dataProvider = new MarkSetProvider();
        TGC_TSmartCombo markSetCombo = new TGC_TSmartCombo(mModel, inParameter.getName(), dataProvider, inTemplateModel.GetTName());
        markSetCombo.setDisplayName(inParameter.getName());
        markSetCombo.update();
        return markSetCombo;
    }

    /**
     * A file chooser whose filters come from the optional type-hint properties "filter-name" and
     * "filter-extensions". Both are comma-separated lists matched by position, and each extension
     * entry may hold several extensions separated by spaces. For example, "Images, Text" with "tif
     * png,txt" gives an Images filter for tif and png and a Text filter for txt, and Images is
     * preselected. If the two lists differ in length, no filters are added at all.
     */
    private TGC_TSmartDestinationSelector createFileURLSelector(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        TGC_TSmartDestinationSelector dest = new TGC_TSmartDestinationSelector(mModel, inParameter.getName(), true, true);
        dest.setTemplate(inTemplateModel.GetTName());
        dest.setDisplayName(inParameter.getName());
        Map <String,String> props = inParameter.getTypeHintProperties();
        if(props != null && props.containsKey("filter-name") && props.containsKey("filter-extensions")) {
            String filterNamesString = props.get("filter-name");
            String filterExtensionsString = props.get("filter-extensions");
            String []filterNames = filterNamesString.split(",");
            String []filterExtensions = filterExtensionsString.split(",");
            if(filterNames.length == filterExtensions.length) {
                dest.setAcceptAllFileFilterUsed(true);
                for(int i = 0; i < filterNames.length; ++i) {
                    // Names and extension groups are trimmed so spaces after commas do not become
                    // part of a filter. The split on one or more spaces then separates the
                    // extensions within a group.
                    FileExtensionFilter fef = new FileExtensionFilter(filterNames[i].trim(), filterExtensions[i].trim().split(" +"));
                    dest.addFilter(fef);
                    if(i == 0)
                        dest.setSelectedFilter(fef);
                }
            }
        }
        dest.update();
        return dest;
    }
    
    /**
     * Same destination selector as the file variant, but limited to picking directories and
     * without any filters.
     */
    private TGC_TSmartDestinationSelector createFolderURLSelector(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        TGC_TSmartDestinationSelector dest = new TGC_TSmartDestinationSelector(mModel, inParameter.getName(), true, true);
        dest.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
        dest.setTemplate(inTemplateModel.GetTName());
        dest.setDisplayName(inParameter.getName());
        dest.update();
        return dest;
    }


    private Component createStringField(ActionListParameter inParameter, SN_TModel inTemplateModel)
    {
        TGC_TTemplateText edit = new TGC_TTemplateText(mModel, inParameter.getName(), inTemplateModel, true);
        edit.setColumns(15);
        edit.setDisplayName(inParameter.getName());
        edit.update();
        return edit;
    }

    /**
     * Builds a formatted template field whose unit and value range come from the parameter type.
     * Unknown types get a plain scalar range of plus or minus 1e9. The anonymous subclass
     * refreshes after each save, and it makes every editor component it creates copy this field's
     * type info and format, so the inner editor parses values the same way.
     */
    private TGC_TFormattedTemplateTextField createFormattedField(ActionListParameter inParameter, TGF_IOptions inModel, final SN_TModel inTemplateModel)
    {
        TGC_TFormattedTemplateTextField edit = new TGC_TFormattedTemplateTextField(inModel, inParameter.getName(), inTemplateModel)
        {
            public void Save()
            {
                super.Save();
                update();
            }

            protected TGC_TFormattedTemplateTextField createEditorComponent(TGF_IOptions inModel, String inField)
            {
                TGC_TFormattedTemplateTextField field = new TGC_TFormattedTemplateTextField(inModel, inField, inTemplateModel);
                field.setTypeInfo(getTypeInfo());
                field.setFormat(getFormat());
                return field;
            }
        };
        switch (inParameter.getType())
        {
        case "String":
            // String parameters are routed to createStringField by createParameterEdit, so
            // reaching this case means a caller skipped that check.
            throw new RuntimeException("String type is not handled here!");
        case "Length":
            edit.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
            // Lengths are stored in millimetres and may be negative, with limits of plus or minus
            // 1e9.
            edit.setFormat(createLengthFormat(-1e9, 1e9));
            break;
        case "Font":
            edit.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.POINT, true));
            // Font sizes are stored in points from 0.1 to 10000, always with two fraction digits.
            edit.setFormat(createFontsizeFormat(0.1d, 10000d));
            break;
        case "Stroke":
            edit.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
            // Strokes share the length format but must be positive, from 0.001 to 100000
            // millimetres.
            edit.setFormat(createLengthFormat(0.001d, 100000d));
            break;
        case "Area":
            // Area gets no unit type, only a plain scalar format.
            edit.setFormat(Formatters.createScalarFormat(-1e6d, 1e6d));
            break;
        case "Resolution":
            edit.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.PPI, true));
            edit.setFormat(createResolutionFormat(0.1d, 100000d));
            break;
        case "Percent":
            edit.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.Percent, true));
            edit.setFormat(Formatters.createPercentFormat(-1e5d, 1e5d));
            break;
        case "Count":
            // Count uses an integer format, and its limits fit within int range.
            edit.setFormat(Formatters.createScalarIntFormat(-1000000000, 1000000000));
            break;
        case "Number":
            // The lower limit, -1e9, and the upper limit, 1e8, differ in magnitude.
            edit.setFormat(Formatters.createScalarFormat(-1e9d, 1e8d));
            break;
        case "Angle":
            edit.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.DEG, true));
            edit.setFormat(Formatters.createScalarFormat(-360d, 360d));
            break;
        case "Ruling":
            edit.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.LPI, true));
            edit.setFormat(createRulingFormat(0.1, 1000d));
            break;
        default:
            edit.setFormat(Formatters.createScalarFormat(-1e9d, 1e9d));
            break;
        }
        edit.setColumns(15);
        edit.setDisplayName(inParameter.getName());
        edit.update();
        return edit;
    }

    /**
     * The model value is in millimetres, and the display unit and decimal count come from the
     * current user's preferences. For example, with the preferences DIST_UNIT "inch" and DIST_PREC
     * 3, a stored 25.4 would display as about 1 inch with at most three decimals. The preference
     * is cast directly to Integer and String.
     */
    private SN_TUnitFormat createLengthFormat(double inMinScalar, double inMaxScalar)
    {
        PL_TPreferenceModel prefModel = PL_TPreferenceModel.getInstance();
        int precision = (Integer) prefModel.GetPreference(UserInfo.Who(), "DIST_PREC");
        String unitName = (String) prefModel.GetPreference(UserInfo.Who(), "DIST_UNIT");
        SN_TUnitFormat format = new SN_TUnitFormat("mm", unitName, null);
        format.setMinimumValue(inMinScalar);
        format.setMaximumValue(inMaxScalar);
        format.setMaximumFractionDigits(precision);
        return format;
    }

    private SN_TUnitFormat createFontsizeFormat(double inMinScalar, double inMaxScalar)
    {
        // Fixed to points on both the storage and display side, so no user preference is read.
        SN_TUnitFormat format = new SN_TUnitFormat("point", "point", null);
        format.setMinimumValue(inMinScalar);
        format.setMaximumValue(inMaxScalar);
        format.setMaximumFractionDigits(2);
        return format;
    }

    /**
     * The decimal count comes from the distance precision preference, not a resolution-specific
     * one, while the display unit comes from RESOLUTION_UNIT.
     */
    private SN_TUnitFormat createResolutionFormat(double inMinScalar, double inMaxScalar)
    {
        PL_TPreferenceModel prefModel = PL_TPreferenceModel.getInstance();
        int precision = (Integer) prefModel.GetPreference(UserInfo.Who(), "DIST_PREC");
        String unitName = (String) prefModel.GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");
        SN_TUnitFormat format = new SN_TUnitFormat("ppi", unitName, null);
        format.setMinimumValue(inMinScalar);
        format.setMaximumValue(inMaxScalar);
        format.setMaximumFractionDigits(precision);
        return format;
    }

    private SN_TUnitFormat createRulingFormat(double inMinScalar, double inMaxScalar)
    {
        PL_TPreferenceModel prefModel = PL_TPreferenceModel.getInstance();
        // Ruling always shows at most one decimal, whatever the user's precision preference is.
        int precision = 1;
        String unitName = (String) prefModel.GetPreference(UserInfo.Who(), "RULING_UNIT");
        SN_TUnitFormat format = new SN_TUnitFormat("lpi", unitName, null);
        format.setMinimumValue(inMinScalar);
        format.setMaximumValue(inMaxScalar);
        format.setMaximumFractionDigits(precision);
        return format;
    }

    /**
     * Removes all child components first, then frees each tracked editor, then drops the list and
     * the model. After this, the fields are null and any create method or font handler would fail,
     * so this must be the last call on the panel.
     */
    public void BGFree()
    {
        removeAll();
        for(BG_IFreeable comp: mFreeableComponents) 
            comp.BGFree();
        mFreeableComponents.clear();
        mFreeableComponents = null;
        mModel = null;
    }

    /**
     * Returns null, after printing the stack trace, if the provider throws. Callers either check
     * for null or catch the resulting exception.
     */
    private CMS_TProxy getCMSProxy()
    {
        try
        {
            return (CMS_TProxy) mProxyProvider.getResource(CMS_TProxy.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure contract as getCMSProxy. MarkSetProvider relies on its own catch when
     * this returns null.
     */
    private MARKS_TProxy getMarksProxy()
    {
        try
        {
            return (MARKS_TProxy) mProxyProvider.getResource(MARKS_TProxy.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure contract. getFontProperties catches the exception that a null result
     * causes.
     */
    private NDL_TProxy getNDLProxy()
    {
        try
        {
            return (NDL_TProxy) mProxyProvider.getResource(NDL_TProxy.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Supplies ink book names from the CMS proxy on first request. The display array holds the
     * same names as the value vector.
     */
    private class InkBookDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
    {
        private Vector<String> mInkBooksVal;
        private String[] mInkBooksLoc;

        /**
         * Resets both fields before trying, so a failure anywhere leaves the value vector null.
         * Because both getters test that vector, every later request tries again.
         */
        private void initialize()
        {
            mInkBooksVal = null;
            mInkBooksLoc = null;
            try
            {
                CMS_TProxy CMSProxy = getCMSProxy();
                // Takes the "GUINames" entry from the map that GetListOfBooksEx returns and casts
                // it to a vector of strings.
                mInkBooksVal = (Vector<String>) CMSProxy.GetListOfBooksEx().get("GUINames");
                mInkBooksLoc = new String[mInkBooksVal.size()];
                mInkBooksVal.toArray(mInkBooksLoc);
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
            }
        }

        /**
         * The inAvailableVersion flag is ignored, and both variants return the same list.
         */
        public Vector<?> getChoices(boolean inAvailableVersion)
        {
            if (mInkBooksVal == null)
                initialize();
            return mInkBooksVal;
        }

        public String[] getLocalizedChoices(boolean inAvailableVersion)
        {
            if (mInkBooksVal == null)
                initialize();
            return mInkBooksLoc;
        }
    }

    /**
     * Supplies PDF mark set names. initialize queries the marks proxy directly, while the RPC
     * methods describe the same query, List on MarksServer with "PDF" as its single argument, for
     * the combo to use.
     */
    private class MarkSetProvider extends TGC_TSmartCombo.TAbstractDataProvider
    {
        private String[] mMarks;
        private Vector<String> mMarksVec;

        private void initialize()
        {
            mMarks = null;
            mMarksVec = null;
            try
            {
                MARKS_TProxy marksProxy = getMarksProxy();
                mMarks = marksProxy.List("PDF");
                // Sorted with the default-locale collator. The vector is built from the already
                // sorted array, so values and display texts stay index-aligned.
                Arrays.sort(mMarks, Collator.getInstance());
                mMarksVec = new Vector<String>(Arrays.asList(mMarks));
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
            }
        }

        /**
         * The three getters below return fixed values that must match the direct call in
         * initialize, mMarks = marksProxy.List("PDF").
         */
        public boolean isRPC()
        {
            return true;
        }

        public String getRPCServer()
        {
            return "MarksServer";
        }

        public String getRPCMethod()
        {
            return "List";
        }

        public Hashtable<String, Object> getRPCParameters()
        {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("P1", "PDF");
            return params;
        }

        public Vector<?> getChoices(boolean inAvailableVersion)
        {
            if (mMarksVec == null)
                initialize();
            return mMarksVec;
        }

        public String[] getLocalizedChoices(boolean inAvailableVersion)
        {
            if (mMarksVec == null)
                initialize();
            return mMarks;
        }
    }



    /**
     * Forwards every call to the source model unchanged, except setOption, which turns an empty
     * string into the parameter's declared default.
     */
    private static class DefaultsProxyModel implements TGF_IOptions
    {
        private TGF_IOptions mSourceModel;
        private List<ActionListParameter> mPALParameters;
        
        public DefaultsProxyModel(TGF_IOptions inSourceModel, List<ActionListParameter> inPALParameters)
        {
            mSourceModel = inSourceModel;
            mPALParameters = inPALParameters;
        }

        /**
         * Only an empty String is replaced. null and non-string values pass through as given. The
         * source model's return value is passed back to the caller.
         */
        public Object setOption(String inOption, Object inValue)
        {
            if (inValue instanceof String)
                if (((String) inValue).isEmpty())
                    inValue = getDefaultValue(mPALParameters, inOption);
            return mSourceModel.setOption(inOption, inValue);
        }

        public Object getOption(String inOption)
        {
            return mSourceModel.getOption(inOption);
        }

        public TGFS_TPublicParametersModel getPublicParametersModel()
        {
            return mSourceModel.getPublicParametersModel();
        }

        /**
         * Returns the first parameter whose name equals the key. If no name matches, it returns
         * the empty string, so the empty value is stored after all.
         */
        private String getDefaultValue(List<ActionListParameter> inParameters, String inKey)
        {
            for (ActionListParameter param : inParameters)
            {
                if (param.getName().equals(inKey))
                    return param.getValue();
            }
            return "";
        }

    }

    /**
     * Accepts every directory, and accepts any file whose name ends in one of the given
     * extensions, ignoring case.
     */
    private static class FileExtensionFilter extends ResourceFilter
    {
        private String[] iExtensions;
        private String iDescription;

        public FileExtensionFilter(String inNLSDescription, String... inExtensions)
        {
            super();
            // Extensions are stored with a leading dot and in upper case, so "pdf" becomes ".PDF".
            // Names are upper-cased before comparing, which makes the match ignore case and
            // requires the dot before the extension.
            iExtensions = new String[inExtensions.length];
            int index = 0;
            for (String ext : inExtensions)
                iExtensions[index++] = "." + ext.toUpperCase();
            iDescription = createDescription(inNLSDescription, inExtensions);
        }

        public boolean accept(IResource resource)
        {
            if (resource.isDirectory())
                return true;
            return hasAcceptedExtension(resource.getName().toUpperCase());
        }

        private boolean hasAcceptedExtension(String name)
        {
            for (String extension : iExtensions)
            {
                if (name.endsWith(extension))
                    return true;
            }
            return false;
        }

        /**
         * Looks up a translation under "PALProcessor.filter." plus the name. When the result still
         * begins with that prefix, the raw name is used. The extensions are then appended in lower
         * case. For example, "Images" with tif and PNG becomes "Images (*.tif, *.png)" when no
         * translation applies.
         */
        private String createDescription(String inNLSDescription, String[] inExtensions)
        {
            String description = Msg.getString("PALProcessor.filter." + inNLSDescription);
            if (description.startsWith("PALProcessor.filter."))
                description = inNLSDescription;
            StringBuilder builder = new StringBuilder();
            builder.append(description);
            builder.append(" (");
            for (int i = 0; i < inExtensions.length; i++)
            {
                if (i != 0)
                    builder.append(", ");
                builder.append("*.");
                builder.append(inExtensions[i].toLowerCase());
            }
            builder.append(")");
            description = builder.toString();
            return description;
        }

        public String getDescription()
        {
            return iDescription;
        }
    }



}
