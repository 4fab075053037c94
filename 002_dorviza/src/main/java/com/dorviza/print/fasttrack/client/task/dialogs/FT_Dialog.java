/*
 * Serves as a base dialog on BG_TOptionDialog: modal and not resizable, with caller-supplied
 * button labels. The first two labels go to the inherited yes and cancel buttons, and any further
 * labels become new buttons that close the dialog after recording their index. The index of the
 * button that closed it is kept in iReturnStatus for getReturnStatus and isOK. The user's
 * DIST_UNIT preference, read once in initialize, picks the unit used to show and convert values
 * held in millimetres. A static flag carries an optional "do the same" check box state from one
 * dialog to the next. Nested verifiers check numeric text fields, and static helpers build common
 * GridBag constraints.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * FT_Dialog is (almost) the superclass for all Fast Track dialogs.
 * FT_Dialog inherits from BG_TOptionDialog and provides a default constructor
 * taking a variable number of buttons. FT_Dialog also contains some
 * layout assistance functions.
 * @see com.barco.bg.core.server.ui.general.BG_TOptionDialog
 */
//--------------------------------------------------------------------------
public class FT_Dialog extends BG_TOptionDialog implements ActionListener
{
    /**
     * This flag is shared by every FT_Dialog instance. yes() writes it and setTheSameCheckBox
     * reads it, so a later dialog's check box starts with the state last confirmed.
     */
    protected static boolean sDoTheSameDefault = false;

    /**
     * Stays -1 until yes, cancel or an extra button sets it to that button's index.
     */
    private int iReturnStatus = -1;

    /**
     * Holds one entry per button label, in the order given; the first two entries are the
     * inherited yes and cancel buttons.
     */
    protected JButton[] iButtons = null;
    private JCheckBox iTheSameCheckBox = null;

    // constants for input and output boxes
    public static final int IOB_cDPT = 0;
    /**
     * These unit codes index the per-inch table in IOB_Size2Size: 0 is points (72 per inch), 1 is
     * millimetres (25.4), 2 is inches (1).
     */
    public static final int IOB_cMM = 1;
    public static final int IOB_cInch = 2;
    public static final int IOB_cInchOriginal = 3;

    /**
     * These are the values iReturnStatus takes for the yes button, the cancel button and the first
     * extra button.
     */
    public static final int FIRST_BUTTON = 0;
    public static final int SECOND_BUTTON = 1;
    public static final int THIRD_BUTTON = 2;

    /**
     * Falls back to millimetres when the preference is missing, unknown or cannot be read.
     */
    private int iDistUnit = IOB_cMM;

    //--------------------------------------------------------------------------
    public FT_Dialog(Frame inFrame, String inTitle, String[] inButtons)
    {
        // Every constructor goes through initialize; those without inCenter pass true.
        super(inFrame, inTitle);
        initialize(inButtons, true);
    }

    //--------------------------------------------------------------------------
    public FT_Dialog(Dialog inFrame, String inTitle, String[] inButtons)
    {
        super(inFrame, inTitle);
        initialize(inButtons, true);
    }

    //--------------------------------------------------------------------------
    public FT_Dialog(Window inFrame, String inTitle, String[] inButtons)
    {
        super(inFrame, inTitle);
        initialize(inButtons, true);
    }

    //--------------------------------------------------------------------------
    public FT_Dialog(Frame inFrame, String inTitle, String[] inButtons, boolean inCenter)
    {
        super(inFrame, inTitle);
        initialize(inButtons, inCenter);
    }

    //--------------------------------------------------------------------------
    public FT_Dialog(Dialog inFrame, String inTitle, String[] inButtons, boolean inCenter)
    {
        super(inFrame, inTitle);
        initialize(inButtons, inCenter);
    }

    //--------------------------------------------------------------------------
    public FT_Dialog(Window inFrame, String inTitle, String[] inButtons, boolean inCenter)
    {
        super(inFrame, inTitle);
        initialize(inButtons, inCenter);
    }

