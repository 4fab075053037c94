/*
 * Vertical stack showing one model row: the part's document name in bold with its icon, then a
 * PartAttributesPanel, spaced by glue above, between and below. Index and model set here are
 * forwarded to the attributes panel, and updateFromModel refreshes that panel before setting the
 * name.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.enterprise.product.part.Part;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PartInfoPanel extends JPanel
{

   private JLabel                 iName;
   private BoxLayout                   iLayout    = new BoxLayout(this, BoxLayout.Y_AXIS);
   private Integer             iIndex;
   private ProductTableModel   iModel;
   private PartAttributesPanel   iAttributesPanel;

   


   public PartInfoPanel()
   {
      Component top = Box.createVerticalGlue();
      Component middle = Box.createVerticalGlue();
      Component bottom = Box.createVerticalGlue();
      setLayout(iLayout);
      setBackground(UIManager.getColor("Table.background"));
      
      iName = new JLabel();
      Font f = iName.getFont();
      // The bold font keeps the current font's name and size and changes only the style.
      Font bold = new Font(f.getFontName(), Font.BOLD, f.getSize());
      iName.setFont(bold);
      iAttributesPanel = new PartAttributesPanel();
      iName.setAlignmentX(Component.LEFT_ALIGNMENT);
      iAttributesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      add(top);
      add(iName);
      add(middle);
      add(iAttributesPanel);
      add(bottom);
   }

   /**
    * Update from the model
    */
   public void updateFromModel() 
   {
      iAttributesPanel.updateFromModel();
      if (iIndex >= iModel.getRowCount())
      {
         // Out-of-range rows show placeholder text and no icon.
         iName.setText("nothing");
         iName.setIcon(null);
      } else
      {
         iName.setText((String) iModel.getValueAt(iIndex, Part.DOCUMENT));
         iName.setIcon((Icon)iModel.getValueAt(iIndex, Part.ICON));
      }
   }
   
   public void setBackground(Color color)
   {
      // The null checks let these overrides run before the constructor has created the child
      // components, and they pass the color down so the nested label and panel match this panel.
      super.setBackground(color);
      if (iAttributesPanel != null)
      iAttributesPanel.setBackground(color);
   }
   
   public void setForeground(Color color)
   {
      super.setForeground(color);
      if (iName != null)
      iName.setForeground(color);
      if (iAttributesPanel != null)
      iAttributesPanel.setForeground(color);
   }
   
   
   public Integer getIndex()
   {
      return iIndex;
   }

   public void setIndex(Integer pIndex)
   {
      iIndex = pIndex;
      iAttributesPanel.setIndex(pIndex);
   }

   public ProductTableModel getModel()
   {
      return iModel;
   }

   public void setModel(ProductTableModel pModel)
   {
      iModel = pModel;
      iAttributesPanel.setModel(pModel);
   }
}
