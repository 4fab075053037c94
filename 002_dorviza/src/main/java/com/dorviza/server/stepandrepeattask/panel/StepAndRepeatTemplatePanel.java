/*
 * Loads a step-and-repeat template and turns it into grid settings on the shared model. A listener
 * on the "Template" option triggers update. updaleImpl rebuilds the grids from the template before
 * refreshing each tab panel. It reads the template's sheet info through an NDL_TProxy and writes
 * media box, trim box and grid options into the model. The static helpers merge each template grid
 * with the filling settings of the current grid at the same index. The fallback path strips every
 * grid down to those filling settings and turns manual grid editing back on.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.dorviza.server.dynamicmarkstask.panel.DynamicMarksPanel;
import com.dorviza.server.ndlserver.NDL_TProxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The panel for the step&repeat template operation.
 * 
 */
public class StepAndRepeatTemplatePanel extends StepAndRepeatBasePanel
{
	// Tab panels
	private GeneralPanel tabGeneral;
	private FillingOrderPanel tabFillingGen;
	private DynamicMarksPanel tabMarks;
	private GridPanel tabGrid;
	private FillingOrderPanel tabFilling;
	
	/**
	 * Built from the model passed to the base constructor; as a field initializer it runs only
	 * after that constructor returns.
	 */
	private OptionsModelAccessor iAccessor = new OptionsModelAccessor(getModel());
	
	
	public StepAndRepeatTemplatePanel()
	{
		// Each panel instance gets its own StepAndRepeatTemplateModel, which every tab below is
		// built on.
		super(new StepAndRepeatTemplateModel(), false);
	}
	
	@Override
	protected void registerListeners(StepAndRepeatTaskModel aModel)
	{
		super.registerListeners(aModel);
		// Any change of the Template option rereads the template through update, so the grids
		// follow the chosen template.
		aModel.addPropertyChangeListener("Template", new UpdateTemplateListener());
	}

