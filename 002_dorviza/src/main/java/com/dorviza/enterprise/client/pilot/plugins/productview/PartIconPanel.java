/*
 * Fixed 30-by-30 strip that shows two status icons for one model row, centred by horizontal glue
 * on both sides and separated by a label holding two spaces. updateFromModel reads the icons from
 * the Part.BS and Part.VIEWER columns once setIndex and setModel have been called.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.enterprise.product.part.Part;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PartIconPanel extends JPanel
{
   private JLabel       isOnBS;
   private JLabel       viewable;

   private BoxLayout    layout    = new BoxLayout(this, BoxLayout.LINE_AXIS);
   private Integer      index;
   private ProductTableModel model;

   public PartIconPanel()
   {
      Component left = Box.createHorizontalGlue();
      Component right = Box.createHorizontalGlue();

      setLayout(layout);
      isOnBS = new JLabel();
      viewable = new JLabel();

      add(left);
      add(isOnBS);
      add(new JLabel("  "));
      add(viewable);
      add(right);
   }
   
   public Dimension getPreferredSize()
   {
       return new Dimension(30, 30);
   }

   public void updateFromModel()
   {
      // When the index is beyond the last row, both icons are cleared so icons from an earlier row
      // are not left showing.
      if (index >= model.getRowCount())
      {
         isOnBS.setIcon(null);
         viewable.setIcon(null);
      } else
      {
         isOnBS.setIcon((Icon)model.getValueAt(index, Part.BS));
         viewable.setIcon((Icon)model.getValueAt(index, Part.VIEWER));
      }
   }

   public Integer getIndex()
   {
      return index;
   }

   public void setIndex(Integer index)
   {
      this.index = index;
   }

   public ProductTableModel getModel()
   {
      return model;
   }

   public void setModel(ProductTableModel model)
   {
      this.model = model;
   }
}
