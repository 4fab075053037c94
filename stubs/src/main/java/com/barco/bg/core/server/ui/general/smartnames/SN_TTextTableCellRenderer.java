// Stand-in for the smart name table renderer (SN_TTextTableCellRenderer): shows a cell as its formatter's text.
package com.barco.bg.core.server.ui.general.smartnames;

import com.barco.bg.core.server.ui.general.BG_IFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SN_TTextTableCellRenderer extends DefaultTableCellRenderer
{
	private final BG_IFormatter iFormatter;
	private com.barco.bg.core.server.ui.general.BG_IIconProvider iIcons;

	public SN_TTextTableCellRenderer(SN_TModel pModel, BG_IFormatter pFormatter)
	{
		iFormatter = pFormatter;
	}

	/** Shows each value with the icon the provider gives it. */
	public SN_TTextTableCellRenderer(SN_TModel pModel, BG_IFormatter pFormatter, com.barco.bg.core.server.ui.general.BG_IIconProvider pIcons)
	{
		iFormatter = pFormatter;
		iIcons = pIcons;
	}

	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
	{
		super.getTableCellRendererComponent(pTable, pValue == null ? "" : iFormatter.getString(pValue), pSelected, pFocus, pRow, pColumn);
		setIcon(iIcons == null || pValue == null ? null : iIcons.getIcon(pValue));
		return this;
	}
}
