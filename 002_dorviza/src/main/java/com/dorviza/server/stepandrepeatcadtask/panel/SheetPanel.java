/*
 * Builds the Sheet tab of the step-and-repeat CAD task options as one vertical column with two
 * blocks: sheet size, and CAD layout position. Each block starts with a "from template" check box,
 * followed by fields bound to option keys of StepAndRepeatCADTaskModel. The constructor first
 * creates and lays out the controls and their lockers, then listens for changes to the two
 * check-box options so the parameter manager re-applies the locks when either one changes.
 * update() loads every control from the model and then refreshes the lockers.
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.dorviza.server.stepandrepeattask.panel.PositionSelector;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.LineBorder;

public class SheetPanel extends TabPanel
{
	/**
	 * Holds the lockers registered at the end of createPanel; calling its update() re-applies lock
	 * state, which happens both from update() and from the property-change listener.
	 */
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	private TGC_TCheckBox mSheetFromTemplate;
	private TGC_TFormattedTemplateTextField mHSheet;
	private TGC_TFormattedTemplateTextField mVSheet;
	private TGC_TCheckBox mCADLayoutPositionFromTemplate;
	/**
	 * The anchor selector reads and writes its value through a PositionAdapterModel wrapped around
	 * the options model, not through the options model directly.
	 */
	private PositionSelector mCADLayoutAnchor;
	private TGC_TFormattedTemplateTextField mHCADLayoutOffset;
	private TGC_TFormattedTemplateTextField mVCADLayoutOffset;

	public SheetPanel(TGF_TAbstractOptionsModel aModel)
	{
		// The super constructor runs first and assigns the static sDistanceFormat, which
		// createPanel relies on for all four distance fields.
		super(aModel);

		// createPanel runs before registerListeners so that the lockers already exist when any
		// property change first triggers a manager refresh.
		createPanel();
		registerListeners();	
	}

	///////////////////////////////////////////////////////////////////////////////////

	private void createPanel()
	{
		TGF_TAbstractOptionsModel options = getModel();
		T_TName templates = options.getTemplateNames();
		// One smart-names model, built from the template names, is shared by all four template
		// text fields.
		SN_TModel smartNames = new SN_TModel(templates);

		mSheetFromTemplate = new TGC_TCheckBox(options, Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.CustomSheetSize"), StepAndRepeatCADTaskModel.OPTION_SHEETSIZEFROMTEMPLATE, true); //$NON-NLS-1$
		BG_TInfoTextArea sheetFromTemplateInfo = new BG_TInfoTextArea(Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.CustomSheetSizeInfo")); //$NON-NLS-1$
		mHSheet = new TGC_TFormattedTemplateTextField(options, StepAndRepeatCADTaskModel.OPTION_HSHEET, smartNames, 10);
		// The format reflects the user's DIST_UNIT preference as read by the most recently
		// constructed TabPanel.
		mHSheet.setFormat(sDistanceFormat);
		mHSheet.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.HSheet")); //$NON-NLS-1$
		mVSheet = new TGC_TFormattedTemplateTextField(options, StepAndRepeatCADTaskModel.OPTION_VSHEET, smartNames, 10);
		mVSheet.setFormat(sDistanceFormat);
		mVSheet.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.VSheet")); //$NON-NLS-1$

		mCADLayoutPositionFromTemplate = new TGC_TCheckBox(options, Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.CustomPosition"), StepAndRepeatCADTaskModel.OPTION_CADLAYOUTPOSITIONFROMTEMPLATE, true); //$NON-NLS-1$
		mCADLayoutPositionFromTemplate.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.CADLayoutPosition")); //$NON-NLS-1$
		BG_TInfoTextArea cadLayoutPositionFromTemplateInfo = new BG_TInfoTextArea(Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.CADLayoutPositionInfo")); //$NON-NLS-1$
		mCADLayoutAnchor = new PositionSelector(new PositionAdapterModel(options), StepAndRepeatCADTaskModel.OPTION_CADLAYOUTANCHOR);
		// The selector offers only the inner nine anchor positions, and setShowInnerOnly hides the
		// rest.
		mCADLayoutAnchor.setSelectionRestriction(PositionSelector.SelectionRestriction.Inner9);
		mCADLayoutAnchor.setShowInnerOnly(true);
		mCADLayoutAnchor.setBorder(new LineBorder(new Color(105,105,105)));
		mHCADLayoutOffset = new TGC_TFormattedTemplateTextField(options, StepAndRepeatCADTaskModel.OPTION_HCADLAYOUTOFFSET, smartNames, 10);
		mHCADLayoutOffset.setFormat(sDistanceFormat);
		mHCADLayoutOffset.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.HCADOffset")); //$NON-NLS-1$
		mVCADLayoutOffset = new TGC_TFormattedTemplateTextField(options, StepAndRepeatCADTaskModel.OPTION_VCADLAYOUTOFFSET, smartNames, 10);
		mVCADLayoutOffset.setFormat(sDistanceFormat);
		mVCADLayoutOffset.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.VCADOffset")); //$NON-NLS-1$

		// Layout
		TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
		// Every control is wrapped in a container of the same parameterGroup; containers built
		// with a null title get no heading text of their own.
		TGC_TParameterContainer sheetFromTemplate = new TGC_TParameterContainer(parameterGroup, mSheetFromTemplate, Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.label.SheetSize")); //$NON-NLS-1$
		TGC_TParameterContainer sheetFromTemplateCaption = new TGC_TParameterContainer(parameterGroup, sheetFromTemplateInfo, null, true);
		// createParameterContainer places the icon on the label, with any label text to its left.
		TGC_TParameterContainer HSheet = createParameterContainer(parameterGroup, mHSheet, null, new BG_TImageIcon("size-horizontal"), true); //$NON-NLS-1$
		TGC_TParameterContainer VSheet = createParameterContainer(parameterGroup, mVSheet, null, new BG_TImageIcon("size-vertical"), true); //$NON-NLS-1$
		TGC_TParameterContainer cadLayoutPositionFromTemplate = new TGC_TParameterContainer(parameterGroup, mCADLayoutPositionFromTemplate, Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.label.CADLayoutPosition")); //$NON-NLS-1$
		TGC_TParameterContainer cadLayoutPositionFromTemplateCaption = new TGC_TParameterContainer(parameterGroup, cadLayoutPositionFromTemplateInfo, null, true);
		TGC_TParameterContainer cadLayoutAnchor = new TGC_TParameterContainer(parameterGroup, mCADLayoutAnchor, null, false);
		TGC_TParameterContainer HCADLayoutOffset = createParameterContainer(parameterGroup, mHCADLayoutOffset, Msg.getString("StepAndRepeatCADTaskPanel.SheetPanel.label.Offset"), new BG_TImageIcon("offset-horizontal"), true); //$NON-NLS-1$ //$NON-NLS-2$
		TGC_TParameterContainer VCADLayoutOffset = createParameterContainer(parameterGroup, mVCADLayoutOffset, null, new BG_TImageIcon("offset-vertical-to-top"), true); //$NON-NLS-1$

		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTabBorder());

		// PAGE_AXIS stacks children top to bottom in the order they are added, so the add sequence
		// below is the on-screen order.
		BoxLayout panelLayout = new BoxLayout(this, BoxLayout.PAGE_AXIS); 
		setLayout(panelLayout);
		add(sheetFromTemplate);
		add(sheetFromTemplateCaption);
		add(HSheet);
		add(VSheet);
		// The gradient separator divides the sheet-size block from the CAD layout position block.
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(cadLayoutPositionFromTemplate);
		add(cadLayoutPositionFromTemplateCaption);
		add(cadLayoutAnchor);
		// A 4-pixel vertical gap separates the anchor selector from the two offset rows.
		add(Box.createVerticalStrut(4));
		add(HCADLayoutOffset);
		add(VCADLayoutOffset);

		// This is called only after every container of the group has been created and added to the
		// panel.
		parameterGroup.invalidate();

		// Lock Sheet fields based on custom sheetFromTemplate state
		TGC_TParameterLocker sheetFromTemplateLocker = new TGC_TParameterLocker(options, StepAndRepeatCADTaskModel.OPTION_SHEETSIZEFROMTEMPLATE, Boolean.TRUE);

		// Lock Position from Template fields based on custom Position from template state
		TGC_TParameterLocker cadLayoutPositionFromTemplateLocker = new TGC_TParameterLocker(options, StepAndRepeatCADTaskModel.OPTION_CADLAYOUTPOSITIONFROMTEMPLATE, Boolean.TRUE);

		// Lockers are attached to whole containers, so label and field are governed together. The
		// sheet-size locker covers both sheet rows, and the position locker covers the anchor and
		// both offsets. The two check boxes have no locker and stay editable.
		mParameterManager.addLocker(VSheet, sheetFromTemplateLocker);
		mParameterManager.addLocker(HSheet, sheetFromTemplateLocker);
		mParameterManager.addLocker(cadLayoutAnchor, cadLayoutPositionFromTemplateLocker);
		mParameterManager.addLocker(VCADLayoutOffset, cadLayoutPositionFromTemplateLocker);
		mParameterManager.addLocker(HCADLayoutOffset, cadLayoutPositionFromTemplateLocker);
	}
	
	///////////////////////////////////////////////////////////////////////////////////

	public void update()
	{
		// Controls are refreshed first and the manager last, so the lock state is computed from
		// the check-box values that were just loaded.
		mSheetFromTemplate.update();
		mHSheet.update();
		mVSheet.update();

		mCADLayoutPositionFromTemplate.update();
		mCADLayoutAnchor.update();
		mHCADLayoutOffset.update();
		mVCADLayoutOffset.update();		

		mParameterManager.update();
	}

	///////////////////////////////////////////////////////////////////////////////////
	//Register Listeners
	///////////////////////////////////////////////////////////////////////////////////

	private void registerListeners()
	{
		// One listener serves both check-box options; it only refreshes the lockers and does not
		// reload any field values.
		PropertyChangeListener lockerListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				mParameterManager.update();
			} 
		};
		TGF_TAbstractOptionsModel options = getModel();
		// Listeners are registered per property name, so changes to any other option do not
		// trigger a locker refresh.
		options.addPropertyChangeListener(StepAndRepeatCADTaskModel.OPTION_SHEETSIZEFROMTEMPLATE, lockerListener);
		options.addPropertyChangeListener(StepAndRepeatCADTaskModel.OPTION_CADLAYOUTPOSITIONFROMTEMPLATE, lockerListener);
	}
}
