/*
 * Part cell made of a status panel at the top and a PartContentPanel at the bottom, inside a
 * 2-pixel inset. setIndex and setModel pass the same row and model to both children, and
 * updateFromModel refreshes the status panel first, then the content. Selection changes only this
 * panel's background, chosen from the table colors read in initialize.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class PartPanel extends JPanel
{
   protected Color   iColorForegroundSelect;
   protected Color   iColorForegroundSelectNo;
   protected Color   iColorBackgroundSelect;
   protected Color   iColorBackgroundSelectNo;
   protected Color   iColorFocusBorder;

   private PartStatusPanel          iStatus;
   private PartContentPanel   iContent;
   private Integer             iIndex;
   private ProductTableModel   iModel;
   private BorderLayout        iLayout;
   private boolean             iSelected  = false;

   
   public PartPanel()
   {
      iLayout = new BorderLayout();
      setLayout(iLayout);
      iStatus = new PartStatusPanel();
      iContent = new PartContentPanel();
      // BorderLayout gives both NORTH and SOUTH their preferred heights, so any extra vertical
      // space is left empty between status and content.
      add(iStatus, BorderLayout.NORTH);
      add(iContent, BorderLayout.SOUTH);
      initialize();
   }

   public Insets getInsets()
   {
      // Fixed 2-pixel margin around the status and content panels.
      return new Insets(2, 2, 2, 2);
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
      // Always true here, so the brightened colors are reached only through an override.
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

   /**
    * For example, selected gives Table.selectionBackground and unselected gives Table.background;
    * a null UIManager entry is returned as null without brightening.
    */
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
      // An unchanged state returns at once and leaves the colors as they are.
      if (iSelected == aSelected)
      {
         return;
      }

      iSelected = aSelected;
      setBackground(getBackgroundPaintColor());

   }

   /**
    * Update from the model
    * @throws Throwable
    */
   public void updateFromModel() throws Throwable
   {
      // Both children must have index and model set first, because each reads the row itself.
      iStatus.updateFromModel();
      iContent.updateFromModel();
   }

   public Integer getIndex()
   {
      return iIndex;
   }

   public void setIndex(Integer pIndex)
   {
      iIndex = pIndex;
      iStatus.setIndex(pIndex);
      iContent.setIndex(pIndex);
   }

   public ProductTableModel getModel()
   {
      return iModel;
   }

   public void setModel(ProductTableModel pModel)
   {
      iModel = pModel;
      iStatus.setModel(pModel);
      iContent.setModel(pModel);
   }
}
