/*
 * Options panel for a GV_OptionsModel that builds its user interface on its first update call.
 * Every update then feeds the model's chain inputs to the ink and layer providers before
 * refreshing the two tabs and the shared parameter manager. The first tab holds language, region,
 * text layers and a license strip; the second holds the report settings. One parameter manager
 * carries the region button's locker and the language validator. A change listener refreshes that
 * manager and, for AddAnnotPin, updates the ticket's output context definitions.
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
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileTransferHandler;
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

import javax.swing.Box;
import javax.swing.JTabbedPane;

public class GV_TSpellingInspectionPanel
    extends TGF_TAbstractOptionsPanel
{
    /**
     * Guards one-time initialization. Every other field stays null until then.
     */
    private boolean mInitialized = false;

    private SN_TModel mTemplateModel;
    private SN_TUnitFormat mResolutionFormat;
    private TGC_TInkSelectProvider mInkSelectProvider;
    private TGC_TLayerSelectProvider mLayerSelectProvider;
    private InspectPanel mCompareArtworkPanel;
    private GV_TReportPanel mReportPanel;

    /**
     * Shared by this panel, InspectPanel's language validator and GV_TRegionSelector's locker. It
     * must exist before InspectPanel is built.
     */
    private TGC_TParameterManager mParameterManager;

    static
    {
        Loc.addDatabase( "globalvision" );
    }

    public GV_TSpellingInspectionPanel()
    {
        // The panel supplies its own GV_OptionsModel. initialize relies on this when it casts
        // getModel back to that type.
        super( new GV_OptionsModel() );
    }

    public void update()
    {
        // Builds the controls on the first update, before any of them are used.
        if ( !mInitialized )
        {
            initialize();
            mInitialized = true;
        }

        // Providers receive the current inputs before the child updates, so ink and layer choices
        // follow the chain.
        BG_TFileInfo[] inputs = getModel().getChainInputs();
        mInkSelectProvider.setInputs( inputs );
        mLayerSelectProvider.setInputs( inputs );

        mCompareArtworkPanel.update();
        mReportPanel.update();

        // Runs last, so locks and validation see the values just loaded.
        mParameterManager.update();
    }

    public boolean isPackable()
    {
        return true;
    }

    private void initialize()
    {
        setOpaque( false );

        // The resolution unit comes from the current user's RESOLUTION_UNIT preference.
        String unit = (String) PL_TPreferenceModel.getInstance().GetPreference( UserInfo.Who(), "RESOLUTION_UNIT" );
        mParameterManager = new TGC_TParameterManager();
        mTemplateModel = new SN_TModel( getModel().getTemplateNames() );
        mResolutionFormat = new SN_TUnitFormat( "ppi", unit, Loc.translate( "tgc.units." + unit ) );
        mResolutionFormat.setMinimumValue( 72.0 );
        mResolutionFormat.setMaximumValue( 2400.0 );
        mInkSelectProvider = new TGC_TInkSelectProvider( true );
        // Process inks are excluded from the ink choices.
        mInkSelectProvider.setProcessInksAllowed( false );
        mLayerSelectProvider = new TGC_TLayerSelectProvider( true );
        // Built after the manager, the template model and both providers, because its constructor
        // reads those outer fields.
        mCompareArtworkPanel = new InspectPanel();
        mReportPanel = new GV_TReportPanel( getModel(), mTemplateModel );

        JTabbedPane tabbedPane = new BG_TTabbedPane();
        tabbedPane.add( Loc.translate( "globalvision.tab.comparespelling" ), mCompareArtworkPanel );
        tabbedPane.add( Loc.translate( "globalvision.tab.report" ), mReportPanel );

        setLayout( new BorderLayout() );
        add( tabbedPane, BorderLayout.CENTER );

        ((GV_OptionsModel)getModel()).addOptionChangeListener( new OptionChangeHandler() );
    }

    private class InspectPanel
        extends BG_TPageBox
    {
        private TGC_TSmartCombo mLanguage;
        private GV_TRegionSelector mRegion;
        private TGC_TTemplateTextField mSelectTextLayers;
        private GV_TLicensePanel mLicensePanel;

        public InspectPanel()
        {
            // Dictionary choices are the .dic files found under dat/gv/Dictionaries in
            // bg_data_custom.
            TGC_TCustomSettingFileDataProvider dictionaryProvider = new TGC_TCustomSettingFileDataProvider( "bg_data_custom", "dat/gv/Dictionaries", ".dic", null );
            TGC_TCustomSettingFileTransferHandler handler = new TGC_TCustomSettingFileTransferHandler( dictionaryProvider );

            mLanguage = new TGC_TSmartCombo( getModel(), "Language", dictionaryProvider, mTemplateModel.GetTName() );
            mLanguage.setDisplayName( Loc.translate( "globalvision.publishable.language" ) );
            // Allows a stored Language value that is not among the listed dictionary files.
            mLanguage.setUnavailableChoiceAllowed( true );
            mLanguage.setEditable( false );
            // Only administrators get the file transfer handler attached to the language combo.
            if ( BG_TPerm.IsAdministrator() )
            {
                mLanguage.setFileTransferHandler( handler );
            }

            // Receives the shared manager, so the region button's locker is registered on it.
            mRegion = new GV_TRegionSelector( getModel(), mTemplateModel, mInkSelectProvider, mLayerSelectProvider, mParameterManager );

            mSelectTextLayers = new TGC_TTemplateTextField( getModel(), "SelectTextLayers", mTemplateModel, true, mLayerSelectProvider );
            mSelectTextLayers.setDisplayName( Loc.translate( "globalvision.publishable.selecttextlayers" ) );
            mSelectTextLayers.setMultiValue( true );

            BG_TInfoPane selectTextLayersInfo = new BG_TInfoPane( mSelectTextLayers.getScrollPane(), Loc.translate( "globalvision.info.selecttextlayers" ) );

            mLicensePanel = new GV_TLicensePanel( getModel().GetProxyProvider() );

            TGC_TParameterGroup group = new TGC_TParameterGroup( true );
            TGC_TParameterContainer languageContainer = new TGC_TParameterContainer( group, mLanguage, Loc.translate( "globalvision.label.language" ) );

            setBorder( BG_TBorderFactory.createDefaultTabBorder() );
            add( languageContainer );
            add( TGC_TParameterSeparator.createGradientSeparator() );
            add( new TGC_TParameterContainer( group, mRegion, Loc.translate( "globalvision.label.region" ), true ) );
            add( TGC_TParameterSeparator.createGradientSeparator() );
            add( new TGC_TParameterContainer( group, selectTextLayersInfo, Loc.translate( "globalvision.label.selecttextlayers" ), true ) );
            add( Box.createGlue() );
            add( Box.createVerticalStrut( 32 ) );
            add( TGC_TParameterSeparator.createGradientSeparator() );
            add( mLicensePanel );

            // The validator is keyed on the language label and checks the language combo each time
            // the shared manager updates.
            mParameterManager.addValidator( languageContainer.getLabel(), new TGC_TComboBoxValidator( mLanguage.getCombo() ) );
        }

        public void update()
        {
            mLanguage.update();
            mRegion.update();
            mSelectTextLayers.update();
        }
    }

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        public void optionChange( TGF_TOptionChangeEvent e )
        {
            // Every option change re-evaluates locks, reveals and validation.
            GV_TSpellingInspectionPanel.this.mParameterManager.update();
            if ( e.getOptionName().equals( "AddAnnotPin" ) )
            {
                AT_TTicket ticket = (AT_TTicket) getModel().M1();
                // The checkbox stores "0" or "1" as a string, so true is passed only when the new
                // value is "1".
                GV_UpdateSupport.UpdateOutputContextDefs( ticket, ((String)e.getNewValue()).equals( "1" ) );
            }
        }
    }
}
