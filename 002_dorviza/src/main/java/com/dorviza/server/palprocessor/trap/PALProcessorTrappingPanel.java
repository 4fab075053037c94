/*
 * Builds and refreshes a Swing options panel for trapping settings, where each combo, toggle
 * group, text field and check box is bound to one option key of a shared
 * PALProcessorTrappingModel. The widgets are created lazily on the first update call and stacked
 * vertically in a fixed order. Every later update refreshes them from the model. A parameter
 * manager holds lockers that check the current pullback, link and flexo print-enabled options to
 * decide which parameter containers are locked, and an option-change listener re-runs them after
 * each change. When pullback and link are both YES, the link locker copies the four trapping
 * values into the pullback options before locking those fields. The nested model fills in flexo
 * defaults only for keys that are not present yet.
 */
package com.dorviza.server.palprocessor.trap;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateToggleGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;

/*
 * Configuration panel for PALProcessor trapping. Settings made here
 * are stored via the options model: {@link PALProcessorTrappingModel}.
 */
public class PALProcessorTrappingPanel extends TGF_TAbstractOptionsPanel
{

    private boolean mInitialized = false;  // Has initialize() run yet?

    // The options model to which the current options are stored.
    private PALProcessorTrappingModel iOptions = (PALProcessorTrappingModel) getModel();

    // Public parameter keys.
    static final String USE_TRAP_SETTING_FROM_FILE = "TRP_UseTrapSettingFromFile"; //$NON-NLS-1$
    /**
     * These strings are the keys under which values live in the options model. The lockers below
     * read PULLBACK_ENABLED and LINK_ENABLED back through these same constants, and the link
     * locker overwrites each PULLBACK_* key from the matching TRAPPING_* key, so renaming one side
     * alone breaks that pairing.
     */
    static final String TRAPPING_DISTANCE          = "TRP_TrappingDistance"; //$NON-NLS-1$
    static final String TRAPPING_TRUNCATION_STYLE  = "TRP_TrappingTruncationStyle"; //$NON-NLS-1$
    static final String TRAPPING_JOIN_STYLE          = "TRP_TrappingJoinStyle"; //$NON-NLS-1$
    static final String TRAPPING_CAP_STYLE           = "TRP_TrappingCapStyle"; //$NON-NLS-1$
    static final String IMAGE_TRAP_STYLE           = "TRP_ImageTrapStyle"; //$NON-NLS-1$
    static final String PULLBACK_ENABLED           = "TRP_PullbackEnabled"; //$NON-NLS-1$
    static final String LINK_ENABLED           = "TRP_LinkEnabled"; //$NON-NLS-1$
    static final String PULLBACK_DISTANCE          = "TRP_PullbackDistance"; //$NON-NLS-1$
    static final String PULLBACK_TRUNCATION_STYLE  = "TRP_PullbackTruncationStyle"; //$NON-NLS-1$
    static final String PULLBACK_JOIN_STYLE          = "TRP_PullbackJoinStyle"; //$NON-NLS-1$
    static final String PULLBACK_CAP_STYLE           = "TRP_PullbackCapStyle"; //$NON-NLS-1$
    static final String CLOSE_GAPS                 = "TRP_CloseGaps"; //$NON-NLS-1$
    static final String OVERSHOOT_ENABLED               = "TRP_OvershootEnabled"; //$NON-NLS-1$
    
    // public flexo parameter keys
    static final String OPTION_FLEXOPRINTENABLED = "TRP_FlexoPrintEnabled";
    /**
     * The four flexo keys also receive default values in PALProcessorTrappingModel.update, and
     * OPTION_FLEXOPRINTENABLED additionally drives the locker on the three flexo text fields.
     */
    static final String OPTION_FLEXOFIRSTPRINTABLEDOT = "TRP_FlexoFirstPrintableDot";
    static final String OPTION_FLEXOPRINTAS = "TRP_FlexoPrintAs";
    static final String OPTION_FLEXORANGE = "TRP_FlexoRange";

    // Enumerations for Template Values
    static final String ON_CENTER = "CENTER"; //$NON-NLS-1$
    /**
     * These are the raw values stored in the options, not the text shown to the user. The lockers
     * compare YES and NO with equalsIgnoreCase, so a stored "No" or "no" counts as NO.
     */
    static final String ON_EDGE = "EDGE"; //$NON-NLS-1$
    static final String ROUND = "ROUND"; //$NON-NLS-1$
    static final String MITERED = "MITERED"; //$NON-NLS-1$
    static final String OBJECT_DEPENDENT = "DEPENDENT"; //$NON-NLS-1$
    static final String SQUARE = "SQUARE"; //$NON-NLS-1$
    static final String NO = "NO"; //$NON-NLS-1$
    static final String YES = "YES"; //$NON-NLS-1$
    static final String ORIGINAL_DATA = "ORIGINAL"; //$NON-NLS-1$
    static final String EXTEND_DATA = "EXTEND";  //$NON-NLS-1$
    static final String WHEN_AVAILABLE  = "WHEN_AVAILABLE"; //$NON-NLS-1$
    static final String NEVER = "NEVER"; //$NON-NLS-1$
    
