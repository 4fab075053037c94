/*
 * Builds the options panel for barcode inspection, which has an inspection tab and a report tab.
 * The first update() builds everything once: the shared template model, the resolution format, the
 * ink and layer providers and the parameter manager, then the two tabs. Every update() then passes
 * the model's chain inputs to the three providers and refreshes both tabs and the parameter
 * manager. The inner InspectPanel reads the outer fields in its constructor, so initialize() must
 * create them before it builds that panel. A listener refreshes the parameter manager on every
 * option change and passes the AddAnnotPin option on to GV_UpdateSupport.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileTransferHandler;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TInkSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JTabbedPane;

public class GV_TBarcodeInspectionPanel extends TGF_TAbstractOptionsPanel
{
    static
    {
        // Runs once when the class loads, so the globalvision keys can be translated before any
        // panel is built.
        Loc.addDatabase("globalvision");
    }

    /**
     * Set only after initialize() has finished, so the controls are built once however often
     * update() is called.
     */
    private boolean                mInitialized         = false;
    /**
     * One template model shared by every template-aware control on both tabs, so they all offer
     * the same template names.
     */
    private SN_TModel              mTemplateModel;
    private SN_TUnitFormat         mResolutionFormat;

    private TGC_TInkSelectProvider mInkSelectProvider;
    /**
     * Separate from mInkSelectProvider because initialize() turns off process inks here; the
     * region selector uses this one and gets spot inks only.
     */
    private TGC_TInkSelectProvider mSpotInkSelectProvider;
    private TGC_TLayerSelectProvider mLayerSelectProvider;

    private InspectPanel           mCompareArtworkPanel;
    private GV_TReportPanel        mReportPanel;
    /**
     * Created in initialize() before InspectPanel, because the panel's constructor registers a
     * validator on it and passes it to the region selector.
     */
    private TGC_TParameterManager  mParameterManager;

    public GV_TBarcodeInspectionPanel()
    {
        super(new GV_OptionsModel());
    }

    /**
     * Lazy build: the first call constructs the UI, and this and every later call then refresh the
     * data.
     */
    public void update()
    {
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        // The providers get new inputs before the pages refresh, so the ink and layer suggestions
        // match the current chain.
        BG_TFileInfo[] allInputs = getModel().getChainInputs();
        mInkSelectProvider.setInputs(allInputs);
        mSpotInkSelectProvider.setInputs(allInputs);
        mLayerSelectProvider.setInputs(allInputs);

        mCompareArtworkPanel.update();
        mReportPanel.update();
        // Runs last, after every control has reloaded its value, so the parameter manager checks
        // its validators against current data.
        mParameterManager.update();
    }

    public boolean isPackable()
    {
        return true;
    }

    private class InspectPanel extends BG_TPageBox
    {
        private TGC_TSmartCombo                mMinimumGrade;
        private TGC_TFormattedTemplateTextField mCompareResolution;
        private TGC_TCheckBox                  mCompareJobBarcode;
        private TGC_TSmartCombo                mCompareMode;
        private GV_TRegionSelector             mRegion;
        private TGC_TTemplateTextField         mIgnoreInks;
        private TGC_TTemplateTextField         mIgnoreLayers;
        private GV_TLicensePanel               mLicensePanel;

        public InspectPanel()
        {
            // The grade choices are five letters followed by decimal strings. For i from 0 to 40,
            // i / 10 and i % 10 give 0.0 up to 4.0 (for example, i = 25 gives "2.5"), which makes
            // 46 entries in all.
            Vector choices = new Vector(Arrays.asList(new String[] { "A", "B", "C", "D", "F" }));
            for (int i = 0; i <= 40; i++)
            {
                choices.add((i / 10) + "." + (i % 10));
            }
            // The values array is a copy of the choices, so each entry's shown text and stored
            // value are the same string.
            String[] values = new String[choices.size()];
            choices.toArray(values);
            mMinimumGrade = new TGC_TSmartCombo(getModel(),
                                                "MinimumGrade",
                                                choices,
                                                values,
                                                mTemplateModel.GetTName());
            mMinimumGrade.setDisplayName(Loc.translate("globalvision.publishable.grade"));
            // Not editable, so only one of the 46 listed grades can be stored.
            mMinimumGrade.setEditable(false);

            mCompareJobBarcode = new TGC_TCheckBox(getModel(),
                                                   Loc.translate("globalvision.checkbox.comparewithjobbarcode"),
                                                   "CompareWithJobData");
            // The option is stored as the string "0" or "1" rather than as a boolean.
            mCompareJobBarcode.setUseStringValues(new String[] { "0", "1" });

            /* Setup parameters */
            TGC_TCustomSettingFileDataProvider dp = new TGC_TCustomSettingFileDataProvider("bg_data_custom",
                                                                                           "dat/gv/barcodes",
                                                                                           ".xml", null);
            // The setup combo lists the .xml files under dat/gv/barcodes from the data provider.
            // The transfer handler is built here but is attached only for administrators.
            TGC_TCustomSettingFileTransferHandler fth = new TGC_TCustomSettingFileTransferHandler(dp);
            mCompareMode = new TGC_TSmartCombo(getModel(),
                                               "CompareMode",
                                               dp,
                                               mTemplateModel.GetTName());
            mCompareMode.setDisplayName(Loc.translate("globalvision.publishable.setup"));
            // A stored setup name that is no longer in the provider's list is still accepted as
            // the current value instead of being replaced.
            mCompareMode.setUnavailableChoiceAllowed(true);
            mCompareMode.setEditable(false);
            if (BG_TPerm.IsAdministrator())
            {
                mCompareMode.setFileTransferHandler(fth);
            }

            /* Resolution parameter */
            mCompareResolution = new TGC_TFormattedTemplateTextField(getModel(),
                                                                "CompareResolution",
                                                                mTemplateModel);
            mCompareResolution.setDisplayName(Loc.translate("globalvision.publishable.resolution"));
            mCompareResolution.setColumns(25);
            mCompareResolution.setFormat(mResolutionFormat);
            mCompareResolution.setAllowEmpty(false);

            // The region selector gets the spot-only ink provider and the parameter manager, so
            // its ink choices leave out process inks and its state takes part in the manager's
            // updates.
            mRegion = new GV_TRegionSelector(getModel(),
                                             mTemplateModel,
                                             mSpotInkSelectProvider,
                                             mLayerSelectProvider,
                                             mParameterManager);

            mIgnoreInks = new TGC_TTemplateTextField(getModel(),
                                                     "IgnoreSeparations",
                                                     mTemplateModel,
                                                     true,
                                                     mInkSelectProvider);
            mIgnoreInks.setDisplayName(Loc.translate("globalvision.publishable.ignoreinks"));
            // Both ignore fields accept several values, with suggestions from the matching
            // provider.
            mIgnoreInks.setMultiValue(true);

            mIgnoreLayers = new TGC_TTemplateTextField(getModel(), "IgnoreLayers",
                                                       mTemplateModel, true, mLayerSelectProvider);
            mIgnoreLayers.setDisplayName(Loc.translate("globalvision.publishable.ignorelayers"));
            mIgnoreLayers.setMultiValue(true);

            /* Make info panes */
            BG_TInfoPane ignoreInks = new BG_TInfoPane(mIgnoreInks.getScrollPane(), Loc.translate("globalvision.info.ignoreinks"));
            BG_TInfoPane ignoreLayers = new BG_TInfoPane(mIgnoreLayers.getScrollPane(), Loc.translate("globalvision.info.ignorelayers"));
            
            /* License Panel */
            mLicensePanel = new GV_TLicensePanel(getModel().GetProxyProvider());

            /* Make the TGF_ panels and parameter container */
            TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
            // Kept in a variable rather than added inline, because its label is needed later to
            // register the setup combo validator.
            TGC_TParameterContainer setupContainer = new TGC_TParameterContainer(paramGroup, mCompareMode, Loc.translate("globalvision.label.setup"), false);
            
            setBorder(BG_TBorderFactory.createDefaultTabBorder());
            // Every container shares paramGroup. The order of these add calls is the top-to-bottom
            // layout of the tab, and the glue pushes the license panel to the bottom.
            add(new TGC_TParameterContainer(paramGroup, mMinimumGrade, Loc.translate("globalvision.label.grade")));
            
            add(setupContainer);
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(paramGroup, mCompareJobBarcode));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(paramGroup, mRegion, Loc.translate("globalvision.label.region"), true));
            add(new TGC_TParameterContainer(paramGroup, mCompareResolution, Loc.translate("globalvision.label.resolution"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(paramGroup, ignoreInks, Loc.translate("globalvision.label.ignoreinks"), true));
            add(new TGC_TParameterContainer(paramGroup, ignoreLayers, Loc.translate("globalvision.label.ignorelayers"), true));
            add(Box.createGlue());
            add(Box.createVerticalStrut(32));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(mLicensePanel);
            
            // Registers the validator under the setup container's label, so the parameter manager
            // checks the setup combo's selection on each update.
            mParameterManager.addValidator(setupContainer.getLabel(), new TGC_TComboBoxValidator(mCompareMode.getCombo()));
        }

        /**
         * Reloads each control from the options model. The license panel is not refreshed here.
         */
        public void update()
        {
            mCompareResolution.update();
            mMinimumGrade.update();
            mCompareJobBarcode.update();
            mCompareMode.update();
            mRegion.update();
            mIgnoreInks.update();
            mIgnoreLayers.update();
        }
    }

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        /**
         * Any option change refreshes the parameter manager, so validators and containers follow
         * the edit at once.
         */
        public void optionChange(TGF_TOptionChangeEvent p_event)
        {
            /* Update control data & parameter containers on option change */
            mParameterManager.update();

            /* Handle special events */
            if (p_event.getOptionName().equals("AddAnnotPin"))
            {
                /* Update the pin annotation preferences in the Output destination contexts */
                GV_UpdateSupport.UpdateOutputContextDefs((AT_TTicket) getModel().M1(), ((String) p_event.getNewValue()).equals("1"));
            }
        }
    }

    /**
     * The construction order matters: the parameter manager, template model, format and providers
     * must exist before new InspectPanel(), whose constructor reads them through the outer
     * instance.
     */
    private void initialize()
    {
        setOpaque(false);

        // The user's RESOLUTION_UNIT preference sets the unit the resolution field shows, and its
        // label is looked up under "tgc.units." plus that unit.
        String resUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(
            UserInfo.Who(),
            "RESOLUTION_UNIT");

        /* Make parameter manager */
        mParameterManager = new TGC_TParameterManager();

        /* Make model and formatter */
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        mResolutionFormat = new SN_TUnitFormat("ppi", resUnit, Loc.translate("tgc.units." + resUnit));
        // Resolution must lie between 72 and 2400 in the format's "ppi" base unit.
        mResolutionFormat.setMinimumValue(72.0);
        mResolutionFormat.setMaximumValue(2400.0);

        /* Make auto completers */
        mInkSelectProvider = new TGC_TInkSelectProvider(true);
        mSpotInkSelectProvider = new TGC_TInkSelectProvider(true);
        mSpotInkSelectProvider.setProcessInksAllowed(false);
        mLayerSelectProvider = new TGC_TLayerSelectProvider(true);

        /* Make panels */
        mCompareArtworkPanel = new InspectPanel();
        mReportPanel = new GV_TReportPanel(getModel(), mTemplateModel);

        JTabbedPane tabPane = new BG_TTabbedPane();
        tabPane.add(Loc.translate("globalvision.tab.comparebarcode"), mCompareArtworkPanel);
        tabPane.add(Loc.translate("globalvision.tab.report"), mReportPanel);

        setLayout(new BorderLayout());
        add(tabPane, BorderLayout.CENTER);

        // The cast holds because the constructor always passes a GV_OptionsModel to the
        // superclass.
        GV_OptionsModel myModel = (GV_OptionsModel) getModel();
        myModel.addOptionChangeListener(new OptionChangeHandler());
    }
}
