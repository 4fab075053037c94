// Stand-in for the smart name table renderer (SN_TTextTableCellRenderer): shows a cell as its formatter's text; is itself that formatter.
package com.barco.bg.core.server.ui.general.smartnames;

import com.barco.bg.core.server.ui.general.BG_IFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SN_TTextTableCellRenderer<T> extends DefaultTableCellRenderer implements BG_IFormatter<T>
{
	private final BG_IFormatter<T> iFormatter;
	private com.barco.bg.core.server.ui.general.BG_IIconProvider<T> iIcons;

	public SN_TTextTableCellRenderer(SN_TModel pModel, BG_IFormatter<T> pFormatter)
	{
		iFormatter = pFormatter;
	}

	/** Shows each value with the icon the provider gives it. */
	public SN_TTextTableCellRenderer(SN_TModel pModel, BG_IFormatter<T> pFormatter, com.barco.bg.core.server.ui.general.BG_IIconProvider<T> pIcons)
	{
		iFormatter = pFormatter;
		iIcons = pIcons;
	}

	public String getString(T pValue)
	{
		return iFormatter.getString(pValue);
	}

	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
	{
		super.getTableCellRendererComponent(pTable, pValue == null ? "" : getString((T) pValue), pSelected, pFocus, pRow, pColumn);
		setIcon(iIcons == null || pValue == null ? null : iIcons.getIcon((T) pValue));
		return this;
	}
}
