/*
 * Builds an options panel with two tabs, one for color handling and one for separations, whose
 * controls each read and write a named option in the panel's shared options model. The controls
 * are created lazily on the first update(). That call then refreshes every control and the
 * parameter manager that checks the four color-profile choices, and later option changes re-run
 * that manager through a listener. Launching saves the ink table, and the tickets to launch come
 * from GroupedLaunching. The inner panels are non-static because they share the outer model,
 * template model, parameter manager and profile proxy.
 */
package com.dorviza.server.prepress.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_InkPanel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TProcessDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterPane;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class Normalize_Panel extends TGF_TAbstractOptionsPanel 
{
	/**
	 * Registers the three translation databases when the class is initialized, which happens
	 * before any instance calls Loc.translate.
	 */
	static
	{
		Loc.addDatabase("prepress");
		Loc.addDatabase("prepresslib");
		Loc.addDatabase("pdfcolor");
	}
	
	/**
	 * Options model that permits public parameters and, for every launch, returns what
	 * GroupedLaunching builds from the given files, ticket and launch options.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}

		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pFileInfos, 
				                            AT_TTicket pTicket, 
				                            TGFS_ITaskLaunchOptionsModel pTaskLaunchOptionsModel)
		{
			return GroupedLaunching(pFileInfos, pTicket, pTaskLaunchOptionsModel);
		}
	}

	/**
	 * Created in the constructor, before any tab exists, because ColorsTabPanel registers its
	 * validators here while it is being built.
	 */
	private TGC_TParameterManager mParameterManager;
	/**
	 * Bound to NORMALIZATION_MODE, with NORMALIZE as its only value.
	 */
	private TGC_TComboBox mNormalizationMode;
	
	private ColorsTabPanel mColorsTabPanel;
	private SeparationsTabPanel  mSeparationsTabPanel;
	
	/**
	 * Built from the model's template names; its GetTName() value is passed to each profile combo,
	 * so it must exist before ColorsTabPanel is constructed.
	 */
	private SN_TModel mTemplateModel;
	
	/**
	 * Guards the one-time construction in update(); the panel has no child components until the
	 * first update().
	 */
	private boolean mInitialized = false;
	
	public Normalize_Panel()
	{
		super(new OptionsModel());
		
		mParameterManager = new TGC_TParameterManager();
	}
	
	/**
	 * Builds the UI on the first call only, then refreshes each control from the model. The
	 * parameter manager runs last so it checks the values the combos just loaded. launch() needs
	 * update() to have run first, since the tab panels are created there.
	 */
	public void update()
	{
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		
		mNormalizationMode.update();
		mColorsTabPanel.update();
		mSeparationsTabPanel.update();

		mParameterManager.update();
	}
	
	/**
	 * Persists the ink panel's table via save(false); the colors tab contributes nothing at
	 * launch.
	 */
	public void launch()
	{
		mSeparationsTabPanel.launch();
	}
	
	public boolean isPackable()
	{
		return true;
	}

	/**
	 * Order matters: the template model is built first because the profile combos read it. The
	 * change listener is added last, once all controls and validators exist.
	 */
	private void initialize()
	{
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		
		mNormalizationMode = new TGC_TComboBox(getModel(), "NORMALIZATION_MODE", new Vector<String>(Arrays.asList("NORMALIZE")), new String[]{ Loc.translate("prepress.NORMALIZE") });
		// Opts this combo out of public parameters even though the model allows them.
		mNormalizationMode.setAllowPublicParameterSupport(false);
		
		mColorsTabPanel = new ColorsTabPanel();
		mSeparationsTabPanel = new SeparationsTabPanel();
		
		// The colors tab comes first and separations second.
		BG_TTabbedPane tab_pane = new BG_TTabbedPane();
		tab_pane.add(Loc.translate("prepress.tab.COLORS"), mColorsTabPanel);
		tab_pane.add(Loc.translate("prepress.tab.SEPARATIONS"), mSeparationsTabPanel);
		
		setLayout(new BorderLayout());
		add(tab_pane, BorderLayout.CENTER);
		
		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
	}
	
	/**
	 * Re-runs the parameter manager whenever an option in the model changes, so the profile
	 * validators see each new value without waiting for update().
	 */
	private class OptionChangedHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent pOptionChangeEvent)
		{
			mParameterManager.update();
		}
	}
	
	//not a public static class! it needs access to outer class' mParameterManager instance
	private class ColorsTabPanel extends JPanel
	{
		/**
		 * PROFILE_TAGS decides whether embedded profiles are IGNOREd or USEd; the Vector holds the
		 * stored values and the array their labels, index for index.
		 */
		private TGC_TComboBox mApplyProfilesMode;
		/**
		 * Stored values are the four intent names; for example, choosing the third label stores
		 * Perceptual.
		 */
		private TGC_TComboBox mRenderingIntent;
		
		/**
		 * The four profile combos are not editable but accept a stored value that is not among the
		 * current choices, and each gets a validator on the parameter manager.
		 */
		private TGC_TSmartCombo mDefaultCMYKColorProfile;
		private TGC_TSmartCombo mDefaultRGBColorProfile;
		private TGC_TSmartCombo mDefaultGrayColorProfile;
		private TGC_TSmartCombo mTargetDeviceColorProfile;
		
		private TGC_TCheckBox mAddThumbnails;
		
		public ColorsTabPanel()
		{
			this.setOpaque(false);
			
			mApplyProfilesMode = new TGC_TComboBox(getModel(), 
                    							   "PROFILE_TAGS", 
                    							   new Vector<String>(Arrays.asList("IGNORE", "USE")), 
                    							   new String[] { Loc.translate("prepress.IGNORE_PROFILES"), 
            					                                  Loc.translate("prepress.USE_PROFILES") });
			mApplyProfilesMode.setDisplayName(Loc.translate("prepress.publishable.PROFILE_TAGS"));
			
			mRenderingIntent = new TGC_TComboBox(getModel(), 
                                                 "RENDERING_INTENT", 
                                                 new Vector<String>(Arrays.asList("RelativeColorimetric", "AbsoluteColorimetric", "Perceptual", "Saturation")), 
                                                 new String[] { Loc.translate("prepress.RELATIVE"), 
        					                                    Loc.translate("prepress.ABSOLUTE"), 
        					                                    Loc.translate("prepress.PERCEPTUAL"), 
        					                                    Loc.translate("prepress.SATURATION") });
			
			mRenderingIntent.setDisplayName(Loc.translate("prepress.publishable.RENDERING_INTENT"));
			
            // One CMYK provider serves both the default CMYK combo and the target-device combo, so
            // the two offer the same list.
            TGC_TProcessDataProvider cmykdp = new TGC_TProcessDataProvider(getCMSProxy(), TGC_TProcessDataProvider.ProcessType.CMYK);
            TGC_TProcessDataProvider rgbdp = new TGC_TProcessDataProvider(getCMSProxy(), TGC_TProcessDataProvider.ProcessType.RGB);
            // Gray uses a subclass that adds a convert-to-black-channel entry ahead of the proxy's
            // gray profiles.
            TGC_TProcessDataProvider graydp = new GrayProcessDataProvider();

            
			mDefaultCMYKColorProfile = new TGC_TSmartCombo(getModel(), "DEFAULT_CMYK_COLOR_PROFILE", cmykdp, mTemplateModel.GetTName());
			mDefaultCMYKColorProfile.setEditable(false);
			mDefaultCMYKColorProfile.getCombo().setUnavailableChoiceAllowed(true);
			mDefaultCMYKColorProfile.setDisplayName(Loc.translate("prepress.publishable.DEFAULT_CMYK_COLOR_PROFILE"));
			
			mDefaultRGBColorProfile = new TGC_TSmartCombo(getModel(), "DEFAULT_RGB_COLOR_PROFILE", rgbdp, mTemplateModel.GetTName());
			mDefaultRGBColorProfile.setEditable(false);
			mDefaultRGBColorProfile.getCombo().setUnavailableChoiceAllowed(true);
			mDefaultRGBColorProfile.setDisplayName(Loc.translate("prepress.publishable.DEFAULT_RGB_COLOR_PROFILE"));
			
			mDefaultGrayColorProfile = new TGC_TSmartCombo(getModel(), "DEFAULT_GRAY_COLOR_PROFILE", graydp, mTemplateModel.GetTName());
			mDefaultGrayColorProfile.setEditable(false);
			mDefaultGrayColorProfile.getCombo().setUnavailableChoiceAllowed(true);
			mDefaultGrayColorProfile.setDisplayName(Loc.translate("prepress.publishable.DEFAULT_GRAY_COLOR_PROFILE"));
			
			mTargetDeviceColorProfile = new TGC_TSmartCombo(getModel(), "TARGET_DEVICE_COLOR_PROFILE", cmykdp, mTemplateModel.GetTName());
			mTargetDeviceColorProfile.setEditable(false);
			mTargetDeviceColorProfile.getCombo().setUnavailableChoiceAllowed(true);
			mTargetDeviceColorProfile.setDisplayName(Loc.translate("prepress.publishable.TARGET_DEVICE_COLOR_PROFILE"));

			// Boolean option ADD_THUMBNAILS; the second argument is the label text and the third
			// is the option name.
			mAddThumbnails = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.ADD_THUMBNAILS"), "ADD_THUMBNAILS");
			
			// All containers in this tab join the same parameter group.
			TGC_TParameterGroup pg = new TGC_TParameterGroup();

	        TGC_TParameterContainer app_pc = new TGC_TParameterContainer(pg, new TGC_TParameterPane(mApplyProfilesMode), Loc.translate("prepress.label.PROFILE_TAGS"));
	        TGC_TParameterContainer ri_pc = new TGC_TParameterContainer(pg, new TGC_TParameterPane(mRenderingIntent), Loc.translate("prepress.label.RENDERING_INTENT"));
			TGC_TParameterContainer cmyk_pc = new TGC_TParameterContainer(pg, new TGC_TParameterPane(mDefaultCMYKColorProfile), Loc.translate("prepress.label.DEFAULT_CMYK_COLOR_PROFILE"));
			TGC_TParameterContainer rgb_pc = new TGC_TParameterContainer(pg, new TGC_TParameterPane(mDefaultRGBColorProfile), Loc.translate("prepress.label.DEFAULT_RGB_COLOR_PROFILE"));
			TGC_TParameterContainer gray_pc = new TGC_TParameterContainer(pg, new TGC_TParameterPane(mDefaultGrayColorProfile), Loc.translate("prepress.label.DEFAULT_GRAY_COLOR_PROFILE"));
			TGC_TParameterContainer targetdevice_pc = new TGC_TParameterContainer(pg, new TGC_TParameterPane(mTargetDeviceColorProfile), Loc.translate("prepress.label.TARGET_DEVICE_COLOR_PROFILE"));
			
			setBorder(BG_TBorderFactory.createDefaultTabBorder());
			
			// Stacked vertically: 12-pixel gaps separate profile handling, rendering intent, the
			// four profile rows and the thumbnail box, and the closing glue keeps them at the top.
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			add(app_pc);
			add(Box.createVerticalStrut(12));
			add(ri_pc);
			add(Box.createVerticalStrut(12));
			add(cmyk_pc);
			add(rgb_pc);
			add(gray_pc);
			add(targetdevice_pc);
			add(Box.createVerticalStrut(12));
			add(new TGC_TParameterContainer(pg, new TGC_TParameterPane(mAddThumbnails)));
			add(Box.createVerticalGlue());

			// Each validator is keyed by the label of its row's container, which pairs the combo's
			// check with the label it belongs to.
			mParameterManager.addValidator(cmyk_pc.getLabel(), new TGC_TComboBoxValidator(mDefaultCMYKColorProfile.getCombo()));
			mParameterManager.addValidator(rgb_pc.getLabel(), new TGC_TComboBoxValidator(mDefaultRGBColorProfile.getCombo()));
			mParameterManager.addValidator(gray_pc.getLabel(), new TGC_TComboBoxValidator(mDefaultGrayColorProfile.getCombo()));
			mParameterManager.addValidator(targetdevice_pc.getLabel(), new TGC_TComboBoxValidator(mTargetDeviceColorProfile.getCombo()));
		}
		
		public void update()
		{
			mApplyProfilesMode.update();
			mRenderingIntent.update();
			mDefaultCMYKColorProfile.update();
			mDefaultRGBColorProfile.update();
			mDefaultGrayColorProfile.update();
			mTargetDeviceColorProfile.update();
			mAddThumbnails.update();
		}
	}
	
	//not public static class! it uses the outer class' getCMSProxy()
	private class GrayProcessDataProvider extends TGC_TProcessDataProvider
	{
		/**
		 * Calls getCMSProxy() during construction, so a null proxy from a failed lookup is passed
		 * straight to the base class.
		 */
		public GrayProcessDataProvider()
		{
			super(getCMSProxy(), TGC_TProcessDataProvider.ProcessType.GRAY);
		}
		
		/**
		 * Copies the base choices into a new Vector, so the Vector the base returns is not
		 * changed. It puts CONVERT_TO_BLACK_CHANNEL at index 0, shifting the profiles up by one;
		 * for example, two gray profiles give three choices.
		 */
		public Vector<?> getChoices(boolean pShowRestricted)
		{
			Vector choices = new Vector(super.getChoices(pShowRestricted));
			choices.add(0, "CONVERT_TO_BLACK_CHANNEL");
			return choices;
		}
		/**
		 * Relies on getChoices always putting the special entry first: only index 0 is translated,
		 * and the other entries are returned as given. Each entry must be a String for the copy
		 * into String[] to succeed.
		 */
		public String[] getLocalizedChoices(boolean pShowRestricted)
		{
			Vector choices = getChoices(pShowRestricted);
			
			choices.set(0, Loc.translate("prepress.CONVERT_TO_BLACK_CHANNEL"));
			
			String[] str_choices = new String[choices.size()];
			choices.toArray(str_choices);
			
			return str_choices;
		}
		/**
		 * Reports the choices as already localized, as getLocalizedChoices produces them.
		 */
		public boolean isLocalized() 
		{
			return true;
		}
	}
	
	//not public static class! (it makes use of the outer class' getModel())
	private class SeparationsTabPanel extends JPanel
	{	
		/**
		 * Boolean option TAKE_INK_PROPERTIES_FROM_FILE, left-aligned to line up with the ink panel
		 * under the vertical BoxLayout.
		 */
		private TGC_TCheckBox mTakeInkPropertiesFromFile;
		private TGC_InkPanel mInkPanel; 
		
		public SeparationsTabPanel()
		{
			this.setOpaque(false);
			
			mTakeInkPropertiesFromFile = new TGC_TCheckBox(getModel(), 
                    									   Loc.translate("prepress.checkbox.TAKE_INK_PROPERTIES_FROM_FILE"), 
                    									   "TAKE_INK_PROPERTIES_FROM_FILE");
			
			mTakeInkPropertiesFromFile.setAlignmentX(LEFT_ALIGNMENT);
			
			// Ink editing is turned on, the table holds at most 36 inks, empty defaults are
			// allowed, and it is opted out of public parameters.
			mInkPanel = new TGC_InkPanel(getModel(), "SCREENING", "PrefBook", null, false, true, false, true, false, true);
			mInkPanel.setAllowPublicParameterSupport(false);
			mInkPanel.setInkEditable(true);
			mInkPanel.setMaxNrInks(36);
			mInkPanel.allowEmptyDefaults(true);
			mInkPanel.setAlignmentX(LEFT_ALIGNMENT);
			
	        setBorder(BG_TBorderFactory.createDefaultTabBorder());
	        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			
			add(mTakeInkPropertiesFromFile);
			add(Box.createVerticalStrut(13));
			add(mInkPanel);
		}
		
		public void update()
		{
			mTakeInkPropertiesFromFile.update();
			mInkPanel.update();
		}
		
		/**
		 * Called from the outer launch(); this is the only place the ink table is saved.
		 */
		public void launch()
		{
			mInkPanel.save(false);
		}
	}
	
	/**
	 * Looks up the color-management proxy from the model's proxy provider. If the lookup throws,
	 * the stack trace is printed and null is returned, and the data providers then receive null as
	 * their proxy.
	 */
	private CMS_TProxy getCMSProxy()
	{
		try
		{
			return (CMS_TProxy)getModel().GetProxyProvider().getResource(CMS_TProxy.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
