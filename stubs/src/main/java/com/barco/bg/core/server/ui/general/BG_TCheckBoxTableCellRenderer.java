// Stand-in for the platform's check box cell renderer (BG_TCheckBoxTableCellRenderer): shows the boolean a converter reads from the cell's value as a check box.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BG_TCheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer
{
	private final BG_IBooleanConverter iConverter;

	public BG_TCheckBoxTableCellRenderer(BG_IBooleanConverter pConverter)
	{
		iConverter = pConverter;
		setHorizontalAlignment(CENTER);
		setBorderPainted(true);
	}

	@SuppressWarnings("unchecked")
	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
	{
		Boolean lValue = iConverter.getBoolean(pValue);
		setSelected(Boolean.TRUE.equals(lValue));
		setBackground(pSelected ? pTable.getSelectionBackground() : pTable.getBackground());
		setForeground(pSelected ? pTable.getSelectionForeground() : pTable.getForeground());
		return this;
	}
}
