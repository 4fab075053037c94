/*
 * Builds a modal dialog for choosing a new status (approved, warning or rejected) and entering a
 * comment. If asked to, it also offers an automatic/manual choice and an extra check box. The
 * constructor lays out the widgets and presets them from the status it is given. Two shared
 * listeners then turn the status buttons, the comment area and the check box off whenever
 * automatic is chosen, and back on for manual or a status button. After the dialog closes, callers
 * read the result through getStatus, getComment and getCheck.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * FT_ApproveDialog is a dialog box containing
 * the new status radio buttons and a comment field.
 */
//--------------------------------------------------------------------------
public class FT_ApproveDialog extends FT_Dialog
{

    /**
     * These are the status codes that the constructor accepts as inStatus and that getStatus
     * returns; STATUS_NO_STATUS stands for the automatic choice.
     */
    public static final int STATUS_NO_STATUS        = 0;
    public static final int STATUS_APPROVE          = 21;
    public static final int STATUS_WARNING          = 25;
    public static final int STATUS_REJECT           = 34;

    private JTextArea iCommentField                 = null;
    private JScrollPane iCommentPane                = null;
    private JLabel iCommentLabel                    = null;
    /**
     * The automatic and manual buttons and their group stay null unless inWithAutomaticChoice is
     * true, so every use of them checks for null first.
     */
    private JRadioButton iAutomaticButton           = null;
    private JRadioButton iManualButton              = null;
    private ButtonGroup iApprovalTypeButtons        = null;
    private JRadioButton iApprovedButton            = null;
    private JRadioButton iWarningButton             = null;
    private JRadioButton iRejectedButton            = null;
    private ButtonGroup iApprovalButtons            = null;
    /**
     * Holds the comment area's own background, taken before any disabling, so the enable handler
     * can restore it after the disable path has painted it with the "edit.fillcolor" colour.
     */
    private Color iCommentFieldBackground           = null;
    /**
     * Stays null unless a check box label was passed in; getCheck then returns false.
     */
    private JCheckBox iCheckBox							= null;

    //--------------------------------------------------------------------------
    public FT_ApproveDialog(Frame inFrame, String inTitle, String[] inButtons, int inStatus, String inComment, boolean inWithAutomaticChoice)
    {
        // Builds the dialog without the extra check box, since a null label skips it.
        this(inFrame, inTitle, inButtons, inStatus, inComment, inWithAutomaticChoice, false, null);
    }


