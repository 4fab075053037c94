// Stand-in for the task widgets' combo cell editor (TGC_TSmartComboTableCellEditor): edits a table cell in an editable combo offering a data provider's values; characters of the illegal set are not taken.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.templatenames.T_TName;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TGC_TSmartComboTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private final TGC_TSmartCombo.TAbstractDataProvider iDataProvider;
	private final T_TName iTemplate;
	private final JComboBox iCombo = new JComboBox();
	private String iIllegalCharacters = "";

	public TGC_TSmartComboTableCellEditor(TGC_TSmartCombo.TAbstractDataProvider pDataProvider, T_TName pTemplate)
	{
		iDataProvider = pDataProvider;
		iTemplate = pTemplate;
		iCombo.setEditable(true);
		((AbstractDocument) ((JTextField) iCombo.getEditor().getEditorComponent()).getDocument()).setDocumentFilter(new DocumentFilter()
		{
			public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttributes) throws BadLocationException
			{
				super.insertString(pBypass, pOffset, strip(pText), pAttributes);
			}

			public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttributes) throws BadLocationException
			{
				super.replace(pBypass, pOffset, pLength, strip(pText), pAttributes);
			}
		});
	}

	private String strip(String pText)
	{
		if (pText == null)
			return null;
		StringBuilder lText = new StringBuilder();
		for (char lChar : pText.toCharArray())
		{
			if (iIllegalCharacters.indexOf(lChar) < 0)
				lText.append(lChar);
		}
		return lText.toString();
	}

	public void setIllegalCharacterSet(char[] pCharacters)
	{
		iIllegalCharacters = pCharacters == null ? "" : new String(pCharacters);
	}

	/** Offers the provider's current values, the cell's value shown. */
	public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pSelected, int pRow, int pColumn)
	{
		iCombo.removeAllItems();
		for (Object lChoice : new Vector<Object>(iDataProvider.getChoices(false)))
			iCombo.addItem(lChoice);
		iCombo.setSelectedItem(pValue);
		iCombo.getEditor().setItem(pValue == null ? "" : pValue);
		return iCombo;
	}

	/** The typed or chosen text. */
	public Object getCellEditorValue()
	{
		Object lItem = iCombo.getEditor().getItem();
		return lItem == null ? "" : lItem.toString();
	}
}
