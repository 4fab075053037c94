/*
 * Builds, on first use, a Swing form whose widgets each read and write one "EGR_" option of the
 * shared options model, and keeps that form in step with the model. update() is the only public
 * entry point after construction. Its first call lays out all widgets, then every call fills empty
 * options with defaults and refreshes each widget. A listener on the model rewrites a newly chosen
 * file name to its file part and re-evaluates two lockers. One locker ties the threshold row to
 * the write-skip-areas checkbox, and the other ties the apply-on-all-contents row to the
 * anti-aliasing choice.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PALExportGravureOutputPanel  extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Option keys under which each widget stores its value in the model; the lockers, the listener
	 * and the default filler use the same keys, so renaming one breaks that link.
	 */
	public static final String sFileName = "EGR_FileName";
    public static final String sOutputFolder = "EGR_OutputFolder";
    public static final String sOutputFormat = "EGR_OutputFormat";
    public static final String sResolution = "EGR_Resolution";
    public static final String sAntiAliasing = "EGR_AntiAliasing";
    public static final String sApplyOnAllContents = "EGR_ApplyOnAllContents";
    public static final String sAddNoise = "EGR_AddNoise";
    public static final String sWriteSkipAreas = "EGR_WriteSkipAreas";
    public static final String sThreshold = "EGR_Threshold";

    /**
     * Values actually stored in the model for the two combos; these stay in English, and only the
     * labels shown next to them are translated.
     */
    public static final String sHELLCOMPATIBLE_TIFF = "HELL compatible TIFF";
    public static final String sSEPARATED_TIFF =  "Separated TIFF";
    public static final String sANTI_ALIASING_NONE = "None";
    public static final String sANTI_ALIASING_2PIXEL = "2 pixels";
    public static final String sANTI_ALIASING_3PIXEL = "3 pixels";
    public static final String sANTI_ALIASING_4PIXEL = "4 pixels";

    /**
     * Defaults are strings because every option is read back as a String and compared as text.
     */
    public static final String sAddNoiseDefault = "3";
    public static final String sThresholdDefault = "280";

	private PALExportGravureOptionsModel iOptions;

	private SN_TModel  mSNModel;
	
    private TGC_TSmartDestinationSelector  mFileNameBrowser;
    private TGC_TSmartDestinationSelector  mFolderBrowser;
    private TGC_TSmartCombo                mOutputFormatCombo;
    private SN_TUnitFormat                 mSmartFormat;
    private TGC_TFormattedTemplateTextField mResolution;
    private TGC_TSmartCombo                mAntiAliasingCombo;
    private TGC_TTemplateCheckBox          mApplyAllContentsSNR;
    private TGC_TFormattedTemplateTextField mAddNoise;
    private TGC_TTemplateCheckBox          mWriteSkipAreastoFile;
    private TGC_TTemplateTextField         mThreshold;

    private TGC_TParameterManager           mParameterManager;

    /**
     * Set before initializeComponents runs, so widgets are built once, on the first update() call.
     */
    private boolean mInitialized = false;
    
    public PALExportGravureOutputPanel(PALExportGravureOptionsModel model)
    {
        iOptions = model;
    }
    
    private void initializeComponents()
    {
        setOpaque(false);
    	// Every template-aware widget below shares this one model built from the options' template
    	// names.
    	mSNModel = new SN_TModel(iOptions.getTemplateNames());
    	
    	/***** BEGIN File Name & Output folder *****/
		
		String resolutionUnit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");
		Integer distancePrecision = (Integer)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_PREC");
		
		// Resolution is entered in the user's preferred unit against a "ppi" base, limited to
		// 1..25400, with as many decimals as the DIST_PREC preference gives.
		mSmartFormat = new SN_TUnitFormat("ppi",resolutionUnit, Loc.translate("tgc.units."+resolutionUnit));
		mSmartFormat.setMinimumValue(1);
		mSmartFormat.setMaximumValue(25400);
		mSmartFormat.setMaximumFractionDigits(distancePrecision.intValue());		

        mFileNameBrowser = new TGC_TSmartDestinationSelector(iOptions,
        			sFileName,true, false);
		mFileNameBrowser.setBrowseMode(BG_TBG_TURL.BrowseMode.FILES_ONLY);
		mFileNameBrowser.setDisplayName(Loc.translate("exportgravurepanel.publishable.fileName"));
		mFileNameBrowser.setTemplate(mSNModel.GetTName());
		
       	mFolderBrowser    = new TGC_TSmartDestinationSelector(iOptions,
       			sOutputFolder, true, false);
       	mFolderBrowser.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
       	mFolderBrowser.setDisplayName(Loc.translate("exportgravurepanel.publishable.outputFolder"));
       	mFolderBrowser.setTemplate(mSNModel.GetTName());
		/***** END File Name & Output folder *****/

		/***** BEGIN Output Format *****/ 
		String labels [] = new String [] 
			{
				Loc.translate("exportgravurepanel.label.outputFormat.hell"),
				Loc.translate("exportgravurepanel.label.outputFormat.separated"),
			};		

		// Values are parallel to labels by position: the first label is shown for
		// sHELLCOMPATIBLE_TIFF, the second for sSEPARATED_TIFF, so the two arrays must keep the
		// same order.
		Vector values = new Vector(Arrays.asList(new String[] 
			{
				sHELLCOMPATIBLE_TIFF,
				sSEPARATED_TIFF,
		    }));
		
		mOutputFormatCombo = new TGC_TSmartCombo(iOptions, sOutputFormat, 
		        values, labels, mSNModel.GetTName());
		mOutputFormatCombo.setEditable(false);	
		mOutputFormatCombo.setDisplayName(Loc.translate("exportgravurepanel.publishable.outputFormat"));
	   	/***** END Output Format *****/ 
	   	
	   	/***** BEGIN Resolution *****/ 
		mResolution    = new TGC_TFormattedTemplateTextField(iOptions, sResolution, mSNModel);
		mResolution.setFormat(mSmartFormat);
		// An empty resolution is rejected, unlike the other fields, which have no default filled
		// in updateDefaultValues.
		mResolution.setAllowEmpty(false);	
		mResolution.setDisplayName(Loc.translate("exportgravurepanel.publishable.resolution"));
	   	/***** END Resolution *****/ 

	   	/***** BEGIN Anti Aliasing *****/ 
		labels = new String [] 
			{
				Loc.translate("exportgravurepanel.label.antiAliasing.none"),
				Loc.translate("exportgravurepanel.label.antiAliasing.2pixels"),
				Loc.translate("exportgravurepanel.label.antiAliasing.3pixels"),
				Loc.translate("exportgravurepanel.label.antiAliasing.4pixels"),
			};		

		// Four stored values matched by position to the four translated labels above;
		// sANTI_ALIASING_NONE is also what AttachAntiAliasingLocker tests for.
		values = new Vector(Arrays.asList(new String[] 
	                  {
						sANTI_ALIASING_NONE,
	                    sANTI_ALIASING_2PIXEL,
						sANTI_ALIASING_3PIXEL,
						sANTI_ALIASING_4PIXEL
	                  }));

		mAntiAliasingCombo = new TGC_TSmartCombo(iOptions, sAntiAliasing, 
		        values, labels, mSNModel.GetTName());
		mAntiAliasingCombo.setEditable(false);	
		mAntiAliasingCombo.setDisplayName(Loc.translate("exportgravurepanel.publishable.antiAliasing"));
		
		mApplyAllContentsSNR = new TGC_TTemplateCheckBox(iOptions, sApplyOnAllContents,Loc.translate("exportgravurepanel.label.applyOnAllContents"),mSNModel);
		mApplyAllContentsSNR.setDisplayName(Loc.translate("exportgravurepanel.label.applyOnAllContents"));
       	/***** END Anti Aliasing *****/ 
       	
       	
       	/***** BEGIN Add Noise *****/
		mAddNoise    = new TGC_TFormattedTemplateTextField(iOptions, sAddNoise, mSNModel, 10);
       	// Noise is a percentage kept within 0..100; its empty value is replaced by
       	// sAddNoiseDefault in updateDefaultValues.
       	SN_TUnitFormat noiseFormat = new SN_TUnitFormat("percent","percent", Loc.translate("tgc.units.percent"));
       	noiseFormat.setMinimumValue(0);
       	noiseFormat.setMaximumValue(100);
       	mAddNoise.setFormat(noiseFormat);
       	mAddNoise.setDisplayName(Loc.translate("exportgravurepanel.publishable.addNoise"));
       	/***** END Add Noise *****/
       	
       	
       	/***** BEGIN Write Skip Areas To File *****/
       	mWriteSkipAreastoFile = new TGC_TTemplateCheckBox(iOptions, sWriteSkipAreas, Loc.translate("exportgravurepanel.label.writeSkipAreas"), mSNModel);
       	mWriteSkipAreastoFile.setDisplayName(Loc.translate("exportgravurepanel.label.writeSkipAreas"));
       
       	mThreshold = new TGC_TTemplateTextField(iOptions, sThreshold,mSNModel);
       	mThreshold.setDisplayName(Loc.translate("exportgravurepanel.publishable.threshold"));
       	mThreshold.setColumns(50);
       	/***** END Write Skip Areas To File *****/
       	
        /***** BEGIN Layout Parameters *****/
       	
       	
       	
       	TGC_TParameterBox thresholdBox = new TGC_TParameterBox();
       	thresholdBox.add(mThreshold.getScrollPane(),"None");
       	thresholdBox.add(Box.createHorizontalStrut(6));
       	thresholdBox.add(new TGC_TLabel(Loc.translate("exportgravurepanel.label.thresholdtext")));
       	
       	/***** BEGIN Layout *****/
       	TGC_TParameterGroup group = new TGC_TParameterGroup(true);
	
       	
       	// The threshold row holds the text field plus its explanatory label; this container is
       	// kept in a variable so AttachThresholdLocker can be attached to it.
       	TGC_TParameterContainer thresholdDependentComponent = new TGC_TParameterContainer(group, thresholdBox,  Loc.translate("exportgravurepanel.label.threshold"),true); 
       	
       	
       	
       	// Kept separate so AttachAntiAliasingLocker can be attached; it is added right after the
       	// anti-aliasing combo it depends on.
       	TGC_TParameterContainer applyOnAllContentsComponent = new  TGC_TParameterContainer(group, mApplyAllContentsSNR, null, true);
       			
       	setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
       	setBorder(BorderFactory.createEmptyBorder(10,20,10,20));
       	add(new TGC_TParameterContainer(group, mFileNameBrowser, Loc.translate("exportgravurepanel.label.fileName"), true));             
 		add(new TGC_TParameterContainer(group, mFolderBrowser,   Loc.translate("exportgravurepanel.label.outputFolder"), true));
        add(Box.createVerticalStrut(5));           
        add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, mOutputFormatCombo,Loc.translate("exportgravurepanel.label.outputFormat"), true));   
		add(new TGC_TParameterContainer(group, mResolution,       Loc.translate("exportgravurepanel.label.resolution"), true));
		add(new TGC_TParameterContainer(group, mAntiAliasingCombo,Loc.translate("exportgravurepanel.label.antiAliasing"), true));    
		add(applyOnAllContentsComponent);
		add(new TGC_TParameterContainer(group, mAddNoise,         Loc.translate("exportgravurepanel.label.addNoise"), true));      
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(group, mWriteSkipAreastoFile, null, true));            
        add(thresholdDependentComponent);    
      
        // The manager asks each locker whether its container is locked whenever update() is called
        // on it, which the listener and update() both do.
        mParameterManager = new TGC_TParameterManager();
        mParameterManager.addLocker(thresholdDependentComponent,new AttachThresholdLocker());
        mParameterManager.addLocker(applyOnAllContentsComponent,new AttachAntiAliasingLocker());
       

       
       	/***** END Layout *****/
       	
       	((TGF_TDefaultOptionsModel) iOptions).addOptionChangeListener(new OptionChangeHandler());
    }
    
    /**
     * Threshold row is locked while the write-skip-areas option holds "false" in any letter case;
     * "true" or any other text unlocks it.
     */
    private class AttachThresholdLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			if (((String)iOptions.getOption(sWriteSkipAreas)).equalsIgnoreCase(Boolean.FALSE.toString())) return true;
			else 
				return false;
		}
	}
    /**
     * The apply-on-all-contents row is locked while the stored anti-aliasing value is "None",
     * compared case-insensitively with the stored value, not the translated label.
     */
    private class AttachAntiAliasingLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			if (((String)iOptions.getOption(sAntiAliasing)).equalsIgnoreCase(sANTI_ALIASING_NONE)) return true;
			else 
				return false;
		}
	}

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
    	/**
    	 * Runs on every option change; only a file name change is rewritten, but the lockers are
    	 * re-checked for any option.
    	 */
    	public void optionChange(TGF_TOptionChangeEvent event)
		{
			if (event.getOptionName().equals(sFileName))
			{
				String s = (String)iOptions.getOption(sFileName);
				try
				{
					// A chosen value such as a full path is parsed as a URL and only its file part
					// is written back, so the option keeps a bare file name; if parsing fails the
					// exception is dropped and the typed value stays.
					BG_TURL t = BG_TURL.FromString2(s);
	    			
					String fileName = t.FilePart();
					iOptions.setOption(sFileName, fileName);
					mFileNameBrowser.update();
				}
				catch(Exception e)
				{					
				}
			}
			// Re-checking lockers here makes toggling the checkbox or the anti-aliasing combo lock
			// or unlock the dependent rows at once.
			mParameterManager.update();
        }
    }
    
    /**
     * Only empty strings are replaced; any non-empty value, even an unknown one, is kept as it is.
     */
    private void updateDefaultValues()
    {
    	if(((String)this.iOptions.getOption(sOutputFormat)).equalsIgnoreCase(""))
			this.iOptions.setOption(sOutputFormat, sHELLCOMPATIBLE_TIFF);
		if(((String)this.iOptions.getOption(sAntiAliasing)).equalsIgnoreCase(""))
			this.iOptions.setOption(sAntiAliasing, sANTI_ALIASING_NONE);
		if (((String)this.iOptions.getOption(sAddNoise)).equalsIgnoreCase(""))
			this.iOptions.setOption(sAddNoise, sAddNoiseDefault);
		if (((String)this.iOptions.getOption(sThreshold)).equalsIgnoreCase(""))
			this.iOptions.setOption(sThreshold, sThresholdDefault);
    }
    
    /**
     * Must run before the panel is shown, since the widgets do not exist until its first call.
     */
    public void update()
    {
        
    	if (!mInitialized){
    		mInitialized = true;
    		initializeComponents();
    	}
    		
        // Defaults go in before the widgets refresh, so a fresh model shows "HELL compatible
        // TIFF", "None", 3 and 280.
        updateDefaultValues();

    	mFileNameBrowser.update();
		mFolderBrowser.update();
		mOutputFormatCombo.update();
		mResolution.update();
		mApplyAllContentsSNR.update();
		mAntiAliasingCombo.update();
		mAddNoise.update();
		mWriteSkipAreastoFile.update();
		mThreshold.update();
		// Refreshed last so locks are computed from the values just loaded and defaulted.
		mParameterManager  .update();
    }
}
