/*
 * Swing options panel that edits one "ProofName" option through a template text field, whose
 * suggestions come from the model's template names. The constructor installs this package's
 * options model and a titled border, but the label and text field are built only on the first call
 * to update. Any code that touches the field must therefore run after update. Each update also
 * writes a default proof name when the option is unset, then refreshes the field from the model.
 */
package com.dorviza.print.fasttrack.server.task.add2proofview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Add2ProofView_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
    static
    {
        // Runs once when the class loads, so the caption key translated in initialize can be
        // resolved.
        Loc.addDatabase( "add2proofview" );
    }
    
    private SN_TModel           iSNModel     = null;
    private TGC_TTemplateTextField iSNTextField = null;
    private boolean iInitialized = false;
    
    public Add2ProofView_TOptionsPanel()
    {
        super( new Add2ProofView_TOptionsModel() );

        setBorder( BG_TBorderFactory.createDefaultTitledBorder( null ) );
    }

    private void initialize()
    {
        iSNModel  = new SN_TModel( getModel().getTemplateNames() );
        iSNTextField = new TGC_TTemplateTextField( getModel(), "ProofName", iSNModel );

        JPanel subpanel = new JPanel( new BorderLayout( 4, 0 ) );
        subpanel.setOpaque( false );
        subpanel.add( new JLabel( Loc.translate( "add2proofview.caption.proofname" )), BorderLayout.WEST );
        subpanel.add( iSNTextField.GetScrollPane(), BorderLayout.CENTER );

        setLayout( new BorderLayout() );
        add( subpanel, BorderLayout.NORTH );
    }

    private void setProofName( String name )
    {
        getModel().setOption( "ProofName", name );
    }
    
    public void update()
    {
        if( !iInitialized )
        {
            initialize();
            iInitialized = true;
        }

        String proofname = (String)getModel().getOption( "ProofName" );
        if( proofname == null )
        {
            // An unset option gets this fixed template default before the field refreshes.
            setProofName( "< file/>" );
        }
        
        iSNTextField.update();
    }
}
