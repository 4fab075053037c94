package com.dorviza.server.tasktools;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/** Renders a cell's value as text, kept off the cell's left edge; the alignment is the label's (left unless set). */
class StringCellRenderer extends DefaultTableCellRenderer
{
   private static final long serialVersionUID = 1L;

   private final Border iTextBorder = BorderFactory.createEmptyBorder(0, 4, 0, 0);

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // The border is set after super, which gives every cell its own border.
      if (c instanceof JComponent)
         ((JComponent)c).setBorder(iTextBorder);
      return c;
   }
}
