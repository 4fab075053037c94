/*
 * Builds a two-tab Swing options panel for a finishing JDF task and binds each widget to a named
 * option in its own options model. The widgets are created lazily on the first update() call, and
 * each later call refreshes them all from the model. The first tab holds checkboxes, a preview
 * resolution field, an antialiasing combo, a job id field and a table of inspection options whose
 * rows are edited in a modal dialog. The second tab holds two separation lists. The dialog shows a
 * profile combo or a destination selector depending on the chosen key, and the nested model fires
 * an "option" property change after every setOption call.
 */
package com.dorviza.server.finishingjdf.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateList;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The task panel for FinishingJDF Task
 */
public class FinishingJDFTaskPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Guards initialize() so the widgets are built only once. Every widget field stays null until
	 * the first update() call, so nothing may touch them before then.
	 */
	private boolean mInitialized = false;
	
	//****************************************************************************************
	// Private members
	//****************************************************************************************

	/** JDF options "General" tab **/
	private TGC_TTemplateTextField		mJDFJobID;
	/**
	 * Converts preview resolution between the stored unit "ppmm" and the unit the current user
	 * prefers. It is not a widget, so update() has nothing to refresh on it.
	 */
	private SN_TUnitFormat				mResolutionFormat;
	private TGC_TCheckBox				mCreateMimepack;
	private TGC_TCheckBox				mCreateInspectionJDF;
	private TGC_TCheckBox				mExtractCutpath;
	private TGC_TCheckBox				mExtractBarcode;
	private TGC_TCheckBox				mExtractTextarea;
	private TGC_TCheckBox				mExtractMeasurement;
	private TGC_TCheckBox				mRenderPreview;
	private TGC_TCheckBox				mRenderCutmask;
	private TGC_TFormattedTemplateTextField		mPreviewResolution;
	private TGC_TSmartCombo			mPreviewAntialiasing;
	/**
	 * Profile names read from the INSPECTION_PROFILES option during initialize(). The dialog uses
	 * them as both the values and the display strings of its profile combo.
	 */
	private Vector<String>				mInspectionProfiles;
	/**
	 * Table bound to INSPECTION_OPTIONS, where each row is a Hashtable with "KEY" and "VALUE"
	 * entries that are edited through InspectionOptionsDialog.
	 */
	private TGC_TListTable				mInspectionOptions;	
	
	/** JDF options "Separations" tab **/
	private TGC_TTemplateList			mTechnicalSeparations;
	private TGC_TTemplateList           mDieCutSeparations;

		
	/** Template model (used both in General and Separations panels **/
	private SN_TModel					mTemplateModel;
	
	// Initialize Loc
	static
	{
		// Registers the localization database once, when the class loads, so the
		// "finishingjdfpanel." keys resolve before any instance calls Loc.translate.
		Loc.addDatabase("finishingjdfpanel");
	}

	// Constructor
	public FinishingJDFTaskPanel()
	{
		// Each panel gets its own OptionsModel, and every widget created later is bound to it
		// through getModel().
		super(new OptionsModel());
	}
	
	/**
	 * The first call builds the UI, and every call then pushes the model's current values into
	 * each bound widget.
	 */
	public void update()
	{	
		if(!mInitialized)
		{
			initialize();
			mInitialized = true;
		}

		// Each widget rereads its option from the model here. A widget added in initialize() but
		// left out of this list would not show later model changes.
		mJDFJobID.update();
		mCreateMimepack.update();
		mCreateInspectionJDF.update();
		mExtractCutpath.update();
		mExtractBarcode.update();
		mExtractTextarea.update();
		mExtractMeasurement.update();
		mRenderPreview.update();
		mPreviewResolution.update();
		mPreviewAntialiasing.update();
		mRenderCutmask.update();
		mInspectionOptions.update();
		mTechnicalSeparations.update();
		mDieCutSeparations.update();

	}
	
	public boolean isPackable()
	{
		return true;
	}
	
	/** 
	 * Launches private initialization
	 */
	private void initialize()
	{
		setOpaque(false);
		
		// The user's resolution unit preference sets both the display unit of mResolutionFormat
		// and the "tgc.units." key used for its label.
		String strResolutionUnit = 
			(String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(),"RESOLUTION_UNIT");
				
		// Template model 
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());

		mJDFJobID = new TGC_TTemplateTextField(getModel(),"JDF_JOB_ID",mTemplateModel);
		mJDFJobID.setDisplayName(Loc.translate("finishingjdfpanel.publishable.JDF_JOB_ID"));
		mJDFJobID.setColumns(10);

		// Values are stored in ppmm but shown and typed in the user's unit. The minimum of 0.0
		// rejects negative resolutions.
		mResolutionFormat = new SN_TUnitFormat("ppmm", strResolutionUnit, Loc.translate("tgc.units."+strResolutionUnit));
		mResolutionFormat.setMinimumValue(0.0);
		
        // Each checkbox takes the model, its translated label and the option key it reads and
        // writes, in that order.
        mCreateInspectionJDF = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.CREATE_INSPECTIONJDF"),"CREATE_INSPECTIONJDF");
		mCreateMimepack = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.CREATE_MIMEPACK"),"CREATE_MIMEPACK");
		mExtractCutpath = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.EXTRACT_CUTPATH"),"EXTRACT_CUTPATH");
		mExtractBarcode = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.EXTRACT_BARCODE"),"EXTRACT_BARCODE");
		mExtractTextarea = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.EXTRACT_TEXTAREAS"),"EXTRACT_TEXTAREAS");
		mExtractMeasurement = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.EXTRACT_MEASUREMENT"),"EXTRACT_MEASUREMENT");
		mRenderPreview = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.RENDER_PREVIEW"),"RENDER_PREVIEW");
		mRenderCutmask = new TGC_TCheckBox(getModel(),Loc.translate("finishingjdfpanel.checkbox.RENDER_CUTMASK"),"RENDER_CUTMASK");
		
		mPreviewResolution = new TGC_TFormattedTemplateTextField(getModel(),"PREVIEW_RESOLUTION",mTemplateModel);
		mPreviewResolution.setDisplayName(Loc.translate("finishingjdfpanel.publishable.PREVIEW_RESOLUTION"));
		mPreviewResolution.setColumns(25);
		mPreviewResolution.setFormat(mResolutionFormat);
		// With empty input disallowed, the field cannot clear PREVIEW_RESOLUTION.
		mPreviewResolution.setAllowEmpty(false);
			
		// The stored antialiasing values are the strings "1" to "4". They pair by index with
		// astrAntialiasingDisplay, so both lists must keep the same length and order.
		Vector vAntialiasingValue = new Vector();
		vAntialiasingValue.add("1");
		vAntialiasingValue.add("2");
		vAntialiasingValue.add("3");
		vAntialiasingValue.add("4");
		
        final String[] astrAntialiasingDisplay = new String[] 
			{
        	  Loc.translate("finishingjdfpanel.publishable.antialiasing_1"),
        	  Loc.translate("finishingjdfpanel.publishable.antialiasing_2"),
        	  Loc.translate("finishingjdfpanel.publishable.antialiasing_3"),
        	  Loc.translate("finishingjdfpanel.publishable.antialiasing_4")
			};        
		mPreviewAntialiasing = new TGC_TSmartCombo(getModel(),"PREVIEW_ANTIALIASING",vAntialiasingValue,astrAntialiasingDisplay,getModel().getTemplateNames());
		// With the row count equal to the number of values (4), every choice shows without
		// scrolling.
		mPreviewAntialiasing.setMaximumRowCount(vAntialiasingValue.size());
		
		// The option may arrive as a Vector, which is used as is, or as a BG_TList, which is
		// converted with toVector(). Anything else, null included, gives an empty list, and the
		// dialog's profile combo then offers no entries.
		Object inspectionProfiles = getModel().getOption("INSPECTION_PROFILES");
		if(inspectionProfiles instanceof Vector)
		{
			mInspectionProfiles = (Vector)inspectionProfiles;
		}
		else if(inspectionProfiles instanceof BG_TList)
		{
			mInspectionProfiles = ((BG_TList)inspectionProfiles).toVector();
		}
		else
		{
			mInspectionProfiles = new Vector<String>();
		}	
	    // Rows are edited by InspectionOptionsEditor, which opens the modal dialog. Column 0
	    // renders each row's "KEY" entry and column 1 its "VALUE" entry.
	    mInspectionOptions = new TGC_TListTable(getModel(),"INSPECTION_OPTIONS");
	    mInspectionOptions.setEditor(new InspectionOptionsEditor());
	    mInspectionOptions.setColumnCount(2);
	    mInspectionOptions.setColumnName(0, Loc.translate("finishingjdfpanel.header.inspectionoptions.KEY"));
	    mInspectionOptions.setColumnName(1, Loc.translate("finishingjdfpanel.header.inspectionoptions.VALUE"));
        mInspectionOptions.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("KEY", new TGC_TTextFieldFormatter())));
        mInspectionOptions.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("VALUE", new TGC_TTextFieldFormatter())));
        // The field names given to the type info must match the "KEY" and "VALUE" strings used by
        // the renderers and the dialog. Both fields are typed as SmartText.
        mInspectionOptions.setTypeInfo
	    (
	    	new AT_TListType
	    	(
	    		new Vector<String>(Arrays.asList("KEY", "VALUE")),
	    		new Vector<String>(Arrays.asList(Loc.translate("finishingjdfpanel.header.inspectionoptions.KEY"),Loc.translate("finishingjdfpanel.header.inspectionoptions.VALUE"))),
	    		new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] {new AT_TSimpleType(AT_TSimpleType.Type.SmartText),new AT_TSimpleType(AT_TSimpleType.Type.SmartText)}))
	    	)
	    );
	    mInspectionOptions.setDisplayName(Loc.translate("finishingjdfpanel.publishable.INSPECTION_PARAMETERS"));
	    
		// The two lists are bound to separate options and show 8 and 10 rows respectively.
		mTechnicalSeparations = new TGC_TTemplateList(getModel(), "TECHNICAL_SEPARATIONS", mTemplateModel);
		mTechnicalSeparations.setVisibleRowCount(8);
		mTechnicalSeparations.setDisplayName(Loc.translate("finishingjdfpanel.publishable.TECHNICAL_SEPARATIONS"));
        mDieCutSeparations = new TGC_TTemplateList(getModel(), "DIECUT_SEPARATIONS", mTemplateModel);
		mDieCutSeparations.setVisibleRowCount(10);
		mDieCutSeparations.setDisplayName(Loc.translate("finishingjdfpanel.publishable.CUTLINE_SEPARATIONS"));
		
		// The "General" tab
		
		TGC_TParameterGroup tParameterGroup = new TGC_TParameterGroup(true);

		
		BG_TTitledContainer tabInspectionOptions = 
			new BG_TTitledContainer(
						Loc.translate("finishingjdfpanel.label.INSPECTION_PARAMETERS"),
						mInspectionOptions);
		
		
		// Components appear top to bottom in the order they are added. All the parameter
		// containers share tParameterGroup.
		BG_TPageBox tabGeneral = new BG_TPageBox();
		tabGeneral.setBorder(BG_TBorderFactory.createDefaultTabBorder());
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mCreateMimepack));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mCreateInspectionJDF));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mExtractCutpath));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mExtractBarcode));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mExtractTextarea));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mExtractMeasurement));
		
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mRenderPreview));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mRenderCutmask));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,mPreviewResolution,Loc.translate("finishingjdfpanel.label.PREVIEW_RESOLUTION"),true));
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup, mPreviewAntialiasing, Loc.translate("finishingjdfpanel.label.PREVIEW_ANTIALIASING"), true));
        
		// Added separator
		tabGeneral.add(Box.createVerticalStrut(23));		
		
		
		// The job id field is added through its scroll pane, not directly.
		tabGeneral.add(new TGC_TParameterContainer(tParameterGroup,
							mJDFJobID.GetScrollPane(),
							Loc.translate("finishingjdfpanel.label.JDF_JOB_ID"),
							true));
		
		
		// Added separator
		tabGeneral.add(Box.createVerticalStrut(23));		
		tabGeneral.add(tabInspectionOptions);
		
		
		// The "Separations" tab

		BG_TTitledContainer containerTechnicalSeparations = 
						new BG_TTitledContainer(
										Loc.translate("finishingjdfpanel.label.TECHNICAL_SEPARATIONS"),
										mTechnicalSeparations);
		

		BG_TTitledContainer containerDieCutSeparations =
						new BG_TTitledContainer(
								Loc.translate("finishingjdfpanel.label.CUTLINE_SEPARATIONS"),
								mDieCutSeparations);
		
		BG_TPageBox tabSeparations = new BG_TPageBox();
		tabSeparations.setBorder(BG_TBorderFactory.createDefaultTabBorder());
		
		tabSeparations.add(containerTechnicalSeparations);
		// A 13-pixel strut separates the technical list from the die-cut list.
		tabSeparations.add(Box.createVerticalStrut(13));		
		tabSeparations.add(containerDieCutSeparations);
		
        // Tabs
		
        JTabbedPane tabbedPane = new BG_TTabbedPane();
        
        // The first tab is labelled with the DOCUMENT key, although the code calls it the General
        // tab.
        tabbedPane.add(Loc.translate("finishingjdfpanel.tab.DOCUMENT"), tabGeneral);
        tabbedPane.add(Loc.translate("finishingjdfpanel.tab.SEPARATIONS"), tabSeparations);
		
		
		// With BorderLayout, the tabbed pane placed in CENTER fills the whole panel.
		setLayout(new BorderLayout());

		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Shows the dialog for one table row. Because the dialog is modal, setVisible(true) blocks
	 * until it closes, so getValue() then reads the final result. That result is the edited row,
	 * or null if the user cancelled.
	 */
	private class InspectionOptionsEditor implements TGC_TListTable.Editor
	{
		@Override
		public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> value)
		{
			InspectionOptionsDialog dialog = new InspectionOptionsDialog(window, value);
			dialog.setModal(true);
			dialog.setVisible(true);
			return dialog.getValue();
		}		
	}
	
	/**
	 * Modal dialog that edits one inspection option as a KEY/VALUE pair. It reads
	 * mInspectionProfiles and mTemplateModel from the enclosing panel, so it only works after that
	 * panel's initialize().
	 */
	private class InspectionOptionsDialog extends BG_TOptionDialog
	{
		/**
		 * Holds the row passed in, or a new empty row, and is returned by getValue(). cancel()
		 * sets it to null.
		 */
		private Hashtable<String, Object> mValue;
		private TGC_TComboBox			  mOptionKey;
		private TGC_TSmartCombo			  mOptionValue1;
		private TGC_TSmartDestinationSelector         mOptionValue2;
		
		public InspectionOptionsDialog(Window window, Hashtable<String, Object> value)
		{
			super(window);
			initialize(value);
		}
		
		@Override
		public void cancel()
		{
			// Clearing the value before closing makes the editor receive null, which marks the
			// edit as cancelled.
			mValue = null;
			super.cancel();
		}
				
		/**
		 * Switches which value widget is visible. c1 (the profile combo) shows only when the key
		 * is "PROFILE", and c2 (the destination selector) shows for any other key, including
		 * "DATABASE" or typed text.
		 */
		private class CBLOptionChanged implements ActionListener {
			JComponent c1;
			JComponent c2;
			CBLOptionChanged(JComponent c1,JComponent c2) {
				this.c1 = c1;
				this.c2 = c2;
			}
			
			public void actionPerformed(ActionEvent e) {
				// Calling equals on the constant means a null selection falls through to the else
				// branch, which shows c2.
				if("PROFILE".equals(mOptionKey.getSelectedItem()))
				{
					c1.setVisible(true);
					c2.setVisible(false);
				}
				else
				{
					c1.setVisible(false);
					c2.setVisible(true);
				}				
			}
		}
		
		private void initialize(Hashtable<String, Object> value)
		{
			// This is a starting minimum only. It is replaced by the packed size once the content
			// is in place.
			setMinimumSize(new Dimension(400, 100));
			setModal(true);
			setTitle(Loc.translate("finishingjdfpanel.InspectionOptions.TITLE"));
			mValue = value;
			// A null argument means a new row is being added, so the row starts with empty KEY and
			// VALUE entries.
			if(mValue == null)
			{
				mValue = new Hashtable<String, Object>();
				mValue.put("KEY", "");
				mValue.put("VALUE", "");
			}
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);
			Vector vKeyValue = new Vector();
			vKeyValue.add("PROFILE");
			vKeyValue.add("DATABASE");
			// The key combo stores "PROFILE" or "DATABASE" and displays their translations in the
			// same order.
			mOptionKey = new TGC_TComboBox(adapter,"KEY",vKeyValue,new String[]{Loc.translate("finishingjdfpanel.label.InspectionOptions.PROFILE"), Loc.translate("finishingjdfpanel.label.InspectionOptions.DATABASE")});
			mOptionKey.setDisplayName(Loc.translate("finishingjdfpanel.publishable.InspectionOptions.KEY"));
			// The combo is editable, so a key outside the two listed values can be typed in.
			mOptionKey.setEditable(true);
			// The profile names fill both the value list and the display array, so each entry
			// shows its own stored string.
			String[] arrayInspectionProfiles = new String[mInspectionProfiles.size()];
			mInspectionProfiles.toArray(arrayInspectionProfiles);
			mOptionValue1 = new TGC_TSmartCombo(
					adapter, 
					"VALUE", 
					mInspectionProfiles, 
					arrayInspectionProfiles, 
					mTemplateModel.GetTName()
			);
			mOptionValue1.setDisplayName(Loc.translate("finishingjdfpanel.publishable.InspectionOptions.VALUE"));
			// Both value widgets write the same "VALUE" slot, and CBLOptionChanged keeps only one
			// of them visible at a time.
			mOptionValue2 = new TGC_TSmartDestinationSelector(adapter, "VALUE",true,false);
			mOptionValue2.setDisplayName(Loc.translate("finishingjdfpanel.publishable.InspectionOptions.VALUE"));
            mOptionValue2.setTemplate(mTemplateModel.GetTName());
			TGC_TParameterGroup tParameterGroup = new TGC_TParameterGroup(true);
			TGC_TParameterContainer containerKey = new TGC_TParameterContainer(tParameterGroup,mOptionKey,Loc.translate("finishingjdfpanel.label.InspectionOptions.KEY"), true);
			TGC_TParameterContainer containerValue1 = new TGC_TParameterContainer(tParameterGroup,mOptionValue1,Loc.translate("finishingjdfpanel.label.InspectionOptions.VALUE"),true);
			TGC_TParameterContainer containerValue2 = new TGC_TParameterContainer(tParameterGroup,mOptionValue2,Loc.translate("finishingjdfpanel.label.InspectionOptions.VALUE"),true);
			// The listener gets the containers, not the bare widgets, so each label hides along
			// with its field.
			mOptionKey.addActionListener(new CBLOptionChanged(containerValue1,containerValue2));
			JPanel optionPanel = new JPanel();
			optionPanel.setLayout(new BoxLayout(optionPanel, BoxLayout.PAGE_AXIS));
			optionPanel.add(containerKey);
			optionPanel.add(containerValue1);
			optionPanel.add(containerValue2);
			setContent(optionPanel);
			
			// Loads the row's current KEY and VALUE into the three widgets before the dialog is
			// sized.
			update();

			// This tests the original argument, not mValue, because mValue was replaced by a fresh
			// row when the argument was null. In that case the confirm button reads "Add".
			if (value == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			
			// Packing first and then setting the minimum to the packed size stops the dialog from
			// shrinking below its content. Passing null to setLocationRelativeTo centres it on the
			// screen.
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}
		
		
		/**
		 * Returns the edited row, or null after cancel().
		 */
		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}
		
		private void update()
		{
			mOptionKey.update();
			mOptionValue1.update();
			mOptionValue2.update();
		}
		
	}
		
	/** OPTIONS MODEL **/
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			// Enables public parameters on this model before the panel binds any widget to it.
			setAllowPublicParameters(true);
		}

		/**
		 * Hands the files, template ticket and launch options straight to the inherited
		 * GroupedLaunching and returns its tickets.
		 */
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] aFileInfos, AT_TTicket template, TGFS_ITaskLaunchOptionsModel taskLaunchOptionsModel)
		{
			return GroupedLaunching(aFileInfos, template, taskLaunchOptionsModel);
		}
		
		@Override
		public Object setOption(String key, Object value)
		{
			// Stores the value through the superclass first. It then fires "option" with a null
			// old value and the key as the new value, so listeners learn which option changed
			// rather than its new value. The returned value is the one the superclass reports.
			Object oldValue = super.setOption(key, value);
			firePropertyChange("option", null, key); //$NON-NLS-1$
			return oldValue;
		}
	}
}
