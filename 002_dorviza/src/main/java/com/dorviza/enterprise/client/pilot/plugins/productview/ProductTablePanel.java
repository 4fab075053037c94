/*
 * Table view of the product model, with an icon renderer on the document column and a
 * right-aligned version column. A header selection or sort-order change re-sorts the model and
 * fires a full data change. A popup trigger opens the view's popup for the row under the mouse,
 * and a left double-click hands the selection to a ProductActionManager.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.dorviza.enterprise.product.part.Part;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ProductTablePanel extends ProductPanel
{
	private BG_TTable iTable;
	private ProductTableModel iModel;

	public ProductTablePanel(ProductTableModel model)
	{
		this.iModel = model;
		setLayout(new BorderLayout());
		iTable = new BG_TTable(iModel);
		iTable.setFillsViewportHeight(true);
		iTable.getTableHeader().setReorderingAllowed(true);
		// We need to set a different default renderer for strings here
		iTable.setDefaultRenderer(String.class, new BG_TDefaultTableCellRenderer());

		// Right-aligned renderer for the version column; its header gets the same alignment below.
		DefaultTableCellRenderer r = new BG_TDefaultTableCellRenderer();
		r.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);

		TableColumnModel cmodel = iTable.getColumnModel();
		// Columns are looked up by the Part constants here, before any user reordering takes
		// place.
		cmodel.getColumn(Part.DOCUMENT).setCellRenderer(new IconifiedRenderer());
		cmodel.getColumn(Part.VERSION).setCellRenderer(r);

		iTable.setColumnHeaderAlignment(Part.VERSION, DefaultTableCellRenderer.RIGHT);

		JScrollPane scroll = new BG_TScrollPane(iTable);
		scroll.setBorder(BorderFactory.createEmptyBorder());

		add(scroll, BorderLayout.CENTER);

		iTable.addPropertyChangeListener(new ColumnHeaderHandler());
		iTable.addMouseListener(new DoubleClickHandler());
		iTable.addMouseListener(new ShowPopupHandler());
	}

	public ProductTableModel getModel()
	{
		return iModel;
	}

	/**
	 * The table reads the model when it paints, so a repaint is all that is needed here.
	 */
	public void updateFromModel()
	{
		super.repaint();
	}

	public ListSelectionModel getSelectionModel()
	{
		return iTable.getSelectionModel();
	}

	private class ShowPopupHandler extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			showPopup(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			showPopup(e);
		}

		/**
		 * Runs on both press and release because the popup trigger comes on press on some
		 * platforms and on release on others. A right-click on an unselected row selects only that
		 * row, a row already selected keeps the whole selection, and a click below the last row
		 * clears it.
		 */
		private void showPopup(MouseEvent e)
		{
			if (e.isPopupTrigger()) {
				//get reference to the model's selection
				ListSelectionModel s = iTable.getSelectionModel();

				int row = iTable.rowAtPoint(e.getPoint());

				if (row >= 0) { // not beyond last entry?
					if (!s.isSelectedIndex(row)) {
						s.setSelectionInterval(row, row);
					}
				}
				else {
					s.clearSelection();
				}
				ProductView.getInstance().getPopup().show(e.getComponent(), e.getX(), e.getY());
			}
		}

	}

	private class ColumnHeaderHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			if (e.getPropertyName().equals("selectedColumnHeader") || e.getPropertyName().equals("sortOrder")) {
				// Sorts by the header the table marks as selected, ascending only when its order
				// is ASCENDING. The full data change then makes the table reload every row.
				int columnIndex = iTable.getSelectedColumnHeader();
				iModel.sortAllRowsBy(columnIndex, iTable.getSortOrder(columnIndex).equals(BG_TTable.SortOrder.ASCENDING));
				iModel.fireTableDataChanged();
			}
		}
	}

	private class DoubleClickHandler extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			// Only a left double-click acts. It passes the current selection to a new
			// ProductActionManager, and errors are logged and shown to the user.
			if( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 ) {
				ListSelectionModel s = iTable.getSelectionModel();
				// Climbs three parents (viewport, scroll pane, then this panel), so this only
				// works while the table stays nested that way.
				ProductTablePanel panel = (ProductTablePanel)iTable.getParent().getParent().getParent();
				ProductTableModel docs = panel.getModel();
				try {
					Part sel = docs.getSelection(s);
					ProductActionManager actions = new ProductActionManager(ProductView.getInstance());
					actions.doubleClicked(sel);
				} catch (Throwable ex) {
					ex.printStackTrace();
					// The dialog shows the exception's toString text.
					JOptionPane.showMessageDialog(ProductTablePanel.this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}


}
