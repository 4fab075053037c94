// Stand-in for the platform's CSV field picker (BG_TCSVPathGeneratorPane): shows a CSV text as a table; the selected cell gives the line and field number (both from 1).
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class BG_TCSVPathGeneratorPane extends JPanel
{
	private final DefaultTableModel iModel = new DefaultTableModel()
	{
		@Override
		public boolean isCellEditable(int pRow, int pColumn)
		{
			return false;
		}
	};
	private final JTable iTable = new JTable(iModel);

	public BG_TCSVPathGeneratorPane()
	{
		super(new BorderLayout());
		iTable.setCellSelectionEnabled(true);
		iTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(iTable), BorderLayout.CENTER);
	}

	/** Splits the text into lines (at pNewLine, or any line break when empty) and fields; the first line names the columns when pFirstLineHeader. */
	public void setCSV(String pCSV, String pFieldSeparator, String pQuoteCharacter, String pNewLine, boolean pFirstLineHeader, boolean pTrimSpaces) throws Exception
	{
		char lSeparator = pFieldSeparator == null || pFieldSeparator.isEmpty() ? ',' : pFieldSeparator.charAt(0);
		char lQuote = pQuoteCharacter == null || pQuoteCharacter.isEmpty() ? 0 : pQuoteCharacter.charAt(0);
		String lNewLine = pNewLine == null || pNewLine.isEmpty() ? "\r\n|\r|\n" : java.util.regex.Pattern.quote(pNewLine);
		List<List<String>> lRows = new ArrayList<List<String>>();
		int lColumns = 0;
		for (String lLine : (pCSV == null ? "" : pCSV).split(lNewLine))
		{
			List<String> lFields = new ArrayList<String>();
			StringBuilder lField = new StringBuilder();
			boolean lQuoted = false;
			for (int i = 0; i < lLine.length(); i++)
			{
				char c = lLine.charAt(i);
				if (lQuote != 0 && c == lQuote)
				{
					if (lQuoted && i + 1 < lLine.length() && lLine.charAt(i + 1) == lQuote)
						lField.append(lLine.charAt(++i));
					else
						lQuoted = !lQuoted;
				}
				else if (c == lSeparator && !lQuoted)
				{
					lFields.add(pTrimSpaces ? lField.toString().trim() : lField.toString());
					lField.setLength(0);
				}
				else
					lField.append(c);
			}
			lFields.add(pTrimSpaces ? lField.toString().trim() : lField.toString());
			lColumns = Math.max(lColumns, lFields.size());
			lRows.add(lFields);
		}
		Object[] lHeader = new Object[lColumns];
		for (int i = 0; i < lColumns; i++)
			lHeader[i] = pFirstLineHeader && !lRows.isEmpty() && i < lRows.get(0).size() ? lRows.get(0).get(i) : String.valueOf(i + 1);
		if (pFirstLineHeader && !lRows.isEmpty())
			lRows.remove(0);
		Object[][] lData = new Object[lRows.size()][lColumns];
		for (int r = 0; r < lRows.size(); r++)
			for (int c = 0; c < lRows.get(r).size(); c++)
				lData[r][c] = lRows.get(r).get(c);
		iModel.setDataVector(lData, lHeader);
	}

	public void setSelectedLine(int pLine)
	{
		if (pLine >= 1 && pLine <= iTable.getRowCount())
		{
			iTable.setRowSelectionInterval(pLine - 1, pLine - 1);
			iTable.scrollRectToVisible(iTable.getCellRect(pLine - 1, 0, true));
		}
	}

	public int getSelectedLine()
	{
		return iTable.getSelectedRow() + 1;
	}

	public void setSelectedField(int pField)
	{
		if (pField >= 1 && pField <= iTable.getColumnCount())
			iTable.setColumnSelectionInterval(pField - 1, pField - 1);
	}

	public int getSelectedField()
	{
		return iTable.getSelectedColumn() + 1;
	}
}
