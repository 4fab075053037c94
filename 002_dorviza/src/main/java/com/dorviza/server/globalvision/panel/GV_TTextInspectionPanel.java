/*
 * Builds a two-tab options panel for a text comparison task. One tab holds the inspection
 * parameters: compare target, setup combo, region, text layers and a license panel. The other tab
 * holds a report panel. Nothing is built until the first update() call creates the components.
 * Each update() then passes the chain input files to the ink and layer providers shared by the
 * region selector and layer field, and refreshes the children and the shared parameter manager.
 * Any option change refreshes the parameter manager, and a change to "AddAnnotPin" adds or removes
 * the "Annotations" output context on the ticket.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileTransferHandler;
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
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JTabbedPane;

public class GV_TTextInspectionPanel
	extends TGF_TAbstractOptionsPanel
{
	/**
	 * Runs once per class load, before any instance exists, so the "globalvision.*" keys used for
	 * labels below can resolve.
	 */
	static
	{
		Loc.addDatabase("globalvision");
	}

	//- Members ------------------------------------------------------

	private boolean	 mInitialized = false;
	/**
	 * These fields stay null until the first update() runs initialize(); nothing else assigns
	 * them.
	 */
	private SN_TModel mTemplateModel;
	private TGC_TInkSelectProvider mInkSelectProvider;
	private TGC_TLayerSelectProvider mLayerSelectProvider;
	private InspectPanel mInspectPanel;
	private GV_TReportPanel mReportPanel;
	private TGC_TParameterManager mParameterManager;

	//- Ctor and Dtor ------------------------------------------------

	/**
	 * Constructor.
	 */
	public GV_TTextInspectionPanel()
	{
		// getModel() returns this instance later, which is why initialize() can cast it to
		// OptionsModel.
		super(new OptionsModel());
	}

	//- Public Operations --------------------------------------------

	/**
	 * Updates this panel to the initial state.
	 */
	public void update()
	{
		// The flag is set only after initialize() returns, so if initialization throws, the next
		// update() tries again.
		if( !mInitialized )
		{
			initialize();
			mInitialized = true;	
		}
		
		// update context sensitive components with new chain input files
		BG_TFileInfo[] chainInputs = getModel().getChainInputs();
		// Inputs are pushed before the child updates so the region selector and layer field see
		// the current chain inputs.
		mInkSelectProvider.setInputs(chainInputs);
		mLayerSelectProvider.setInputs(chainInputs);
		
		mInspectPanel.update();
		mReportPanel.update();
		// The manager runs after the panels so that it sees their refreshed state.
		mParameterManager.update();
	}

	/**
	 * Gives this GUI component a chance to update the option model before it is packed.
	 * @return <b>true</b> if it is packable.
	 */
	public boolean isPackable()
	{
		// No model adjustment is done here, so packing is never blocked by this panel.
		return true;
	}

	//- Internal Operations ------------------------------------------

	private void initialize()
	{
		setOpaque(false);

		// Created first because the InspectPanel constructor hands it to the region selector and
		// registers a validator on it.
		mParameterManager = new TGC_TParameterManager();

		// create smart name models
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());

		//create shared selection providers
		mInkSelectProvider = new TGC_TInkSelectProvider(true);
		mInkSelectProvider.setProcessInksAllowed(false);
		// Both providers are shared; update() later feeds them the same chain inputs.
		mLayerSelectProvider = new TGC_TLayerSelectProvider(true);

		// create panels
		mInspectPanel = new InspectPanel();
		// The report panel shares the template model with the inspect tab's fields.
		mReportPanel = new GV_TReportPanel(getModel(),mTemplateModel);

		JTabbedPane pane = new BG_TTabbedPane();
		// Tab order follows insertion: the comparison tab first, then the report tab.
		pane.add(Loc.translate("globalvision.tab.comparetext"), mInspectPanel);
		pane.add(Loc.translate("globalvision.tab.report"), mReportPanel);
		
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);		

		((OptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	//- Nested Classes -----------------------------------------------

	private class OptionChangeHandler
		implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent theEvent)
		{
			// Runs for every option name, so any change re-evaluates the parameters.
			mParameterManager.update();

			if( theEvent.getOptionName().equals("AddAnnotPin") )
			{
				// The new value must be a String: "1" adds the annotations context and any other
				// string removes it.
				GV_UpdateSupport.UpdateOutputContextDefs( (AT_TTicket)getModel().M1(), ((String)theEvent.getNewValue()).equals("1") );
			}
		}
	}
	
	/**
	 * An inner class that reads the outer template model, providers and parameter manager, so it
	 * must be constructed after initialize() has created them.
	 */
	private class InspectPanel
		extends BG_TPageBox
	{
		private TGC_TSmartDestinationSelector mCompareWith;
		private TGC_TSmartCombo	mCompareMode;
		private GV_TRegionSelector	mRegion;
		private TGC_TTemplateTextField mSelectTextLayers;
		private GV_TLicensePanel mLicensePanel;

		public InspectPanel()
		{
			// create components
			mCompareWith = new TGC_TSmartDestinationSelector(getModel(),"CompareWith",true,false);
			mCompareWith.setDisplayName(Loc.translate("globalvision.publishable.comparewith"));
			mCompareWith.setTemplate(mTemplateModel.GetTName());		
			mCompareWith.setColumns(20);

			// Setup choices come from ".xml" files under "dat/gv/Text" in the custom data area;
			// the transfer handler is attached only for administrators.
			TGC_TCustomSettingFileDataProvider dataProvider = new TGC_TCustomSettingFileDataProvider("bg_data_custom", "dat/gv/Text", ".xml", null);
			TGC_TCustomSettingFileTransferHandler transferHandler = new TGC_TCustomSettingFileTransferHandler(dataProvider);
			mCompareMode = new TGC_TSmartCombo(getModel(),"CompareMode",dataProvider,mTemplateModel.GetTName());
			mCompareMode.setDisplayName(Loc.translate("globalvision.publishable.setup"));
			// A stored setup missing from the files can still be shown, but users can only pick
			// listed entries.
			mCompareMode.setUnavailableChoiceAllowed(true);
			mCompareMode.setEditable(false);
			if (BG_TPerm.IsAdministrator())
				mCompareMode.setFileTransferHandler(transferHandler);
			
			// Receives the shared providers and manager, so update() input changes reach it too.
			mRegion = new GV_TRegionSelector(getModel(),mTemplateModel,mInkSelectProvider,mLayerSelectProvider,mParameterManager);
			
			mSelectTextLayers = new TGC_TTemplateTextField(getModel(),"SelectTextLayers",mTemplateModel,true,mLayerSelectProvider);
			mSelectTextLayers.setDisplayName(Loc.translate("globalvision.publishable.selecttextlayers"));
			mSelectTextLayers.setMultiValue(true);

			mLicensePanel = new GV_TLicensePanel(getModel().GetProxyProvider());

			// create information panes
			BG_TInfoPane selectTextLayersPane = new BG_TInfoPane(mSelectTextLayers.getScrollPane(), Loc.translate("globalvision.info.selecttextlayers"));
			BG_TInfoPane compareWithPane = new BG_TInfoPane(mCompareWith,Loc.translate("globalvision.info.comparewith"));

			// create shared parameter group
			TGC_TParameterGroup buttonBarGroup = new TGC_TParameterGroup(true);

			// create containers
			TGC_TParameterContainer setupContainer = new TGC_TParameterContainer(buttonBarGroup,mCompareMode,Loc.translate("globalvision.label.setup"));

			// create layout
			setBorder(BG_TBorderFactory.createDefaultTabBorder());
			// All containers share one button-bar group.
			add(new TGC_TParameterContainer(buttonBarGroup, compareWithPane, Loc.translate("globalvision.label.comparewith"), true));
			add(setupContainer);
			add(TGC_TParameterSeparator.createGradientSeparator());
			add(new TGC_TParameterContainer(buttonBarGroup, mRegion, Loc.translate("globalvision.label.region"), true));
			add(TGC_TParameterSeparator.createGradientSeparator());
			add(new TGC_TParameterContainer(buttonBarGroup, selectTextLayersPane, Loc.translate("globalvision.label.selecttextlayers"), true));
			// A fixed 32-pixel gap separates the parameters from the license section.
			add(Box.createVerticalStrut(32));
			add(TGC_TParameterSeparator.createGradientSeparator());
			add(mLicensePanel);

			// add parameter validator for mandatory parameters
			mParameterManager.addValidator(setupContainer.getLabel(), new TGC_TComboBoxValidator(mCompareMode.getCombo()));
		}

		/**
		 * The license panel is not refreshed here; only the four option fields are.
		 */
		public void update()
		{
			mCompareWith.update();
			mCompareMode.update();
			mRegion.update();		
			mSelectTextLayers.update();
		}
	}

	/**
	 * Static, so it cannot reach panel state; launching is delegated to the inherited
	 * GroupedLaunching.
	 */
	private static class OptionsModel
		extends GV_OptionsModel
	{
		public OptionsModel()
		{
		}

		public AT_TTicket[] TicketsToLaunch( BG_TFileInfo[] theConcreteInputs, AT_TTicket theSelectedTicket, TGFS_ITaskLaunchOptionsModel theModel )
		{
			return GroupedLaunching(theConcreteInputs, theSelectedTicket, theModel);
		}
	}
}
