/*
 * Shows the grids of a step-and-repeat setup as a one-column list and lets the user add or remove
 * grids. The list starts with rows for any tabs that belong to no grid, followed by the same group
 * of tab rows repeated for each grid. The grid list lives in the shared model under OPTION_GRIDS.
 * GridTableModel maps list rows to grid numbers and tab entries; each add or delete changes a copy
 * of the Vector, renumbers it and stores it back. Selection changes publish the selected grid and
 * tab into the model, and a model property for grid editing switches the add and remove buttons.
 * iNrOfGrids stays 1 until update() reads the stored Vector.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSegmentedGradientBox;
import com.barco.bg.core.server.ui.general.BG_TSegmentedGradientButtonUI;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.dorviza.server.stepandrepeattask.panel.StepAndRepeatBasePanel.TabEntry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class GridSelectorPanel extends JPanel
{
	/**
	 * Model key for the Vector of per-grid Hashtables; grid number n, counted from 1, is stored at
	 * index n-1.
	 */
	static final String OPTION_GRIDS          = "Grids";
	static final String OPTION_SELECTED_GRID = "$SelectedGrid"; // Integer: number of the selected grid
	static final String OPTION_SELECTED_TAB  = "$SelectedTab";  // String: ID of the selected tab
	static final String OPTION_GRID_EDITING  = "$GridEditing";  // Boolean: true if grids may be added or removed

	private StepAndRepeatTaskModel iModel;
	private boolean iNumericMode;
	private GridTableModel iTableModel;
	private BG_TTable iTable;
	private BG_TScrollPane iScrollPane;
	private JButton iButtonAdd;
	private JButton iButtonRemove;
	/**
	 * Add depends on iButtonsEnabled alone; remove needs both this and iRemoveEnabled, which the
	 * selection handler sets.
	 */
	private boolean iButtonsEnabled = true;
	private boolean iRemoveEnabled = false;

	public GridSelectorPanel(StepAndRepeatTaskModel model, TabEntry[] tabs, boolean numericMode)
	{
		super();
		iModel = model;
		iTableModel = new GridTableModel(iModel, OPTION_GRIDS, tabs);
		iNumericMode = numericMode;
		createPanel();
	}

	private void createPanel()
	{
		setOpaque(false);
		iTable = new BG_TTable(iTableModel);
		iTable.setTableHeader(null);
		iTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		iTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler());
		iTable.getColumnModel().getColumn(0).setCellRenderer(new BG_TDefaultTableCellRenderer());
		// With no editor here and an empty setValueAt in the table model, the list is read-only.
		iTable.getColumnModel().getColumn(0).setCellEditor(null);
		iTable.putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);
		iTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		iTable.setVisibleRowCount(6);
		iTable.setComponentPopupMenu(new JPopupMenu());
		iScrollPane = new BG_TScrollPane(iTable);
		iScrollPane.getViewport().setBackground(iTable.getBackground());
		if (BG_TSystem.MAC_OS_X)
		{
			iButtonAdd = new JButton(BG_TImageIcon.LoadImageFor("mac_plus"));
			iButtonAdd.setUI(new BG_TSegmentedGradientButtonUI());
			iButtonRemove = new JButton(BG_TImageIcon.LoadImageFor("mac_min"));
			iButtonRemove.setEnabled(false);
			iButtonRemove.setUI(new BG_TSegmentedGradientButtonUI());

			BG_TSegmentedGradientBox buttons = new BG_TSegmentedGradientBox();
			buttons.add(iButtonAdd);
			buttons.add(iButtonRemove);
			buttons.add(BG_TSegmentedGradientBox.createHorizontalGlue());

			// The panel takes the scroll pane's border and the scroll pane gets an empty one, so
			// one border wraps both the list and the button bar.
			setBorder(iScrollPane.getBorder());
			iScrollPane.setBorder(BorderFactory.createEmptyBorder());
			setLayout(new BorderLayout(0, 0));
			add(iScrollPane, BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
		}
		else
		{
			iButtonAdd = new JButton(BG_TImageIcon.LoadImageFor("snr_grid_add"));
			iButtonAdd.setMargin(new Insets(4, 8, 4, 8));
			iButtonRemove = new JButton(BG_TImageIcon.LoadImageFor("snr_grid_remove"));
			iButtonRemove.setMargin(new Insets(4, 8, 4, 8));
			iButtonRemove.setEnabled(false);

			setLayout(new GridBagLayout());

			Box buttons = Box.createHorizontalBox();
			buttons.add(iButtonAdd);
			buttons.add(Box.createHorizontalStrut(5));
			buttons.add(iButtonRemove);
			buttons.add(Box.createHorizontalGlue());

			setLayout(new BorderLayout(0, 5));
			add(iScrollPane, BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
		}

		Dimension size = new Dimension(120, 160);
		setMinimumSize(size);
		setPreferredSize(size);

		// The Delete key is routed through the remove button (see DeleteRowsAction), so it obeys
		// the same enabled state.
		iTable.getActionMap().put("deleteRows", new DeleteRowsAction());
		iTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteRows");
		ButtonHandler buttonHandler = new ButtonHandler();
		iButtonAdd.addActionListener(buttonHandler);
		iButtonRemove.addActionListener(buttonHandler);

		iModel.addPropertyChangeListener(OPTION_GRID_EDITING, new GridEditingListener());
	}

	/**
	 * Seeds one default grid, with fill parameters, when the model has no grid list yet, then
	 * refreshes the row count and buttons. With nothing selected, row 0 is selected and focused,
	 * which also runs ListSelectionHandler and publishes that selection.
	 */
	public void update()
	{
		Vector options = (Vector) iModel.getOption(OPTION_GRIDS);
		if (options == null)
		{
			options = new Vector();
			options.addElement(getDefaultGridParameters(iNumericMode, true));
			iModel.setOption(OPTION_GRIDS, options);
		}
		iTableModel.update();
		updateButtons();
		if (iTable.getSelectedRowCount() == 0)
		{
			iTable.changeSelection(0, 0, false, false);
			iTable.grabFocus();
		}
	}

	private void updateButtons()
	{
		iButtonAdd.setEnabled(iButtonsEnabled);
		iButtonRemove.setEnabled(iButtonsEnabled && iRemoveEnabled);
	}

	public void setButtonsEnabled(boolean value)
	{
		iButtonsEnabled = value;
		updateButtons();
	}

	/**
	 * Copies the selected grid's parameters and appends the copy as the last grid. With no
	 * selection the grid is -1, and on a non-grid row it is 0; getGridParametersAtIndex maps both
	 * to the last grid. Hashtable.clone is shallow, so values held by reference are shared with
	 * the source grid.
	 */
	private void addGrid()
	{
		int selectedGrid = iTableModel.getGridForRow(iTable.getSelectedRow());
		Hashtable selectedGridOptions = iTableModel.getGridParametersAtIndex(selectedGrid);
		Hashtable newGridOptions = (Hashtable) selectedGridOptions.clone();
		int newGrid = iTableModel.insertNewGridAtIndex(newGridOptions, -1);
		iTable.changeSelection(iTableModel.getRowForGrid(newGrid), 0, false, false);
		iTable.grabFocus();
	}

	/**
	 * The table model turns the selected rows into distinct grid numbers; rows above the first
	 * grid row delete nothing.
	 */
	private void deleteSelectedGrids()
	{
		int[] rows = iTable.getSelectedRows();
		iTableModel.deleteGridsAt(rows);
	}

	/**
	 * Any new value other than Boolean.TRUE, including null, disables both buttons.
	 */
	public class GridEditingListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			Object editing = evt.getNewValue();
			setButtonsEnabled(Boolean.TRUE.equals(editing));
		}
	}

	private class ButtonHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source == iButtonAdd)
			{
				addGrid();
			}
			else if (source == iButtonRemove)
			{
				deleteSelectedGrids();
			}
		}
	}

	/**
	 * Clicking the button rather than deleting directly means Delete does nothing while remove is
	 * disabled, for example when every grid is selected.
	 */
	private class DeleteRowsAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			if (iButtonRemove.isVisible() && iButtonRemove.isEnabled())
			{
				iButtonRemove.doClick();
			}
		}
	}

	private class ListSelectionHandler implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Propagate selected row as grid/tab options for communication with other panels / renderers.
			int minRow = iTable.getSelectedRow();
			int selectedGrid = iTableModel.getGridForRow(minRow);
			iModel.setOption(OPTION_SELECTED_GRID, selectedGrid);
			String selectedTab = iTableModel.getTabID(minRow);
			iModel.setOption(OPTION_SELECTED_TAB, selectedTab);
			int[] rows = iTable.getSelectedRows();
			int[] grids = iTableModel.getGridsForRows(rows);
			// Remove is enabled only when at least one grid is selected but not all of them, so
			// the UI keeps at least one grid; with 3 grids, selecting rows of grids 1 and 3 gives
			// length 2 and enables it.
			iRemoveEnabled = (grids.length > 0 && grids.length < iTableModel.getNrOfGrids());
			updateButtons();
		}
	}

	/**
	 * Rows are laid out as iFirstGridRow rows for non-grid tabs, then one block of iNrGridRows
	 * rows per grid. E.g. tabs [general, layout, fill] with only the last two marked grid give
	 * iFirstGridRow 1 and iNrGridRows 2. With 3 grids that makes 1 + 3*2 = 7 rows, and row 4 is
	 * grid (4-1)/2+1 = 2 with tab 1 + (3%2) = 2, fill.
	 */
	private static class GridTableModel extends AbstractTableModel implements IOptions
	{
		private StepAndRepeatTaskModel iOptionsModel;
		private String iOptionsName;
		private TabEntry[] iTabs;
		private int iSelectedGrid = -1;
		private String iSelectedTab;
		private boolean iGridEditing = true;
		private int iNrOfGrids = 1;
		private int iFirstGridRow = 0;
		private int iNrGridRows = 1;

		public GridTableModel(StepAndRepeatTaskModel model, String name, TabEntry[] tabs)
		{
			super();
			iOptionsModel = model;
			iOptionsName = name;
			iTabs = tabs;
			// The loop sets the real values; the row arithmetic assumes the grid tabs sit next to
			// each other starting at iFirstGridRow.
			iFirstGridRow = -1;
			iNrGridRows = 0;
			for (int i = 0; iTabs != null && i < iTabs.length; i++)
			{
				TabEntry tab = iTabs[i];
				if (tab != null)
				{
					if (tab.grid)
					{
						iNrGridRows++;
					}
					if (iFirstGridRow < 0)
					{
						if (tab.grid)
						{
							iFirstGridRow = i;
						}
					}
				}
			}
			// Registers this object with the model for these three keys, which setValue and
			// getValue below handle.
			iOptionsModel.registerHandler(OPTION_SELECTED_GRID, this);
			iOptionsModel.registerHandler(OPTION_SELECTED_TAB, this);
			iOptionsModel.registerHandler(OPTION_GRID_EDITING, this);
		}

		public int getNrOfGrids()
		{
			return iNrOfGrids;
		}

		public int getRowForGrid(int gridNr)
		{
			// Inverse of getGridForRow for grids 1 and up: in the class example, grid 2 starts at
			// row 1 + 1*2 = 3.
			return iFirstGridRow + (gridNr - 1) * iNrGridRows;
		}

		public int getGridForRow(int row)
		{
			int grid = -1;
			if (row >= 0 && row < getRowCount())
			{
				// Rows above the first grid row belong to grid 0; rows out of range give -1.
				if (row < iFirstGridRow)
				{
					grid = 0;
				}
				else
				{
					grid = ((row - iFirstGridRow) / iNrGridRows) + 1;
				}
			}
			return grid;
		}

		public int[] getGridsForRows(int[] rows)
		{
			// The TreeSet drops duplicates and sorts ascending, so several rows of one grid count
			// once; rows {0,1,2,5} in the class example give {1,3}, with grid 0 skipped.
			SortedSet gridSet = new TreeSet();
			int nrOfGrids = getNrOfGrids();
			for (int i=0, l=rows.length; i<l; i++)
			{
				int grid = getGridForRow(rows[i]);
				if (grid <= 0 || grid > nrOfGrids)
				{
					continue;
				}
				gridSet.add(grid);
			}
			int i = 0;
			int[] grids = new int[gridSet.size()];
			for (Iterator j = gridSet.iterator(); j.hasNext(); )
			{
				int g = (Integer) j.next();
				grids[i++] = g;
			}
			return grids;
		}

		private TabEntry getTabEntry(int row)
		{
			if (row >= 0 && row < getRowCount())
			{
				if (row < iFirstGridRow)
				{
					return iTabs[row];
				}
				else
				{
					// Every grid block repeats the same tab entries, so the offset within the
					// block picks the tab.
					int i = iFirstGridRow + ((row - iFirstGridRow) % iNrGridRows);
					return iTabs[i];
				}
			}
			return null;
		}

		public String getTabID(int row)
		{
			TabEntry tab = getTabEntry(row);
			if (tab != null)
			{
				return tab.id;
			}
			return null;
		}

		public Hashtable<String, Object> getGridParametersAtIndex(int index)
		{
			Vector options = (Vector) iOptionsModel.getOption(iOptionsName);
			// An index of 0 or less selects the last grid.
			int i = (index > 0 ? index - 1 : (options.size() - 1));
			return (Hashtable<String, Object>) options.get(i);
		}

		public int insertNewGridAtIndex(Hashtable<String, Object> values, int index)
		{
			Vector options = (Vector) iOptionsModel.getOption(iOptionsName);
			// Changes a copy, so the stored Vector itself is not modified before setOption
			// replaces it.
			Vector newOptions = new Vector(options);
			// A negative index appends; the return value is the new grid's 1-based number.
			int i = (index >= 0 ? index : newOptions.size());
			newOptions.insertElementAt(values, i);
			StepAndRepeatTaskModel.renameGrids(newOptions);

			// iNrOfGrids is updated before the event fires, so getRowCount already includes the
			// new rows.
			iNrOfGrids = newOptions.size();
			iOptionsModel.updateFormulaTNames(iNrOfGrids);

			iOptionsModel.setOption(OPTION_GRIDS, newOptions);
			int row = getRowForGrid(i + 1);
			fireTableRowsInserted(row, row + iNrGridRows - 1);
			return i + 1;
		}

		public void deleteGridsAt(int[] rows)
		{
			Vector options = (Vector) iOptionsModel.getOption(iOptionsName);
			Vector newOptions = new Vector(options);
			boolean dirty = false;
			int[] grids = getGridsForRows(rows);
			// Going from the highest grid down keeps the lower Vector indices valid and leaves the
			// row range of each lower grid unchanged while deleting.
			for (int i=grids.length - 1; i>=0; i--)
			{
				int grid = grids[i];
				if (grid >= 1)
				{
					newOptions.removeElementAt(grid - 1);
					dirty = true;
					int row = getRowForGrid(grid);
					fireTableRowsDeleted(row, row + iNrGridRows - 1);
				}
			}
			// Renumbering, name updates and storing happen only if at least one grid was removed.
			if (dirty)
			{
				StepAndRepeatTaskModel.renameGrids(newOptions);

				iNrOfGrids = newOptions.size();
				iOptionsModel.updateFormulaTNames(iNrOfGrids);

				iOptionsModel.setOption(OPTION_GRIDS, newOptions);
			}
		}

		public void update()
		{
			Vector options = (Vector) iOptionsModel.getOption(iOptionsName);
			iNrOfGrids = options.size();
			fireTableDataChanged();
		}

		public int getColumnCount()
		{
			return 1;
		}

		public int getRowCount()
		{
			return iFirstGridRow + iNrOfGrids * iNrGridRows;
		}

		public Object getValueAt(int row, int column)
		{
			return getFormattedTabName(getTabEntry(row), getGridForRow(row));
		}

		/**
		 * Prefixes four spaces per indent level and passes the grid number as text when
		 * translating the tab name; rows above the grids pass 0.
		 */
		private Object getFormattedTabName(TabEntry tab, int gridNr)
		{
			if (tab == null)
			{
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<tab.indent; i++)
			{
				sb.append("    ");
			}
			sb.append(Loc.translate(tab.name, String.valueOf(gridNr)));
			return sb.toString();
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
		}

		/**
		 * Stores the value for one of the three registered keys and returns the previous one; any
		 * other key changes nothing and returns null. The selected grid expects an Integer.
		 */
		public Object setValue(String key, Object value)
		{
			Object oldValue = null;
			if (OPTION_SELECTED_GRID.equals(key))
			{
				oldValue = iSelectedGrid;
				iSelectedGrid = (Integer) value;
			}
			else if (OPTION_SELECTED_TAB.equals(key))
			{
				oldValue = iSelectedTab;
				iSelectedTab = (String) value;
			}
			else if (OPTION_GRID_EDITING.equals(key))
			{
				oldValue = iGridEditing;
				iGridEditing = Boolean.TRUE.equals(value);
			}
			return oldValue;
		}

		public Object getValue(String key)
		{
			if (OPTION_SELECTED_GRID.equals(key))
			{
				return iSelectedGrid;
			}
			else if (OPTION_SELECTED_TAB.equals(key))
			{
				return iSelectedTab;
			}
			else if (OPTION_GRID_EDITING.equals(key))
			{
				return iGridEditing;
			}
			return null;
		}
	}

	/**
	 * Name is always NewGrid; numericMode adds the geometry entries and fillParameters the Fill
	 * entries, all stored as strings.
	 */
	public static Hashtable<String, Object> getDefaultGridParameters(boolean numericMode, boolean fillParameters)
	{
		Hashtable<String, Object> p = new Hashtable();
		p.put("Name", "NewGrid");
		if (numericMode)
		{
			p.put("CellSizeX", "60.0");
			p.put("CellSizeY", "50.0");
			p.put("Rotation", "0");
			p.put("DieShapeMask", "$trimbox$");
			p.put("GridSizeX", "2");
			p.put("GridSizeY", "2");
			p.put("GapSizeX", "0.0");
			p.put("GapSizeY", "0.0");
			p.put("HeadTurns", "0");
			p.put("AnchorName", "$trimbox$");
			p.put("AnchorPoint", "tl2tl");
			p.put("GridOffsetX", "0.0");
			p.put("GridOffsetY", "0.0");
			p.put("Stagger.Mode", "0");
			p.put("Stagger.Type", "rel");
			p.put("Stagger.Offset", "50.0");
			p.put("Stagger.Repeat", "2");
			p.put("Stagger.Partial", "false");
			p.put("UseBleed", "true");
			p.put("Bleed", "2.0");
			p.put("OuterBleed", "all");
			p.put("Rollover", "None");
			p.put("ClipOverlaps", "false");
			p.put("OverlapDistance", "2.0");
		}
		if (fillParameters)
		{
			p.put("Fill.Mode", "job");
			p.put("Fill.Start", "TL");
			p.put("Fill.Dir", "columns");
			p.put("Fill.BlockType", "job");
			p.put("Fill.BlockSize", "1");
			p.put("Fill.UseGap", "FALSE");
			p.put("Fill.GapSize", "1");
		}
		return p;
	}
}
