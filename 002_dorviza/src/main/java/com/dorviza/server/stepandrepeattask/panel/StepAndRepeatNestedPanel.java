/*
 * Builds the nested-mode step and repeat editor on the base panel with numeric mode off. It
 * creates five tab panels on one shared model and lists them as TabEntry records for the card
 * layout and grid selector. It refreshes all five whenever the base panel's update runs.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.dorviza.server.dynamicmarkstask.panel.DynamicMarksPanel;

public class StepAndRepeatNestedPanel extends StepAndRepeatBasePanel {
	
	private GeneralPanel				tabGeneral;
	private FillingOrderPanel			tabFillingGen;
	private DynamicMarksPanel			tabMarks;
	private GridPanel					tabGrid;
	private FillingOrderPanel			tabFilling;


	
	public StepAndRepeatNestedPanel() {
		super(new StepAndRepeatTaskModel(), false);
	}

	@Override
	protected TabEntry[] createTabEntries(StepAndRepeatTaskModel aModel) {
		tabGeneral = new GeneralPanel(aModel, true, true);
		tabFillingGen = new FillingOrderPanel(aModel, true);
		tabMarks = new DynamicMarksPanel(aModel, true, false, true);
		tabGrid = new GridPanel(aModel, true);
		tabFilling = new FillingOrderPanel(aModel, false);
		// The trailing null entry is skipped by the base panel both when cards are added and when
		// tabs are looked up by id. GENERAL at index 0 is the card shown when $SelectedTab matches
		// no id.
		TabEntry[] tabs = new TabEntry[] {
				new TabEntry("GENERAL", Msg.getString("StepAndRepeatTemplatePanel.tab.Job"), 0, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Job"), tabGeneral, false),
				new TabEntry("FILLGEN", Msg.getString("StepAndRepeatTemplatePanel.tab.FillingGen"), 1, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.FillingGen"), tabFillingGen, false),
				new TabEntry("MARKS", Msg.getString("StepAndRepeatTemplatePanel.tab.Marks"), 1, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Marks"), tabMarks, false),
				new TabEntry("GRID", Msg.getString("StepAndRepeatTemplatePanel.tab.Grid"), 0, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Grid"), tabGrid, true),
				new TabEntry("FILL", Msg.getString("StepAndRepeatTemplatePanel.tab.Filling"), 1, Msg.getString("StepAndRepeatTemplatePanel.tab.caption.Filling"), tabFilling, true),
				null
		};
		return tabs;
	}

	@Override
	protected void updaleImpl() {
		// The base update runs createBasePanel, and so createTabEntries, before the first call
		// here, so these fields are already set.
		tabGeneral.update();
		tabFillingGen.update();
		tabMarks.update();
		tabGrid.update();
		tabFilling.update();
	}

}
