package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.LineBorder;

/**
 * Builds its layout and listeners lazily on the first update call. Subclasses supply the tabs
 * through createTabEntries and refresh them in updaleImpl.
 */
public abstract class StepAndRepeatBasePanel extends TGF_TAbstractOptionsPanel {
	
	private boolean						mInitialized;
	private boolean						iNumericMode;
	private TabEntry[] 					iTabs;

	protected PreviewPanel				preview;
	private GridSelectorPanel			gridSelector;

	private JLabel						lblSelectedPanelCaption;
	private JPanel						selectedPanel;
	
	
	
	/**
	 * Creates the panel with a new model in numeric mode.<br>
	 */
	public StepAndRepeatBasePanel() {
		super(new StepAndRepeatTaskModel());
		iNumericMode = true;							// Numeric UI
	}
	
	/**
	 * Creates the panel for the given model.<br>
	 * 
	 * @param aModel StepAndRepeatTaskModel
	 * @param aNumericMode true for the numeric UI
	 */
	public StepAndRepeatBasePanel(StepAndRepeatTaskModel aModel, boolean aNumericMode) {
		super(aModel);
		iNumericMode = aNumericMode;
	}

	
	public boolean isPackable() {
		return true;
	}

	protected void createBasePanel() {
		StepAndRepeatTaskModel	stModel = (StepAndRepeatTaskModel) getModel();

		// No base color
		setOpaque(false);
		
		// General Layout of the Dialog
		setLayout(new BorderLayout(0, 0));
		
		// Split Pane in the middle (horizontal split).
		// On the right side we have the selected Panel
		// On the left side we split again (vertical split) to have the Grid selector table at the top
		// and the Preview Area at the bottom.
		JSplitPane splitPane = new JSplitPane();
		splitPane.setDividerSize(10);
		splitPane.setOpaque(false);
		splitPane.setBorder(null);
		add(splitPane);

		// The selected Panel. Create with a panel header with Caption (label at the top) and with a CardLayout-Panel underneath
		JPanel selPanel = new JPanel();
		selPanel.setLayout(new BorderLayout(0, 0));

		// Header label
		lblSelectedPanelCaption = new JLabel("Selected Options");
		selPanel.add(lblSelectedPanelCaption, BorderLayout.NORTH);

		// CardLayout panel with the all Tabs
		selectedPanel = new JPanel();
		selPanel.add(selectedPanel, BorderLayout.CENTER);

		selectedPanel.setLayout(new CardLayout(0, 0));
		// Called here, on the first update, rather than in the constructor. Subclasses create
		// their tab panels inside this call, so updaleImpl only works after it has run.
		iTabs = createTabEntries(stModel);				// Create Tabs (Declared in subclass)
		if (iTabs != null) {
			// Null entries are skipped; the subclasses end their arrays with null.
			for (TabEntry tabEntry : iTabs)
				if (tabEntry != null) {
					tabEntry.tab.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
					selectedPanel.add(tabEntry.id, tabEntry.tab);
				}
		} else {
			JPanel dummy = new GeneralPanel(stModel, true);
			dummy.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
			selectedPanel.add("DUMMY", dummy);
		}

		// Left part (vertical split-Pane)
		JSplitPane leftSplitPane = new JSplitPane();
		leftSplitPane.setDividerSize(12);
		leftSplitPane.setOpaque(false);
		leftSplitPane.setBorder(null);
		leftSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLeftComponent(leftSplitPane);
		splitPane.setRightComponent(selPanel);

		// The bottom part of the splitter is the preview area.
		JPanel previewPanel = new JPanel();
		// In a vertical split the right component is placed at the bottom.
		leftSplitPane.setRightComponent(previewPanel);
		previewPanel.setLayout(new BorderLayout(0, 0));

		JLabel lblPreview = new JLabel(Msg.getString("StepAndRepeatBasePanel.label.Preview"));
		previewPanel.add(lblPreview, BorderLayout.NORTH);

		// Smaller font for "Preview" Label
		lblPreview.setFont(lblPreview.getFont().deriveFont(lblPreview.getFont().getSize()-1f));

		JPanel previewSubPanel = new JPanel();
		previewSubPanel.setBorder(new LineBorder(new Color(169, 169, 169)));
		previewPanel.add(previewSubPanel, BorderLayout.CENTER);
		previewSubPanel.setLayout(new BorderLayout(0, 0));

		// And here it is, the PreviewPanel
		preview = new PreviewPanel(stModel);
		previewSubPanel.add(preview);
		preview.setLayout(new BorderLayout(0, 0));

		// The Grid Selector Table at the top part
		gridSelector = new GridSelectorPanel(stModel, iTabs, iNumericMode);

		// Again inserted into a JPanel with BorderLayout to get the "Task Options:" Label on top
		JPanel gridSelectorPanel = new JPanel();
		gridSelectorPanel.setLayout(new BorderLayout(0, 0));
		JLabel lblTaskOpt = new JLabel(Msg.getString("StepAndRepeatBasePanel.label.TaskOptions"));
		gridSelectorPanel.add(lblTaskOpt, BorderLayout.NORTH);
		gridSelectorPanel.add(gridSelector);
		// In a vertical split the left component is placed at the top.
		leftSplitPane.setLeftComponent(gridSelectorPanel);
	}

