/*
 * Builds the numeric-mode step and repeat editor on one shared model. It creates six tab panels,
 * including a sheet and plate tab that the nested variant lacks. It hands them to the base panel
 * as TabEntry records and refreshes each one whenever the base panel's update runs.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.dorviza.server.dynamicmarkstask.panel.DynamicMarksPanel;

public class StepAndRepeatNumericPanel extends StepAndRepeatBasePanel {
	
	private GeneralPanel				tabGeneral;
	private FillingOrderPanel			tabFillingGen;
	private SheetAndPlatePanel			tabSheet;
	private GridPanel					tabGrid;
	private FillingOrderPanel			tabFilling;
	private DynamicMarksPanel 			tabMarks;
	
	
	public StepAndRepeatNumericPanel() {
		// Passing true selects the numeric UI, which the base panel forwards to GridSelectorPanel.
		super(new StepAndRepeatTaskModel(), true);
	}

	@Override
	protected TabEntry[] createTabEntries(StepAndRepeatTaskModel aModel) {
		tabGeneral = new GeneralPanel(aModel, false);
		tabSheet = new SheetAndPlatePanel(aModel);
		tabFillingGen = new FillingOrderPanel(aModel, true);
		tabMarks = new DynamicMarksPanel(aModel, false, false, true);
		tabGrid = new GridPanel(aModel);
		tabFilling = new FillingOrderPanel(aModel, false);
		// The ids here become the CardLayout card names. GENERAL at index 0 is the fallback card
		// when $SelectedTab matches no id. The trailing null is skipped when cards are added and
		// when tabs are looked up.
		TabEntry[] entries = { 
				new TabEntry("GENERAL", Msg.getString("StepAndRepeatNumericPanel.tab.Job"), 0, Msg.getString("StepAndRepeatNumericPanel.tab.caption.Job"), tabGeneral, false),
				new TabEntry("SHEET", Msg.getString("StepAndRepeatNumericPanel.tab.SheetAndPlate"), 1, Msg.getString("StepAndRepeatNumericPanel.tab.caption.SheetAndPlate"), tabSheet, false),
				new TabEntry("FILLGEN", Msg.getString("StepAndRepeatNumericPanel.tab.FillingGen"), 1, Msg.getString("StepAndRepeatNumericPanel.tab.caption.FillingGen"), tabFillingGen, false),
				new TabEntry("MARKS", Msg.getString("StepAndRepeatNumericPanel.tab.Marks"), 1, Msg.getString("StepAndRepeatNumericPanel.tab.caption.Marks"), tabMarks, false),						
				new TabEntry("GRID", Msg.getString("StepAndRepeatNumericPanel.tab.Grid"), 0, Msg.getString("StepAndRepeatNumericPanel.tab.caption.Grid"), tabGrid, true),
				new TabEntry("FILL", Msg.getString("StepAndRepeatNumericPanel.tab.Filling"), 1, Msg.getString("StepAndRepeatNumericPanel.tab.caption.Filling"), tabFilling, true),
				null,
					};
		return entries;
	}

	@Override
	protected void updaleImpl() {
		// Called from the base update after createTabEntries has set these fields. The preview,
		// the card selection and the grid selector are refreshed only after this returns.
		tabGeneral.update();
		tabFillingGen.update();
		tabSheet.update();
		tabGrid.update();
		tabFilling.update();
		tabMarks.update();
	}
}
