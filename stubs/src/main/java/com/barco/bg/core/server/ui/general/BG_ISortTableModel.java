// Stand-in for the platform's sortable table model (BG_ISortTableModel): a table model over row data with a view-to-data index array, the sorted column and direction, and property-change support.
package com.barco.bg.core.server.ui.general;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class BG_ISortTableModel extends AbstractTableModel
{
	/** The rows; subclasses may keep their data elsewhere and override getRowCount. */
	protected Vector<Object[]> iTableData = new Vector<Object[]>();
	private int[] iIndexes = new int[0];
	private int iSortedColumn = -1;
	private boolean iSortedAscent = true;
	private final PropertyChangeSupport iChangeSupport = new PropertyChangeSupport(this);

	/** The value in data row pRow (not a view row). */
	public abstract Object getRealValueAt(int pRow, int pColumn);

	public abstract Vector saveSelected(int[] pRows);

	public abstract void setSelected(Vector pObjIdentifiers, JTable pTable);

	public abstract boolean sortingAllowed(int pColumn);

	public int getRowCount()
	{
		return iTableData.size();
	}

	/** pRow is a view row, mapped through the indexes to a data row. */
	public Object getValueAt(int pRow, int pColumn)
	{
		int[] lIndexes = iIndexes;
		return getRealValueAt(pRow < lIndexes.length ? lIndexes[pRow] : pRow, pColumn);
	}

	public int[] getIndexes()
	{
		return iIndexes;
	}

	public void setIndexes(int[] pIndexes)
	{
		iIndexes = pIndexes == null ? new int[0] : pIndexes;
	}

	/** Resets the indexes to the data order for the current row count, then sorts again if a column is sorted. */
	public void addIndexes()
	{
		int[] lIndexes = new int[getRowCount()];
		for (int i = 0; i < lIndexes.length; i++)
			lIndexes[i] = i;
		iIndexes = lIndexes;
		if (iSortedColumn >= 0 && iSortedColumn < getColumnCount() && sortingAllowed(iSortedColumn))
			new BG_TSorter(this).sort(iSortedColumn, iSortedAscent);
	}

	public int getSortedColumn()
	{
		return iSortedColumn;
	}

	public void setSortedColumn(int pColumn)
	{
		iSortedColumn = pColumn;
	}

	public boolean getSortedAscent()
	{
		return iSortedAscent;
	}

	public void setSortedAscent(boolean pAscent)
	{
		iSortedAscent = pAscent;
	}

	public void sortByColumn()
	{
		if (iSortedColumn >= 0 && sortingAllowed(iSortedColumn))
		{
			new BG_TSorter(this).sort(iSortedColumn, iSortedAscent);
			fireTableDataChanged();
		}
	}

	/** Header clicks sort on the clicked column; a second click on it reverses the direction. */
	public MouseListener getSortListener(final JTable pTable, final BG_TSortTableHeaderRenderer pRenderer)
	{
		return new MouseAdapter()
		{
			public void mouseClicked(MouseEvent pEvent)
			{
				int lView = pTable.getColumnModel().getColumnIndexAtX(pEvent.getX());
				if (lView < 0)
					return;
				int lColumn = pTable.convertColumnIndexToModel(lView);
				if (!sortingAllowed(lColumn))
					return;
				setSortedAscent(lColumn == iSortedColumn ? !iSortedAscent : true);
				setSortedColumn(lColumn);
				if (pRenderer != null)
					pRenderer.setSorted(lColumn, iSortedAscent);
				sortByColumn();
				pTable.getTableHeader().repaint();
			}
		};
	}

	public void addPropertyChangeListener(PropertyChangeListener pListener)
	{
		iChangeSupport.addPropertyChangeListener(pListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener pListener)
	{
		iChangeSupport.removePropertyChangeListener(pListener);
	}

	public void firePropertyChange(String pName, Object pOld, Object pNew)
	{
		iChangeSupport.firePropertyChange(pName, pOld, pNew);
	}
}
