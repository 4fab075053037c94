// Stand-in for the platform's table selection dialog (BG_TTableSelectionDialog): a modal one-column table of values shown through a formatter; the values chosen with OK.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class BG_TTableSelectionDialog<T> extends BG_TOptionDialog
{
	private final String iColumnName;
	private final BG_IFormatter<T> iFormatter;
	private final List<T> iValues = new ArrayList<T>();
	private final JTable iTable;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public BG_TTableSelectionDialog(Window pOwner, String pColumnName, BG_IFormatter pFormatter)
	{
		super(pOwner, null, true);
		iColumnName = pColumnName;
		iFormatter = pFormatter;
		iTable = new JTable(new AbstractTableModel()
		{
			public int getRowCount()
			{
				return iValues.size();
			}

			public int getColumnCount()
			{
				return 1;
			}

			@Override
			public String getColumnName(int pColumn)
			{
				return iColumnName;
			}

			public Object getValueAt(int pRow, int pColumn)
			{
				return iFormatter.getString(iValues.get(pRow));
			}
		});
		JPanel lContent = new JPanel(new BorderLayout());
		lContent.add(new JScrollPane(iTable), BorderLayout.CENTER);
		setContent(lContent);
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
	}

	public void setValues(List<? extends T> pValues)
	{
		iValues.clear();
		iValues.addAll(pValues);
		((AbstractTableModel) iTable.getModel()).fireTableDataChanged();
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** The selected values after OK; null when cancelled. */
	public List<T> getSelectedValues()
	{
		if (!BG_TOptionPane.Option.YES.equals(getOption()))
			return null;
		List<T> lOut = new ArrayList<T>();
		for (int lRow : iTable.getSelectedRows())
			lOut.add(iValues.get(iTable.convertRowIndexToModel(lRow)));
		return lOut;
	}
}