    //--------------------------------------------------------------------------
    public FT_ApproveDialog(Frame inFrame, String inTitle, String[] inButtons, int inStatus, String inComment, boolean inWithAutomaticChoice, boolean inChecked, String inCheckComment)
    {
        // Passes false for centring; FT_Dialog.setVisible still centres the packed dialog on
        // screen.
        super(inFrame, inTitle, inButtons, false);


        JPanel content = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();


        // One constraints object is reused for every add, so each later add inherits any field not
        // reset before it; the order of the assignments below matters.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // Each handler is a single instance shared by several buttons, and every run of a handler
        // sets the full enabled state again.
        DisableCommentActionHandler disableCommentActionHandler = new DisableCommentActionHandler();
        EnableCommentActionHandler enableCommentActionHandler = new EnableCommentActionHandler();

        if (inWithAutomaticChoice)
        {
            gbc.insets = new Insets(2, 3, 0, 3);

            JPanel approvalairPanel = new JPanel(new GridBagLayout());
            iApprovalTypeButtons = new ButtonGroup();

            // With RELATIVE the label takes the cells up to the last one, and the next add with
            // REMAINDER ends the row; this gives a two-column grid of label and button.
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            approvalairPanel.add(new JLabel(Loc.translate("ft_dialogs.approve.type")), gbc);

            iAutomaticButton = new JRadioButton(Loc.translate("ft_dialogs.approve.type.automatic"));
            iAutomaticButton.addActionListener(disableCommentActionHandler);
            iApprovalTypeButtons.add(iAutomaticButton);

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            approvalairPanel.add(iAutomaticButton, gbc);

            gbc.insets = new Insets(0, 3, 2, 3);

            // An empty label fills the left column so the manual button lines up under the
            // automatic button.
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            approvalairPanel.add(new JLabel(), gbc);

            iManualButton = new JRadioButton(Loc.translate("ft_dialogs.approve.type.manual"));
            iManualButton.addActionListener(enableCommentActionHandler);
            iApprovalTypeButtons.add(iManualButton);

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            approvalairPanel.add(iManualButton, gbc);

            // Zero insets let the inner panel sit flush within the outer content panel.
            gbc.insets = new Insets(0, 0, 0, 0);
            content.add(approvalairPanel, gbc);
        }

        JPanel approvalPanel = new JPanel(new GridBagLayout());
        approvalPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

        iApprovalButtons = new ButtonGroup();

        // gridwidth is still REMAINDER here, so each status button goes on its own row; only the
        // insets change between them.
        gbc.insets = new Insets(2, 8, 0, 0);
        iApprovedButton = new JRadioButton(Loc.translate("ft_dialogs.approve.status.approved"));
        iApprovedButton.addActionListener(enableCommentActionHandler);
        approvalPanel.add(iApprovedButton, gbc);
        iApprovalButtons.add(iApprovedButton);

        gbc.insets = new Insets(0, 8, 0, 0);
        iWarningButton = new JRadioButton(Loc.translate("ft_dialogs.approve.status.warning"));
        iWarningButton.addActionListener(enableCommentActionHandler);
        approvalPanel.add(iWarningButton, gbc);
        iApprovalButtons.add(iWarningButton);

        iRejectedButton = new JRadioButton(Loc.translate("ft_dialogs.approve.status.reject"));
        iRejectedButton.addActionListener(enableCommentActionHandler);
        approvalPanel.add(iRejectedButton, gbc);
        iApprovalButtons.add(iRejectedButton);

        // The separator has to fill horizontally to draw a full-width line, and the fill is turned
        // back off right after so the label and scroll pane do not stretch.
        gbc.insets = new Insets(8, 8, 7, 8);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        approvalPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

        gbc.insets = new Insets(0, 8, 2, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        iCommentLabel = new JLabel(Loc.translate("ft_dialogs.approve.comment"));
        approvalPanel.add(iCommentLabel, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // This reads inStatus before it is replaced further down, so a STATUS_NO_STATUS input
        // always starts with an empty comment, even when it is later shown as approved.
        iCommentField = new JTextArea((inStatus == STATUS_NO_STATUS)||inComment == null ? "" : inComment);
        // Captured here, while the area is still enabled and unpainted.
        iCommentFieldBackground = iCommentField.getBackground();
        gbc.insets = new Insets(0, 8, 7, 8);
        iCommentPane = new JScrollPane(iCommentField, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // This fixes the comment pane to 300 by 62 pixels; the scroll bars appear when the text is
        // larger.
        iCommentPane.setPreferredSize(new Dimension(300, 62));
        approvalPanel.add(iCommentPane, gbc);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(3, 0, 4, 3);
        content.add(approvalPanel, gbc);

		// The check box is added below the status panel only when a label is given; inChecked sets
		// its first state.
		if (inCheckComment != null)
		{
			gbc.fill = GridBagConstraints.NONE;
			iCheckBox = new JCheckBox(inCheckComment, inChecked);
			content.add(iCheckBox, gbc);
		}

        // With no automatic choice, a status of STATUS_NO_STATUS would land in the default branch
        // and disable every control, so it is shown as approved instead.
        if ((iAutomaticButton == null) && (inStatus == STATUS_NO_STATUS))
            inStatus = STATUS_APPROVE;

        // Each known status selects its button and, if present, the manual button, which leaves
        // the comment editable.
        switch (inStatus)
        {
            case STATUS_APPROVE :
                iApprovedButton.setSelected(true);
                if (iManualButton != null)
                    iManualButton.setSelected(true);
                break;

            case STATUS_WARNING :
                iWarningButton.setSelected(true);
                if (iManualButton != null)
                    iManualButton.setSelected(true);
                break;

            case STATUS_REJECT :
                iRejectedButton.setSelected(true);
                if (iManualButton != null)
                    iManualButton.setSelected(true);
                break;

            // This branch handles STATUS_NO_STATUS when the automatic choice exists, and also any
            // status value not listed above. It selects automatic (if present) and approved, then
            // disables the same controls that DisableCommentActionHandler turns off.
            default :
                if (iAutomaticButton != null)
                    iAutomaticButton.setSelected(true);
                iApprovedButton.setSelected(true);

                iCommentField.setEnabled(false);
                iCommentLabel.setEnabled(false);
                iCommentField.setBackground(UIManager.getColor("edit.fillcolor"));

                iApprovedButton.setEnabled(false);
                iWarningButton.setEnabled(false);
                iRejectedButton.setEnabled(false);
				
				if (iCheckBox != null)
					iCheckBox.setEnabled(false);
                break;
        }

        setContent(content);
    }

    //--------------------------------------------------------------------------
    public String getComment()
    {
        // An empty comment comes back as null rather than an empty string.
        if ((iCommentField.getText() == null) || (iCommentField.getText().length() == 0))
        {
            return null;
        }

        String comment = iCommentField.getText();
        // Longer text is cut to its first 255 characters; for example, 300 typed characters come
        // back as the first 255.
        if (comment.length() > 255)
        {
            return comment.substring(0 , 255);
        }

        return comment;
    }

    //--------------------------------------------------------------------------
    public int getStatus()
    {
        // A selected automatic button takes priority over whichever status button is also
        // selected, because the default branch selects approved too.
        if ((iAutomaticButton != null) && (iAutomaticButton.isSelected()))
        {
            return STATUS_NO_STATUS;
        }
        else if (iApprovedButton.isSelected())
        {
            return STATUS_APPROVE;
        }
        else if (iWarningButton.isSelected())
        {
            return STATUS_WARNING;
        }
        else if (iRejectedButton.isSelected())
        {
            return STATUS_REJECT;
        }

        // Reached only when none of the three status buttons is selected.
        return -1;
    }

    //--------------------------------------------------------------------------
    public boolean getCheck()
    {
        // Reports the check box state whether or not it is enabled; false when the dialog has no
        // check box.
        return iCheckBox == null ? false : iCheckBox.isSelected();
    }

    //--------------------------------------------------------------------------

    // Action Listener class for disabling the comment textfield upon
    // pressing the automatic radio button.
    private class DisableCommentActionHandler implements ActionListener
    {
        //--------------------------------------------------------------------------
        public void actionPerformed(ActionEvent evt)
        {
            // This listener is attached only to the automatic button.
            iApprovedButton.setEnabled(false);
            iWarningButton.setEnabled(false);
            iRejectedButton.setEnabled(false);

            iCommentLabel.setEnabled(false);
            iCommentField.setEnabled(false);
            iCommentField.setBackground(UIManager.getColor("edit.fillcolor"));
			
			if (iCheckBox != null)
				iCheckBox.setEnabled(false);
        }
    }

    //--------------------------------------------------------------------------

    // Action Listener class for enabling the comment textfield upon
    // pressing the manual or approve/reject/warning radio buttons.
    private class EnableCommentActionHandler implements ActionListener
    {
        //--------------------------------------------------------------------------
        public void actionPerformed(ActionEvent evt)
        {
            // This listener is attached to the manual button and the three status buttons, and
            // puts back the background saved in the constructor.
            iApprovedButton.setEnabled(true);
            iWarningButton.setEnabled(true);
            iRejectedButton.setEnabled(true);

            iCommentField.setEnabled(true);
            iCommentLabel.setEnabled(true);
            iCommentField.setBackground(iCommentFieldBackground);
			
			if (iCheckBox != null)
				iCheckBox.setEnabled(true);
        }
    }

}
