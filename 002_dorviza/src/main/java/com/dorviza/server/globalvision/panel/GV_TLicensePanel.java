/*
 * Shows a horizontal strip with a branding image on the left and a configure button pushed to the
 * right by glue. Pressing the button asks the shared CFS_TManager to open the configuration named
 * by a licensing panel class path, owned by the window that holds the strip.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class GV_TLicensePanel
    extends BG_TLineBox
{
    private BG_TButton mConfigureButton = new BG_TButton( new ConfigureAction() );

    /**
     * Runs at class initialization, before the instance field initializer builds ConfigureAction,
     * so its translated caption can be found in the "globalvision" database.
     */
    static
    {
        Loc.addDatabase( "globalvision" );
    }

    public GV_TLicensePanel( BG_IResourceContainer resources )
    {
        add( new JLabel( new BG_TImageIcon( "Powered_by_globalvision_160x36" ) ) );
        add( Box.createHorizontalGlue() );
        add( mConfigureButton );
    }

    private class ConfigureAction extends AbstractAction
    {
        public ConfigureAction()
        {
            super( Loc.translate( "globalvision.caption.configure" ) );
        }

        public void actionPerformed( ActionEvent e )
        {
            // The window is resolved at click time, so the editor is owned by whichever window
            // holds the panel when the button is pressed.
            Window w = SwingUtilities.getWindowAncestor( GV_TLicensePanel.this );

            CFS_TManager.getInstance().openConfig( w, "com.dorviza.server.globalvision.cfsedt.CFS_TGVLicensingPanel", null );
        }
    }
}