    //--------------------------------------------------------------------------
    protected void initialize(String[] inButtons, boolean inCenter)
    {
        // The labels fill the inherited buttons first and then extra buttons. With an empty array
        // no labels are set and iButtons has length 0.
        setModal(true);
        setResizable(false);
        iButtons = new JButton[inButtons.length];
        if (inButtons.length >= 1)
        {
            getYesButton().setText(inButtons[0]);
            getYesButton().setVisible(true);
            iButtons[0] = getYesButton();
        }

        if (inButtons.length >= 2)
        {
            getCancelButton().setText(inButtons[1]);
            getCancelButton().setVisible(true);
            iButtons[1] = getCancelButton();
        }

        // Buttons from index 2 onward are created here and added through addActionButton.
        if (inButtons.length > 2)
        {
            // Add new buttons (if required)
            for (int i = 2; i < inButtons.length; i++)
            {
                final JButton button = new JButton(inButtons[i]);
                // The action command holds the button's index; actionPerformed parses it back, so
                // "BUTTON3" sets the return status to 3.
                button.setActionCommand("BUTTON" + i);
                button.addActionListener(this);
                addActionButton(button);
                iButtons[i] = button;
            }
        }

        try
        {
            // read the user's DIST_UNIT preference setting
            String preference = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
            // Only the exact strings "inch" and "dpt" switch units; anything else, including null,
            // means millimetres.
            if ((preference != null) && (preference.equals("inch")))
                iDistUnit = IOB_cInch;
            else if ((preference != null) && (preference.equals("dpt")))
                iDistUnit = IOB_cDPT;
            else
                iDistUnit = IOB_cMM;
        }
        catch (Exception e)
        {
            // On failure the error is logged and iDistUnit keeps its millimetre default.
            JM_Log.error(e.getMessage(), e);
        }
    }

    //--------------------------------------------------------------------------
    protected void setTheSameCheckBox(JCheckBox inCheckBox)
    {
        // Presets the box from the shared default; the argument must not be null.
        iTheSameCheckBox = inCheckBox;
        iTheSameCheckBox.setSelected(sDoTheSameDefault);
    }

    //--------------------------------------------------------------------------
    public boolean getDoTheSame()
    {
        // True only when the box exists and is both enabled and selected.
        return (iTheSameCheckBox != null) &&
                iTheSameCheckBox.isEnabled() &&
                iTheSameCheckBox.isSelected();
    }

    //--------------------------------------------------------------------------
    public String getUnitLocName()
    {
        // Gives the localized name of the unit convertUnits converts into; millimetres is also the
        // fallback.
        switch (iDistUnit)
        {
            case IOB_cDPT :
                return Loc.translate("ft_dialogs.unit.dpt");

            case IOB_cInch :
                return Loc.translate("ft_dialogs.unit.inch");

            case IOB_cMM :
            default :
                return Loc.translate("ft_dialogs.unit.mm");
        }
    }

    //--------------------------------------------------------------------------
    public double convertUnits(double inNumber)
    {
        // Converts a millimetre value into the user's unit. For inches, 25.4 becomes 25.4 × (1.0 /
        // 25.4) = 1.0; for points it becomes 72.0.
        switch (iDistUnit)
        {
            case IOB_cDPT :
                return IOB_Size2Size(inNumber, IOB_cMM, IOB_cDPT);

            case IOB_cInch :
                return IOB_Size2Size(inNumber, IOB_cMM, IOB_cInch);

            case IOB_cMM :
            default :
                return inNumber;
        }
    }

    //--------------------------------------------------------------------------
    public double convertUnitsBack(double inNumber)
    {
        // This is the inverse of convertUnits. For inches, 2.0 becomes 2.0 × (25.4 / 1.0) = 50.8
        // mm.
        switch (iDistUnit)
        {
            case IOB_cDPT :
                return IOB_Size2Size(inNumber, IOB_cDPT, IOB_cMM);

            case IOB_cInch :
                return IOB_Size2Size(inNumber, IOB_cInch, IOB_cMM);

            case IOB_cMM :
            default :
                return inNumber;
        }
    }

    //--------------------------------------------------------------------------
    public static double IOB_Size2Size(double inputSize, int inputUnit, int outputUnit)
    {
        // number of units per inch, indexed by unit
        double[] dptSize = {
                72.0, 25.4, 1.0
        };

        // nothing to convert
        if (inputUnit == outputUnit)
            return inputSize;

        // The ratio of units per inch does the conversion. For example, 10 mm to points is 10 ×
        // (72 / 25.4), about 28.35.
        return inputSize * (dptSize[outputUnit] / dptSize[inputUnit]);
    }

    //--------------------------------------------------------------------------
    public int getReturnStatus()
    {
        // The value is -1 while no button has set it, 0 for yes, 1 for cancel, and the button
        // index for an extra button.
        return iReturnStatus;
    }

    //--------------------------------------------------------------------------
    public boolean isOK()
    {
        // True only when the first button closed the dialog.
        return getReturnStatus() == FIRST_BUTTON;
    }

    //--------------------------------------------------------------------------
    public void setVisible(boolean inVisible)
    {
        if (inVisible)
        {
            // Sizes the dialog to its content and centres it on the screen each time it is shown.
            pack();
            setLocationRelativeTo(null);
        }

        super.setVisible(inVisible);
    }