    // Input fields
    private TGC_TSmartCombo mUseTrapSettingFromFile;
    /**
     * All widget fields stay null until initialize runs from the first update. Calling any of them
     * earlier throws a NullPointerException.
     */
    private TGC_TFormattedTemplateTextField mTrappingDistance;
    private TGC_TTemplateToggleGroup mTrappingTruncationStyle;
    private TGC_TTemplateToggleGroup mTrappingJoinStyle;
    private TGC_TTemplateToggleGroup mTrappingCapStyle;
    private TGC_TSmartCombo mImageTrapStyle;
    private TGC_TSmartCombo mPullbackEnabled;
    private TGC_TSmartCombo mLinkEnabled;
    private TGC_TFormattedTemplateTextField mPullbackDistance;
    private TGC_TTemplateToggleGroup mPullbackTruncationStyle;
    private TGC_TTemplateToggleGroup mPullbackJoinStyle;
    private TGC_TTemplateToggleGroup mPullbackCapStyle;
    private TGC_TFormattedTemplateTextField mCloseGaps;
    private TGC_TSmartCombo mOvershootEnabled;
    private TGC_TTemplateCheckBox mFlexoPrintEnabled;
    private TGC_TFormattedTemplateTextField mFlexoFirstPrintableDot;
    private TGC_TFormattedTemplateTextField mFlexoPrintAs;
    private TGC_TFormattedTemplateTextField mFlexoRange;
    
    // Locking mechanism (TGF specific API extensions)
    private TGC_TParameterManager mParameterManager;
  
    // Localization database
    static {
        // The static block runs once when the class is loaded. The "traptask" database is
        // therefore registered before initialize looks up any traptask.* key through
        // Loc.translate.
        Loc.addDatabase("traptask");  //$NON-NLS-1$
    }

    /**
     * Each panel instance hands a fresh model to the superclass. The iOptions field initializer
     * runs only after this super call returns, so its getModel() call happens after the model has
     * been supplied, and the cast requires that model to be a PALProcessorTrappingModel.
     */
    public PALProcessorTrappingPanel() {
        // This specifies the options model
        super(new PALProcessorTrappingModel());
    }

    // @see TGF_TAbstractOptionsPanel.update()
    public void update() {

        // Widgets are built on the first update rather than in the constructor. The flag is set
        // only after initialize returns, so if initialize throws, the next update tries again.
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }
        
        // Every widget is refreshed, and the parameter manager is updated last. Lock states are
        // therefore re-evaluated against the option values the widgets now show.
        mUseTrapSettingFromFile.update();
        mTrappingDistance.update();
        mTrappingTruncationStyle.update();
        mTrappingJoinStyle.update();
        mTrappingCapStyle.update();
        mImageTrapStyle.update();
        mPullbackEnabled.update();
        mLinkEnabled.update();
        mPullbackDistance.update();
        mPullbackTruncationStyle.update();
        mPullbackJoinStyle.update();
        mPullbackCapStyle.update();
        mCloseGaps.update();
        mOvershootEnabled.update();

        mFlexoPrintEnabled.update();
        mFlexoFirstPrintableDot.update();
        mFlexoPrintAs.update();
        mFlexoRange.update();

