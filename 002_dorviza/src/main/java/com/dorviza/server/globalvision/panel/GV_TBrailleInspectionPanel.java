/*
 * Builds the options panel for Braille inspection, which has an inspection tab and a report tab.
 * Construction is deferred to the first update(), which creates the shared template model,
 * resolution format, ink and layer providers and parameter manager, and then the two tabs. Every
 * update() then gives the chain inputs to the providers and refreshes the tabs and the manager.
 * InspectPanel's constructor uses the outer fields, so initialize() must set them first. The
 * Braille data field is tied by a locker to the CompareBrailleData option, and an option listener
 * refreshes the manager on every change and forwards AddAnnotPin to GV_UpdateSupport.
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
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JTabbedPane;

public class GV_TBrailleInspectionPanel extends TGF_TAbstractOptionsPanel
{
    static
    {
        // Registers the globalvision translation database at class load, before any translate call
        // made by this panel.
        Loc.addDatabase("globalvision");
    }

    /**
     * Set only after initialize() returns, so the controls are built exactly once.
     */
    private boolean                mInitialized         = false;
    private SN_TModel              mTemplateModel;
    private SN_TUnitFormat         mResolutionFormat;

    private TGC_TInkSelectProvider mInkSelectProvider;
    /**
     * Process inks are turned off for this provider in initialize(). It feeds the region selector,
     * while mInkSelectProvider keeps all inks for the text-ink field.
     */
    private TGC_TInkSelectProvider mSpotInkSelectProvider;
    private TGC_TLayerSelectProvider mLayerSelectProvider;

    private InspectPanel           mCompareArtworkPanel;
    private GV_TReportPanel        mReportPanel;
    /**
     * Must exist before InspectPanel is built, because the constructor registers a locker on it
     * and passes it to the region selector.
     */
    private TGC_TParameterManager  mParameterManager;

    public GV_TBrailleInspectionPanel()
    {
        super(new GV_OptionsModel());
    }

    /**
     * The first call builds the UI, then this and every later call refresh the providers and
     * controls.
     */
    public void update()
    {
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        BG_TFileInfo[] allInputs = getModel().getChainInputs();
        mInkSelectProvider.setInputs(allInputs);
        mSpotInkSelectProvider.setInputs(allInputs);
        mLayerSelectProvider.setInputs(allInputs);

        mCompareArtworkPanel.update();
        mReportPanel.update();
        // Refreshed after the pages have reloaded, so the locker sees the current
        // CompareBrailleData value.
        mParameterManager.update();
    }

    public boolean isPackable()
    {
        return true;
    }

    private class InspectPanel extends BG_TPageBox
    {
        private TGC_TSmartCombo                mLanguage;
        private TGC_TFormattedTemplateTextField mCompareResolution;
        private TGC_TCheckBox                  mCompareBrailleData;
        private TGC_TTemplateTextField         mBrailleData;
        private GV_TRegionSelector             mRegion;
        private TGC_TTemplateTextField         mShowInks;
        private TGC_TTemplateTextField         mShowLayers;
        private GV_TLicensePanel               mLicensePanel;

        public InspectPanel()
        {
            /* Language parameter */
            TGC_TCustomSettingFileDataProvider dp = new TGC_TCustomSettingFileDataProvider("bg_data_custom",
                                                                                           "dat/gv/Braille",
                                                                                           ".xml", null);
            // The Language combo lists the .xml files under dat/gv/Braille. Only administrators
            // get the transfer handler attached, which gives them file import and export.
            TGC_TCustomSettingFileTransferHandler fth = new TGC_TCustomSettingFileTransferHandler(dp);
            mLanguage = new TGC_TSmartCombo(getModel(),
                                            "Language",
                                            dp,
                                            mTemplateModel.GetTName());
            mLanguage.setDisplayName(Loc.translate("globalvision.publishable.language"));
            // Not editable, so the language must be one of the listed setting files.
            mLanguage.setEditable(false);
            if (BG_TPerm.IsAdministrator())
            {
                mLanguage.setFileTransferHandler(fth);
            }

            mCompareBrailleData = new TGC_TCheckBox(getModel(),
                                                    Loc.translate("globalvision.checkbox.comparebrailledata"),
                                                    "CompareBrailleData");
            // The checkbox writes "0" or "1" as strings, which is what the locker registered below
            // compares against.
            mCompareBrailleData.setUseStringValues(new String[] { "0", "1" });

            mBrailleData = new TGC_TTemplateTextField(getModel(),
                                                      "BrailleData",
                                                      mTemplateModel);
            mBrailleData.setColumns(20);
            mBrailleData.setDisplayName(Loc.translate("globalvision.publishable.brailledata"));

            /* Resolution parameter */
            mCompareResolution = new TGC_TFormattedTemplateTextField(getModel(),
                                                                "CompareResolution",
                                                                mTemplateModel);
            mCompareResolution.setDisplayName(Loc.translate("globalvision.publishable.resolution"));
            mCompareResolution.setColumns(25);
            mCompareResolution.setFormat(mResolutionFormat);
            mCompareResolution.setAllowEmpty(false);

            // Gets the spot-only ink provider and the parameter manager, so the region's ink
            // choices leave out process inks.
            mRegion = new GV_TRegionSelector(getModel(),
                                             mTemplateModel,
                                             mSpotInkSelectProvider,
                                             mLayerSelectProvider,
                                             mParameterManager);

            mShowInks = new TGC_TTemplateTextField(getModel(),
                                               "SelectTextSeparations",
                                               mTemplateModel,
                                               true,
                                               mInkSelectProvider);
            mShowInks.setDisplayName(Loc.translate("globalvision.publishable.selectTextInks"));
            // Several inks can be picked, with suggestions drawn from all inks of the current
            // chain inputs.
            mShowInks.setMultiValue(true);

            mShowLayers = new TGC_TTemplateTextField(getModel(), "SelectTextLayers",
                                                 mTemplateModel, true, mLayerSelectProvider);
            mShowLayers.setDisplayName(Loc.translate("globalvision.publishable.selecttextlayers"));
            mShowLayers.setMultiValue(true);

            /* Make info panes */
            BG_TInfoPane selectTextInks = new BG_TInfoPane(mShowInks.getScrollPane(), Loc.translate("globalvision.info.selecttextinks"));
            BG_TInfoPane selectTextLayers = new BG_TInfoPane(mShowLayers.getScrollPane(), Loc.translate("globalvision.info.selecttextlayers"));

            /* License Panel */
            mLicensePanel = new GV_TLicensePanel(getModel().GetProxyProvider());

            /* Make the TGF_ panels and parameter container */
            TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
            // Wraps the Braille data field's scroll pane and is kept in a variable because the
            // locker at the end of the constructor targets this container.
            TGC_TParameterContainer setupContainer = new TGC_TParameterContainer(paramGroup, mBrailleData.getScrollPane(), Loc.translate("globalvision.label.brailledata"), true);
            
            setBorder(BG_TBorderFactory.createDefaultTabBorder());
            // Layout order follows the add calls. The Braille data container comes right after the
            // checkbox that controls it, and the glue keeps the license panel at the bottom.
            add(new TGC_TParameterContainer(paramGroup, mLanguage, Loc.translate("globalvision.label.language")));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(paramGroup, mCompareBrailleData));
            add(setupContainer);
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(paramGroup, mRegion, Loc.translate("globalvision.label.region"), true));
            add(new TGC_TParameterContainer(paramGroup, mCompareResolution, Loc.translate("globalvision.label.resolution"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(paramGroup, selectTextInks, Loc.translate("globalvision.label.selecttextinks"), true));
            add(new TGC_TParameterContainer(paramGroup, selectTextLayers, Loc.translate("globalvision.label.selecttextlayers"), true));
            add(Box.createGlue());
            add(Box.createVerticalStrut(32));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(mLicensePanel);
            
            // Binds the Braille data container to CompareBrailleData with the value "0". The
            // parameter manager applies this on each update, which the option change handler
            // triggers whenever the checkbox changes.
            mParameterManager.addLocker(setupContainer, new TGC_TParameterLocker(getModel(), "CompareBrailleData", "0"));
        }

        /**
         * Reloads each option-bound control from the model. The license panel is left alone.
         */
        public void update()
        {
            mCompareResolution.update();
            mLanguage.update();
            mCompareBrailleData.update();
            mBrailleData.update();
            mRegion.update();
            mShowInks.update();
            mShowLayers.update();
        }
    }

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        /**
         * Every option change refreshes the parameter manager, which re-applies the Braille data
         * locker. For AddAnnotPin, the new value must be a String, and "1" is passed on as true.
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
     * The build order is required: the manager, template model, resolution format and providers
     * are all read by the InspectPanel constructor.
     */
    private void initialize()
    {
        setOpaque(false);

        // The resolution unit comes from the current user's RESOLUTION_UNIT preference, and the
        // unit's label is translated from "tgc.units." plus that preference.
        String resUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(
            UserInfo.Who(),
            "RESOLUTION_UNIT");

        /* Make parameter manager */
        mParameterManager = new TGC_TParameterManager();

        /* Make model and formatter */
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        mResolutionFormat = new SN_TUnitFormat("ppi", resUnit, Loc.translate("tgc.units." + resUnit));
        // Accepted resolutions run from 72 to 2400 in the format's "ppi" base unit, and the field
        // does not allow an empty value.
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
        tabPane.add(Loc.translate("globalvision.tab.comparebraille"), mCompareArtworkPanel);
        tabPane.add(Loc.translate("globalvision.tab.report"), mReportPanel);

        setLayout(new BorderLayout());
        add(tabPane, BorderLayout.CENTER);

        // The cast holds because the constructor always passes a GV_OptionsModel to the
        // superclass.
        GV_OptionsModel myModel = (GV_OptionsModel) getModel();
        myModel.addOptionChangeListener(new OptionChangeHandler());
    }
}
