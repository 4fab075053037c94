// Stand-in for the platform's sort header renderer (BG_TSortTableHeaderRenderer): the table's header look with an arrow on the sorted column.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BG_TSortTableHeaderRenderer extends DefaultTableCellRenderer
{
	private int iSortedColumn = -1;
	private boolean iAscending = true;
	private final TableCellRenderer iBase = new javax.swing.table.JTableHeader().getDefaultRenderer();

	public void setSorted(int pModelColumn, boolean pAscending)
	{
		iSortedColumn = pModelColumn;
		iAscending = pAscending;
	}

	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
	{
		String lText = pValue == null ? "" : pValue.toString();
		if (pTable != null && pTable.convertColumnIndexToModel(pColumn) == iSortedColumn)
			lText = lText + (iAscending ? " \u25b2" : " \u25bc");
		if (pTable != null)
			return iBase.getTableCellRendererComponent(pTable, lText, pSelected, pFocus, pRow, pColumn);
		setText(lText);
		setHorizontalAlignment(JLabel.CENTER);
		return this;
	}
}
