/*
 * Renders a table cell with the base renderer's text and styling, then adds the icon that the
 * table's ProductTableModel returns for that row and column.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders icon for one of tables in ProductView.
 */
public class IconifiedRenderer extends BG_TDefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The cast requires the table's model to be a ProductTableModel.
		setIcon(((ProductTableModel) table.getModel()).getIconAt(row, column));

		return this;
	}
}
