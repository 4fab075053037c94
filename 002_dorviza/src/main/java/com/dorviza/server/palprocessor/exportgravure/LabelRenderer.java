package com.dorviza.server.palprocessor.exportgravure;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is a table renderer, displaying a text label.
 */
class LabelRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private Border iLabelBorder;

	/**
	 * Creation of a new label renderer.
	 */
	public LabelRenderer() {
		// This adds 4 pixels of empty space on the left only. The same border instance is reused
		// for every label cell.
		iLabelBorder = BorderFactory.createEmptyBorder(0, 4, 0, 0);
	}

	/**
	 * Return the rendering component for a cell. This renderer adds a label
	 * border to provide some space before the contents.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// A JLabel cell value is returned itself, so the default renderer's selection and focus
		// colours are not applied to it. Any other value goes to the default rendering.
		if (value instanceof JLabel) {
			JLabel label = (JLabel) value;
			label.setBorder(iLabelBorder);
			return label;
		}
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}
}
