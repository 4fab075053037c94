// Stand-in for the platform's table (BG_TTable): a JTable with per-column sorting, header alignment and icons, and a visible row count.
package com.barco.bg.core.server.ui.general;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class BG_TTable extends JTable
{
	private final Map<Integer, Boolean> iSortable = new HashMap<Integer, Boolean>();
	private int iVisibleRowCount = -1;

	public BG_TTable()
	{
	}

	public BG_TTable(TableModel pModel)
	{
		super(pModel);
	}

	public void setSortable(int pColumn, boolean pSortable)
	{
		iSortable.put(pColumn, pSortable);
	}

	public boolean isSortable(int pColumn)
	{
		return !Boolean.FALSE.equals(iSortable.get(pColumn));
	}

	public void setColumnHeaderAlignment(int pColumn, int pAlignment)
	{
		getColumnModel().getColumn(pColumn).setHeaderRenderer(new AlignedHeaderRenderer(pAlignment));
	}

	public void setColumnHeaderIcon(int pColumn, Icon pIcon)
	{
		getColumnModel().getColumn(pColumn).setHeaderValue(pIcon);
	}

	public void setVisibleRowCount(int pRows)
	{
		iVisibleRowCount = pRows;
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension lSize = super.getPreferredScrollableViewportSize();
		return iVisibleRowCount < 0 ? lSize : new Dimension(lSize.width, iVisibleRowCount * getRowHeight());
	}

	/** Sort direction of a column header. */
	public enum SortOrder { ASCENDING, DESCENDING, UNSORTED }

	private int iSelectedColumnHeader = -1;
	private final Map<Integer, SortOrder> iSortOrders = new HashMap<Integer, SortOrder>();

	public BG_TTable(TableModel pModel, javax.swing.table.TableColumnModel pColumnModel, javax.swing.ListSelectionModel pSelectionModel)
	{
		super(pModel, pColumnModel, pSelectionModel);
	}

	/** The model index of the column whose header is selected (the sorted column), or -1. */
	public int getSelectedColumnHeader()
	{
		return iSelectedColumnHeader;
	}

	/** Selects the header of a model column; listeners of "selectedColumnHeader" sort on it. */
	public void selectColumnHeader(int pColumn)
	{
		int lOld = iSelectedColumnHeader;
		iSelectedColumnHeader = pColumn;
		if (pColumn >= 0 && !iSortOrders.containsKey(pColumn))
			iSortOrders.put(pColumn, SortOrder.ASCENDING);
		firePropertyChange("selectedColumnHeader", lOld, pColumn);
		if (getTableHeader() != null)
			getTableHeader().repaint();
	}

	public SortOrder getSortOrder(int pColumn)
	{
		SortOrder lOrder = iSortOrders.get(pColumn);
		return lOrder == null ? SortOrder.ASCENDING : lOrder;
	}

	public void setSortOrder(int pColumn, SortOrder pOrder)
	{
		SortOrder lOld = getSortOrder(pColumn);
		iSortOrders.put(pColumn, pOrder);
		firePropertyChange("sortOrder", lOld, pOrder);
		if (getTableHeader() != null)
			getTableHeader().repaint();
	}

	/** A click on a sortable header selects it; a click on the selected one reverses its order. The sorted header shows an arrow. */
	protected javax.swing.table.JTableHeader createDefaultTableHeader()
	{
		final javax.swing.table.JTableHeader lHeader = super.createDefaultTableHeader();
		final javax.swing.table.TableCellRenderer lBase = lHeader.getDefaultRenderer();
		lHeader.setDefaultRenderer(new javax.swing.table.TableCellRenderer()
		{
			public java.awt.Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
			{
				Object lValue = pValue;
				int lModel = pTable.convertColumnIndexToModel(pColumn);
				if (lModel >= 0 && lModel == iSelectedColumnHeader && !(pValue instanceof Icon))
					lValue = (pValue == null ? "" : pValue) + (getSortOrder(lModel) == SortOrder.DESCENDING ? " \u25bc" : " \u25b2");
				java.awt.Component lComponent = lBase.getTableCellRendererComponent(pTable, pValue instanceof Icon ? null : lValue, pSelected, pFocus, pRow, pColumn);
				if (pValue instanceof Icon && lComponent instanceof javax.swing.JLabel)
					((javax.swing.JLabel) lComponent).setIcon((Icon) pValue);
				else if (lComponent instanceof javax.swing.JLabel)
					((javax.swing.JLabel) lComponent).setIcon(null);
				return lComponent;
			}
		});
		lHeader.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent pEvent)
			{
				if (!javax.swing.SwingUtilities.isLeftMouseButton(pEvent) || lHeader.getResizingColumn() != null)
					return;
				int lView = lHeader.getColumnModel().getColumnIndexAtX(pEvent.getX());
				if (lView < 0)
					return;
				int lModel = convertColumnIndexToModel(lView);
				if (!isSortable(lModel))
					return;
				if (lModel == iSelectedColumnHeader)
					setSortOrder(lModel, getSortOrder(lModel) == SortOrder.ASCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING);
				else
					selectColumnHeader(lModel);
			}
		});
		return lHeader;
	}

	/** Column widths and order (by identifier) and the sorted column, to be given back to setPreferences. */
	public Object getPreferences()
	{
		java.util.Hashtable<String, Object> lPrefs = new java.util.Hashtable<String, Object>();
		java.util.Vector<Object> lOrder = new java.util.Vector<Object>();
		java.util.Hashtable<Object, Integer> lWidths = new java.util.Hashtable<Object, Integer>();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++)
		{
			javax.swing.table.TableColumn lColumn = getColumnModel().getColumn(i);
			lOrder.add(lColumn.getIdentifier());
			lWidths.put(lColumn.getIdentifier(), lColumn.getWidth());
		}
		lPrefs.put("order", lOrder);
		lPrefs.put("widths", lWidths);
		lPrefs.put("sortColumn", iSelectedColumnHeader);
		lPrefs.put("sortOrder", getSortOrder(iSelectedColumnHeader).name());
		return lPrefs;
	}

	public void setPreferences(Object pPreferences)
	{
		if (!(pPreferences instanceof java.util.Hashtable))
			return;
		java.util.Hashtable<?, ?> lPrefs = (java.util.Hashtable<?, ?>) pPreferences;
		Object lOrder = lPrefs.get("order");
		Object lWidths = lPrefs.get("widths");
		javax.swing.table.TableColumnModel lColumns = getColumnModel();
		if (lOrder instanceof java.util.List)
		{
			int lTarget = 0;
			for (Object lId : (java.util.List<?>) lOrder)
			{
				for (int i = lTarget; i < lColumns.getColumnCount(); i++)
				{
					if (lId != null && lId.equals(lColumns.getColumn(i).getIdentifier()))
					{
						lColumns.moveColumn(i, lTarget++);
						break;
					}
				}
			}
		}
		if (lWidths instanceof Map)
		{
			for (int i = 0; i < lColumns.getColumnCount(); i++)
			{
				Object lWidth = ((Map<?, ?>) lWidths).get(lColumns.getColumn(i).getIdentifier());
				if (lWidth instanceof Integer)
					lColumns.getColumn(i).setPreferredWidth((Integer) lWidth);
			}
		}
		Object lSort = lPrefs.get("sortColumn");
		if (lSort instanceof Integer && (Integer) lSort >= 0 && lPrefs.get("sortOrder") != null)
		{
			iSortOrders.put((Integer) lSort, SortOrder.valueOf(lPrefs.get("sortOrder").toString()));
			selectColumnHeader((Integer) lSort);
		}
	}

	/** The header's own renderer with the text aligned as given (SwingConstants LEFT, CENTER, RIGHT ...). */
	private class AlignedHeaderRenderer implements javax.swing.table.TableCellRenderer
	{
		private final int iAlignment;

		AlignedHeaderRenderer(int pAlignment)
		{
			iAlignment = pAlignment;
		}

		public java.awt.Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
		{
			java.awt.Component lComponent = getTableHeader().getDefaultRenderer().getTableCellRendererComponent(pTable, pValue, pSelected, pFocus, pRow, pColumn);
			if (lComponent instanceof javax.swing.JLabel)
				((javax.swing.JLabel) lComponent).setHorizontalAlignment(iAlignment);
			return lComponent;
		}
	}
}
