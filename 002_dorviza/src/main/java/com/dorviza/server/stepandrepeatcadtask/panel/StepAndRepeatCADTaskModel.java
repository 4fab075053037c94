/*
 * Holds the option set for the step-and-repeat CAD task: option-name constants, default values,
 * conversion of legacy ticket options, and a launch check that a template is set. update() calls
 * upgradeTicket before addDefaults. Defaults only fill options that are absent or of the wrong
 * type, so the values written by the upgrade survive. Every setOption call, including those made
 * by the upgrade and by defaults, fires a property change named after the option, which panels
 * such as SheetPanel listen to. TicketsToLaunch only sets a launch option and returns null.
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;

public class StepAndRepeatCADTaskModel extends TGF_TDefaultOptionsModel
{
	/**
	 * These keys are both the names in the options table and the property names used in change
	 * events.
	 */
	static final String OPTION_TEMPLATE = "Template"; //$NON-NLS-1$
	static final String OPTION_IMPORTCUTTINGDATAPROFILE = "ImportLayoutCuttingDataProfile"; //$NON-NLS-1$
	static final String OPTION_INCLUDESTRUCTURALLINES = "IncludeStructuralLinesFromOneUp"; //$NON-NLS-1$
	static final String OPTION_MARKSET = "MarkSet"; //$NON-NLS-1$
	static final String OPTION_MARKSETBACK = "MarkSetBack"; //$NON-NLS-1$
	static final String OPTION_GRAPHICSFOLDER = "GraphicsFolder";
	static final String OPTION_TURNORTUMBLE = "TurnOrTumble"; //$NON-NLS-1$
	static final String OPTION_SPLITOUTPUT = "SplitOutput"; //$NON-NLS-1$
	static final String OPTION_SPLITOUTPUTSHEETS = "SplitOutputSheets"; //$NON-NLS-1$

	static final String OPTION_SHEETSIZEFROMTEMPLATE = "SheetSizeFromTemplate"; //$NON-NLS-1$
	static final String OPTION_VSHEET = "VSheet"; //$NON-NLS-1$
	static final String OPTION_HSHEET = "HSheet"; //$NON-NLS-1$
	static final String OPTION_CADLAYOUTPOSITIONFROMTEMPLATE = "CADLayoutPositionFromTemplate"; //$NON-NLS-1$
	static final String OPTION_CADLAYOUTANCHOR = "CADLayoutAnchor"; //$NON-NLS-1$
	static final String OPTION_VCADLAYOUTOFFSET = "VCADLayoutOffset"; //$NON-NLS-1$
	static final String OPTION_HCADLAYOUTOFFSET = "HCADLayoutOffset"; //$NON-NLS-1$

	static final String OPTION_PLATESIZEFROMTEMPLATE = "PlateSizeFromTemplate"; //$NON-NLS-1$
	static final String OPTION_HPLATE = "HPlate"; //$NON-NLS-1$
	static final String OPTION_VPLATE = "VPlate"; //$NON-NLS-1$
	static final String OPTION_SHEETANCHOR = "SheetAnchor"; //$NON-NLS-1$
	static final String OPTION_HSHEETOFFSET = "HSheetOffset"; //$NON-NLS-1$
	static final String OPTION_VSHEETOFFSET = "VSheetOffset"; //$NON-NLS-1$

	static final String OPTION_DISTORTION_SOURCE = "DistortionSource"; //$NON-NLS-1$
	static final String OPTION_DISTORTION_HORIZONTAL = "DistortionHorizontal"; //$NON-NLS-1$
	static final String OPTION_DISTORTION_VERTICAL = "DistortionVertical"; //$NON-NLS-1$
	static final String OPTION_DISTORTION_APPLY = "ApplyDistortion"; //$NON-NLS-1$

	static final String OPTION_SEQUENCEFROMTEMPLATE = "SequenceFromTemplate"; //$NON-NLS-1$
	static final String OPTION_SEQUENCESTARTPOSITION = "SequenceStartPosition"; //$NON-NLS-1$
	static final String OPTION_SEQUENCEDIRECTION = "SequenceDirection"; //$NON-NLS-1$
	static final String OPTION_SEQUENCEPATTERN = "SequencePattern"; //$NON-NLS-1$
	static final String OPTION_FILLVARIABLEDATA = "FillVariableDataBy"; //$NON-NLS-1$

	static final String OPTION_LIMITBLEED = "LimitBleed"; //$NON-NLS-1$

	static final String OPTION_CLIPBLEED = "ClipBleedOverlaps"; //$NON-NLS-1$
	static final String OPTION_CLIPBLEEDVALUE = "ClipBleedOverlapsValue"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////
	//Constant for Distortion options
	////////////////////////////////////////////////////////////////
	static final String DISTORTION_SOURCE_CUSTOM = "custom";
	static final String DISTORTION_SOURCE_TEMPLATE = "template"; //$NON-NLS-1$

	static final String DISTORTION_APPLY_LATER = "later";
	static final String DISTORTION_APPLY_IMMEDIATELY = "immediately"; //$NON-NLS-1$

	static final String FILLVARIABLEDATABY_SHEET = "sheet"; //$NON-NLS-1$
	static final String FILLVARIABLEDATABY_STACK = "stack"; //$NON-NLS-1$

	///////////////////////////////////////////////////////////////////
	//Constants for Split output options
	///////////////////////////////////////////////////////////////////
	static final String SPLITOUTPUT_OFF = "off"; //$NON-NLS-1$
	static final String SPLITOUTPUT_SHEETS = "sheets"; //$NON-NLS-1$

	static final String MODE_TURN = "turn"; //$NON-NLS-1$
	static final String MODE_TUMBLE = "tumble"; //$NON-NLS-1$
	static final String MODE_FRONT = "front";	
	static final String MODE_BACK_TURN = "back-turn";	
	static final String MODE_BACK_TUMBLE = "back-tumble";	

	static final String IMPORTCUTTINGDATAPROFILE_NONE = "None";
	static final String IMPORTCUTTINGDATAPROFILE_CUTANDCREASE = "CutAndCrease";
	static final String IMPORTCUTTINGDATAPROFILE_DIMENSIONS = "Dimensions";
	static final String IMPORTCUTTINGDATAPROFILE_FULL = "Full";

	// Support for option upgrading and legacy support
	static final String OLD_OPTION_HSHRINK = "HShrink"; //$NON-NLS-1$
	static final String OLD_OPTION_VSHRINK = "VShrink"; //$NON-NLS-1$
	static final String OLD_OPTION_IMPORTCUTTINGDATA = "ImportLayoutCuttingData"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////
	// StepAndRepeatCADTaskModel
	////////////////////////////////////////////////////////////////	
	public StepAndRepeatCADTaskModel()
	{
		setAllowPublicParameters(true);
	}

	/**
	 * Writes the default when the current value is null or not a Boolean. For example, a String
	 * "true" stored under this key is replaced by the default Boolean.
	 */
	private void addDefault(String aName, Boolean anOption)
	{
		if (getOption(aName) instanceof Boolean == false) {
			setOption(aName, anOption);
		}
	}

	/**
	 * Writes the default when the current value is null or not a String, so a Boolean stored under
	 * a string-defaulted key is overwritten.
	 */
	private void addDefault(String aName, String anOption)
	{
		if (getOption(aName) instanceof String == false) {
			setOption(aName, anOption);
		}
	}

	public void update() {
		upgradeTicket();
		addDefaults();
	}

	private void upgradeTicket() {
		// The casts require each legacy value to be a String or absent.
		String oldXShrink = (String) getOption(OLD_OPTION_HSHRINK);
		String oldYShrink = (String) getOption(OLD_OPTION_VSHRINK);
		// Conversion happens only when both legacy values exist. If only one is present, no
		// distortion options are written, but both keys are still cleared below.
		if(oldXShrink != null && oldYShrink != null)
		{
			boolean customDistortion = false;
			try
			{
				double xShrink = Double.valueOf(oldXShrink).doubleValue();
				double yShrink = Double.valueOf(oldYShrink).doubleValue();
				// A tolerance of 0.001 around 100 counts as no distortion. For example, "100.0005"
				// gives a difference of 0.0005 and selects the template branch, while "98.5" gives
				// 1.5 and selects custom.
				if(Math.abs(xShrink - 100) > 0.001 || Math.abs(yShrink - 100) > 0.001)
				{
					customDistortion = true;
				}
			}
			catch (NumberFormatException e)
			{
				// An unparsable value is treated as custom and is copied verbatim into the
				// distortion fields.
				customDistortion = true;
			}
			if(customDistortion)
			{
				// The custom branch keeps the raw legacy strings and applies them immediately; the
				// template branch resets both values to "100.0" and defers application.
				setOption(OPTION_DISTORTION_SOURCE, DISTORTION_SOURCE_CUSTOM);
				setOption(OPTION_DISTORTION_HORIZONTAL, oldXShrink);
				setOption(OPTION_DISTORTION_VERTICAL, oldYShrink);
				setOption(OPTION_DISTORTION_APPLY, DISTORTION_APPLY_IMMEDIATELY);
			}
			else
			{
				setOption(OPTION_DISTORTION_SOURCE, DISTORTION_SOURCE_TEMPLATE);
				setOption(OPTION_DISTORTION_HORIZONTAL, "100.0");
				setOption(OPTION_DISTORTION_VERTICAL, "100.0");
				setOption(OPTION_DISTORTION_APPLY, DISTORTION_APPLY_LATER);
			}
		}
		// These two clears run on every update, whether or not a conversion happened, and each one
		// fires a property change through the overridden setOption.
		setOption(OLD_OPTION_HSHRINK, null);
		setOption(OLD_OPTION_VSHRINK, null);
		
		// Maps the legacy boolean to a profile: "false" becomes None and "true" becomes
		// CutAndCrease (case-insensitive), and any other value is copied as the profile name. An
		// existing profile is kept unchanged, and the legacy key is dropped either way.
		Hashtable options = getOptions();
		if (options.containsKey(OLD_OPTION_IMPORTCUTTINGDATA))
		{
			if (!options.containsKey(OPTION_IMPORTCUTTINGDATAPROFILE))
			{
				String importCuttingData = (String) options.get(OLD_OPTION_IMPORTCUTTINGDATA);
				if ("false".equalsIgnoreCase(importCuttingData))
				{
					// These writes go straight into the Hashtable, bypassing setOption, so no
					// property change is fired for the new profile value.
					options.put(OPTION_IMPORTCUTTINGDATAPROFILE, IMPORTCUTTINGDATAPROFILE_NONE);
				}
				else if ("true".equalsIgnoreCase(importCuttingData))
                {
                    options.put(OPTION_IMPORTCUTTINGDATAPROFILE, IMPORTCUTTINGDATAPROFILE_CUTANDCREASE);
                }
		        else
		        {
                    options.put(OPTION_IMPORTCUTTINGDATAPROFILE, importCuttingData);
		        }
		    }
			options.remove(OLD_OPTION_IMPORTCUTTINGDATA);			
		}
	}

	/**
	 * Each default applies only when the option is absent or of the wrong type. The three "from
	 * template" flags and the plate flag use Booleans; every other option uses Strings.
	 */
	private void addDefaults() {
		addDefault(OPTION_LIMITBLEED, "5.0");
		addDefault(OPTION_CLIPBLEED, "false");
		addDefault(OPTION_CLIPBLEEDVALUE, "2.0");

		addDefault(OPTION_TURNORTUMBLE, MODE_TURN);
		addDefault(OPTION_IMPORTCUTTINGDATAPROFILE, IMPORTCUTTINGDATAPROFILE_NONE);
		addDefault(OPTION_INCLUDESTRUCTURALLINES, "false");

		addDefault(OPTION_SEQUENCEFROMTEMPLATE, Boolean.TRUE);
		addDefault(OPTION_SEQUENCESTARTPOSITION, "tl");
		addDefault(OPTION_SEQUENCEDIRECTION, "h");
		addDefault(OPTION_SEQUENCEPATTERN, "snake");

		addDefault(OPTION_FILLVARIABLEDATA, "sheet");

		addDefault(OPTION_SHEETSIZEFROMTEMPLATE, Boolean.TRUE);
		addDefault(OPTION_HSHEET, "1066.8");
		addDefault(OPTION_VSHEET, "812.8");

		addDefault(OPTION_CADLAYOUTPOSITIONFROMTEMPLATE, Boolean.TRUE);
		addDefault(OPTION_CADLAYOUTANCHOR, "Center");
		addDefault(OPTION_HCADLAYOUTOFFSET, "0.0");
		addDefault(OPTION_VCADLAYOUTOFFSET, "0.0");

		addDefault(OPTION_PLATESIZEFROMTEMPLATE, Boolean.FALSE);
		addDefault(OPTION_HPLATE, "1066.8");
		addDefault(OPTION_VPLATE, "812.8");

		addDefault(OPTION_SHEETANCHOR, "Center");
		addDefault(OPTION_HSHEETOFFSET, "0.0");
		addDefault(OPTION_VSHEETOFFSET, "0.0");

		addDefault(OPTION_DISTORTION_SOURCE, DISTORTION_SOURCE_TEMPLATE);
		addDefault(OPTION_DISTORTION_HORIZONTAL, "100.0");
		addDefault(OPTION_DISTORTION_VERTICAL, "100.0");
		addDefault(OPTION_DISTORTION_APPLY, DISTORTION_APPLY_LATER);

		addDefault(OPTION_SPLITOUTPUT, SPLITOUTPUT_OFF);
		addDefault(OPTION_SPLITOUTPUTSHEETS, "500");
	}
	
	public Object setOption(String name, Object value)
	{
		// Returns the previous value from the superclass and reports the change under the option's
		// name, so listeners registered per option name receive it.
		Object oldValue = super.setOption(name, value);

		firePropertyChange(name, oldValue, value);

		return oldValue;
	}

	/**
	 * Sets forceGroupedLaunching to true only when every input is of type PDF or PDFSC
	 * (case-insensitive). With an empty inputs array the loop never runs, so the option is set to
	 * true.
	 */
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inputs, AT_TTicket sourceTicket, TGFS_ITaskLaunchOptionsModel launchOptions){
		boolean checkPdfInputOnly = true;
		for (BG_TFileInfo input : inputs) {
			String inputType = input.GetFileType();
			// Once one input fails the check, the flag stays false; && then skips the type
			// comparisons for later inputs.
			checkPdfInputOnly = checkPdfInputOnly && ("PDF".equalsIgnoreCase(inputType) || "PDFSC".equalsIgnoreCase(inputType));
		}
		launchOptions.SetLaunchOption("forceGroupedLaunching", checkPdfInputOnly);
		return null;
	}

	
	public boolean OKToLaunch() throws Exception {
		// The template check runs before the superclass check, so a missing template throws before
		// any inherited validation.
		checkEmptyValue(OPTION_TEMPLATE, Msg.getString("StepAndRepeatCADTaskModel.error.TemplateEmpty")); //$NON-NLS-1$
		return super.OKToLaunch();
	}
	
	private void checkEmptyValue(String aKey, String aMsg) throws TGFS_ELaunchException
	{
		Object aValue = getOption(aKey);
		// Null and the empty String fail. Whitespace-only strings and any non-String value pass.
		if ((aValue == null) || (aValue instanceof String && ((String) aValue).isEmpty()))
		{
			throw new TGFS_ELaunchException(aMsg);
		}
	}
}
