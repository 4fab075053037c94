package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.bgtypes.BG_TUtils;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

//Panel with a disclosure button and some text next to it
//The closed icon corresponds to a collapsed area, the open icon to an expanded area
//The state can be obtained and set to indicate the panel state
public class PALExportGravureTreeButton extends JPanel {
    private static final long serialVersionUID = 1L;

    // Button showing the status
    private JButton mButton;
    // Icon when open
    private BG_TImageIcon mOpenIcon;
    // Icon when closed
    private BG_TImageIcon mClosedIcon;
    // Label for the text
    private JLabel mTextLabel;
    // Text of the label
    private String mBaseText;

    /**
     * @param _BaseText Base text of the label
     */
    public PALExportGravureTreeButton(final String _BaseText) {
        mBaseText = _BaseText;

        initializeComponents();
        buildPanel();
    }

    // Initialize internal components
    private void initializeComponents() {
        // Create panel components
        mOpenIcon = new BG_TImageIcon("disclose_open");
        mClosedIcon = new BG_TImageIcon("disclose_closed");
        mButton = new JButton(mOpenIcon);
        mButton.setFocusable(false);
        mButton.setBorderPainted(false);
        mButton.setContentAreaFilled(false);

        // This runs after the field initializer of mOpen, so a new button starts open.
        mOpen = true;
        mTextLabel = new JLabel(mBaseText);
    }

    // Build the panel
    private void buildPanel() {
        setOpaque(false);

        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        // Add spacing for a basic intendation
        if (BG_TUtils.RunningOnMacX()) {
            // The negative strut pulls the button left; the offset differs on macOS.
            add(Box.createHorizontalStrut(-7));
        } else {
            add(Box.createHorizontalStrut(-15));
        }

        // Finish with button and group
        add(mButton);
        add(mTextLabel);
    }

    /**
     * @return Reference to the internal button
     */
    public JButton getButton() {
        return mButton;
    }

    /**
     * Field initializers run before the constructor body, so initializeComponents' true overrides
     * this false.
     */
    private boolean mOpen = false;

    /**
     * @return true if it is expanded, false if collapsed
     */
    public boolean isOpen() {
        return mOpen;
    }

    public void open() {
        mButton.setIcon(mOpenIcon);
        mTextLabel.setText(mBaseText);
        updateUI();

        mOpen = true;
    }

    /**
     * The status is appended after a space to the base text; open() restores the base text alone.
     */
    public void close(final String _Status) {
        mButton.setIcon(mClosedIcon);
        mTextLabel.setText(mBaseText + " " + _Status);
        updateUI();

        mOpen = false;
    }
}
