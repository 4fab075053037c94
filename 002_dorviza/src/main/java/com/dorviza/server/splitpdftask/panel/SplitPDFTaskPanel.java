/*
 * Builds the option editor for the split task on top of SplitPDFTaskModel, with one widget per
 * option, each bound to its option key. The widgets are built lazily on the first update call and
 * then refreshed from the model on every update. A parameter manager ties visibility and locking
 * to option values: the split mode chooses between the group-size and extract sub-panels, and the
 * multipage and remaining-pages checkboxes gate the remaining-names field. A model listener reruns
 * the manager on every option change, so those rules follow the user's edits without waiting for
 * the next update.
 */
package com.dorviza.server.splitpdftask.panel;

import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.tasktools.Formatters;

import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.Vector;

public class SplitPDFTaskPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Each panel gets its own fresh model; no widgets exist until update calls createPanel.
	 */
	public SplitPDFTaskPanel()
	{
		super(new SplitPDFTaskModel());
	}
	
    private void createPanel()
    {
    	SplitPDFTaskModel model = (SplitPDFTaskModel)getModel();
    	// One smart-names model, built from the model's template names, is shared by every
    	// template text field below.
    	SN_TModel smart = new SN_TModel(model.getTemplateNames());
    	setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		setLayout(new BG_TPageBoxLayout());
		
		mSplitMode = createSplitModeCombo( model, SplitPDFTaskModel.OPTION_SPLITMODE );
		mSplitMode.setDisplayName(Msg.getString("SplitPDFTask.public.SplitMode"));
		
		mGroupSize = new TGC_TFormattedTemplateTextField( model, SplitPDFTaskModel.OPTION_GROUPSIZE, smart );
		// Group size accepts a formatted integer, with the format built from the bounds 1 and
		// 1000000.
		NumberFormat integerFormat = Formatters.createScalarIntFormat( 1, 1000000 );
		mGroupSize.setFormat(integerFormat);
		mGroupSize.setColumns(20);
		mGroupSize.setDisplayName(Msg.getString("SplitPDFTask.public.GroupSize"));
		
		mPageRanges = new TGC_TTemplateText( model, SplitPDFTaskModel.OPTION_PAGERANGES, smart );
		mPageRanges.setColumns(20);
		mPageRanges.setDisplayName(Msg.getString("SplitPDFTask.public.PageRange"));
		
		mOutputMultipage = new TGC_TCheckBox( model, Msg.getString("SplitPDFTask.panel.OutputMultipage"), SplitPDFTaskModel.OPTION_OUTPUTMULTIPAGEFILE );
		
		mOutputRemainingPages = new TGC_TCheckBox( model, Msg.getString("SplitPDFTask.panel.OutputRemaining"), SplitPDFTaskModel.OPTION_OUTPUTREMAININGPAGES );

		mRemainingPageFileNames = new TGC_TTemplateText( model, SplitPDFTaskModel.OPTION_REMAININGPAGEFILENAMES, smart );
		mRemainingPageFileNames.setDisplayName(Msg.getString("SplitPDFTask.public.RemainingNames"));

		mPageFileNames = new TGC_TTemplateText( model, SplitPDFTaskModel.OPTION_PAGEFILENAMES, smart );
		mPageFileNames.setDisplayName(Msg.getString("SplitPDFTask.public.OutputNames"));
		
		mMarksProcessing = createMarksModeCombo( model, SplitPDFTaskModel.OPTION_MARKSPROCESSING );
		mMarksProcessing.setDisplayName(Msg.getString("SplitPDFTask.public.MarksProcessing"));
		
		// Every container below is created with this single group instance.
		TGC_TParameterGroup panelGroup = new TGC_TParameterGroup(true);

		// The group-size and extract sub-panels are built separately so that each can be revealed
		// as one unit.
		BG_TPageBox groupSizePanel = new BG_TPageBox();
		TGC_TParameterContainer groupSizePC = new TGC_TParameterContainer(panelGroup, mGroupSize, Msg.getString("SplitPDFTask.panel.GroupSize") );
		groupSizePanel.add( groupSizePC );

		BG_TPageBox extractPanel = new BG_TPageBox();
		
		TGC_TParameterContainer pageRangesPC = new TGC_TParameterContainer(panelGroup, mPageRanges, Msg.getString("SplitPDFTask.panel.PageRange") );
		extractPanel.add( pageRangesPC );
	
		extractPanel.add( new TGC_TParameterContainer(panelGroup, mOutputMultipage ) );
		
		extractPanel.add( new TGC_TParameterContainer(panelGroup, mOutputRemainingPages ) );
		
		TGC_TParameterContainer outputRemainingPC = new TGC_TParameterContainer(panelGroup, mRemainingPageFileNames, Msg.getString("SplitPDFTask.panel.RemainingNames"), true );
		extractPanel.add( outputRemainingPC );

		// The overlay layout stacks both sub-panels in one area, and the revealers below decide
		// which one shows. In Pages mode neither revealer value matches.
		BG_TInsetablePanel panel = new BG_TInsetablePanel();
		panel.setOpaque(false);
		panel.setLayout( new BG_TOverlayLayout() );
		panel.add(groupSizePanel);
		panel.add(extractPanel);

		TGC_TParameterContainer splitModePC = new TGC_TParameterContainer(panelGroup, mSplitMode, Msg.getString("SplitPDFTask.panel.SplitMode") );
		add( splitModePC );
		add( panel );
		add(TGC_TParameterSeparator.createGradientSeparator());
		TGC_TParameterContainer outputNamesPC = new TGC_TParameterContainer(panelGroup, mPageFileNames, Msg.getString("SplitPDFTask.panel.OutputNames"), true );
		add( outputNamesPC );
		
		TGC_TParameterContainer marksProcessingPC = new TGC_TParameterContainer(panelGroup, mMarksProcessing, Msg.getString("SplitPDFTask.panel.MarksProcessing") );
		add( marksProcessingPC );

		mParameterManager = new TGC_TParameterManager();

		// groupSizePanel is tied to mode "Groups" and extractPanel to mode "Extract", matching the
		// values the split-mode combo stores.
		mParameterManager.addRevealer(groupSizePanel, new TGC_TParameterRevealer( model, SplitPDFTaskModel.OPTION_SPLITMODE, SplitPDFTaskModel.SPLITMODE_GROUPS ) );
		mParameterManager.addRevealer(extractPanel, new TGC_TParameterRevealer( model, SplitPDFTaskModel.OPTION_SPLITMODE, SplitPDFTaskModel.SPLITMODE_EXTRACT ) );
		// The remaining-pages checkbox is locked depending on whether OutputMultipageFile equals
		// FALSE.
		mParameterManager.addLocker( mOutputRemainingPages, new TGC_TParameterLocker( model, SplitPDFTaskModel.OPTION_OUTPUTMULTIPAGEFILE, Boolean.FALSE ) );
		// The remaining-names field combines two conditions with OR: OutputMultipageFile being
		// FALSE, or OutputRemainingPages being FALSE.
		mParameterManager.addLocker( mRemainingPageFileNames, 
									new TGC_TCompoundLocker( new TGC_TParameterLocker( model, SplitPDFTaskModel.OPTION_OUTPUTMULTIPAGEFILE, Boolean.FALSE ), 
											new TGC_TParameterLocker( model, SplitPDFTaskModel.OPTION_OUTPUTREMAININGPAGES, Boolean.FALSE ), TGC_TCompoundLocker.Operator.OR ) );

		// Registered once, inside createPanel, so each later option change triggers exactly one
		// manager refresh.
		model.addOptionChangeListener(new OptionChangedListener());
    }

	public void update()
	{
		// The widget fields are null until createPanel runs, so it must come first; the flag keeps
		// a second call from adding widgets and listeners twice.
		if(!mInitialized)
		{
	    	createPanel();
	    	mInitialized = true;
		}
    	// Each widget reloads its shown value from the model.
    	mSplitMode.update();
		mGroupSize.update();
		mPageRanges.update();
		mOutputMultipage.update();
		mOutputRemainingPages.update();
		mRemainingPageFileNames.update();
		mPageFileNames.update();
		mMarksProcessing.update();
		// The manager runs after the widgets so that reveal and lock states match the values just
		// loaded.
		mParameterManager.update();
		
    }
	    
	public boolean isPackable()
	{
		return true;
	}
	
	/**
	 * The items and displayNames are matched by index, so entry 0 ("Pages") shows the text at
	 * displayNames[0]. Adding a mode needs iNumItems and both lists changed together.
	 */
	private TGC_TComboBox createSplitModeCombo(SplitPDFTaskModel model, String option)
	{
		int iNumItems = 3;
		Vector items = new Vector(iNumItems);

		items.add(SplitPDFTaskModel.SPLITMODE_PAGES);
	   	items.add(SplitPDFTaskModel.SPLITMODE_GROUPS);
	   	items.add(SplitPDFTaskModel.SPLITMODE_EXTRACT);
	   	String[] displayNames = new String[iNumItems];
	   	displayNames[0] = Msg.getString("SplitPDFTask.panel.SplitMode.Pages");
	  	displayNames[1] = Msg.getString("SplitPDFTask.panel.SplitMode.Groups");
	  	displayNames[2] = Msg.getString("SplitPDFTask.panel.SplitMode.Extract");
	   	
	   	TGC_TComboBox split = new TGC_TComboBox(model, option, items, displayNames);
	   	// Caps the combo at the panel's preferred size as measured at this point in createPanel,
	   	// before the remaining widgets are added.
	   	Dimension d = getPreferredSize();
	   	split.setMaximumSize(d);

	   	return split;
	}
	
	/**
	 * Same index pairing as the split-mode combo: "Expand" at 0 and "Update" at 1.
	 */
	private TGC_TComboBox createMarksModeCombo(SplitPDFTaskModel model, String option)
	{
		int iNumItems = 2;
		Vector items = new Vector(iNumItems);

		items.add(SplitPDFTaskModel.MARKSPROCESSING_EXPAND);
	   	items.add(SplitPDFTaskModel.MARKSPROCESSING_UPDATE);
	   	String[] displayNames = new String[iNumItems];
	   	displayNames[0] = Msg.getString("SplitPDFTask.panel.MarksProcessing.Expand");
	  	displayNames[1] = Msg.getString("SplitPDFTask.panel.MarksProcessing.Update");
	   	
	   	TGC_TComboBox marks = new TGC_TComboBox(model, option, items, displayNames);
	   	Dimension d = getPreferredSize();
	   	marks.setMaximumSize(d);

	   	return marks;
	}

    /**
     * Any option change, not just split mode or the checkboxes, reruns the whole manager.
     */
    private final class OptionChangedListener implements TGF_IOptionChangeListener
    {
        public void optionChange(TGF_TOptionChangeEvent evt)
        {
            mParameterManager.update();
        }
    }

    private TGC_TComboBox mSplitMode;
    private TGC_TFormattedTemplateTextField mGroupSize;
    private TGC_TTemplateText mPageRanges;
    private TGC_TCheckBox mOutputMultipage;
    private TGC_TCheckBox mOutputRemainingPages;
    private TGC_TTemplateText mRemainingPageFileNames;
    private TGC_TTemplateText mPageFileNames;
    private TGC_TComboBox mMarksProcessing;
    private TGC_TParameterManager mParameterManager;
    /**
     * Stays false until the first update has built the widgets.
     */
    private boolean mInitialized = false;
}
