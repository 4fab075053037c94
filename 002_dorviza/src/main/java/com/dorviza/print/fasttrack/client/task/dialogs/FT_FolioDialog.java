/*
 * Shows a three-row form for a prefix, a page folio and a suffix, each with a translated caption
 * and laid out through one shared parameter group. When the prefix or suffix is marked optional, a
 * checkbox is put in front of its field, the field starts disabled, and a change listener keeps
 * the field enabled only while the box is ticked. Callers read the values back with the getters:
 * getFolio always returns the folio text, while getPrefix and getSufix return null for an optional
 * part whose box is unticked.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FT_FolioDialog extends FT_Dialog {
    private BG_TTextField iPrefixField;
    private BG_TTextField iSufixField;
    private BG_TTextField iFolioField;
    private BG_TCheckBox iChangeSufix = null;
    private BG_TCheckBox iChangePrefix = null;
    /**
     * Construct a dialog box for editing a folio with optional prefix and sufix.
     *
     * @param parent Parent <code>Frame</code> from which this Dialog is shown.
     */
    public FT_FolioDialog(Frame parent, String title, String[] buttons, String prefix, boolean prefixOptional, String page, String sufix, boolean sufixOptional)
    {
        super(parent, title, buttons);
        iPrefixField = new BG_TTextField(prefix, 5);
        // An optional part starts disabled to match its checkbox, which is created unticked below.
        if (prefixOptional)
            iPrefixField.setEnabled(false);
        iFolioField = new BG_TTextField(page, 15);
        iSufixField = new BG_TTextField(sufix, 5);
        if (sufixOptional)
            iSufixField.setEnabled(false);

        BG_TParameterGroup pgroup = new BG_TParameterGroup(true);

        BG_TParameterBox prefixbox = new BG_TParameterBox();
        // The checkbox field stays null when the part is not optional; the listener registration
        // and getPrefix use that null to tell the two cases apart.
        if (prefixOptional)
        {
            iChangePrefix = new BG_TCheckBox("", false);
            prefixbox.add(iChangePrefix);
        }
        prefixbox.add(iPrefixField);

        BG_TParameterBox sufixbox = new BG_TParameterBox();
        if (sufixOptional)
        {
            iChangeSufix = new BG_TCheckBox("", false);
            sufixbox.add(iChangeSufix);
        }
        sufixbox.add(iSufixField);

        BG_TPageBox content = new BG_TPageBox();
        content.add(new BG_TParameterContainer(pgroup, prefixbox, new JLabel(Loc.translate("ft_dialogs.folio.prefix"))));
        content.add(new BG_TParameterContainer(pgroup, iFolioField, new JLabel(Loc.translate("ft_dialogs.folio.pages"))));
        content.add(new BG_TParameterContainer(pgroup, sufixbox, new JLabel(Loc.translate("ft_dialogs.folio.sufix"))));

        if (iChangePrefix != null)
            iChangePrefix.addChangeListener(new PrefixChangeHandler());

        if (iChangeSufix != null)
            iChangeSufix.addChangeListener(new SuffixChangeHandler());

        // Pre-selecting the folio text lets the user overwrite it just by typing.
        iFolioField.selectAll();
        setContent(content);
    }

    public String getFolio()
    {
        return iFolioField.getText();
    }

    public String getPrefix()
    {
        // Null means the prefix was left unchanged, and it is returned only for an optional prefix
        // whose box is unticked; a mandatory prefix always yields the field text, which may be
        // empty.
        if (iChangePrefix != null && !iChangePrefix.isSelected())
            return null;

        return iPrefixField.getText();
    }

    public String getSufix()
    {
        // Same rule as getPrefix, applied to the suffix and its checkbox.
        if (iChangeSufix != null && !iChangeSufix.isSelected())
            return null;

        return iSufixField.getText();
    }

    private class PrefixChangeHandler implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            // The enabled state follows the checkbox on every change, so ticking enables the field
            // and unticking disables it again.
            iPrefixField.setEnabled(iChangePrefix.isSelected());
        }
    }

    private class SuffixChangeHandler implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            iSufixField.setEnabled(iChangeSufix.isSelected());
        }
    }
};
