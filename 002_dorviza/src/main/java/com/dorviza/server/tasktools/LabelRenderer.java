/*
 * Draws table cells whose value is already a JLabel by returning that label itself with a small
 * left padding, and uses the default renderer for every other value.
 */
package com.dorviza.server.tasktools;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

class LabelRenderer extends DefaultTableCellRenderer
{
   private static final long serialVersionUID = 1L;
   
   private Border iLabelBorder;
   
   // =======================================================================
   // Constructor
   // =======================================================================
	public LabelRenderer()
   {
      super();
      // An empty border of 4 pixels on the left only, shared by every label this renderer returns.
      iLabelBorder = BorderFactory.createEmptyBorder(0, 4, 0, 0);
	}
	
   // =======================================================================
   // Overrides DefaultTableCellRenderer::getTableCellRendererComponent
   // =======================================================================
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The label stored in the model is returned as is, so its icon and text show as built.
		// Selection and focus colouring from the default renderer are not applied.
		if(value instanceof JLabel)
		{
			JLabel tempLabel = (JLabel)value;
			tempLabel.setBorder(iLabelBorder);
			return tempLabel;
		}
		else 
		{
		   return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
