package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;

import java.awt.Window;

import javax.swing.JLabel;

/**
 * Dialog window which contains a single label and a single line input field.
 */
public class FT_InputLineDialog extends FT_Dialog {
    
    private BG_TTextField iInputField = null;

    /**
     * Construct a dialog box with a labelled single line input field.
     *
     * @param parent Parent <code>Window</code> from which this Dialog is shown.
     */
    public FT_InputLineDialog(Window parent, String title, String[] buttons, String fieldLabel, String fieldValue)
    {
        super(parent, title, buttons);
        
        iInputField = new BG_TTextField(fieldValue, 25);
        // The initial value starts selected, ready to be overwritten.
        iInputField.selectAll();
        
        BG_TParameterGroup pgroup = new BG_TParameterGroup(true);
        
        setContent(new BG_TParameterContainer(pgroup, iInputField, new JLabel(fieldLabel), 1));
    }
    
    /**
     * Returns the text as typed, untrimmed and possibly empty.
     */
    public String getInput()
    {
        return iInputField.getText();
    }

};
