/*
 * Modal dialog that holds an SH_TPreferencesPanel for one user and saves the panel's edits when
 * the user confirms. Its title and labels come from the "preferences" localization database, which
 * the static block registers when the class loads. Confirming calls savePreferences before the
 * base class handles yes; disposing frees the content pane and drops the panel reference.
 */
package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TSystem;

import java.awt.Dimension;

/**
 * @ingroup Shuttle
 * User preferences dialog
 *
 */
public class SH_TPreferencesDialog extends BG_TOptionDialog
{
    
    /**
     * Created in build and cleared in dispose, so it is null after disposal.
     */
    private SH_TPreferencesPanel iPreferencesPanel;

    /**
     * Constructs a User preferences dialog
     * @param aFrame
     * @param aUserInfo
     */
    public SH_TPreferencesDialog( SH_TFrame aFrame, BG_TUserInfo aUserInfo )
    {
        super( aFrame, Loc.translate("p.mitem.USERPREF"), true);
        build(aUserInfo);
    }
    
    /* (non-Javadoc)
     * @see com.barco.bg.core.server.ui.general.BG_TOptionDialog#yes()
     */
    public void yes() 
    {
        // The save runs before super.yes, while the panel still holds the edited values; a failed
        // save is reported, and the dialog still goes ahead with yes.
        savePreferences();
        super.yes();
    }


    /* (non-Javadoc)
     * @see com.barco.bg.core.server.ui.general.BG_TOptionDialog#dispose()
     */
    public void dispose()
    {
        BG_TFree.BGFree(getContentPane());
        iPreferencesPanel = null;
        
        super.dispose();
    }
    
    private void savePreferences()
    {
        try
        {
            iPreferencesPanel.savePreferences();
        }
        catch( Exception e )
        {
            // Errors are printed and shown in an error message with the exception text; they are
            // not rethrown.
            e.printStackTrace();
            Msg.error(this, Loc.translate("p.ERR_SAVE", e.getMessage()), e);
        }
    }
    
    private void build(BG_TUserInfo aUserInfo)
    {
        /* Use the owner's icon for this dialog on Windows */
        if (BG_TSystem.WINDOWS)
        {
            // Uses the first of the owner's icon images, so the owner must have at least one.
            this.setIconImage(getOwner().getIconImages().get(0));
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setResizable(false);
        
        iPreferencesPanel = new SH_TPreferencesPanel(aUserInfo);
        this.setContent(iPreferencesPanel);
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);

        pack();
        // The minimum size is the packed width plus 20 pixels, with the packed height unchanged.
        this.setMinimumSize(new Dimension(this.getPreferredSize().width + 20, this.getPreferredSize().height));
        this.setLocationRelativeTo(null); // Center the screen
    }

    static 
    {
        // Runs once when the class loads, before any constructor calls Loc.translate.
        Loc.addDatabase("preferences");
    }

}
