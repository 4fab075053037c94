/*
 * Builds a parameter row with a combo bound to the "Region" option and an Options button. The
 * button opens a modal dialog whose fields edit ShapeDefinedBy, SelectSeparations and SelectLayers
 * through a lazily created transactional adapter over the same model. The transaction begins
 * before the dialog is shown and is committed on Yes or rolled back otherwise. A locker registered
 * with the caller's parameter manager keeps the button locked unless Region is "Shape" or a string
 * containing templates. Inside the dialog, a local manager reveals either the inks field or the
 * layers field, following ShapeDefinedBy.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TInkSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GV_TRegionSelector
    extends TGC_TParameterBox
{
    /**
     * The caller's option model. Region is read and written on it directly, never through the
     * transactional adapter.
     */
    private TGF_IOptions mModel;
    private SN_TModel mTemplateModel;
    /**
     * Created on first use and then reused for every dialog opening, so each opening starts a new
     * transaction on the same adapter.
     */
    private TGF_TTransactionalOptionsAdapter mTransactionalModel;
    private TGC_TInkSelectProvider mInkSelectProvider;
    private TGC_TLayerSelectProvider mLayerSelectProvider;
    private TGC_TSmartCombo mRegion;
    private RegionOptionsPanel mRegionOptionsPanel;

    public GV_TRegionSelector( TGF_IOptions model, SN_TModel templateModel, TGC_TInkSelectProvider inkSelectProvider, TGC_TLayerSelectProvider layerSelectProvider, TGC_TParameterManager parameterManager )
    {
        mModel = model;
        mTemplateModel = templateModel;
        mInkSelectProvider = inkSelectProvider;
        mLayerSelectProvider = layerSelectProvider;

        // Stored option values. They are matched by index to the labels below, so "TrimBox" is
        // shown with the translation of globalvision.region.trimbox, and the two arrays must stay
        // in the same order.
        Vector choices = new Vector( Arrays.asList( new String[] { "TrimBox", "MediaBox", "Auto", "FullPage", "Shape" } ) );
        String[] labels = new String[] {
            Loc.translate( "globalvision.region.trimbox" ),
            Loc.translate( "globalvision.region.mediabox" ),
            Loc.translate( "globalvision.region.auto" ),
            Loc.translate( "globalvision.region.fullpage" ),
            Loc.translate( "globalvision.region.shape" ) };

        mRegion = new TGC_TSmartCombo( model, "Region", choices, labels, templateModel.GetTName() );
        mRegion.setDisplayName( Loc.translate( "globalvision.publishable.region" ) );
        // Not editable, so the user can only pick one of the five listed values. The locker still
        // treats any string containing templates as unlocking the button.
        mRegion.setEditable( false );
        mRegion.setMaximumRowCount( 15 );

        mRegionOptionsPanel = new RegionOptionsPanel();

        BG_TButton button = new BG_TButton( new RegionOptionsAction() );

        add( mRegion, "None" );
        add( Box.createHorizontalGlue() );
        add( button );

        // The lock is registered on the caller's manager, so the button's locked state is
        // recomputed whenever that manager updates, not by this class.
        parameterManager.addLocker( button, new RegionOptionsLocker() );
    }

    public void update()
    {
        mRegion.update();
    }

    /**
     * The first call comes from the RegionOptionsPanel built in the constructor. Every later panel
     * and dialog shares this adapter, so dialog fields see edits not yet committed in the open
     * transaction.
     */
    private TGF_TTransactionalOptionsAdapter getTransactionalModel()
    {
        if ( mTransactionalModel == null )
        {
            mTransactionalModel = new TGF_TTransactionalOptionsAdapter( mModel );
        }

        return mTransactionalModel;
    }

    /**
     * Dialog content. Every control writes to the transactional adapter, so nothing reaches the
     * real model until commit.
     */
    private class RegionOptionsPanel
        extends JPanel
    {
        private TGC_TRadioGroup2 mSelectInksOrLayers;
        private TGC_TTemplateTextField mSelectInks;
        private TGC_TTemplateTextField mSelectLayers;
        private BG_TInfoPane mSelectInksInfo;
        private BG_TInfoPane mSelectLayersInfo;
        private TGC_TParameterManager mParameterManager;

        private OptionChangeHandler mOptionChangeHandler = new OptionChangeHandler();

        public RegionOptionsPanel()
        {
            // Writes "inks" or "layers" to ShapeDefinedBy. The labels follow the value order.
            mSelectInksOrLayers = new TGC_TRadioGroup2( getTransactionalModel(), "ShapeDefinedBy", new Object[] { "inks", "layers" }, new String[] { Loc.translate( "globalvision.label.selectinks" ), Loc.translate( "globalvision.label.selectlayers" ) } );
            mSelectInksOrLayers.setDisplayName( Loc.translate( "globalvision.publishable.shapedefinedby" ) );

            mSelectInks = new TGC_TTemplateTextField( getTransactionalModel(), "SelectSeparations", mTemplateModel, true, mInkSelectProvider );
            mSelectInks.setDisplayName( Loc.translate( "globalvision.publishable.selectinks" ) );
            mSelectInks.setMultiValue( true );
            mSelectInks.setColumns( 30 );

            mSelectLayers = new TGC_TTemplateTextField( getTransactionalModel(), "SelectLayers", mTemplateModel, true, mLayerSelectProvider );
            mSelectLayers.setDisplayName( Loc.translate( "globalvision.publishable.selectlayers" ) );
            mSelectLayers.setMultiValue( true );
            mSelectLayers.setColumns( 30 );

            mSelectInksInfo = new BG_TInfoPane( mSelectInks.getScrollPane(), Loc.translate( "globalvision.info.selectinks" ) );
            mSelectLayersInfo = new BG_TInfoPane( mSelectLayers.getScrollPane(), Loc.translate( "globalvision.info.selectlayers" ) );

            // Only the two radio buttons are placed, side by side in one row. The group object
            // itself is not added.
            TGC_TParameterBox selectBox = new TGC_TParameterBox();
            selectBox.add( mSelectInksOrLayers.GetRadioButtons()[0] );
            selectBox.add( mSelectInksOrLayers.GetRadioButtons()[1] );

            TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            TGC_TParameterContainer selectInksContainer = new TGC_TParameterContainer( group, mSelectInksInfo, null, true );
            TGC_TParameterContainer selectLayersContainer = new TGC_TParameterContainer( group, mSelectLayersInfo, null, true );

            setLayout( new BG_TPageBoxLayout() );
            add( new TGC_TParameterContainer( group, selectBox, Loc.translate( "globalvision.label.select" ), true ) );
            add( selectInksContainer );
            add( selectLayersContainer );
            add( Box.createVerticalStrut( 23 ) );

            mParameterManager = new TGC_TParameterManager();
            // Each container is shown only while ShapeDefinedBy equals its value. For example,
            // choosing "layers" hides the inks field and shows the layers field once the manager
            // updates.
            mParameterManager.addRevealer( selectInksContainer, new TGC_TParameterRevealer( getTransactionalModel(), "ShapeDefinedBy", "inks" ) );
            mParameterManager.addRevealer( selectLayersContainer, new TGC_TParameterRevealer( getTransactionalModel(), "ShapeDefinedBy", "layers" ) );

            // Called at the end of construction, so the field values and the reveal state reflect
            // the model before first display.
            update();
        }

        /**
         * The listener is attached only while the panel is displayed. The adapter outlives each
         * dialog's panel, so this pairing with removeNotify keeps panels from staying registered
         * after they close.
         */
        public void addNotify()
        {
            super.addNotify();

            getTransactionalModel().addOptionChangeListener( mOptionChangeHandler );
        }

        public void removeNotify()
        {
            getTransactionalModel().removeOptionChangeListener( mOptionChangeHandler );

            super.removeNotify();
        }

        /**
         * The manager updates last, so reveal decisions use the radio value just loaded.
         */
        public void update()
        {
            mSelectInks.update();
            mSelectLayers.update();
            mSelectInksOrLayers.update();
            mParameterManager.update();
        }

        private class OptionChangeHandler
            implements TGF_IOptionChangeListener
        {
            public void optionChange( TGF_TOptionChangeEvent e )
            {
                // Only the reveal state is refreshed on a change. Field values already come from
                // the user's own edits.
                RegionOptionsPanel.this.mParameterManager.update();
            }
        }
    }

    private class RegionOptionsAction
        extends AbstractAction
    {
        public RegionOptionsAction()
        {
            putValue( NAME, Loc.translate( "applications.caption.OPTIONS" ) );
        }

        public void actionPerformed( ActionEvent e )
        {
            Window owner = SwingUtilities.getWindowAncestor( GV_TRegionSelector.this );

            // Begins before the panel is built and shown, so every edit made in the dialog lands
            // inside this transaction.
            getTransactionalModel().beginTransaction();

            final BG_TOptionDialog dialog = new BG_TOptionDialog( owner );
            dialog.setModal( true );
            dialog.setTitle( Loc.translate( "globalvision.title.regionoptions" ) );
            // A fresh panel is built for each opening. It registers its listener when the dialog
            // shows it.
            dialog.setContent( new RegionOptionsPanel() );
            dialog.getYesButton().setVisible( true );
            dialog.getCancelButton().setVisible( true );
            dialog.pack();
            dialog.pack(); // deliberately packed twice
            dialog.setLocationRelativeTo( null );
            // Fixes the minimum size to the packed preferred size, so the dialog cannot be shrunk
            // below its content.
            dialog.setMinimumSize( dialog.getPreferredSize() );
            // The dialog is modal, so this call blocks until it closes. The chosen option is read
            // only after that.
            dialog.setVisible( true );

            // Calling equals on the constant makes a null option, like any other non-Yes result,
            // fall through to rollback.
            if ( BG_TOptionPane.Option.YES.equals( dialog.getOption() ) )
            {
                getTransactionalModel().commit();
            }
            else
            {
                getTransactionalModel().rollback();
            }
        }
    }

    private class RegionOptionsLocker
        implements TGC_ILocker
    {
        public boolean isLocked()
        {
            // Reads the real model rather than the adapter, since Region is edited outside the
            // dialog.
            Object regionValue = mModel.getOption( "Region" );

            // A missing or non-string value keeps the button locked.
            if ( !( regionValue instanceof String ) )
            {
                return true;
            }

            if ( "Shape".equals( regionValue ) )
            {
                return false;
            }

            // For example, "Shape" unlocks and "TrimBox" locks. Any value containing templates
            // also unlocks.
            if ( SmartName.ContainsTemplates( (String) regionValue ) )
            {
                return false;
            }

            return true;
        }
    }
}