        mParameterManager.update();
    }

    public boolean isPackable() {
        return true;
    }

    // Create UI components
    private void initialize() {
        setOpaque(false); // Do not paint any background.

        // The template names are retrieved from the options via the model.
        T_TName templateNames = iOptions.getTemplateNames();
        // A single SN_TModel built from the template names is shared by all the formatted text
        // fields, toggle groups and the check box. The combos receive the raw template names
        // instead.
        SN_TModel model = new SN_TModel(templateNames);
        Unit unit;

        // Both user preferences are read for the current user. The DIST_PREC value is cast to
        // Integer and unboxed into an int, so a missing (null) preference throws a
        // NullPointerException here.
        String unitPref = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
        int precPref = (Integer) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_PREC");
        unit = Unit.getMillimeterUnit();
        // The distance format is built with millimetres as its first unit and the unit named by
        // the DIST_UNIT preference as its second. Unit.valueOf must recognise the stored string.
        // Minimum and maximum fraction digits are both set to DIST_PREC, so a precision of 2
        // always shows exactly two decimals.
        SN_TMeasureFormat pref = new SN_TMeasureFormat(unit, Unit.valueOf(unitPref));
        pref.setMinimumFractionDigits(precPref);
        pref.setMaximumFractionDigits(precPref);

        Unit percentUnit = Unit.getPercentageUnit();
        SN_TMeasureFormat percentFormat = new SN_TMeasureFormat(percentUnit, percentUnit);
        // The percentage format is bounded to 0..100 with exactly one decimal. The model defaults
        // 0.8, 10.2 and 50.2 all fall inside this range at this precision.
        percentFormat.setMinimumValue(new Measure(0.0, percentUnit));
        percentFormat.setMaximumValue(new Measure(100.0, percentUnit));
        percentFormat.setMinimumFractionDigits(1);
        percentFormat.setMaximumFractionDigits(1);

        // One parameter group instance is passed to every container built below, so all of them
        // belong to the same group.
        TGC_TParameterGroup lock = new TGC_TParameterGroup(true);

        // Use Trap Settings from File
        String[] parameterValues = new String[] {
                Loc.translate("traptask.useTrapSettingFromFile.never"), 
                Loc.translate("traptask.useTrapSettingFromFile.whenAvailable"),
        };
        // This vector of stored values runs parallel to parameterValues. Index 0 stores NEVER and
        // shows the translated "never" label, and index 1 stores WHEN_AVAILABLE. Reordering only
        // one of the two lists would pair labels with the wrong stored values.
        Vector<String> values = new Vector<String>(Arrays.asList(new String[] {
                NEVER,
                WHEN_AVAILABLE,                                         
        }));
        mUseTrapSettingFromFile = new TGC_TSmartCombo(iOptions, USE_TRAP_SETTING_FROM_FILE, values, parameterValues, templateNames);
        // Setting the combo non-editable limits the choice to the listed entries, so no free text
        // reaches this option from the combo.
        mUseTrapSettingFromFile.setEditable(false);
        mUseTrapSettingFromFile.setDisplayName(Loc.translate("traptask.publishable.useTrapSettingFromFile"));

        // Trapping Distance
        mTrappingDistance = new TGC_TFormattedTemplateTextField(iOptions, TRAPPING_DISTANCE, model);
        // All three distance fields (trapping distance, pullback distance and close gaps) share
        // the same pref format instance and millimetre type info.
        mTrappingDistance.setColumns(30);
        mTrappingDistance.setFormat(pref);
        mTrappingDistance.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
        mTrappingDistance.setDisplayName(Loc.translate("traptask.publishable.trappingDistance"));

        // Trapping Truncation Style
        String[] truncationStyleTooltipList = new String[]{
            Loc.translate("traptask.ttip.truncationStyle.middle"),
            Loc.translate("traptask.ttip.truncationStyle.edge")
        };
        Icon[] truncationStyleIconsList = new Icon[] {
            new BG_TImageIcon("truncate_middle_icon_onLight"),
            new BG_TImageIcon("truncate_edge_icon_onLight"),                
        };
        String[] truncationStyleLabelList = new String[] {
            Loc.translate("traptask.label.truncationStyle.middle"),
            Loc.translate("traptask.label.truncationStyle.edge"),
        };
        // The four arrays passed to the toggle group are matched by index. Index 0 pairs ON_CENTER
        // with the middle icon, label and tooltip, and index 1 pairs ON_EDGE with the edge ones.
        String[] truncationStyleTemplateValues = new String[] {
            ON_CENTER,
            ON_EDGE,                            
        };
        // The toggle group stores whichever template value matches the selected entry under
        // TRAPPING_TRUNCATION_STYLE.
        mTrappingTruncationStyle = new TGC_TTemplateToggleGroup(iOptions, 
            TRAPPING_TRUNCATION_STYLE, truncationStyleTemplateValues, truncationStyleIconsList, 
            truncationStyleLabelList, truncationStyleTooltipList, model);
        mTrappingTruncationStyle.setDisplayName(Loc.translate("traptask.publishable.trappingTruncationStyle"));

        // Trapping Join Style
        String[] joinStyleTooltipList = new String[]{
            Loc.translate("traptask.ttip.joins.round"),
            Loc.translate("traptask.ttip.joins.mitered")
        };
        Icon[] joinStyleIconsList = new Icon[] {
            new BG_TImageIcon("corners_rounded_icon_onLight"),
            new BG_TImageIcon("corners_sharp_icon_onLight"),                
        };
        String[] joinStyleLabelList = new String[] {
            Loc.translate("traptask.label.joins.round"),
            Loc.translate("traptask.label.joins.mitered"),
        };
        String[] joinStyleTemplateValues = new String[] {
            ROUND,
            MITERED,                            
        };
        // Same index pairing as above: ROUND goes with the rounded-corner entries and MITERED with
        // the sharp-corner entries.
        mTrappingJoinStyle = new TGC_TTemplateToggleGroup(iOptions, 
            TRAPPING_JOIN_STYLE, joinStyleTemplateValues, joinStyleIconsList, 
            joinStyleLabelList, joinStyleTooltipList, model);
        mTrappingJoinStyle.setDisplayName(Loc.translate("traptask.publishable.trappingJoinStyle"));
        // Trapping Cap Style
        String[] capStyleTooltipList = new String[]{
            Loc.translate("traptask.ttip.endCaps.objDependent"),
            Loc.translate("traptask.ttip.endCaps.square")
        };
        Icon[] capStyleIconsList = new Icon[] {
            new BG_TImageIcon("endcaps_follow_icon_onLight"),
            new BG_TImageIcon("endcaps_perp_icon_onLight"),                
        };
        String[] capStyleLabelList = new String[] {
            Loc.translate("traptask.label.endCaps.objDependent"),
            Loc.translate("traptask.label.endCaps.square"),
        };
        String[] capStyleTemplateValues = new String[] {
            OBJECT_DEPENDENT,
            SQUARE,                            
        };
        // OBJECT_DEPENDENT pairs with the "follow" end-cap entries and SQUARE with the
        // perpendicular ones.
        mTrappingCapStyle = new TGC_TTemplateToggleGroup(iOptions, 
            TRAPPING_CAP_STYLE, capStyleTemplateValues, capStyleIconsList, 
            capStyleLabelList, capStyleTooltipList, model);
        mTrappingCapStyle.setDisplayName(Loc.translate("traptask.publishable.trappingCapStyle"));
        
        // Image Trap Style
        String[] imageTrapStyleListParameterValues = new String[] {
                Loc.translate("traptask.imageTrapStyle.originalData"), 
                Loc.translate("traptask.imageTrapStyle.extendData"),
        };
        // Index 0 stores ORIGINAL_DATA and index 1 stores EXTEND_DATA, in the same order as the
        // translated labels above.
        Vector<String> imageTrapStyleListValues = new Vector<String>(Arrays.asList(new String[] {ORIGINAL_DATA, EXTEND_DATA}));
        mImageTrapStyle = new TGC_TSmartCombo(iOptions, IMAGE_TRAP_STYLE, imageTrapStyleListValues, imageTrapStyleListParameterValues, templateNames);
        mImageTrapStyle.setEditable(false);
        mImageTrapStyle.setDisplayName(Loc.translate("traptask.publishable.imageTrapStyle"));

        // Pullback Enabled
        String[] pullbackEnabledParameterValues = new String[] {
                "Yes",
                "No"
        };
        // The display labels "Yes" and "No" are plain literals rather than Loc lookups. This
        // single vector and its label array are passed to the pullback, link and overshoot combos,
        // so all three store YES or NO.
        Vector<String> pullbackEnabledValues = new Vector<String>(Arrays.asList(new String[] {YES, NO}));
        mPullbackEnabled = new TGC_TSmartCombo(iOptions, PULLBACK_ENABLED, pullbackEnabledValues, pullbackEnabledParameterValues, templateNames);
        mPullbackEnabled.setEditable(false);
        mPullbackEnabled.setDisplayName(Loc.translate("traptask.publishable.pullbackEnabled"));

        // Link Enabled
        mLinkEnabled = new TGC_TSmartCombo(iOptions, LINK_ENABLED, pullbackEnabledValues, pullbackEnabledParameterValues, templateNames);
        // The link combo reuses the pullback value vector and labels, so it stores the same YES or
        // NO strings that AttachCustomLockerLink compares against.
        mLinkEnabled.setEditable(false);
        mLinkEnabled.setDisplayName(Loc.translate("traptask.publishable.linkEnabled"));

        // Pullback Distance
        mPullbackDistance = new TGC_TFormattedTemplateTextField(iOptions, PULLBACK_DISTANCE, model);
        // The pullback distance field uses the same format and unit type as the trapping distance,
        // which keeps the two comparable when the link locker copies one into the other.
        mPullbackDistance.setColumns(30);
        mPullbackDistance.setFormat(pref);
        mPullbackDistance.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
        mPullbackDistance.setDisplayName(Loc.translate("traptask.publishable.pullbackDistance"));

        // Pullback Truncation Style
        String[] pullTruncationStyleTooltipList = new String[]{
            Loc.translate("traptask.ttip.truncationStyle.middle"),
            Loc.translate("traptask.ttip.truncationStyle.edge")
        };
        // The pullback style sections reuse the same icon names, label keys and tooltip keys as
        // the trapping ones. Only the option keys they bind to differ.
        Icon[] pullTruncationStyleIconsList = new Icon[] {
            new BG_TImageIcon("truncate_middle_icon_onLight"),
            new BG_TImageIcon("truncate_edge_icon_onLight"),                
        };
        String[] pullTruncationStyleLabelList = new String[] {
            Loc.translate("traptask.label.truncationStyle.middle"),
            Loc.translate("traptask.label.truncationStyle.edge"),
        };
        String[] pullTruncationStyleTemplateValues = new String[] {
            ON_CENTER,
            ON_EDGE,                            
        };
        // The template values for pullback truncation match those for trapping truncation
        // (ON_CENTER, ON_EDGE), so a value copied from TRAPPING_TRUNCATION_STYLE is also a valid
        // selection here.
        mPullbackTruncationStyle = new TGC_TTemplateToggleGroup(iOptions, 
                PULLBACK_TRUNCATION_STYLE, pullTruncationStyleTemplateValues, pullTruncationStyleIconsList, 
                pullTruncationStyleLabelList, pullTruncationStyleTooltipList, model);
        mPullbackTruncationStyle.setDisplayName(Loc.translate("traptask.publishable.pullbackTruncationStyle"));

        // Pullback Join Style
        String[] pullJoinStyleTooltipList = new String[]{
            Loc.translate("traptask.ttip.joins.round"),
            Loc.translate("traptask.ttip.joins.mitered")
        };
        Icon[] pullJoinStyleIconsList = new Icon[] {
            new BG_TImageIcon("corners_rounded_icon_onLight"),
            new BG_TImageIcon("corners_sharp_icon_onLight"),                
        };
        String[] pullJoinStyleLabelList = new String[] {
            Loc.translate("traptask.label.joins.round"),
            Loc.translate("traptask.label.joins.mitered"),
        };
        String[] pullJoinStyleTemplateValues = new String[] {
            ROUND,
            MITERED,                            
        };
        // ROUND and MITERED again, in the same order as the trapping join style, so copied values
        // stay selectable.
        mPullbackJoinStyle = new TGC_TTemplateToggleGroup(iOptions, 
                PULLBACK_JOIN_STYLE, pullJoinStyleTemplateValues, pullJoinStyleIconsList, 
                pullJoinStyleLabelList, pullJoinStyleTooltipList, model);
        mPullbackJoinStyle.setDisplayName(Loc.translate("traptask.publishable.pullbackJoinStyle"));
        // Pullback Cap Style
        String[] pullCapStyleTooltipList = new String[]{
            Loc.translate("traptask.ttip.endCaps.objDependent"),
            Loc.translate("traptask.ttip.endCaps.square")
        };
        Icon[] pullCapStyleIconsList = new Icon[] {
            new BG_TImageIcon("endcaps_follow_icon_onLight"),
            new BG_TImageIcon("endcaps_perp_icon_onLight"),                
        };
        String[] pullCapStyleLabelList = new String[] {
            Loc.translate("traptask.label.endCaps.objDependent"),
            Loc.translate("traptask.label.endCaps.square"),
        };
        String[] pullCapStyleTemplateValues = new String[] {
            OBJECT_DEPENDENT,
            SQUARE,                            
        };
        // OBJECT_DEPENDENT and SQUARE in the same order as the trapping cap style, so copied
        // values stay selectable.
        mPullbackCapStyle = new TGC_TTemplateToggleGroup(iOptions, 
                PULLBACK_CAP_STYLE, pullCapStyleTemplateValues, pullCapStyleIconsList, 
                pullCapStyleLabelList, pullCapStyleTooltipList, model);
        mPullbackCapStyle.setDisplayName(Loc.translate("traptask.publishable.pullbackCapStyle"));

        // Close Gaps
        mCloseGaps = new TGC_TFormattedTemplateTextField(iOptions, CLOSE_GAPS, model);
        mCloseGaps.setColumns(30);
        // Close gaps is a third millimetre field using the shared distance format.
        mCloseGaps.setFormat(pref);
        mCloseGaps.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
        mCloseGaps.setDisplayName(Loc.translate("traptask.publishable.closeGaps"));

        // Overshoot Enabled
        mOvershootEnabled = new TGC_TSmartCombo(iOptions, OVERSHOOT_ENABLED, pullbackEnabledValues, pullbackEnabledParameterValues, templateNames);
        // The overshoot combo is the third user of the shared YES/NO vector and labels.
        mOvershootEnabled.setEditable(false);
        mOvershootEnabled.setDisplayName(Loc.translate("traptask.publishable.overshootEnabled"));

        // The info pane wraps an empty parameter box with the translated "powered by" text and is
        // disabled. It is placed last on the panel inside its own container.
        TGC_TParameterBox box = new TGC_TParameterBox();
        BG_TInfoPane info = new BG_TInfoPane(
            box, 
            Loc.translate("traptask.info.poweredby")
        );
        info.setEnabled(false);

        
        // The check box carries its own translated text, which is why its container is built below
        // without a separate label argument.
        mFlexoPrintEnabled = new TGC_TTemplateCheckBox( iOptions, OPTION_FLEXOPRINTENABLED,Loc.translate("traptask.panel.FlexoPrintEnabled"),model );
        mFlexoPrintEnabled.setDisplayName(Loc.translate("traptask.public.FlexoPrintEnabled"));
        TGC_TParameterContainer flexoprintenabledPosition = new TGC_TParameterContainer(
                lock,
                mFlexoPrintEnabled
        );
        
         // Flexo - first printable dot
        mFlexoFirstPrintableDot = new TGC_TFormattedTemplateTextField(iOptions, OPTION_FLEXOFIRSTPRINTABLEDOT, model);
        // The three flexo fields share percentFormat and Percent type info, so each accepts 0 to
        // 100 with one decimal.
        mFlexoFirstPrintableDot.setColumns(30);
        mFlexoFirstPrintableDot.setFormat(percentFormat);
        mFlexoFirstPrintableDot.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.Percent, true));
        mFlexoFirstPrintableDot.setDisplayName(Loc.translate("traptask.public.FlexoFirstPrintableDot"));
       
        
        // The flexo containers are created here but added to the panel only after the trapping and
        // pullback sections, so their position on screen follows the add calls, not this
        // construction order.
        TGC_TParameterContainer flexoFirstPrintableDotPosition = new TGC_TParameterContainer(
                lock,
                mFlexoFirstPrintableDot,
                Loc.translate("traptask.panel.FlexoFirstPrintableDot"),
                true
        );
        
        // Flexo - print As
        mFlexoPrintAs = new TGC_TFormattedTemplateTextField(iOptions, OPTION_FLEXOPRINTAS, model);
        mFlexoPrintAs.setColumns(30);
        mFlexoPrintAs.setFormat(percentFormat);
        mFlexoPrintAs.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.Percent, true));
        mFlexoPrintAs.setDisplayName(Loc.translate("traptask.public.FlexoPrintAs"));
        
        
        TGC_TParameterContainer flexoPrintAsPosition = new TGC_TParameterContainer(
                lock,
                mFlexoPrintAs,
                Loc.translate("traptask.panel.FlexoPrintAs"),
                true
        );
        
        // Flexo - Range
        mFlexoRange = new TGC_TFormattedTemplateTextField(iOptions, OPTION_FLEXORANGE, model);
        mFlexoRange.setColumns(30);
        mFlexoRange.setFormat(percentFormat);
        mFlexoRange.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.Percent, true));
        mFlexoRange.setDisplayName(Loc.translate("traptask.public.FlexoRange"));
        TGC_TParameterContainer flexoRangePosition = new TGC_TParameterContainer(
                lock,
                mFlexoRange,
                Loc.translate("traptask.panel.FlexoRange"),
                true
        );

        // Lay the parameters out. We embed each text parameter in a TGC_TParameterContainer.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // A default titled border is applied with a null title.
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // Add the parameters to the container.
        TGC_TParameterContainer useTrapSettingFromFilePosition = new TGC_TParameterContainer(
                lock, 
                mUseTrapSettingFromFile, 
                Loc.translate("traptask.label.useTrapSettingFromFile")
        );
        // With a PAGE_AXIS BoxLayout, components stack top to bottom in the order of the add
        // calls. The sections are: file setting, trapping, pullback, close gaps and overshoot,
        // flexo, and info, separated by gradient separators.
        add(useTrapSettingFromFilePosition);
        add(TGC_TParameterSeparator.createGradientSeparator());
        
        // Only the trapping distance, style and close-gaps containers, the pullback detail
        // containers, the flexo text fields and the info pane pass the extra true argument. The
        // combo containers and the check box container are built without it.
        TGC_TParameterContainer trappingDistancePosition = new TGC_TParameterContainer(
                lock, 
                mTrappingDistance,
                Loc.translate("traptask.label.trappingDistance"), 
                true
        );
        add(trappingDistancePosition);
        TGC_TParameterContainer trappingTruncationStylePosition = new TGC_TParameterContainer(
                lock, 
                mTrappingTruncationStyle,
                Loc.translate("traptask.label.trappingTruncationStyle"),
                true
        );
        add(trappingTruncationStylePosition);
        TGC_TParameterContainer trappingJoinStylePosition = new TGC_TParameterContainer(
                lock, 
                mTrappingJoinStyle,
                Loc.translate("traptask.label.trappingJoinStyle"),
                true
        );
        add(trappingJoinStylePosition);
        TGC_TParameterContainer trappingCapStylePosition = new TGC_TParameterContainer(
                lock, 
                mTrappingCapStyle,
                Loc.translate("traptask.label.trappingCapStyle"),
                true
        );
        add(trappingCapStylePosition);
        TGC_TParameterContainer imageTrapStylePosition = new TGC_TParameterContainer(
                lock, 
                mImageTrapStyle,
                Loc.translate("traptask.label.imageTrapStyle")
        );
        add(imageTrapStylePosition);
        
        add(TGC_TParameterSeparator.createGradientSeparator());
        
        TGC_TParameterContainer pullbackEnabledPosition = new TGC_TParameterContainer(
                lock, 
                mPullbackEnabled,
                Loc.translate("traptask.label.pullbackEnabled")
        );
        add(pullbackEnabledPosition);
        // The link container and the four pullback detail containers are created first and added
        // afterwards. They still appear directly under the pullback combo, in the add order used
        // below.
        TGC_TParameterContainer linkEnabledPosition = new TGC_TParameterContainer(
                lock, 
                mLinkEnabled,
                Loc.translate("traptask.label.linkEnabled")
        );
        TGC_TParameterContainer pullbackDistancePosition = new TGC_TParameterContainer(
                lock, 
                mPullbackDistance,
                Loc.translate("traptask.label.pullbackDistance"),
                true
        );
        TGC_TParameterContainer pullbackTruncationStylePosition = new TGC_TParameterContainer(
                lock, 
                mPullbackTruncationStyle,
                Loc.translate("traptask.label.pullbackTruncationStyle"),
                true
        );
        TGC_TParameterContainer pullbackJoinStylePosition = new TGC_TParameterContainer(
                lock, 
                mPullbackJoinStyle,
                Loc.translate("traptask.label.pullbackJoinStyle"),
                true
        );
        TGC_TParameterContainer pullbackCapStylePosition = new TGC_TParameterContainer(
                lock, 
                mPullbackCapStyle,
                Loc.translate("traptask.label.pullbackCapStyle"),
                true
        );
        // Keeping these add calls together places link, distance, truncation, join and cap in one
        // block. That block is exactly the set of containers that receive pullback lockers below.
        add(linkEnabledPosition);
        add(pullbackDistancePosition);
        add(pullbackTruncationStylePosition);
        add(pullbackJoinStylePosition);
        add(pullbackCapStylePosition);
        
        add(TGC_TParameterSeparator.createGradientSeparator());
        
        TGC_TParameterContainer closeGapsPosition = new TGC_TParameterContainer(
                lock, 
                mCloseGaps,
                Loc.translate("traptask.label.closeGaps"),
                true
        );
        // Close gaps and overshoot are not registered with any locker, so their containers never
        // lock.
        add(closeGapsPosition);
        
        TGC_TParameterContainer overshootEnabledPosition = new TGC_TParameterContainer(
            lock, 
                mOvershootEnabled,
            Loc.translate("traptask.label.overshootEnabled")
        );
        add(overshootEnabledPosition);
        
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(flexoprintenabledPosition);
        add(flexoFirstPrintableDotPosition);
        add(flexoPrintAsPosition);
        add(flexoRangePosition);
        
        add(TGC_TParameterSeparator.createGradientSeparator());

        // The info pane gets a container with an empty label so it lines up with the other
        // parameters.
        TGC_TParameterContainer infoContainer = new TGC_TParameterContainer(
                lock, 
                info, 
                "", 
                true
        );
        // The locking setup below needs every container above to exist, which is why it comes last
        // in initialize.
        add(infoContainer);
        
        // Locking mechanism ------------------------------------------------------

        // Create a parameter manager and add the lockers associated with the fields to it.
        mParameterManager = new TGC_TParameterManager();

        // Register the pullback custom locker
        mParameterManager.addLocker(linkEnabledPosition, new AttachCustomLockerPullback());
        // The link container gets only the pullback locker. The four pullback detail containers
        // each get both a pullback locker and a link locker, so both checks apply to them. Every
        // locker is a fresh instance, but all of them read the same options model.
        mParameterManager.addLocker(pullbackDistancePosition, new AttachCustomLockerPullback());
        mParameterManager.addLocker(pullbackTruncationStylePosition, new AttachCustomLockerPullback());
        mParameterManager.addLocker(pullbackJoinStylePosition, new AttachCustomLockerPullback());
        mParameterManager.addLocker(pullbackCapStylePosition, new AttachCustomLockerPullback());
        // AttachCustomLockerLink has side effects: evaluating it can overwrite the four pullback
        // options and refresh their widgets. Every manager update can therefore rewrite pullback
        // values while link is YES.
        mParameterManager.addLocker(pullbackDistancePosition, new AttachCustomLockerLink());
        mParameterManager.addLocker(pullbackTruncationStylePosition, new AttachCustomLockerLink());
        mParameterManager.addLocker(pullbackJoinStylePosition, new AttachCustomLockerLink());
        mParameterManager.addLocker(pullbackCapStylePosition, new AttachCustomLockerLink());
        
        // Register the flexo lock Locker
        TGC_TParameterLocker lockTrapDetail = new TGC_TParameterLocker(iOptions, OPTION_FLEXOPRINTENABLED, "false");
        // A single locker instance, bound to OPTION_FLEXOPRINTENABLED with the value "false", is
        // shared by the three flexo text containers. The check box container itself has no locker.
        mParameterManager.addLocker(flexoFirstPrintableDotPosition, lockTrapDetail);
        mParameterManager.addLocker(flexoPrintAsPosition, lockTrapDetail);
        mParameterManager.addLocker(flexoRangePosition, lockTrapDetail);

        // Re-evaluate the lockers whenever an option changes
        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());

    }

    // The options model stores the values entered in the panel.
    public static class PALProcessorTrappingModel extends TGF_TDefaultOptionsModel
    {
        // (TGF API extension) Allows the parameters to be made public.
        public boolean getAllowPublicParameters() {
            // Returning true enables public parameters, which the setDisplayName calls in the
            // panel provide names for.
            return true;
        }

        // Set default values for the flexo options that are not set yet.
        public void update() {
            // These defaults apply only to keys missing from the options. With options that
            // already hold TRP_FlexoRange "40", the range stays "40" while the other three absent
            // keys receive "false", "0.8" and "10.2".
            setDefaultOption(OPTION_FLEXOPRINTENABLED, "false"); 
            setDefaultOption(OPTION_FLEXOFIRSTPRINTABLEDOT, "0.8");
            setDefaultOption(OPTION_FLEXOPRINTAS, "10.2");
            setDefaultOption(OPTION_FLEXORANGE, "50.2");
        }

        /**
         * Returns null without writing anything if the key, the value or the whole options map is
         * null. Returns the stored option if the key exists, even when that stored value is null.
         * Otherwise it returns whatever setOption returns for the new value.
         */
        private Object setDefaultOption(String paramName, Object value) {
            if(paramName == null || value == null || getOptions() == null) {
                return null;
            }
            if(getOptions().containsKey(paramName)) {
                return getOption(paramName);
            }
            return setOption(paramName, value);
        }

    }

    // Re-evaluate the lockers when an option changes.
    private class OptionChangeHandler implements TGF_IOptionChangeListener {

        public void optionChange(TGF_TOptionChangeEvent evt) {
            // Every option change, including the pullback copies made by the link locker, leads to
            // a full manager update that re-evaluates all registered lockers.
            mParameterManager.update();
        }

    }
    
    // Locks the pullback parameters when pullback is set to NO.
    // Values containing "<<" are not compared directly.
    private class AttachCustomLockerPullback implements TGC_ILocker {

        /**
         * Worked cases for the pullback value: null leaves the container unlocked. "No" or "NO"
         * locks it. "YES" leaves it unlocked. A value containing "<<", such as "<<x>>", skips the
         * comparison and leaves it unlocked.
         */
        public boolean isLocked() {
            boolean locked = false;
            String pullback = (String) getModel().getOption(PULLBACK_ENABLED);
            if (pullback == null || !pullback.contains("<<")) {
                if (pullback != null && pullback.equalsIgnoreCase(NO)) {
                    locked = true;
                }
            }
            
            return locked;
        }
    }
    
    // Locks the pullback parameters when pullback is set to NO, or, when
    // link is set to YES, copies the trapping values to them and locks them.
    private class AttachCustomLockerLink implements TGC_ILocker {

        /**
         * Worked cases: with pullback "NO", the containers lock without copying. With pullback
         * "YES" and link "YES", the trapping values are copied and the containers lock. With
         * pullback null, nothing locks whatever link holds. With a pullback value containing "<<",
         * only link decides: "YES" copies and locks, anything else leaves the containers unlocked.
         */
        public boolean isLocked() {
            boolean locked = false;
            String pullback = (String) getModel().getOption(PULLBACK_ENABLED);
            String link = (String) getModel().getOption(LINK_ENABLED);
            if (pullback == null || !pullback.contains("<<")) {
                if (pullback != null && pullback.equalsIgnoreCase(NO)) {
                    locked = true;
                } else if (pullback != null && pullback.equalsIgnoreCase(YES)
                        && link != null && link.equalsIgnoreCase(YES)) {
                    // The four trapping options are copied into their pullback counterparts,
                    // casting each to String, so the pullback fields always mirror trapping while
                    // linked. The widget updates that follow make the copied values visible
                    // immediately.
                    iOptions.setOption(PULLBACK_DISTANCE, (String)iOptions.getOption(TRAPPING_DISTANCE));
                    iOptions.setOption(PULLBACK_TRUNCATION_STYLE, (String)iOptions.getOption(TRAPPING_TRUNCATION_STYLE));
                    iOptions.setOption(PULLBACK_JOIN_STYLE, (String)iOptions.getOption(TRAPPING_JOIN_STYLE));
                    iOptions.setOption(PULLBACK_CAP_STYLE, (String)iOptions.getOption(TRAPPING_CAP_STYLE));
                    mPullbackDistance.update();
                    mPullbackTruncationStyle.update();
                    mPullbackJoinStyle.update();
                    mPullbackCapStyle.update();
                    locked = true;
                }
            } else {
                // When pullback holds a "<<" value, its own YES/NO meaning is not known here. The
                // link setting alone then decides whether to copy and lock.
                if (link != null && link.equalsIgnoreCase(YES)) {
                    iOptions.setOption(PULLBACK_DISTANCE, (String)iOptions.getOption(TRAPPING_DISTANCE));
                    iOptions.setOption(PULLBACK_TRUNCATION_STYLE, (String)iOptions.getOption(TRAPPING_TRUNCATION_STYLE));
                    iOptions.setOption(PULLBACK_JOIN_STYLE, (String)iOptions.getOption(TRAPPING_JOIN_STYLE));
                    iOptions.setOption(PULLBACK_CAP_STYLE, (String)iOptions.getOption(TRAPPING_CAP_STYLE));
                    mPullbackDistance.update();
                    mPullbackTruncationStyle.update();
                    mPullbackJoinStyle.update();
                    mPullbackCapStyle.update();
                    locked = true;
                }
            }

            // The result is false unless one of the branches above set it, so any combination not
            // listed in the worked cases leaves the container unlocked.
            return locked;
        }

    }

}
