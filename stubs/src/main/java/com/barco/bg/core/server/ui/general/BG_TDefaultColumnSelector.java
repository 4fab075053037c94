// Stand-in for the platform's default column selector (BG_TDefaultColumnSelector): shows and hides a table's columns (given at construction) by removing them from and adding them back to its column model.
package com.barco.bg.core.server.ui.general;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BG_TDefaultColumnSelector implements BG_IColumnSelector
{
	private final JTable iTable;
	private final TableColumn[] iColumns;
	private final Set<Integer> iNotHidable = new HashSet<Integer>();

	public BG_TDefaultColumnSelector(JTable pTable, TableColumn[] pColumns)
	{
		iTable = pTable;
		iColumns = pColumns.clone();
	}

	public int getColumnCount()
	{
		return iColumns.length;
	}

	public TableColumn getTableColumn(int pIndex)
	{
		return iColumns[pIndex];
	}

	public void setTableColumn(int pIndex, TableColumn pColumn)
	{
		iColumns[pIndex] = pColumn;
	}

	public boolean isColumnShowable(int pIndex)
	{
		return true;
	}

	public boolean isColumnHidable(int pIndex)
	{
		return !iNotHidable.contains(pIndex);
	}

	public void setColumnHidable(int pIndex, boolean pHidable)
	{
		if (pHidable)
			iNotHidable.remove(pIndex);
		else
			iNotHidable.add(pIndex);
	}

	public boolean isColumnVisible(int pIndex)
	{
		TableColumnModel lModel = iTable.getColumnModel();
		for (int i = 0; i < lModel.getColumnCount(); i++)
			if (lModel.getColumn(i) == iColumns[pIndex])
				return true;
		return false;
	}

	/** A shown column goes back before the first visible column that followed it. */
	public void setColumnVisible(int pIndex, boolean pVisible)
	{
		if (pVisible == isColumnVisible(pIndex))
			return;
		TableColumnModel lModel = iTable.getColumnModel();
		if (!pVisible)
		{
			lModel.removeColumn(iColumns[pIndex]);
			return;
		}
		lModel.addColumn(iColumns[pIndex]);
		int lTarget = lModel.getColumnCount() - 1;
		for (int i = pIndex + 1; i < iColumns.length; i++)
		{
			for (int v = 0; v < lModel.getColumnCount() - 1; v++)
				if (lModel.getColumn(v) == iColumns[i] && v < lTarget)
					lTarget = v;
		}
		lModel.moveColumn(lModel.getColumnCount() - 1, lTarget);
	}
}
