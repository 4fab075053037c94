/*
 * Loads one user's unit, precision and launch-dialog preferences, shows them in editable controls,
 * and writes back the values whose changed flag is set. build reads each stored preference into a
 * field and keeps the field's default when none is stored, then creates combo boxes, a numeric
 * field and a check box preset to those values. ActionHandler and an anonymous ChangeListener copy
 * control values into the fields and set the matching changed flag when the controls fire.
 * savePreferences, called by the owning dialog on confirm, saves each flagged value under its
 * preference key and then clears all flags.
 */
package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ui.general.BG_TNumericTextField;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.tgc.TGC_NumericUnitEditField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * @ingroup Shuttle
 * User preferences panel.
 * Includes the following user preferences:
 * <ul>
 * <li>Dimension unit</li>
 * <li>Resolution unit</li>
 * <li>Ruling unit</li>
 * <li>Number of decimals shown in edit fields</li>
 * <li>Always show the task launch dialog</li>
 * </ul>
 *
 */
public class SH_TPreferencesPanel extends JPanel
{
    /**
     * 10-pixel empty margin on every side.
     */
    private static final Border PANEL_BORDER = new EmptyBorder(10, 10, 10, 10);

    /**
     * Action commands that tell ActionHandler which control fired, since the three combo boxes and
     * the check box share that one handler.
     */
    public static String DIMENSION_UNIT_ACTION = "dimensionunit";
    public static String RESOLUTION_UNIT_ACTION = "resolutionunit";
    public static String RULING_UNIT_ACTION = "rulingunit";
    public static String LAUNCH_OPTION_ACTION = "launchoption";
    
    private BG_TUserInfo iUserInfo;
    
    private ActionHandler iActionHandler;

    /**
     * Defaults used when the user has no stored preference; build replaces them with stored
     * values.
     */
    private String iDimensionUnit = "mm";
    private String iResolutionUnit = "ppmm";
    private String iRulingUnit = "lpmm";
    private int iDecimals = 3;
    private Boolean iAlwaysShowLaunchDialog = Boolean.TRUE;

    /**
     * One flag per preference; savePreferences writes only the flagged values and clears the flags
     * afterwards.
     */
    private boolean iDimensionUnitChanged;
    private boolean iResolutionUnitChanged;
    private boolean iRulingUnitChanged;
    private boolean iDecimalsChanged;
    private boolean iAlwaysShowLaunchDialogChanged;
    
    /**
     * Constructs a preferences panel for the given user
     * @param aUserInfo UserInfo for the given user
     */
    public SH_TPreferencesPanel( BG_TUserInfo aUserInfo )
    {
        super();
        iUserInfo = aUserInfo;
        iActionHandler = new ActionHandler();

        build();
    }

    /**
     * Save changed preferences to the user profile
     * @throws Exception
     */
    public void savePreferences() throws Exception
    {
        if( iDimensionUnitChanged )
        {
            // Each key pairs with one field: DIST_UNIT, RESOLUTION_UNIT, RULING_UNIT, DIST_PREC
            // and AlwaysShowTaskLaunchDialog, the same keys that build reads.
            PL_TPreferenceModel.getInstance().SavePreference(iUserInfo, "DIST_UNIT", iDimensionUnit);            
        }
        if( iResolutionUnitChanged )
        {
            PL_TPreferenceModel.getInstance().SavePreference(iUserInfo, "RESOLUTION_UNIT", iResolutionUnit);            
        }
        if( iRulingUnitChanged )
        {
            PL_TPreferenceModel.getInstance().SavePreference(iUserInfo, "RULING_UNIT", iRulingUnit);            
        }
        if( iDecimalsChanged )
        {
            PL_TPreferenceModel.getInstance().SavePreference(iUserInfo, "DIST_PREC", iDecimals);            
        }
        if( iAlwaysShowLaunchDialogChanged )
        {
            PL_TPreferenceModel.getInstance().SavePreference(iUserInfo, "AlwaysShowTaskLaunchDialog", 
                    iAlwaysShowLaunchDialog);
        }

        // Clears the changed flags after a complete save.
        iDimensionUnitChanged = iResolutionUnitChanged = iRulingUnitChanged = iDecimalsChanged = false;
        iAlwaysShowLaunchDialogChanged = false;
    }

