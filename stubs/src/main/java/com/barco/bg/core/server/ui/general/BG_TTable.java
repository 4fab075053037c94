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
		getColumnModel().getColumn(pColumn).setHeaderRenderer(null);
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
}
