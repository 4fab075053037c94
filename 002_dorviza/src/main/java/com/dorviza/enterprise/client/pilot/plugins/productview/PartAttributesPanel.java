/*
 * Panel of five caption/value label pairs (BS status, folder, owner, version, date) that shows one
 * row of a ProductTableModel. The owner sets the model and row index, then calls updateFromModel
 * to copy that row's values into the value labels. Captions are localized from the
 * "ProductTableModel." prefix plus the Part column key.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.enterprise.product.part.Part;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PartAttributesPanel extends JPanel
{
   private JLabel iOwner;
   private JLabel iVersion;
   private JLabel iDate;
   private JLabel iBs;
   private JLabel iFolder;
   private JLabel iOwnerLabel;
   private JLabel iVersionLabel;
   private JLabel iDateLabel;
   private JLabel iBsLabel;
   private JLabel iFolderLabel;
   private GridLayout2 iLayout;
   private Integer iIndex;
   private ProductTableModel iModel;

   public PartAttributesPanel()
   {
      iBsLabel = new JLabel(Loc.translate("ProductTableModel." + Part.BS) + ": ");
      // Value labels start with placeholder text until updateFromModel runs.
      iBs = new JLabel("local");
      iFolderLabel = new JLabel(Loc.translate("ProductTableModel." + Part.FOLDER) + ": ");
      iFolder = new JLabel("folder");
      iOwnerLabel = new JLabel(Loc.translate("ProductTableModel." + Part.OWNER) + ": ");
      iOwner = new JLabel("owner");
      iVersionLabel = new JLabel(Loc.translate("ProductTableModel." + Part.VERSION) + ": ");
      iVersion = new JLabel("version");
      iDateLabel = new JLabel(Loc.translate("ProductTableModel." + Part.DATE) + ": ");
      iDate = new JLabel("date");
      iLayout = new GridLayout2(0,2);
      setLayout(iLayout);
      setBackground(UIManager.getColor("Table.background"));
      add(iBsLabel);
      add(iBs);
      add(iFolderLabel);
      add(iFolder);
      add(iOwnerLabel);
      add(iOwner);
      add(iVersionLabel);
      add(iVersion);
      add(iDateLabel);
      add(iDate);
   }

   /**
    * setIndex and setModel must be called first, since iIndex is unboxed for the comparison. When
    * the index is past the last row, only version and date get placeholder letters; owner, BS and
    * folder keep whatever they showed before. Version is read as an Integer and turned into text,
    * while BS status and folder go through getStringAt.
    */
   public void updateFromModel()
   {
      if (iIndex >= iModel.getRowCount())
      {
         iVersion.setText("o");
         iDate.setText("t");
      } else
      {
         iOwner.setText((String) iModel.getValueAt(iIndex, Part.OWNER));
         Integer lVersion = (Integer) iModel.getValueAt(iIndex, Part.VERSION);
         iVersion.setText(lVersion.toString());
         iDate.setText((String) iModel.getValueAt(iIndex, Part.DATE));
         iBs.setText(iModel.getStringAt(iIndex,Part.BSSTATUS));
         iFolder.setText(iModel.getStringAt(iIndex,Part.FOLDER));
      }
   }

   public Integer getIndex()
   {
      return iIndex;
   }

   public void setIndex(Integer pIndex)
   {
      iIndex = pIndex;
   }

   public ProductTableModel getModel()
   {
      return iModel;
   }

   public void setModel(ProductTableModel pModel)
   {
      iModel = pModel;
   }
}
