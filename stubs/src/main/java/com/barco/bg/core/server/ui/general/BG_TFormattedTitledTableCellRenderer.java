// Stand-in for the platform's titled cell renderer (BG_TFormattedTitledTableCellRenderer): a cell with an icon, a title and a smaller subtitle, each taken from the row's value.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BG_TFormattedTitledTableCellRenderer<T> extends DefaultTableCellRenderer
{
	private final BG_IFormatter<T> iTitle;
	private final BG_IIconProvider<T> iIcon;
	private final BG_IFormatter<T> iSubtitle;

	public BG_TFormattedTitledTableCellRenderer(BG_IFormatter<T> pTitle, BG_IIconProvider<T> pIcon, BG_IFormatter<T> pSubtitle)
	{
		iTitle = pTitle;
		iIcon = pIcon;
		iSubtitle = pSubtitle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
	{
		super.getTableCellRendererComponent(pTable, null, pSelected, pFocus, pRow, pColumn);
		T lValue = (T) pValue;
		String lTitle = lValue == null ? "" : iTitle.getString(lValue);
		String lSubtitle = lValue == null || iSubtitle == null ? null : iSubtitle.getString(lValue);
		setText(lSubtitle == null || lSubtitle.isEmpty() ? lTitle
			: "<html>" + escape(lTitle) + "<br><small>" + escape(lSubtitle) + "</small></html>");
		setIcon(lValue == null || iIcon == null ? null : iIcon.getIcon(lValue));
		return this;
	}

	private static String escape(String pText)
	{
		return pText == null ? "" : pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
