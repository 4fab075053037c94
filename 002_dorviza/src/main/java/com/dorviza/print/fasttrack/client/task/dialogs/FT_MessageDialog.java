/*
 * Builds the body of a dialog from one label and, when a checkbox label is given, a checkbox below
 * it; the checkbox is passed to the base class through setTheSameCheckBox and the panel through
 * setContent.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FT_MessageDialog extends FT_Dialog {
    
    
    public FT_MessageDialog(Frame aFrame, String aTitle, String[] theButtons, String aLabel) {
        this(aFrame, aTitle, theButtons, aLabel, null);
    }
    
    
    public FT_MessageDialog(Frame aFrame, String aTitle, String[] theButtons, String aLabel, String aCheckBoxLabel) {
        super(aFrame, aTitle, theButtons, true);
        
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.fill = GridBagConstraints.BOTH;
        // With REMAINDER as gridwidth, each added component ends its row, so the label and the
        // checkbox are stacked vertically with the same constraints object.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        
        dialogPanel.add(new JLabel(aLabel), constraints);
        
        // A null checkbox label, as the four-argument constructor passes, produces a label-only
        // dialog.
        if (aCheckBoxLabel != null) {
            JCheckBox checkBox = new JCheckBox(aCheckBoxLabel);
            dialogPanel.add(checkBox, constraints);
            setTheSameCheckBox(checkBox);
        }
        
        setContent(dialogPanel);
    }
}
