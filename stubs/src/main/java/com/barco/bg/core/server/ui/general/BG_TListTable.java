// Stand-in for the platform's list table (BG_TListTable): a table of rows whose columns each have a title, renderer, width, comparator and matcher.
package com.barco.bg.core.server.ui.general;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class BG_TListTable<T> extends BG_TTable
{
	private final Map<Integer, Comparator> iComparators = new HashMap<Integer, Comparator>();
	private final Map<Integer, BG_TMatcher> iMatchers = new HashMap<Integer, BG_TMatcher>();

	public BG_TListTable(TableModel pModel)
	{
		super(pModel);
		setAutoCreateColumnsFromModel(false);
	}

	/** Each column gets a header renderer of its own that paints as the header does (never null, as on a platform table). */
	public void addColumn(TableColumn pColumn)
	{
		if (pColumn.getHeaderRenderer() == null)
			pColumn.setHeaderRenderer(new TableCellRenderer()
			{
				public java.awt.Component getTableCellRendererComponent(javax.swing.JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
				{
					return getTableHeader().getDefaultRenderer().getTableCellRendererComponent(pTable, pValue, pSelected, pFocus, pRow, pColumn);
				}
			});
		super.addColumn(pColumn);
	}

	/** Makes the table show pCount columns, the first pCount of the model. */
	public void setColumnCount(int pCount)
	{
		while (getColumnModel().getColumnCount() > 0)
			getColumnModel().removeColumn(getColumnModel().getColumn(0));
		for (int i = 0; i < pCount; i++)
			addColumn(new TableColumn(i));
	}

	public void setColumn(int pColumn, String pTitle, TableCellRenderer pRenderer, int pWidth)
	{
		TableColumn lColumn = getColumnModel().getColumn(pColumn);
		lColumn.setHeaderValue(pTitle);
		lColumn.setCellRenderer(pRenderer);
		lColumn.setPreferredWidth(pWidth);
	}

	/** The row shown for a row of the model. */
	public int convertToView(int pModelRow)
	{
		return convertRowIndexToView(pModelRow);
	}

	/** The row of the model a shown row stands for. */
	public int convertToModel(int pViewRow)
	{
		return convertRowIndexToModel(pViewRow);
	}

	public int getPreferredColumnWidth(int pColumn)
	{
		return getColumnModel().getColumn(pColumn).getPreferredWidth();
	}

	public void setComparator(int pColumn, Comparator pComparator)
	{
		iComparators.put(pColumn, pComparator);
	}

	public void setMatcher(int pColumn, BG_TMatcher pMatcher)
	{
		iMatchers.put(pColumn, pMatcher);
	}

	private String iPlaceholderText;

	/** Text shown in the empty table. */
	public void setPlaceholderText(String pText)
	{
		iPlaceholderText = pText;
		repaint();
	}

	@Override
	protected void paintComponent(java.awt.Graphics pGraphics)
	{
		super.paintComponent(pGraphics);
		if (iPlaceholderText != null && getRowCount() == 0)
		{
			pGraphics.setColor(java.awt.Color.GRAY);
			pGraphics.drawString(iPlaceholderText, 4, pGraphics.getFontMetrics().getAscent() + 2);
		}
	}

	/** The header text of a column (a view column). */
	public void setColumnName(int pColumn, String pName)
	{
		getColumnModel().getColumn(pColumn).setHeaderValue(pName);
		if (getTableHeader() != null)
			getTableHeader().repaint();
	}

	/** Scrolls so that a (view) row is shown. */
	public void ensureRowIsVisible(int pRow)
	{
		if (pRow >= 0 && pRow < getRowCount())
			scrollRectToVisible(getCellRect(pRow, 0, true));
	}

	/** The row height that fits the table's font. */
	public int getPreferredRowHeight()
	{
		return Math.max(getRowHeight(), getFontMetrics(getFont()).getHeight() + 4);
	}
}
