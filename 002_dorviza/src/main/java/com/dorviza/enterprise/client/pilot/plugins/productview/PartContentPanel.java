/*
 * Body of a part cell: a thumbnail on the left and the part's info panel in the centre, both fed
 * the same model and row index. Selection state picks the background and foreground from table
 * colors read from UIManager, so the cell matches a selected or unselected table row. setIndex and
 * setModel must both run before updateFromModel, which refreshes the thumbnail and info and then
 * asks for a new layout.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PartContentPanel extends JPanel
{
   protected Color   iColorForegroundSelect;
   protected Color   iColorForegroundSelectNo;
   protected Color   iColorBackgroundSelect;
   protected Color   iColorBackgroundSelectNo;
   protected Color   iColorFocusBorder;

   private ThumbPanel          thumb;
   private PartInfoPanel       info;
   private Integer             index;
   private ProductTableModel   model;
   private BorderLayout        layout;
   private boolean             iSelected  = false;

  
   public PartContentPanel()
   {
      layout = new BorderLayout();
      layout.setHgap(10);
      setLayout(layout);
      thumb = new ThumbPanel();
      info = new PartInfoPanel();
      add(thumb, BorderLayout.WEST);
      add(info, BorderLayout.CENTER);
      // The border is built from the background before initialize replaces it, so it keeps the
      // panel's earlier color.
      setBorder(BorderFactory.createLineBorder(getBackground()));
      initialize();
   }

   public Insets getInsets()
   {
      // A fixed 10-pixel margin on every side, whatever border is set.
      return new Insets(10, 10, 10, 10);
   }

   protected void initialize()
   {
      iColorForegroundSelect = UIManager.getColor("Table.selectionForeground");
      iColorForegroundSelectNo = UIManager.getColor("Table.foreground");
      iColorBackgroundSelect = UIManager.getColor("Table.selectionBackground");
      iColorBackgroundSelectNo = UIManager.getColor("Table.background");
      iColorFocusBorder = UIManager.getColor("Table.selectionBorderColor");
      setBackground( getBackgroundPaintColor() );
      setForeground( getForegroundPaintColor() );
    
   }

   public boolean isSelected()
   {
      return iSelected;
   }

   /**
    * As written this always returns true, so the brightened selection colors below are used only
    * if a subclass overrides it.
    */
   public boolean isParentFocused()
   {
      return true;
   }

   public Color getForegroundPaintColor()
   {
      Color lColor;
      if ( isSelected() )
      {
         lColor = iColorForegroundSelect;
         if ( !isParentFocused() && lColor != null )
         {
            lColor = BV_Convert.getBrighterColor(lColor);
         }
      } else
         lColor = iColorForegroundSelectNo;

      return lColor;
   }

   public Color getBackgroundPaintColor()
   {
      Color lColor;
      if (isSelected())
      {
         lColor = iColorBackgroundSelect;
         if ( !isParentFocused() && lColor != null )
         {
            lColor = BV_Convert.getBrighterColor(lColor);
         }
      } else
      {
         lColor = iColorBackgroundSelectNo;
      }
      return lColor;
   }

   /**
    * Stores the flag and reapplies background and foreground for the new state.
    */
   public void setSelected(boolean aSelected)
   {
      // Returning early on an unchanged state skips reapplying colors that are already set.
      if (iSelected == aSelected)
      {
         return;
      }

      iSelected = aSelected;
      setBackground( getBackgroundPaintColor() );
      setForeground( getForegroundPaintColor() );
   }

   /**
    * Update from the model
    */
   public void updateFromModel() 
   {
      // Past the last row the thumbnail icon is cleared; the info panel is updated in both cases
      // because it handles that case itself.
      if (index >= model.getRowCount())
      {
         thumb.setIcon(null);
      } else
      {
         thumb.updateFromModel();
      }
      info.updateFromModel();
      // Label texts and icons may change size, so the layout is recomputed.
      revalidate();
   }

   public Integer getIndex()
   {
      return index;
   }

   public void setIndex(Integer index)
   {
      this.index = index;
      // Index and model are passed down to both children, which read the model themselves.
      info.setIndex(index);
      thumb.setIndex(index);
   }

   public ProductTableModel getModel()
   {
      return model;
   }

   public void setModel(ProductTableModel model)
   {
      this.model = model;
      info.setModel(model);
      thumb.setModel(model);
   }
   
   public void invvalidate()
   {
      thumb.invalidate();      
      super.invalidate();
   }
   
   /**
    * @see java.awt.Container#validate()
    */
   public void validate()
   {    
      thumb.validate();      
      super.validate();
   }
}
