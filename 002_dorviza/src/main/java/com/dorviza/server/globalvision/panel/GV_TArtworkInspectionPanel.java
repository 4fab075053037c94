/*
 * Builds a two-tab options panel for artwork inspection the first time update is called, and
 * refreshes it on every later call. The outer panel holds shared state that the inner tab and the
 * region selector read: a template model, a resolution format and three ink or layer select
 * providers. Each update pushes the current chain inputs into the providers before the tabs and
 * the parameter manager refresh, so the choice lists match the latest inputs. An option-change
 * listener revalidates parameters and rewrites output context definitions when AddAnnotPin
 * changes.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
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
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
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

public class GV_TArtworkInspectionPanel extends TGF_TAbstractOptionsPanel
{
	static
	{
		// Runs once when the class loads, before any instance calls Loc.translate.
		Loc.addDatabase( "globalvision" );
	}

	/**
	 * Makes sure controls, providers and the listener are built only on the first update. Without
	 * it, each update would add another tab pane and another listener.
	 */
	private boolean mInitialized = false;

	private SN_TModel mTemplateModel;
	private SN_TUnitFormat mResolutionFormat;

	private TGC_TInkSelectProvider mInkSelectProvider;
	private TGC_TInkSelectProvider mSpotInkSelectProvider;
	private TGC_TLayerSelectProvider mLayerSelectProvider;

	private InspectPanel mCompareArtworkPanel;
	private GV_TReportPanel mReportPanel;

	/**
	 * Created in initialize before InspectPanel, which registers its combo validator here. It is
	 * also handed to the region selector.
	 */
	private TGC_TParameterManager mParameterManager;

	public GV_TArtworkInspectionPanel()
	{
		super( new GV_OptionsModel() );
	}

	@Override
	public void update()
	{
		if ( !mInitialized )
		{
			initialize();
			mInitialized = true;
		}

		// Inputs go to the providers before the tabs refresh, so the ink and layer fields see the
		// current chain's separations and layers.
		BG_TFileInfo[] inputs = getModel().getChainInputs();

		mInkSelectProvider.setInputs( inputs );
		mSpotInkSelectProvider.setInputs( inputs );
		mLayerSelectProvider.setInputs( inputs );
		mCompareArtworkPanel.update();
		mReportPanel.update();
		
		// The parameter manager updates last, after every control holds current values.
		mParameterManager.update();
	}

	@Override
	public boolean isPackable()
	{
		return true;
	}

	private void initialize()
	{
		setOpaque( false );

		// get standard resolution unit so that we can use it in
		// our template components
		String resUnit = (String)PL_TPreferenceModel.getInstance()
				.GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");
		
		mParameterManager = new TGC_TParameterManager();
		mTemplateModel = new SN_TModel( getModel().getTemplateNames() );
		// The user's resolution-unit preference sets both the display unit and its translated
		// label, looked up under the key tgc.units.<unit>.
		mResolutionFormat = new SN_TUnitFormat( "ppi", resUnit, Loc.translate( "tgc.units." + resUnit ) );
		// Sets the range the format allows for resolution entries; the format's first argument
		// names ppi as its base unit.
		mResolutionFormat.setMinimumValue( 72 );
		mResolutionFormat.setMaximumValue( 2400 );

		mInkSelectProvider = new TGC_TInkSelectProvider( true );
		// The spot-ink provider excludes process inks and feeds only the region selector; the
		// general ink provider serves the ignore-inks field.
		mSpotInkSelectProvider = new TGC_TInkSelectProvider( true );
		mSpotInkSelectProvider.setProcessInksAllowed( false );
		mLayerSelectProvider = new TGC_TLayerSelectProvider( true );

		// InspectPanel must be built after the template model, format, providers and parameter
		// manager, because its constructor reads all of them.
		mCompareArtworkPanel = new InspectPanel();
		mReportPanel = new GV_TReportPanel( getModel(), mTemplateModel );

		JTabbedPane tabbedPane = new BG_TTabbedPane();
		tabbedPane.add( Loc.translate( "globalvision.tab.compareartwork" ), mCompareArtworkPanel );
		tabbedPane.add( Loc.translate( "globalvision.tab.report" ), mReportPanel );

		// The option-change listener is registered last, after mParameterManager exists, because
		// every option change calls its update. The cast relies on the constructor having passed a
		// GV_OptionsModel.
		setLayout( new BorderLayout() );
		add( tabbedPane, BorderLayout.CENTER );
		
		((GV_OptionsModel) getModel()).addOptionChangeListener( new OptionChangeHandler() );
	}

	private class InspectPanel extends BG_TPageBox
	{
		// controls for the 'Compare Artwork' panel

		private TGC_TSmartDestinationSelector mCompareWith;
		private TGC_TFormattedTemplateTextField mCompareResolution;
		private TGC_TSmartCombo mCompareMode;
		private TGC_TCheckBox mMultipage;
		private GV_TRegionSelector mRegion;
		private TGC_TTemplateTextField mIgnoreInks;
		private TGC_TTemplateTextField mIgnoreLayers;
		private GV_TLicensePanel mLicensePanel;

		public InspectPanel()
		{
			mCompareWith = new TGC_TSmartDestinationSelector( getModel(), "CompareWith", true, false );
			mCompareWith.setDisplayName( Loc.translate( "globalvision.publishable.comparewith" ) );
			mCompareWith.setTemplate( mTemplateModel.GetTName() );
			mCompareWith.setColumns( 20 );
			mCompareWith.setBrowseMode( BG_TBG_TURL.BrowseMode.FILES_AND_DIRECTORIES );

			// The compare resolution uses the shared resolution format and may not be left empty.
			mCompareResolution = new TGC_TFormattedTemplateTextField( getModel(), "CompareResolution", mTemplateModel );
			mCompareResolution.setDisplayName( Loc.translate( "globalvision.publishable.compareresolution" ) );
			mCompareResolution.setColumns( 25 );
			mCompareResolution.setFormat( mResolutionFormat );
			mCompareResolution.setAllowEmpty( false );

			// setup files are read from the custom data folder
			TGC_TCustomSettingFileDataProvider dataProvider = new TGC_TCustomSettingFileDataProvider( "bg_data_custom",
					"dat/gv/setup", ".ini", null );
			TGC_TCustomSettingFileTransferHandler transferHandler = new TGC_TCustomSettingFileTransferHandler(
					dataProvider );

			// Choices come from the setup data provider, and the combo is not editable by typing.
			mCompareMode = new TGC_TSmartCombo( getModel(), "CompareMode", dataProvider, mTemplateModel.GetTName() );
			mCompareMode.setDisplayName( Loc.translate( "globalvision.publishable.setup" ) );
			mCompareMode.setUnavailableChoiceAllowed( true );
			mCompareMode.setEditable( false );

			// only administrators may import/export setup files
			if ( BG_TPerm.IsAdministrator() )
			{
				mCompareMode.setFileTransferHandler( transferHandler );
			}

			mMultipage = new TGC_TCheckBox( getModel(), Loc.translate( "globalvision.checkbox.multipage" ),
					"Multipage" );
			// The Multipage option is stored as the strings "0" and "1" rather than as a boolean.
			mMultipage.setUseStringValues( new String[] { "0", "1" } );

			mRegion = new GV_TRegionSelector( getModel(), mTemplateModel, mSpotInkSelectProvider,
					mLayerSelectProvider, mParameterManager );

			// Both ignore fields accept several values, picked from the ink or layer provider that
			// update refreshes with the chain inputs.
			mIgnoreInks = new TGC_TTemplateTextField( getModel(), "IgnoreSeparations", mTemplateModel, true,
					mInkSelectProvider );
			mIgnoreInks.setDisplayName( Loc.translate( "globalvision.publishable.ignoreinks" ) );
			mIgnoreInks.setMultiValue( true );

			mIgnoreLayers = new TGC_TTemplateTextField( getModel(), "IgnoreLayers", mTemplateModel, true,
					mLayerSelectProvider );
			mIgnoreLayers.setDisplayName( Loc.translate( "globalvision.publishable.ignorelayers" ) );
			mIgnoreLayers.setMultiValue( true );

			BG_TInfoPane compareWithPane = new BG_TInfoPane( mCompareWith, Loc
					.translate( "globalvision.info.comparewith" ) );
			BG_TInfoPane ignoreInksPane = new BG_TInfoPane( mIgnoreInks.getScrollPane(), Loc
					.translate( "globalvision.info.ignoreinks" ) );
			BG_TInfoPane ignoreLayersPane = new BG_TInfoPane( mIgnoreLayers.getScrollPane(), Loc
					.translate( "globalvision.info.ignorelayers" ) );

			mLicensePanel = new GV_TLicensePanel( getModel().GetProxyProvider() );

			// get the parameter group to associated with the panel
			TGC_TParameterGroup group = new TGC_TParameterGroup( true );

			// panel 1 : compare artwork
			setBorder( BG_TBorderFactory.createDefaultTabBorder() );
			// Kept in a variable because its label is the key for the combo validator registered
			// at the end of the constructor.
			TGC_TParameterContainer setupContainer = new TGC_TParameterContainer( group, mCompareMode, Loc
					.translate( "globalvision.label.setup" ) );
			add( new TGC_TParameterContainer( group, compareWithPane, Loc
					.translate( "globalvision.label.comparewith" ), true ) );
			add( new TGC_TParameterContainer( group, mCompareResolution, Loc
					.translate( "globalvision.label.compareresolution" ), true ) );
			add( setupContainer );
			add( new TGC_TParameterContainer( group, mMultipage ) );
			add( TGC_TParameterSeparator.createGradientSeparator() );
			add( new TGC_TParameterContainer( group, mRegion, Loc.translate( "globalvision.label.region" ), true ) );
			add( TGC_TParameterSeparator.createGradientSeparator() );
			add( new TGC_TParameterContainer( group, ignoreInksPane, Loc.translate( "globalvision.label.ignoreinks" ),
					true ) );
			add( new TGC_TParameterContainer( group, ignoreLayersPane, Loc.translate( "globalvision.label.ignorelayers" ),
					true ) );
			// The glue pushes the license panel to the bottom, below a fixed 32-pixel gap and a
			// separator.
			add( Box.createGlue() );
			add( Box.createVerticalStrut( 32 ) );
			add( TGC_TParameterSeparator.createGradientSeparator() );
			add( mLicensePanel );
			
			// lets add a validator for the combo box
			mParameterManager.addValidator( setupContainer.getLabel(), new TGC_TComboBoxValidator( mCompareMode.getCombo() ) );
		}

		/**
		 * Refreshes each input control from the options model; the license panel is not refreshed
		 * here.
		 */
		public void update()
		{
			mCompareWith.update();
			mCompareResolution.update();
			mCompareMode.update();
			mMultipage.update();
			mRegion.update();
			mIgnoreInks.update();
			mIgnoreLayers.update();
		}
	}
	
	private class OptionChangeHandler implements  TGF_IOptionChangeListener
	{
		@Override
		public void optionChange(TGF_TOptionChangeEvent theEvent)
		{
			// Revalidates on every option change, not just on changes to AddAnnotPin.
			mParameterManager.update();
			
			// A new value of "1" passes true and any other string passes false; a new value that
			// is not a String would fail the cast.
			if ( theEvent.getOptionName().equals( "AddAnnotPin" ) ) 
				GV_UpdateSupport.UpdateOutputContextDefs( (AT_TTicket)getModel().M1(), ((String) theEvent.getNewValue()).equals( "1" ) );
		}		
	}
}
