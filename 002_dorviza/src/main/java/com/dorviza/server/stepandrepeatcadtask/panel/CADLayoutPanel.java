/*
 * Builds a Swing options tab for a step-and-repeat CAD layout task: a template file chooser, a
 * cutting-data import profile, a structural-lines check box, a variable-data fill mode with a
 * preview image, and station sequence controls for start corner, direction and pattern. The
 * constructor runs createPanel and then registerListeners, and the input widgets are each created
 * with the shared options model and an option name. Listeners on that model refresh the parameter
 * manager or swap icons when certain options change. update() re-reads the widgets and then reruns
 * the same icon and locker refreshes. A nested filter limits the template chooser to a fixed set
 * of file extensions, compared case-insensitively.
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateToggleGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;

public class CADLayoutPanel extends TabPanel
{
	/**
	 * Holds the lockers that createPanel registers. Its update() runs from update() and from the
	 * model listener on SequenceFromTemplate and ImportLayoutCuttingDataProfile.
	 */
	private TGC_TParameterManager		mParameterManager = new TGC_TParameterManager();
	private TGC_TSmartDestinationSelector	mTemplateEdit;
	private TGC_TSmartCombo				mImportCuttingDataProfile;
	private TGC_TTemplateCheckBox		mIncludeOneUpStructuralLines;
	private TGC_TSmartCombo				mFillVariableData;
	/**
	 * Not bound to any option: its icon is only set by updateFillVariableDataPreview.
	 */
	private TGC_TLabel					mFillVariableDataPreview;
	private TGC_TCheckBox				mSequenceFromTemplate;
	private TGC_TTemplateToggleGroup		mSequenceStart;
	private TGC_TTemplateToggleGroup		mSequenceDirection;
	private TGC_TTemplateToggleGroup		mSequencePattern;

	public CADLayoutPanel(
	TGF_TAbstractOptionsModel modelArg)
	{
		super(modelArg);
		// createPanel must come first, because the listeners registered next call methods that
		// dereference the fields createPanel assigns.
		createPanel();
		registerListeners();
	}

	private void createPanel()
	{
		TGF_TAbstractOptionsModel	model        = getModel();
		T_TName					templateNames = model.getTemplateNames();
		// One smart-name model is shared by the template check box and all three sequence toggle
		// groups.
		SN_TModel				smartNameModel= new SN_TModel(templateNames);

		mTemplateEdit = new TGC_TSmartDestinationSelector(model, "Template", true, true);
		mTemplateEdit.setTemplate(templateNames);
		mTemplateEdit.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.Template")); //$NON-NLS-1$
		// The extensions are normalised to ".CF2", ".CFF2", ".CFF", ".MFG" and ".PDF". A file
		// named "layout.cf2" is uppercased to "LAYOUT.CF2" and matches.
		FileExtensionFilter templateFileFilter =
				new FileExtensionFilter(Msg.getString("StepAndRepeatCADTaskPanel.filebrowser.CADTemplate"), "CF2", "CFF2", "CFF", "MFG", "PDF"); //$NON-NLS-1$
		// With the accept-all option turned off, this filter is the only one added, and it is also
		// made the selected one.
		mTemplateEdit.setAcceptAllFileFilterUsed(false);
		mTemplateEdit.addFilter(templateFileFilter);
		mTemplateEdit.setSelectedFilter(templateFileFilter);

		mImportCuttingDataProfile = createImportCuttingDataProfileCombo(model, "ImportLayoutCuttingDataProfile", templateNames);
		mImportCuttingDataProfile.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.ImportCuttingDataProfile")); //$NON-NLS-1$

		mIncludeOneUpStructuralLines =
			new TGC_TTemplateCheckBox(model, "IncludeStructuralLinesFromOneUp", Msg.getString("StepAndRepeatCADTask.panel.IncludeStructuralLines"), smartNameModel); //$NON-NLS-1$

		mFillVariableData = createFillVariableDataCombo(model, "FillVariableDataBy", templateNames);
		mFillVariableData.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.FillVariableData")); //$NON-NLS-1$
		mFillVariableDataPreview = new TGC_TLabel();
		mFillVariableDataPreview.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));

		mSequenceFromTemplate = new TGC_TCheckBox(model, Msg.getString("StepAndRepeatCADTask.panel.CustomStationSequence"), "SequenceFromTemplate", true); //$NON-NLS-1$
		mSequenceFromTemplate.setDisplayName(Msg.getString("StepAndRepeatCADTask.public.CustomStationSequence")); //$NON-NLS-1$
		BG_TInfoTextArea infoPanel = new BG_TInfoTextArea(Msg.getString("StepAndRepeatCADTask.panel.CustomStationSequenceInfo")); //$NON-NLS-1$

		// The codes "tl", "tr", "bl" and "br" are what gets stored in SequenceStartPosition. The
		// icon update methods compare these same codes and splice them into icon names. Values,
		// icons and labels are paired by index, so the three arrays must keep the same length and
		// order.
		mSequenceStart = new TGC_TTemplateToggleGroup(model,
										  "SequenceStartPosition", //$NON-NLS-1$
										  new String[] {"tl", "tr", "bl", "br"},
										  new Icon[] {
												new BG_TImageIcon("order-start-tl_template"), //$NON-NLS-1$
												new BG_TImageIcon("order-start-tr_template"), //$NON-NLS-1$
												new BG_TImageIcon("order-start-bl_template"), //$NON-NLS-1$
												new BG_TImageIcon("order-start-br_template")}, //$NON-NLS-1$
										  new String[] {Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceStart.TL"), //$NON-NLS-1$
												  Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceStart.TR"), //$NON-NLS-1$
												  Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceStart.BL"), //$NON-NLS-1$
												  Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceStart.BR")},
										  smartNameModel);
		mSequenceStart.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceStart"));

		// Index 0 is "h" and index 1 is "v". updateSequenceDirectionIcons later replaces the icons
		// at exactly these indices, so the order must stay as it is.
		mSequenceDirection = new TGC_TTemplateToggleGroup(model,
											"SequenceDirection", //$NON-NLS-1$
											new String[] {"h", "v"},
											new Icon[] {
												new BG_TImageIcon("order-direction-2right_template"), //$NON-NLS-1$
												new BG_TImageIcon("order-direction-2bottom_template")}, //$NON-NLS-1$
											new String[] {Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceDirection.H"), //$NON-NLS-1$
													  Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceDirection.V")}, //$NON-NLS-1$
											smartNameModel);
		mSequenceDirection.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequenceDirection"));

		// These starting icons correspond to a top-left, horizontal sequence.
		// updateSequencePatternIcons rebuilds them, with snake at index 0 and zigzag at index 1,
		// to match the current start and direction.
		mSequencePattern = new TGC_TTemplateToggleGroup(model,
											"SequencePattern", //$NON-NLS-1$
											new String[] {"snake", "zigzag"},
											new Icon[] {
												new BG_TImageIcon("order-tl-hor-snake_template"), //$NON-NLS-1$
												new BG_TImageIcon("order-tl-hor-zigzag_template")},
											new String[] {Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequencePattern.Snake"), //$NON-NLS-1$
															Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequencePattern.ZigZag")},
											smartNameModel);
		mSequencePattern.setDisplayName(Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.public.SequencePattern"));

		//-------------------
		// BUILD PANEL
		//-------------------

		TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
		//---- Template
		TGC_TParameterContainer paramContainer = createParameterContainer(parameterGroup, mTemplateEdit, Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.label.Template"), null, true); //$NON-NLS-1$ //$NON-NLS-2$
		TGC_TParameterContainer importCuttingData =
			new TGC_TParameterContainer(parameterGroup, mImportCuttingDataProfile, Msg.getString("StepAndRepeatCADTask.panel.ImportCuttingDataProfile"), false); //$NON-NLS-1$
		TGC_TParameterContainer includeStructLines =
			new TGC_TParameterContainer(parameterGroup, mIncludeOneUpStructuralLines);
		TGC_TParameterContainer fillVariableData =
			new TGC_TParameterContainer(parameterGroup, mFillVariableData, Msg.getString("StepAndRepeatCADTask.panel.FillVariableData")); //$NON-NLS-1$
		TGC_TParameterContainer fillVariableDataSub =
			new TGC_TParameterContainer(parameterGroup, mFillVariableDataPreview);
		TGC_TParameterContainer sequenceFromTemplate =
			new TGC_TParameterContainer(parameterGroup, mSequenceFromTemplate, null);
		TGC_TParameterContainer info =
			new TGC_TParameterContainer(parameterGroup, infoPanel, null, true);
		TGC_TParameterContainer sequenceStart =
			new TGC_TParameterContainer(parameterGroup, mSequenceStart, Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.label.SequenceStart")); //$NON-NLS-1$
		TGC_TParameterContainer sequenceDirection =
			new TGC_TParameterContainer(parameterGroup, mSequenceDirection, Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.label.SequenceDirection")); //$NON-NLS-1$
		TGC_TParameterContainer sequencePattern =
			new TGC_TParameterContainer(parameterGroup, mSequencePattern, Msg.getString("StepAndRepeatCADTaskPanel.CADLayoutPanel.label.SequencePattern")); //$NON-NLS-1$

		// The containers stack top to bottom in the order they are added. Gradient separators
		// split the panel into three sections: template and import settings, variable data fill,
		// and station sequence.
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTabBorder());
	    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	    add(paramContainer);
	    add(importCuttingData);
	    add(includeStructLines);
	    add(TGC_TParameterSeparator.createGradientSeparator());
	    add(fillVariableData);
	    add(fillVariableDataSub);
	    add(TGC_TParameterSeparator.createGradientSeparator());
	    add(sequenceFromTemplate);
	    add(info);
	    add(sequenceStart);
	    add(sequenceDirection);
	    add(sequencePattern);
	    parameterGroup.invalidate();

		//-------------------
		// PARAMETERLOCKER
		//-------------------
	    TGC_TParameterLocker lockerObj = new TGC_TParameterLocker(model, "SequenceFromTemplate", Boolean.TRUE); //$NON-NLS-1$
	    // A single locker, keyed on SequenceFromTemplate with value Boolean.TRUE, is shared by the
	    // start, direction and pattern containers. The manager's update therefore sets all three
	    // from that one option.
	    mParameterManager.addLocker(sequenceStart, lockerObj);
	    mParameterManager.addLocker(sequenceDirection, lockerObj);
	    mParameterManager.addLocker(sequencePattern, lockerObj);
	    // This second locker is keyed on ImportLayoutCuttingDataProfile being "None". It is
	    // registered with the check box itself, not with the includeStructLines container.
	    lockerObj = new TGC_TParameterLocker(model, "ImportLayoutCuttingDataProfile", "None"); //$NON-NLS-1$
	    mParameterManager.addLocker(mIncludeOneUpStructuralLines, lockerObj);
	}

	private TGC_TSmartCombo createImportCuttingDataProfileCombo(
	TGF_TAbstractOptionsModel	modelArg,
	String					optNameArg,
	T_TName					optionTemplateNameArg)
	{
		// Values and descriptions are paired by index. "None" must stay spelled as it is, because
		// the locker in createPanel compares the option against that exact string.
		Vector values = new Vector(4);
		values.add("None"); //$NON-NLS-1$
		values.add("CutAndCrease"); //$NON-NLS-1$
		values.add("Dimensions"); //$NON-NLS-1$
		values.add("Full"); //$NON-NLS-1$
		String[] descriptions = new String[4];
		descriptions[0] = Msg.getString("StepAndRepeatCADTask.panel.ImportCuttingDataProfile.None"); //$NON-NLS-1$
		descriptions[1] = Msg.getString("StepAndRepeatCADTask.panel.ImportCuttingDataProfile.CutAndCrease"); //$NON-NLS-1$
		descriptions[2] = Msg.getString("StepAndRepeatCADTask.panel.ImportCuttingDataProfile.Dimensions"); //$NON-NLS-1$
		descriptions[3] = Msg.getString("StepAndRepeatCADTask.panel.ImportCuttingDataProfile.Full"); //$NON-NLS-1$
		TGC_TSmartCombo retCombo = new TGC_TSmartCombo(modelArg, optNameArg, values, descriptions, optionTemplateNameArg);
		retCombo.setEditable(false);
		return retCombo;
	}

	private TGC_TSmartCombo createFillVariableDataCombo(
	TGF_TAbstractOptionsModel	modelArg,
	String					optNameArg,
	T_TName					optionTemplateNameArg)
	{
		// updateFillVariableDataPreview tests for "stack" ignoring case. Any other value, "sheet"
		// included, shows the sheet-by-sheet image.
		Vector values = new Vector(2);
		values.add("sheet"); //$NON-NLS-1$
		values.add("stack"); //$NON-NLS-1$
		String[] descriptions = new String[2];
		descriptions[0] = Msg.getString("StepAndRepeatCADTask.panel.FillVariableData.Sheet"); //$NON-NLS-1$
		descriptions[1] = Msg.getString("StepAndRepeatCADTask.panel.FillVariableData.Stack"); //$NON-NLS-1$
		TGC_TSmartCombo retCombo = new TGC_TSmartCombo(modelArg, optNameArg, values, descriptions, optionTemplateNameArg);
		retCombo.setEditable(false);
		return retCombo;
	}

	@Override
	public void update()
	{
		mTemplateEdit.update();
		mImportCuttingDataProfile.update();
		mIncludeOneUpStructuralLines.update();
		mFillVariableData.update();
		mSequenceFromTemplate.update();
		mSequenceStart.update();
		mSequenceDirection.update();
		mSequencePattern.update();
		updateFillVariableDataPreview();
		updateSequenceDirectionIcons();
		updateSequencePatternIcons();
		mParameterManager.update();
	}

	private void registerListeners()
	{
		TGF_TAbstractOptionsModel model = getModel();
		// One listener serves both options that the lockers are keyed on, so a change to either
		// one re-evaluates every locker.
		PropertyChangeListener changeListener =
			new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent aEvt)
				{
					mParameterManager.update();
				}
			};
		model.addPropertyChangeListener("SequenceFromTemplate", changeListener); //$NON-NLS-1$
		model.addPropertyChangeListener("ImportLayoutCuttingDataProfile", changeListener); //$NON-NLS-1$
		// A start change alters both icon sets, because direction icons and pattern icon names
		// both depend on the start corner. A direction change below only affects pattern icons.
		model.addPropertyChangeListener("SequenceStartPosition", //$NON-NLS-1$
				new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent aEvt)
					{
						updateSequenceDirectionIcons();
						updateSequencePatternIcons();
					}
				});
		model.addPropertyChangeListener("SequenceDirection", //$NON-NLS-1$
				new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent aEvt)
					{
						updateSequencePatternIcons();
					}
				});
		model.addPropertyChangeListener("FillVariableDataBy", //$NON-NLS-1$
				new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent aEvt)
					{
						updateFillVariableDataPreview();
					}
				});
	}

	private void updateFillVariableDataPreview()
	{
		// Calling equalsIgnoreCase on the literal means a null option returns false rather than
		// throwing. With no value set, the sheet-by-sheet image is shown.
		if ("stack".equalsIgnoreCase((String)getModel().getOption("FillVariableDataBy"))) //$NON-NLS-1$
		{
			mFillVariableDataPreview.setIcon(new BG_TImageIcon("snr_stackbystack")); //$NON-NLS-1$
		}
		else
		{
			mFillVariableDataPreview.setIcon(new BG_TImageIcon("snr_sheetbysheet")); //$NON-NLS-1$
		}
		
	}

	private void updateSequenceDirectionIcons()
	{
		// A null start leaves the direction icons as they are. Any other value that does not equal
		// one of the tested codes takes the else branches; for example, "br" gives the left icon
		// at index 0 and the top icon at index 1.
		String startPosition = (String)getModel().getOption("SequenceStartPosition"); //$NON-NLS-1$
		if (startPosition != null)
		{
			// Left corners ("tl", "bl") run horizontally to the right. Every other value runs to
			// the left.
			if ("tl".equals(startPosition) || "bl".equals(startPosition)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				mSequenceDirection.setIconAt(new BG_TImageIcon("order-direction-2right_template"), 0); //$NON-NLS-1$
			}
			else
			{
				mSequenceDirection.setIconAt(new BG_TImageIcon("order-direction-2left_template"), 0); //$NON-NLS-1$
			}
			// Top corners ("tl", "tr") run vertically to the bottom. Every other value runs to the
			// top.
			if ("tl".equals(startPosition) || "tr".equals(startPosition)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				mSequenceDirection.setIconAt(new BG_TImageIcon("order-direction-2bottom_template"), 1); //$NON-NLS-1$
			}
			else
			{
				mSequenceDirection.setIconAt(new BG_TImageIcon("order-direction-2top_template"), 1); //$NON-NLS-1$
			}
		}
	}

	private void updateSequencePatternIcons()
	{
		String startTypeShortName = (String)getModel().getOption("SequenceStartPosition"); //$NON-NLS-1$
		String directionShortName;
		// Unlike updateSequenceDirectionIcons, a null start or one that contains smart-name
		// templates does not skip the update. It falls back to "tl" so that a real icon name can
		// still be built.
		if (startTypeShortName == null || SmartName.ContainsTemplates(startTypeShortName))
		{
			startTypeShortName = "tl"; //$NON-NLS-1$
		}

		// Any value other than "v", including null and "h", yields "hor".
		if ("v".equals((String)getModel().getOption("SequenceDirection"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			directionShortName = "vert"; //$NON-NLS-1$
		}
		else
		{
			directionShortName = "hor"; //$NON-NLS-1$
		}

		// For example, start "br" with direction "v" produces "order-br-vert-snake_template" and
		// "order-br-vert-zigzag_template".
		String templateStringSnake = "order-" + startTypeShortName + "-" + directionShortName + "-snake_template"; //$NON-NLS-1$ //$NON-NLS-2$
		String templateStringZigZag = "order-" + startTypeShortName + "-" + directionShortName + "-zigzag_template"; //$NON-NLS-1$ //$NON-NLS-2$

		mSequencePattern.setIconAt(new BG_TImageIcon(templateStringSnake),0);
		mSequencePattern.setIconAt(new BG_TImageIcon(templateStringZigZag),1);
	}

	/**
	 * A ResourceFilter for the template chooser that accepts directories and any resource whose
	 * name ends in one of the given extensions, ignoring case.
	 */
	private static class FileExtensionFilter extends ResourceFilter 
	{
		/**
		 * The accepted filters.
		 */
		private String[] iExtensions;
		/**
		 *  The description/type of the file.
		 */
		private String iDescription;
		
		/**
		 * ResourceFilter accepting files with the given extensions.
		 */
		public FileExtensionFilter(String aDescription, String... aExtensionArray)
		{
			// Each extension is stored uppercased with a leading dot, so "PDF" becomes ".PDF". A
			// name like "FILE.XPDF" ends in "PDF" but not in ".PDF", so it does not match. An
			// empty argument list leaves the array empty, and then only directories pass.
			iExtensions = new String[aExtensionArray.length];
			int i = 0;
			for (String extension : aExtensionArray) 
			{
				iExtensions[i++] = ("." + extension.toUpperCase());//$NON-NLS-1$
			}
			iDescription  = aDescription;
		}
		
		/* (non-Javadoc)
		 * @see com.barco.bg.core.server.ui.GenChooser.ResourceFilter#accept(com.barco.bg.core.server.ui.GenChooser.IResource)
		 */
		@Override
		public boolean accept(IResource aResource)
		{
			// Directories pass whatever their name. For other resources, the name is uppercased so
			// that it can be compared with the uppercased extensions.
			return aResource.isDirectory() || hasAcceptedExtension(aResource.getName().toUpperCase());
		}

		private boolean hasAcceptedExtension(String aImageName)
		{
			for (String ext : iExtensions)
			{
				// The first matching extension returns true. If nothing matches, or there are no
				// extensions at all, the loop falls through to false.
				if (aImageName.endsWith(ext)) 
				{
					return true;
				}
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see com.barco.bg.core.server.ui.GenChooser.ResourceFilter#getDescription()
		 */
		@Override
		public String getDescription()
		{
			// Returns the text passed to the constructor unchanged, which the chooser can show as
			// the filter's label.
			return iDescription;
		}
		
	}
}
