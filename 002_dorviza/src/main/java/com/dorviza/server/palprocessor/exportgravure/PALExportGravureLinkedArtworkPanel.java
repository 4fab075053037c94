/*
 * Panel holding one check box bound to the EGR_ErrorIfOutdatedExtRef option, whose template
 * choices come from the options model's template names. The constructor only stores the model; the
 * components are built lazily on the first update() call. Each later update() refreshes the check
 * box from the model, so update() must run before the panel shows anything.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PALExportGravureLinkedArtworkPanel extends JPanel {
    private static final long           serialVersionUID      = 1L;
    private PALExportGravureOptionsModel iOptions;
    /**
     * Option key under which the check box reads and writes its value.
     */
    public static final String          sErrorIfOutdatedExtRef= "EGR_ErrorIfOutdatedExtRef";

    private TGC_TTemplateCheckBox       mErrorIfOutdatedExtRef;

    private boolean                     mInitialized          = false;

    /**
     * Constructor
     *
     * @param iOptions
     *            PALExportGravureOptionsModel
     */
    public PALExportGravureLinkedArtworkPanel ( PALExportGravureOptionsModel iOptions ) {
        this.iOptions = iOptions;
    }

    private void initializeComponents () {
        setOpaque( false );
        mErrorIfOutdatedExtRef = new TGC_TTemplateCheckBox( iOptions, sErrorIfOutdatedExtRef,
                Loc.translate( "exportgravurepanel.label.errorIfOutdatedExtRef" ),
                new SN_TModel( iOptions.getTemplateNames() ) );

        // The display name reuses the same translated label text as the check box.
        mErrorIfOutdatedExtRef.setDisplayName( Loc.translate( "exportgravurepanel.label.errorIfOutdatedExtRef" ) );

        setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );
        setBorder( BorderFactory.createEmptyBorder( 10, 20, 10, 20 ) );
        add( new TGC_TParameterContainer( new TGC_TParameterGroup( true ), mErrorIfOutdatedExtRef, null, true ) );
    }

    public void update () {
        if ( !mInitialized ) {
            mInitialized = true;
            initializeComponents();
        }
        // The check box is null until the first call builds it, so this line relies on the block
        // above running first.
        mErrorIfOutdatedExtRef.update();
    }
}