    //--------------------------------------------------------------------------
    public void yes()
    {
        // The status is recorded before super.yes() runs. The shared default is updated only when
        // the box is enabled, so a disabled box leaves the earlier choice in place.
        iReturnStatus = FIRST_BUTTON;
        if ((iTheSameCheckBox != null) && iTheSameCheckBox.isEnabled())
            sDoTheSameDefault = getDoTheSame();
        super.yes();
    }

    //--------------------------------------------------------------------------
    public void cancel()
    {
        // The status is recorded before the inherited cancel runs.
        iReturnStatus = SECOND_BUTTON;
        super.cancel();
    }

    //---------------------------------------------------------------------------
    public void actionPerformed(ActionEvent inEvent)
    {
        // Only commands from the extra buttons start with "BUTTON"; other commands are ignored.
        // The closing event is dispatched to the dialog itself so it goes through the window's
        // normal close handling.
        if (inEvent.getActionCommand().startsWith("BUTTON"))
        {
            iReturnStatus = Integer.parseInt(inEvent.getActionCommand().substring("BUTTON".length()));
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }

    //---------------------------------------------------------------------------
    // input verifier for numbers
    public static class IntegerNumberVerifier extends InputVerifier
    {

        public IntegerNumberVerifier()
        {
            super();
        }

        public boolean verify(JComponent input)
        {
            // Each verifier casts its component and so must be attached to a JTextField.
            final JTextField field = (JTextField) input;
            try
            {
                // Empty text, spaces or values outside the int range fail parseInt and are
                // rejected.
                Integer.parseInt(field.getText());
                return true;
            }
            catch (NumberFormatException ex)
            {
                return false;
            }
        }
    }

    //---------------------------------------------------------------------------
    // input verifier for even numbers
    public static class EvenIntegerNumberVerifier extends InputVerifier
    {

        public EvenIntegerNumberVerifier()
        {
            super();
        }

        public boolean verify(JComponent input)
        {
            final JTextField field = (JTextField) input;
            try
            {
                // Negative even numbers pass as well, since -4 % 2 is 0, while -3 % 2 is -1.
                return (Integer.parseInt(field.getText()) % 2 == 0);
            }
            catch (NumberFormatException ex)
            {
                return false;
            }
        }
    }

    //---------------------------------------------------------------------------
    // input verifier for even numbers of at least four
    public static class EvenAtLeastFourIntegerNumberVerifier extends InputVerifier
    {

        public EvenAtLeastFourIntegerNumberVerifier()
        {
            super();
        }

        public boolean verify(JComponent input)
        {
            final JTextField field = (JTextField) input;
            try
            {
                final int number = Integer.parseInt(field.getText());
                // For example, 4 and 6 pass, 2 fails the lower bound, and 5 fails the even check.
                return (number % 2 == 0) && (number >= 4);
            }
            catch (NumberFormatException ex)
            {
                return false;
            }
        }
    }

    //---------------------------------------------------------------------------
    // input verifier for decimal numbers
    public static class DoubleNumberVerifier extends InputVerifier
    {

        public DoubleNumberVerifier()
        {
            super();
        }

        public boolean verify(JComponent input)
        {
            final JTextField field = (JTextField) input;
            try
            {
                // Double.parseDouble ignores surrounding whitespace and accepts forms such as
                // "1e3", "NaN" and "Infinity".
                Double.parseDouble(field.getText());
                return true;
            }
            catch (NumberFormatException ex)
            {
                return false;
            }
        }
    }

    //---------------------------------------------------------------------------
    // GridBagConstraint helper functions
    public static GridBagConstraints getLeftConstraint()
    {
        // Gives a label cell: it stops before the row's last column and takes no extra width.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = 0.0;
        return c;
    }

    public static GridBagConstraints getRightFillConstraint()
    {
        // Gives the last cell of a row, which takes all extra width and fills its cell both ways.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        return c;
    }

    public static GridBagConstraints getRightConstraint()
    {
        // Like the fill constraint, this ends the row and takes extra width, but the component
        // keeps its preferred size.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        return c;
    }

    public static GridBagConstraints getInnerPanelConstraint()
    {
        // Gives a full-row cell for a nested panel, with no vertical inset and only a small left
        // inset.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 3, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        return c;
    }

    public static GridBagConstraints getSeparatorConstraint()
    {
        // Gives a full-row cell for a separator, with a 1-pixel margin above and below.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 3, 1, 0);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        return c;
    }

}