	protected void registerListeners(StepAndRepeatTaskModel aStModel) {
		// Logs every model property change to standard output.
		aStModel.addPropertyChangeListener(new DebugChangeListener());

		UpdatePreviewListener prevListener = new UpdatePreviewListener();
		aStModel.addPropertyChangeListener("MediaBoxWidth", prevListener);
		aStModel.addPropertyChangeListener("MediaBoxHeight", prevListener);
		aStModel.addPropertyChangeListener("Scale.X", prevListener);
		aStModel.addPropertyChangeListener("Scale.Y", prevListener);
		aStModel.addPropertyChangeListener("TrimBoxWidth", prevListener);
		aStModel.addPropertyChangeListener("TrimBoxHeight", prevListener);
		aStModel.addPropertyChangeListener("TrimOffsetX", prevListener);
		aStModel.addPropertyChangeListener("TrimOffsetY", prevListener);
		aStModel.addPropertyChangeListener("TrimAnchorPoint", prevListener);

		// Changes of the Grids and of the first grid update the PreviewPanel
		aStModel.addPropertyChangeListener("Grids", prevListener);
		// Only the first grid's sub-properties are listened for here; edits to other grids reach
		// this listener only through the "Grids" property.
		aStModel.addPropertyChangeListener("Grids/0/AnchorName", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/AnchorPoint", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/GridOffsetX", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/GridOffsetY", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/GridSizeX", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/GridSizeY", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/CellSizeX", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/CellSizeY", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/GapSizeX", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/GapSizeY", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/Bleed", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/UseBleed", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/HeadTurns", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/Rotation", prevListener);

		// Stagger settings
		aStModel.addPropertyChangeListener("Grids/0/Stagger.Mode", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/Stagger.Type", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/Stagger.Offset", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/Stagger.Repeat", prevListener);
		aStModel.addPropertyChangeListener("Grids/0/Stagger.Partial", prevListener);

		// Listener for the Grid Selector
		GridSelectorListener gridSelectorListener = new GridSelectorListener();
		// The two selection properties are the keys read back in updatePanelSelection.
		aStModel.addPropertyChangeListener("$SelectedGrid", gridSelectorListener);
		aStModel.addPropertyChangeListener("$SelectedTab", gridSelectorListener);
	}

	public final void update() {
		// Ensures the layout and listeners are built once; a second run would add duplicate
		// components and listeners.
		if (!mInitialized) {
			createBasePanel();
			registerListeners((StepAndRepeatTaskModel) getModel());

			mInitialized = true;
		}
		// The subclass tabs are refreshed first. preview and gridSelector exist only after
		// createBasePanel has run.
		updaleImpl();
		preview.update();
		updatePanelSelection();
		gridSelector.update();
	}

	protected abstract void updaleImpl();

	private void updatePanelSelection() {
		// $SelectedGrid must be a non-null Integer and counts from 1: a value of 1 selects preview
		// index 0, and "1" is put into the caption.
		int curGrid = ((Integer) getModel().getOption("$SelectedGrid")).intValue();
		TabEntry tabEntry = getTabForID((String) getModel().getOption("$SelectedTab"));
		// An unknown or missing tab id falls back to the first entry, which must not be null.
		if (tabEntry == null)
			tabEntry = iTabs[0];
		
		// Display this grid in the preview and select it
		preview.setSelectedGrid(curGrid - 1);
		preview.repaint();
			
		((CardLayout) selectedPanel.getLayout()).show(selectedPanel, tabEntry.id);
		// The caption is a translation template that takes the grid number as its argument.
		lblSelectedPanelCaption.setText(Loc.translate(tabEntry.caption, String.valueOf(curGrid)));		
	}
			
	/**
	 * Null entries are skipped. Returns null when no id matches, including when id is null.
	 */
	private TabEntry getTabForID(String id) {
		for (TabEntry entry : iTabs) {
			if (entry != null && entry.id.equals(id))
				return entry;
		}
		return null;
	}

	

	protected abstract TabEntry[] createTabEntries(StepAndRepeatTaskModel aModel);



	/**
	 * Describes one tab. id is both its CardLayout card name and the value matched against
	 * $SelectedTab, so ids must be unique.
	 */
	static class TabEntry {
		public String	id;
		public boolean	grid;
		public String	name;
		public int		indent;
		public String	caption;
		public JPanel	tab;

		public TabEntry(String id, String name, int indent, String caption, JPanel tab, boolean grid) {
			this.id = id;
			this.name = name;
			this.indent = indent;
			this.caption = caption;
			this.tab = tab;
			this.grid = grid;
		}
	}

	private class DebugChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent anEvent) {
			System.out.println("propertyChange: " + anEvent.getPropertyName() + " " + anEvent.getOldValue() + " -> " + anEvent.getNewValue());
		}

	}

	private class UpdatePreviewListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent anEvent) {
			// Recomputes the preview before repainting it.
			preview.update();
			preview.repaint();
		}
	}

	private class GridSelectorListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent anEvent) {
			updatePanelSelection();
		}

	}

}