    private void build()
    {
        // General preferences go here
        JPanel panel = new JPanel(new GridBagLayout());

        // Distance unit preference
        Object userPref = PL_TPreferenceModel.getInstance().GetPreference(iUserInfo, 
                "DIST_UNIT");
        // A null result means nothing is stored, so the default stays; a stored value is cast to
        // the field's type (String, Integer or Boolean).
        if( userPref != null )
            iDimensionUnit = (String)userPref;
        
        // Resolution unit preference
        userPref = PL_TPreferenceModel.getInstance().GetPreference(iUserInfo, 
                "RESOLUTION_UNIT");
        if( userPref != null )
            iResolutionUnit = (String)userPref;
        
        // Ruling unit preference
        userPref = PL_TPreferenceModel.getInstance().GetPreference(iUserInfo, 
                "RULING_UNIT");
        if( userPref != null )
            iRulingUnit = (String)userPref;
        
        // Number of decimals preference
        userPref = PL_TPreferenceModel.getInstance().GetPreference(iUserInfo, 
                "DIST_PREC");
        if( userPref != null )
            iDecimals = ((Integer)userPref).intValue();
        
        // Always show launch dialog preference
        userPref = PL_TPreferenceModel.getInstance().GetPreference(iUserInfo, 
                "AlwaysShowTaskLaunchDialog");
        if( userPref != null )
            iAlwaysShowLaunchDialog = (Boolean)userPref;

        // Each combo box lists a unit set from TGC_NumericUnitEditField and wraps its default
        // renderer in UnitComboRenderer; ActionHandler compares the action command set here.
        JComboBox dimensionUnit = new JComboBox(TGC_NumericUnitEditField.UNITSET_DIMENSION);
        dimensionUnit.setRenderer( new PL_TPreferenceModel.UnitComboRenderer(dimensionUnit.getRenderer()) );
        dimensionUnit.addActionListener(iActionHandler);
        dimensionUnit.setActionCommand(DIMENSION_UNIT_ACTION);

        JComboBox resolutionUnit = new JComboBox(TGC_NumericUnitEditField.UNITSET_RESOLUTION);
        resolutionUnit.setRenderer( new PL_TPreferenceModel.UnitComboRenderer(resolutionUnit.getRenderer()) );
        resolutionUnit.addActionListener(iActionHandler);
        resolutionUnit.setActionCommand(RESOLUTION_UNIT_ACTION);

        JComboBox rulingUnit = new JComboBox(TGC_NumericUnitEditField.UNITSET_RULING);
        rulingUnit.setRenderer( new PL_TPreferenceModel.UnitComboRenderer(rulingUnit.getRenderer()) );
        rulingUnit.addActionListener(iActionHandler);
        rulingUnit.setActionCommand(RULING_UNIT_ACTION);

        BG_TNumericTextField decimals = new BG_TNumericTextField(2);
        // Flags a change only when the new integer differs from iDecimals, so loading the stored
        // value with setValue below leaves the flag clear.
        decimals.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent aEvent )
            {
                BG_TNumericTextField spinner = (BG_TNumericTextField) aEvent.getSource();
                int value = ((Number)spinner.getValue()).intValue();
                if( value != iDecimals )
                {
                    iDecimals = value;
                    iDecimalsChanged = true;
                }
            }
        } );
        JCheckBox alwaysShowLaunchDlg = new JCheckBox(Loc.translate("shuttle.checkbox.alwaysshowlaunchdialog"));
        // The command is set on the button model, which is where the check box's action events
        // take their command from.
        alwaysShowLaunchDlg.getModel().setActionCommand(LAUNCH_OPTION_ACTION);
        alwaysShowLaunchDlg.addActionListener(iActionHandler);

        // Presets the controls to the loaded values. setSelected on the check box fires no action
        // event, so the launch flag stays clear until the box is clicked.
        dimensionUnit.setSelectedItem(iDimensionUnit);
        resolutionUnit.setSelectedItem(iResolutionUnit);
        rulingUnit.setSelectedItem(iRulingUnit);
        decimals.setValue(iDecimals);
        alwaysShowLaunchDlg.setSelected(iAlwaysShowLaunchDialog);

        // Two constraint sets form two columns: labels are right-aligned, and each edit control
        // takes the rest of its row (REMAINDER) and stretches horizontally, so the next label
        // starts a new row.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 5;

        GridBagConstraints gbcEditComp = new GridBagConstraints();
        gbcEditComp.anchor = GridBagConstraints.LINE_START;    
        gbcEditComp.gridwidth = GridBagConstraints.REMAINDER;
        gbcEditComp.insets.top = 5;
        gbcEditComp.insets.left = 5;
        gbcEditComp.fill = GridBagConstraints.HORIZONTAL;

        panel.add(new JLabel(Loc.translate("p.dimension")), gbc); //$NON-NLS-1$
        panel.add(dimensionUnit, gbcEditComp);

        panel.add(new JLabel(Loc.translate("p.resolution")), gbc); //$NON-NLS-1$
        panel.add(resolutionUnit, gbcEditComp);

        panel.add(new JLabel(Loc.translate("p.ruling")), gbc); //$NON-NLS-1$
        panel.add(rulingUnit, gbcEditComp);

        panel.add(new JLabel(Loc.translate("p.prec")), gbc); //$NON-NLS-1$
        panel.add(decimals, gbcEditComp);

        // The grid sits in the center and the check box below it, with a 25-pixel vertical gap
        // between them.
        this.setLayout(new BorderLayout(0, 25));
        this.setBorder(PANEL_BORDER);
        this.setOpaque(false);
        
        this.add(BorderLayout.CENTER, panel);
        
        this.add(BorderLayout.SOUTH, alwaysShowLaunchDlg);
        
    }    
    
    /**
     * Shared by the three combo boxes and the check box; it tells them apart by action command,
     * copies the current selection into the matching field and sets its flag. Events with any
     * other command are ignored.
     */
    private class ActionHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Dimension unit selected
            if (e.getActionCommand().equals(DIMENSION_UNIT_ACTION))
            {
                JComboBox cb = (JComboBox)e.getSource();
                // The selected item is cast to String, so the unit sets must hold strings.
                iDimensionUnit = (String)cb.getSelectedItem(); 
                iDimensionUnitChanged = true;
            }
            // Resolution unit selected
            else if (e.getActionCommand().equals(RESOLUTION_UNIT_ACTION))
            {
                JComboBox cb = (JComboBox)e.getSource();
                iResolutionUnit = (String)cb.getSelectedItem(); 
                iResolutionUnitChanged = true;
            }
            // Ruling unit selected
            else if (e.getActionCommand().equals(RULING_UNIT_ACTION))
            {
                JComboBox cb = (JComboBox)e.getSource();
                iRulingUnit = (String)cb.getSelectedItem(); 
                iRulingUnitChanged = true;
            }
            // Launch option changed
            else if (e.getActionCommand().equals(LAUNCH_OPTION_ACTION))
            {
                JCheckBox cb = (JCheckBox)e.getSource();
                iAlwaysShowLaunchDialog = Boolean.valueOf(cb.isSelected());
                iAlwaysShowLaunchDialogChanged = true;
            }
        }

    }
    
}