	/**
	 * All five tab panels share one model; the two FillingOrderPanel instances differ only in
	 * their boolean flag.
	 */
	@Override
	protected TabEntry[] createTabEntries(StepAndRepeatTaskModel aModel)
	{
		// Create tab panels
		tabGeneral = new GeneralPanel(aModel, true);
		tabFillingGen = new FillingOrderPanel(aModel, true);
		tabMarks = new DynamicMarksPanel(aModel, true, false, true);
		tabGrid = new GridPanel(aModel, true);
		tabFilling = new FillingOrderPanel(aModel, false);
		
		// define the tabs for this panel
		TabEntry[] entrys = new TabEntry[6];
		// The first argument is the tab's key; the label and caption are looked up through Msg.
		entrys[0] = new TabEntry("GENERAL", Msg.getString("StepAndRepeatTemplatePanel.tab.Job"), 0, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Job"), tabGeneral, false);
		entrys[1] = new TabEntry("FILLGEN", Msg.getString("StepAndRepeatTemplatePanel.tab.FillingGen"), 1, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.FillingGen"), tabFillingGen, false);
		entrys[2] = new TabEntry("MARKS", Msg.getString("StepAndRepeatTemplatePanel.tab.Marks"), 1, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Marks"), tabMarks, false);
		entrys[3] = new TabEntry("GRID", Msg.getString("StepAndRepeatTemplatePanel.tab.Grid"), 0, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Grid"), tabGrid, true);
		entrys[4] = new TabEntry("FILL", Msg.getString("StepAndRepeatTemplatePanel.tab.Filling"), 1, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Filling"), tabFilling, true);
		return entrys;
	}

	@Override
	protected void updaleImpl()
	{
		// Grids are rebuilt first so each tab's update shows the options derived from the
		// template.
		updateGridsFromTemplate();
		tabGeneral.update();
		tabFillingGen.update();
		tabMarks.update();
		tabGrid.update();
		tabFilling.update();
	}

	private void updateGridsFromTemplate()
	{
		TGF_TAbstractOptionsModel model = getModel();
		
		NDL_TProxy lProxy = null;
		
		String template = (String)iAccessor.getOption("Template");
		// Only a non-empty name that T_TName reports as fully resolved is loaded; anything else
		// goes straight to the clearing path below.
		if ((template != null && !template.isEmpty() && T_TName.IsFullyResolved(template)))
		{
			try
			{
				// stringToUrl can return null when no parser succeeds; the resolution check is
				// repeated on the parsed URL, and a failure is thrown so the catch and clearing
				// path run.
				BG_TURL templateUrl = stringToUrl(template);
				if (!T_TName.IsFullyResolved(templateUrl))
					throw new Exception("Cannot resolve smartnames.");
				
				// The proxy is cancelled in the finally block on every exit once it exists.
				lProxy = new NDL_TProxy(getModel().GetProxyProvider().GetHost());
				// The returned table carries a MediaBox, an optional TrimBox and the template's
				// grids under "SNR".
				Hashtable sheetIteratorInfo = lProxy.SheetIteratorInfoExt(templateUrl);

				System.out.println(sheetIteratorInfo);
				
				Hashtable mediaBox = (Hashtable) sheetIteratorInfo.get("MediaBox");
				Hashtable trimBox = null;
				if (sheetIteratorInfo.containsKey("TrimBox"))
					trimBox = (Hashtable) sheetIteratorInfo.get("TrimBox");


				Double mbT = (Double) mediaBox.get("Bounds.T");
				Double mbL = (Double) mediaBox.get("Bounds.L");
				Double mbR = (Double) mediaBox.get("Bounds.R");
				Double mbB = (Double) mediaBox.get("Bounds.B");
				// Bounds have T above B, so height is T minus B; for example T=800 and B=0 give
				// 800.
				double mbW = mbR - mbL;
				double mbH = mbT - mbB;
				
				// Without a TrimBox the trim box equals the media box and both offsets stay zero.
				double tbT = mbT;
				double tbL = mbL;
				double tbW = mbW;
				double tbH = mbH;
				
				double tbStartX = 0;
				double tbStartY = 0;
				
				if (trimBox != null)
				{
					Double tbT_ = (Double) trimBox.get("Bounds.T");
					Double tbL_ = (Double) trimBox.get("Bounds.L");
					Double tbR_ = (Double) trimBox.get("Bounds.R");
					Double tbB_ = (Double) trimBox.get("Bounds.B");
					
					tbT = tbT_;
					tbL = tbL_;
					tbW = tbR_ - tbL_;
					tbH = tbT_ - tbB_;
					
					// Offsets are measured from the media box's top-left: media L=0, T=800 and
					// trim L=10, T=790 give TrimOffsetX 10 and TrimOffsetY 10.
					tbStartX = tbL_ - mbL;
					tbStartY = mbT - tbT_;
				}
				
				// Preview updates stay off while the options below are written, then are turned
				// back on before the single explicit preview.update().
				preview.setUpdateEnabled(false);
				
				// The trim box's left and top become the origin of every grid offset.
				Vector<Hashtable<String, Object>> newGrids = updateGridsFromTemplate((Vector<Hashtable<String, Object>>)model.getOption("Grids"), (Vector<Hashtable<String, Object>>) sheetIteratorInfo.get("SNR"), tbL, tbT);

				model.setOption("Grids", newGrids);
				model.setOption("MediaBoxWidth", mbW);
				model.setOption("MediaBoxHeight", mbH);
				model.setOption("TrimBoxWidth", tbW);
				model.setOption("TrimBoxHeight", tbH);
				model.setOption("TrimOffsetX", tbStartX);
				model.setOption("TrimOffsetY", tbStartY);
				model.setOption("TrimAnchorPoint", "tl2tl");
				preview.setUpdateEnabled(true);
				preview.setGridWarningEnabled(true);
				preview.update();
				// Marks the grids as coming from the template; the fallback path sets this back to
				// true.
				model.setOption("$GridEditing", Boolean.FALSE);
				// The finally block still runs after this return, and the fallback below is
				// skipped; an exception instead continues to it.
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (lProxy != null)
					lProxy.CancelConnection();
			}
		}

		// No usable template (or loading it failed): clear the grids and allow manual grid editing
		preview.setUpdateEnabled(true);
		// The warning stays enabled for an empty or resolved template and is disabled only when a
		// name is present but not fully resolved.
		preview.setGridWarningEnabled(template == null || template.isEmpty() || T_TName.IsFullyResolved(template));
		// Keeps one grid per existing grid but only its Fill.* settings, so all layout parameters
		// are dropped.
		Vector<Hashtable<String, Object>> newGrids = clearGridParameters((Vector<Hashtable<String, Object>>)model.getOption("Grids"));
		// MediaBoxWidth is set to an empty string here rather than a number.
		model.setOption("MediaBoxWidth", "");
		model.setOption("Grids", newGrids);
		model.setOption("$GridEditing", Boolean.TRUE);
	}
	
	/**
	 * Tries three parsers in turn and keeps the first result; returns null when all three throw.
	 */
	private BG_TURL stringToUrl(String aString)
	{
		BG_TURL templateUrl = null;
		
		try
		{
			// Only this first attempt escapes '+' as %2B; the later ones get the raw string.
			templateUrl = new BG_TURL(aString.replaceAll("\\+", "%2B"));
		}
		catch (Exception e)
		{
			/* ignore */
		}
		
		try
		{
			if (templateUrl == null)
				templateUrl = BG_TURL.FromString2(aString);
		}
		catch (Exception e)
		{
			/* ignore */
		}
	
		try
		{
			if (templateUrl == null)
				templateUrl = BG_TURL.LocalToBG_TURL(aString);
		}
		catch (Exception e)
		{
			/* ignore */
		}
		
		return templateUrl;
	}
	
	/**
	 * Bound to this panel instance; it ignores the event's details and refreshes the whole panel.
	 */
	public class UpdateTemplateListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			StepAndRepeatTemplatePanel.this.update();
		}
	}
	
	/**
	 * Each map sends a source key to the key written in the target, here always the same name;
	 * this one holds the filling-order settings kept from the current grid.
	 */
	private static Hashtable<String, String> sGridParamsKeep = new Hashtable<String, String>();
	/**
	 * Holds the layout settings taken from each template grid.
	 */
	private static Hashtable<String, String> sGridParamsCopy = new Hashtable<String, String>();
	
	static
	{
		sGridParamsKeep.put("Fill.Scope", "Fill.Scope");
		sGridParamsKeep.put("Fill.Mode", "Fill.Mode");
		sGridParamsKeep.put("Fill.Start", "Fill.Start");
		sGridParamsKeep.put("Fill.Dir", "Fill.Dir");
		sGridParamsKeep.put("Fill.BlockSize", "Fill.BlockSize");
		sGridParamsKeep.put("Fill.BlockType", "Fill.BlockType");
		sGridParamsKeep.put("Fill.UseGap", "Fill.UseGap");
		sGridParamsKeep.put("Fill.GapSize", "Fill.GapSize");

		sGridParamsCopy.put("CellSizeX", "CellSizeX");
		sGridParamsCopy.put("CellSizeY", "CellSizeY");
		sGridParamsCopy.put("UseBleed", "UseBleed");
		sGridParamsCopy.put("Bleed", "Bleed");
		sGridParamsCopy.put("Rollover", "Rollover");
		sGridParamsCopy.put("ClipOverlaps", "ClipOverlaps");
		sGridParamsCopy.put("OverlapDistance", "OverlapDistance");
		sGridParamsCopy.put("GridSizeX", "GridSizeX");
		sGridParamsCopy.put("GridSizeY", "GridSizeY");
		sGridParamsCopy.put("GapSizeX", "GapSizeX");
		sGridParamsCopy.put("GapSizeY", "GapSizeY");
		sGridParamsCopy.put("HeadTurns", "HeadTurns");
		sGridParamsCopy.put("Stagger.Mode", "Stagger.Mode");
		sGridParamsCopy.put("Stagger.Repeat", "Stagger.Repeat");
		sGridParamsCopy.put("Stagger.Partial", "Stagger.Partial");
	}
	
	/**
	 * Returns a new vector with one grid per input grid; snrInfo must not be null, as it is
	 * iterated directly.
	 */
	private static Vector<Hashtable<String, Object>> clearGridParameters(Vector<Hashtable<String, Object>> snrInfo)
	{
		Vector<Hashtable<String, Object>> newGridVector = new Vector<Hashtable<String, Object>>();
		for (Hashtable<String, Object> o: snrInfo)
		{
			Hashtable<String, Object> grid = new Hashtable<String, Object>();
			copyGridParams(grid, o, sGridParamsKeep);
			newGridVector.addElement(grid);
		}
		return newGridVector;
	}
	
	/**
	 * Builds one grid per template grid, keeping the filling settings of the existing grid at the same index.
	 * 
	 * @param snrInfo      the current grids
	 * @param snrInfoExt   the grids read from the template
	 * @param originX      left of the trim box
	 * @param originY      top of the trim box
	 * @return the new grids
	 */
	
	private static Vector<Hashtable<String, Object>> updateGridsFromTemplate(Vector<Hashtable<String, Object>> snrInfo, Vector<Hashtable<String, Object>> snrInfoExt, double originX, double originY)
	{
		Vector<Hashtable<String, Object>> newGridVector = new Vector<Hashtable<String, Object>>();
		Hashtable<String, Object> newGrid;
		Hashtable<String, Object> templateGrid;
		
		// A null template grid list yields an empty vector, so all current grids are dropped.
		if (snrInfoExt != null)
			for (int iGridN = 0; iGridN < snrInfoExt.size(); iGridN++)
			{
				// Template grids beyond the current count start from default grid parameters,
				// which then supply their filling settings.
				if (iGridN < snrInfo.size())
					newGrid = snrInfo.elementAt(iGridN);
				else
					newGrid = GridSelectorPanel.getDefaultGridParameters(false, true);
				templateGrid = snrInfoExt.elementAt(iGridN);
				newGrid = convertTemplateToGrid(newGrid, templateGrid, originX, originY);
				// Names are numbered from 1 by position, replacing any earlier name.
				newGrid.put("Name", "PowerLayout Grid " + (iGridN + 1));
				newGridVector.addElement(newGrid);
			}
		return newGridVector;
	}
	
	/**
	 * Builds a fresh table rather than editing oldGrid, so only keys from the two maps and the
	 * ones set here survive.
	 */
	private static Hashtable<String, Object> convertTemplateToGrid(Hashtable<String, Object> oldGrid, Hashtable<String, Object> gridInfoExt, double originX, double originY)
	{
		Hashtable<String, Object> newGrid = new Hashtable<String, Object>();
		copyGridParams(newGrid, oldGrid, sGridParamsKeep);
		// Copied after the kept settings, but the two maps share no key, so the order does not
		// change the result.
		copyGridParams(newGrid, gridInfoExt, sGridParamsCopy);
		
		// An explicit RotationAngle in degrees wins; otherwise Rotation counts quarter turns, so a
		// Rotation of 3 gives 270.0 and a missing one gives 0.
		Double rotAngle = (Double)gridInfoExt.get("RotationAngle");
		if (rotAngle == null)
		{
			BG_TUInt32 rotation = (BG_TUInt32)gridInfoExt.get("Rotation");
			if (rotation == null)
				rotation = new BG_TUInt32(0L);
			rotAngle = 90d * rotation.intValue();
		}
		
		newGrid.put("Rotation", rotAngle);
		
		// The stagger offset is always stored as an absolute value, defaulting to 0.
		Double stagger = (Double)gridInfoExt.get("Stagger.Offset");
		if (stagger == null)
			stagger = 0d;
		newGrid.put("Stagger.Type", "abs");
		newGrid.put("Stagger.Offset", stagger);

		// Grids are anchored top-left to top-left on the trim box, matching the origin used for
		// the offsets below.
		newGrid.put("AnchorName", "$trimbox$");
		newGrid.put("AnchorPoint", "tl2tl");

		
		// GridOffsetX ends as Bounds.L minus originX and GridOffsetY as originY minus Bounds.T; a
		// trim box at L=10, T=790 and grid bounds L=50, T=700 give 40 and 90.
		double gridTop = (Double)gridInfoExt.get("Bounds.L");
		double gridLeft = (Double)gridInfoExt.get("Bounds.T");
		
		gridTop -= originX;
		gridLeft = originY - gridLeft;
		
		newGrid.put("GridOffsetX", gridTop);
		newGrid.put("GridOffsetY", gridLeft);

		
		// Outer bleed goes on the axis across the continuous printing direction: horizontal
		// printing gives vertical bleed and the reverse, while a missing or other direction gives
		// all.
		String outerBleed = "all";
		String printDir = (String)gridInfoExt.get("ContPrintingDir");
		if ("horizontal".equalsIgnoreCase(printDir))
			outerBleed = "vertical";
		else if ("vertical".equalsIgnoreCase(printDir))
			outerBleed = "horizontal";
		newGrid.put("OuterBleed", outerBleed);
		
		// Trim box and cutting layer map to fixed mask names; any other type uses a separation
		// named by StationMaskSep, or "undefined" when absent.
		String shapeMask = (String)gridInfoExt.get("StationMaskType");
		if (shapeMask.equalsIgnoreCase("trimbox"))
			newGrid.put("DieShapeMask", "$trimbox$");
		else if (shapeMask.equalsIgnoreCase("cuttinglayer"))
			newGrid.put("DieShapeMask", "$cuttinglayer$");
		else
		{
			String die = (String)gridInfoExt.get("StationMaskSep");
			if (die == null)
				die = "undefined";
			newGrid.put("DieShapeMask", "$separation$");
			newGrid.put("DieShapeName", die);		
		}
		
		return newGrid;
	}
	
	/**
	 * Writes every listed key, using the value's String form when present and an empty string when
	 * missing; a null source writes nothing.
	 */
	private static void copyGridParams(Hashtable<String, Object> to, Hashtable<String, Object> from, Hashtable<String, String> paramsToCopy)
	{
		if (from == null)
			return;
		for (Map.Entry<String, String> e: paramsToCopy.entrySet())
		{
			Object value = from.get(e.getKey());
			if (value != null)
				to.put(e.getValue(), String.valueOf(value));
			else
				to.put(e.getValue(), "");
		}
	}
}
