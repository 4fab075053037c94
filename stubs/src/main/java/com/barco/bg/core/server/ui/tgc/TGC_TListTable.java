// Stand-in for the task widgets' list table (TGC_TListTable): a list option (a Vector of row Hashtables) shown as a table with add, edit, duplicate and remove buttons; rows are edited in the Editor's dialog.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TGC_TListTable extends JPanel
{
	/** Edits one row in a dialog; null means cancelled. */
	public interface Editor
	{
		public Hashtable<String, Object> editValue(Window pParent, Hashtable<String, Object> pValue);

		public default boolean canEditValue(Window pParent, Hashtable<String, Object> pValue)
		{
			return true;
		}
	}

	public enum InsertPolicy
	{
		INSERT_ROWS_ABOVE, INSERT_ROWS_BELOW
	}

	private final TGF_IOptions iModel;
	private final String iOption;
	private final Vector<Hashtable<String, Object>> iRows = new Vector<Hashtable<String, Object>>();
	private final String[] iColumnNames = new String[16];
	private int iColumnCount = 1;
	private final RowsModel iTableModel = new RowsModel();
	private final com.barco.bg.core.server.ui.general.BG_TListTable<Hashtable<String, Object>> iTable = new com.barco.bg.core.server.ui.general.BG_TListTable<Hashtable<String, Object>>(iTableModel);
	private final JButton iDuplicate = new JButton("Duplicate");
	private Editor iEditor;
	private InsertPolicy iInsertPolicy = InsertPolicy.INSERT_ROWS_BELOW;
	private String iDisplayName;
	private AT_ITypeInfo iTypeInfo;

	private class RowsModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return iRows.size();
		}

		public int getColumnCount()
		{
			return iColumnCount;
		}

		public String getColumnName(int pColumn)
		{
			return iColumnNames[pColumn] == null ? "" : iColumnNames[pColumn];
		}

		public Object getValueAt(int pRow, int pColumn)
		{
			return iRows.get(pRow);
		}
	}

	public TGC_TListTable(TGF_IOptions pModel, String pOption)
	{
		this(pModel, pOption, true);
	}

	public TGC_TListTable(TGF_IOptions pModel, String pOption, boolean pShowButtons)
	{
		super(new BorderLayout());
		setOpaque(false);
		iModel = pModel;
		iOption = pOption;
		add(new JScrollPane(iTable), BorderLayout.CENTER);
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		lButtons.setOpaque(false);
		JButton lAdd = new JButton("+");
		JButton lRemove = new JButton("-");
		JButton lEdit = new JButton("...");
		lButtons.add(lAdd);
		lButtons.add(lRemove);
		lButtons.add(lEdit);
		lButtons.add(iDuplicate);
		if (pShowButtons)
			add(lButtons, BorderLayout.SOUTH);
		lAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addRow();
			}
		});
		lRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				remove();
			}
		});
		lEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editSelectedRow();
			}
		});
		iDuplicate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int lRow = iTable.getSelectedRow();
				if (lRow >= 0 && iDuplicatesAllowed)
				{
					iRows.add(lRow + 1, new Hashtable<String, Object>(iRows.get(lRow)));
					store();
				}
			}
		});
	}

	/** Asks the editor for a new row (it gets null: a row to add) and inserts it next to the selection. */
	public void addRow()
	{
		if (iEditor == null)
			return;
		Hashtable<String, Object> lRow = iEditor.editValue(SwingUtilities.getWindowAncestor(this), null);
		if (lRow == null || !iDuplicatesAllowed && indexOfRow(lRow) >= 0)
			return;
		int lSelected = iTable.getSelectedRow();
		int lAt = lSelected < 0 ? iRows.size() : iInsertPolicy == InsertPolicy.INSERT_ROWS_ABOVE ? lSelected : lSelected + 1;
		iRows.add(lAt, lRow);
		store();
	}

	public void removeSelectedRows()
	{
		int[] lSelected = iTable.getSelectedRows();
		for (int i = lSelected.length - 1; i >= 0; i--)
			iRows.remove(lSelected[i]);
		store();
	}

	public void editSelectedRow()
	{
		int lRow = iTable.getSelectedRow();
		Window lWindow = SwingUtilities.getWindowAncestor(this);
		if (lRow < 0 || iEditor == null || !iEditor.canEditValue(lWindow, iRows.get(lRow)))
			return;
		Hashtable<String, Object> lValue = iEditor.editValue(lWindow, new Hashtable<String, Object>(iRows.get(lRow)));
		if (lValue != null)
		{
			iRows.set(lRow, lValue);
			store();
		}
	}

	private void store()
	{
		iModel.setOption(iOption, new Vector<Hashtable<String, Object>>(iRows));
		iTableModel.fireTableDataChanged();
	}

	/** Shows the rows of the option. */
	public void update()
	{
		iRows.clear();
		Object lValue = iModel.getOption(iOption);
		if (lValue instanceof Vector)
			iRows.addAll((Vector<Hashtable<String, Object>>) lValue);
		iTableModel.fireTableDataChanged();
	}

	public TableModel getModel()
	{
		return iTableModel;
	}

	public com.barco.bg.core.server.ui.general.BG_TListTable<Hashtable<String, Object>> getTable()
	{
		return iTable;
	}

	public void setEditor(Editor pEditor)
	{
		iEditor = pEditor;
	}

	public void setInsertPolicy(InsertPolicy pPolicy)
	{
		iInsertPolicy = pPolicy;
	}

	public void setColumnCount(int pCount)
	{
		iColumnCount = pCount;
		iTableModel.fireTableStructureChanged();
	}

	public void setColumnName(int pColumn, String pName)
	{
		iColumnNames[pColumn] = pName;
		// Renames the column in place, so renderers and editors already set on the columns stay.
		for (int i = 0; i < iTable.getColumnModel().getColumnCount(); i++)
		{
			if (iTable.getColumnModel().getColumn(i).getModelIndex() == pColumn)
				iTable.getColumnModel().getColumn(i).setHeaderValue(iTableModel.getColumnName(pColumn));
		}
		iTable.getTableHeader().repaint();
	}

	public void setCellRenderer(int pColumn, TableCellRenderer pRenderer)
	{
		iTable.getColumnModel().getColumn(pColumn).setCellRenderer(pRenderer);
	}

	/** A formatter shows the column as its text; a formatter that is a renderer renders it itself. */
	public void setCellRenderer(int pColumn, com.barco.bg.core.server.ui.general.BG_IFormatter pFormatter)
	{
		setCellRenderer(pColumn, pFormatter instanceof TableCellRenderer ? (TableCellRenderer) pFormatter : new com.barco.bg.core.server.ui.general.BG_TTextTableRenderer(pFormatter));
	}

	/** For renderers that are also formatters. */
	public <R extends Object & TableCellRenderer & com.barco.bg.core.server.ui.general.BG_IFormatter> void setCellRenderer(int pColumn, R pRenderer)
	{
		setCellRenderer(pColumn, (TableCellRenderer) pRenderer);
	}

	public void setSelectionModel(ListSelectionModel pModel)
	{
		iTable.setSelectionModel(pModel);
	}

	public void setVisibleRowCount(int pRows)
	{
		iTable.setPreferredScrollableViewportSize(new java.awt.Dimension(iTable.getPreferredScrollableViewportSize().width, pRows * iTable.getRowHeight()));
	}

	public void setPreferredWidth(int pWidth)
	{
		setPreferredSize(new java.awt.Dimension(pWidth, getPreferredSize().height));
	}

	public void setDuplicateActionVisible(boolean pVisible)
	{
		iDuplicate.setVisible(pVisible);
	}

	public void setInnerDragAndDropEnabled(boolean pEnabled)
	{
		// Without a display there is nothing to drag.
		if (!java.awt.GraphicsEnvironment.isHeadless())
			iTable.setDragEnabled(pEnabled);
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
	}

	public void setTypeInfo(AT_ITypeInfo pTypeInfo)
	{
		iTypeInfo = pTypeInfo;
	}

	public Object getValueAt(int pRow)
	{
		return iRows.get(pRow);
	}

	/** Tells whether two rows stand for the same entry (used to find a row that is already listed). */
	public interface EqualityComparator
	{
		public boolean equals(Hashtable<String, Object> pFirst, Hashtable<String, Object> pSecond);
	}

	private EqualityComparator iEqualityComparator;

	public void setEqualityComparator(EqualityComparator pComparator)
	{
		iEqualityComparator = pComparator;
	}

	/** The index of the first row equal to pRow (by the equality comparator, else by equals), or -1. */
	public int indexOfRow(Hashtable<String, Object> pRow)
	{
		for (int i = 0; i < iRows.size(); i++)
		{
			if (iEqualityComparator != null ? iEqualityComparator.equals(iRows.get(i), pRow) : iRows.get(i).equals(pRow))
				return i;
		}
		return -1;
	}

	private boolean iDuplicatesAllowed = true;

	/** Whether a row equal to a listed one (see indexOfRow) may be added; when not, such a row is not added. */
	public void setDuplicatesAllowed(boolean pAllowed)
	{
		iDuplicatesAllowed = pAllowed;
	}

	public boolean isDuplicatesAllowed()
	{
		return iDuplicatesAllowed;
	}

	/** Edits the selected row with the editor. */
	public void edit()
	{
		editSelectedRow();
	}

	/** The panel of the add, remove, edit and duplicate buttons (null when the table was made without buttons). */
	private JPanel getButtonContainer()
	{
		return (JPanel) ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.SOUTH);
	}

	public void setButtonContainerVisible(boolean pVisible)
	{
		if (getButtonContainer() != null)
			getButtonContainer().setVisible(pVisible);
	}

	/** Whether the remove button is offered. */
	public void setRemoveAllowed(boolean pAllowed)
	{
		if (getButtonContainer() != null)
			getButtonContainer().getComponent(1).setVisible(pAllowed);
	}

	// The table makes its columns from the rows model (setColumnCount, setColumnName).
	{
		iTable.setAutoCreateColumnsFromModel(true);
	}

	/** Removes the selected rows (what the remove button does; subclasses add their own clean-up). */
	public void remove()
	{
		removeSelectedRows();
	}
}
