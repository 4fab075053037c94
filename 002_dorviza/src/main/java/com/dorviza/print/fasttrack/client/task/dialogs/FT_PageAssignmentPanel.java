/*
 * Builds a transparent Swing panel for editing a page assignment: a regular expression typed into
 * a smart-name text field, plus an integer page offset. The constructor places the text field's
 * scroll pane, sets up the offset field, loads the template names into the model and only then
 * sets the initial text. The getters and setters afterwards read and write those two fields
 * directly.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.ui.general.BG_TNumericTextField;
import com.barco.bg.core.server.ui.general.smartnames.SN_ITextFieldListener;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public class FT_PageAssignmentPanel
extends JPanel {
    /**
     * The pattern "0" formats offsets as whole numbers with no grouping or decimals, so 12 shows
     * as "12".
     */
    private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");
    private SN_TModel iSNModel = null;
    private SN_TTextField iSNTextField = null;
    private BG_TNumericTextField iPageOffset = null;

    public FT_PageAssignmentPanel() {
        // Starts with empty pattern text and an offset of 0.
        this(null, 0);
    }

    public FT_PageAssignmentPanel(String assignmentRegExp, int assignmentOffset) {
        super();
        this.setOpaque(false);
        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);
        GridBagConstraints gridConstraintsSNTF = new GridBagConstraints();
        gridConstraintsSNTF.insets = new Insets(1, 0, 1, 0);
        // fill 1 is GridBagConstraints.BOTH and gridwidth -1 is RELATIVE, so the scroll pane
        // stretches and takes the row up to its last cell.
        gridConstraintsSNTF.fill = 1;
        gridConstraintsSNTF.weightx = 1.0;
        gridConstraintsSNTF.gridwidth = -1;
        GridBagConstraints gridConstraintsTF = new GridBagConstraints();
        gridConstraintsTF.insets = new Insets(0, 5, 0, 0);
        gridConstraintsTF.fill = 0;
        gridConstraintsTF.weightx = 0.0;
        gridConstraintsTF.gridwidth = 0;
        this.iSNModel = new SN_TModel();
        this.iSNTextField = new SN_TTextField(this.iSNModel, true, false);
        this.iSNTextField.DefineIllegalCharacters(new char[]{'\n', '\"', '|', '\t'});
        this.add(this.iSNTextField.GetScrollPane(), gridConstraintsSNTF);
        this.iPageOffset = new BG_TNumericTextField(INTEGER_FORMAT);
        this.iPageOffset.setColumns(5);
        // Covering the full int range lets negative offsets such as -3 through.
        this.iPageOffset.setMin(Integer.MIN_VALUE);
        this.iPageOffset.setMax(Integer.MAX_VALUE);
        this.iPageOffset.setValue(assignmentOffset);
        this.iSNModel.SetTName(BV_Convert.sTemplateNames);
        this.setAssignmentRegExp(assignmentRegExp);
    }

    public void setAssignmentRegExp(String regExp) {
        // A null pattern is shown as an empty field instead of being passed on.
        this.iSNTextField.setText(regExp == null ? "" : regExp);
    }

    public void setAssignmentOffset(int offset) {
        this.iPageOffset.setValue(offset);
    }

    public String getAssignmentRegExp() {
        return this.iSNTextField.getModelString();
    }

    public int getAssignmentOffset() {
        // Casting to Number rather than Integer accepts whichever Number subtype the field holds.
        return ((Number)this.iPageOffset.getValue()).intValue();
    }

    public boolean getAllowReplacement() {
        // Always false; nothing in this panel edits a replacement option.
        return false;
    }

    public BG_TNumericTextField getPageOffsetTextField() {
        return this.iPageOffset;
    }

    public void addChangeListener(SN_ITextFieldListener list) {
        this.iSNTextField.AddChangeListener(list);
    }
}
