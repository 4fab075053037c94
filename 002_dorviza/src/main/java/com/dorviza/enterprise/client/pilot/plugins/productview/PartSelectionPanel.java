/*
 * Outer wrapper of a part cell: a single PartPanel in the centre of a BorderLayout, with a 3-pixel
 * inset around it. Index and model set here pass down through PartPanel to its status and content
 * panels, and updateFromModel forwards the refresh the same way. Selection recolors this wrapper
 * from the table colors read in initialize, not the wrapped PartPanel.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class PartSelectionPanel extends JPanel
{
   protected Color   iColorForegroundSelect;
   protected Color   iColorForegroundSelectNo;
   protected Color   iColorBackgroundSelect;
   protected Color   iColorBackgroundSelectNo;
   protected Color   iColorFocusBorder;

   private PartPanel          iCell;
   private Integer             iIndex;
   private ProductTableModel   iModel;
   private BorderLayout        iLayout;
   private boolean             iSelected  = false;

   
   public PartSelectionPanel()
   {
      iLayout = new BorderLayout();
      setLayout(iLayout);
      iCell = new PartPanel();
      add(iCell, BorderLayout.CENTER);
      initialize();
   }

   public Insets getInsets()
   {
      // The 3-pixel inset keeps the centred cell off the edges, leaving a band of this panel's own
      // background around it where the selection color shows.
      return new Insets(3, 3, 3, 3);
   }

   protected void initialize()
   {
      iColorForegroundSelect = UIManager.getColor("Table.selectionForeground");
      iColorForegroundSelectNo = UIManager.getColor("Table.foreground");
      iColorBackgroundSelect = UIManager.getColor("Table.selectionBackground");
      iColorBackgroundSelectNo = UIManager.getColor("Table.background");
      iColorFocusBorder = UIManager.getColor("Table.selectionBorderColor");
      setBackground( getBackgroundPaintColor() );
    
   }

   public boolean isSelected()
   {
      return iSelected;
   }

   public boolean isParentFocused()
   {
      // Always true here, so the brightened branch is reachable only through an override.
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

   public void setSelected(boolean aSelected)
   {
      // Returning on an unchanged state skips a redundant recolor.
      if (iSelected == aSelected)
      {
         return;
      }

      iSelected = aSelected;
      // Unlike PartPanel, both background and foreground are applied here.
      setBackground(getBackgroundPaintColor());
      setForeground(getForegroundPaintColor());

   }

   /**
    * Update from the model
    * @throws Throwable
    */
   public void updateFromModel() throws Throwable
   {
      iCell.updateFromModel();
   }

   public Integer getIndex()
   {
      return iIndex;
   }

   public void setIndex(Integer pIndex)
   {
      iIndex = pIndex;
      iCell.setIndex(pIndex);
   }

   public ProductTableModel getModel()
   {
      return iModel;
   }

   public void setModel(ProductTableModel pModel)
   {
      iModel = pModel;
      iCell.setModel(pModel);
   }
}
