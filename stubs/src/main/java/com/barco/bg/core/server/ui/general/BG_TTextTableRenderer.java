// Stand-in for the platform's text table renderer (BG_TTextTableRenderer): shows a cell value as its formatter's text (with its icon); is itself that formatter.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BG_TTextTableRenderer<T> extends DefaultTableCellRenderer implements BG_IFormatter<T>
{
	private final BG_IFormatter<T> iFormatter;
	private BG_IIconProvider<T> iIcons;

	public BG_TTextTableRenderer(BG_IFormatter<T> pFormatter)
	{
		iFormatter = pFormatter;
	}

	/** Shows each value as its icon only. */
	public BG_TTextTableRenderer(BG_IIconProvider<T> pIcons)
	{
		iFormatter = null;
		iIcons = pIcons;
	}

	/** Shows each value as its text after its icon. */
	public BG_TTextTableRenderer(BG_IFormatter<T> pFormatter, BG_IIconProvider<T> pIcons)
	{
		iFormatter = pFormatter;
		iIcons = pIcons;
	}

	public String getString(T pValue)
	{
		return iFormatter == null ? "" : iFormatter.getString(pValue);
	}

	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
	{
		super.getTableCellRendererComponent(pTable, pValue == null ? "" : getString((T) pValue), pSelected, pFocus, pRow, pColumn);
		setIcon(iIcons == null || pValue == null ? null : iIcons.getIcon((T) pValue));
		return this;
	}
}
