// Stand-in for the platform's column selection dialog (BG_TColumnSelectionDialog): one check box per showable column, OK applies the choice to the selector.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

public class BG_TColumnSelectionDialog extends JDialog
{
    private BG_IColumnSelector iSelector;
    private JCheckBox[] iBoxes;

    public BG_TColumnSelectionDialog(Window pOwner, BG_IColumnSelector pSelector)
    {
        super(pOwner, "Columns", ModalityType.APPLICATION_MODAL);
        iSelector = pSelector;
        int n = pSelector.getColumnCount();
        iBoxes = new JCheckBox[n];
        JPanel boxes = new JPanel(new GridLayout(0, 1));
        boxes.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < n; i++) {
            if (!pSelector.isColumnShowable(i)) continue;
            TableColumn c = pSelector.getTableColumn(i);
            Object name = c != null ? c.getHeaderValue() : null;
            iBoxes[i] = new JCheckBox(name != null ? name.toString() : String.valueOf(i), pSelector.isColumnVisible(i));
            iBoxes[i].setEnabled(pSelector.isColumnHidable(i));
            boxes.add(iBoxes[i]);
        }
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> { apply(); dispose(); });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(boxes, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(pOwner);
    }

    private void apply()
    {
        for (int i = 0; i < iBoxes.length; i++) {
            if (iBoxes[i] != null && iBoxes[i].isSelected() != iSelector.isColumnVisible(i)) {
                iSelector.setColumnVisible(i, iBoxes[i].isSelected());
            }
        }
    }

    public void ShowDialog()
    {
        setVisible(true);
    }
}
