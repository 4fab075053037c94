/*
 * Table cell renderer that draws cells like the default renderer but replaces the component's
 * border with a 5 px left inset. This also replaces any focus border the default renderer set.
 */
package com.dorviza.server.palprocessor.exportgravure;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
/*default*/class StringCellRenderer extends DefaultTableCellRenderer {

    /**
     * One empty border shared by every cell this instance renders; it holds no per-cell state.
     */
    private Border iSimpleBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);

    public StringCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;
            jc.setBorder(iSimpleBorder);
            return jc;
        }
        return c;
    }
}
