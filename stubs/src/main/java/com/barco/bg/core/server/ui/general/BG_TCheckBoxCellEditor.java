// Stand-in for the platform's check box cell editor (BG_TCheckBoxCellEditor): a click flips the boolean a converter keeps in the cell's value; the edited value is that same object.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BG_TCheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private final BG_IBooleanConverter iConverter;
	private final JCheckBox iCheckBox = new JCheckBox();
	private Object iValue;

	@SuppressWarnings("unchecked")
	public BG_TCheckBoxCellEditor(BG_IBooleanConverter pConverter)
	{
		iConverter = pConverter;
		iCheckBox.setHorizontalAlignment(JCheckBox.CENTER);
		iCheckBox.addActionListener(e -> {
			iConverter.setBoolean(iValue, Boolean.valueOf(iCheckBox.isSelected()));
			stopCellEditing();
		});
	}

	@SuppressWarnings("unchecked")
	public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pSelected, int pRow, int pColumn)
	{
		iValue = pValue;
		iCheckBox.setSelected(Boolean.TRUE.equals(iConverter.getBoolean(pValue)));
		iCheckBox.setBackground(pTable.getSelectionBackground());
		return iCheckBox;
	}

	public Object getCellEditorValue()
	{
		return iValue;
	}
}
