/*
 * Swing panel that lists the ticket's layers in a selectable table and flags each layer that
 * matches the layer selection criteria held in the options model. The constructor registers an
 * option listener, builds a predicate editor with a default rule, and wraps the layer table in a
 * parameter container. No layers are shown until update() runs: it loads the layers and, on its
 * first call only, pushes ticket options and the processing step template into the editor. After
 * that, every change to the criteria option re-runs the table refresh, which either evaluates the
 * criteria per layer or falls back to the table's default selection.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.predicate.TGC_TLayerTemplates;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TPredicateEvaluator;
import com.dorviza.core.predicate.BG_TStringRule;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class PALExportGravureLayersPanel extends JPanel {
    private static final long                            serialVersionUID = 1L;
    private PALExportGravureOptionsModel                 iOptions;
    private TGC_TPredicateEditor                         mLayerRules;
    private PALExportGravureSelectableLayerTable         mManualLayersTable;

    private TGC_TParameterContainer                      mManualLayerTableContainer;
    /**
     * Stays null until update() runs, and the table refresh does nothing while it is null, so
     * criteria changes before the first update are ignored.
     */
    private Vector<Hashtable<String, Object>>            mLayers          = null;

    /**
     * Guards the one-time setup in update().
     */
    private boolean                                      mInitialized     = false;

    /**
     * Constructor
     *
     * @param iOptions
     *            The options model the panel edits
     */
    public PALExportGravureLayersPanel ( PALExportGravureOptionsModel iOptions ) {
        this.iOptions = iOptions;
        // The listener is registered before the components exist; an early event is harmless
        // because mLayers is still null.
        this.iOptions.addOptionChangeListener( new LayerPanelListener() );
        initializeComponents();
        buildOnPanel();
    }

    private void initializeComponents () {
        TGC_TParameterGroup group = new TGC_TParameterGroup( true );

        mLayerRules = new TGC_TPredicateEditor( iOptions, "EGR_LayerSelectionCriteria" );
        // The default predicate nests one string comparison on PROCESSING_STEP inside an OR group,
        // which sits inside an AND group.
        BG_TComparisonPredicate comp1 = new BG_TComparisonPredicate( "PROCESSING_STEP", BG_IRule.createDefaultRule( BG_TStringRule.class ) );
        BG_TCompoundPredicate comp2 = new BG_TCompoundPredicate( BG_TCompoundPredicate.Operator.OR, new BG_IPredicate[] { comp1 } );
        BG_TCompoundPredicate comp3 = new BG_TCompoundPredicate( BG_TCompoundPredicate.Operator.AND,
                new BG_IPredicate[] { comp2 } );
        mLayerRules.setDefaultPredicate( comp3 );
        JScrollPane layersScrollPane = new JScrollPane( mLayerRules );
        layersScrollPane.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
        layersScrollPane.getViewport().setOpaque( false );
        layersScrollPane.setOpaque( false );
        layersScrollPane.setInheritsPopupMenu( true );
        // The table is given the same editor instance this panel configures.
        mManualLayersTable = new PALExportGravureSelectableLayerTable( iOptions, mLayerRules );
        JPanel manualPanel = new JPanel();
        manualPanel.setOpaque( false );

        manualPanel.setLayout( new BoxLayout( manualPanel, BoxLayout.Y_AXIS ) );
        manualPanel.add( mManualLayersTable );
        manualPanel.add( Box.createVerticalStrut( 15 ) );
        // This container wraps manualPanel and is the only component buildOnPanel adds to the
        // panel.
        mManualLayerTableContainer = new TGC_TParameterContainer( group, manualPanel, "", true );
    }

    private void buildOnPanel () {
        setOpaque( false );
        setBorder( BorderFactory.createEmptyBorder( 10, 20, 10, 20 ) );
        setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );
        add( mManualLayerTableContainer );
    }

    public void update () {
        // Re-read on every update so the table follows the model's current layer list.
        mLayers = iOptions.getLayers();
        if ( !mInitialized ) {
            // Set current values into editors and models
            iOptions.updateTicketOptions();
            // Offer the processing step template to the layer rules editor
            List<BG_TTemplate> templates = new ArrayList<BG_TTemplate>();
            // Only the processing step template is offered; the list is copied to an array because
            // setTemplates takes one.
            templates.add( TGC_TLayerTemplates.getProcessingStepTemplate() );
            BG_TTemplate[] templArray = new BG_TTemplate[templates.size()];
            templates.toArray( templArray );
            mLayerRules.setTemplates( templArray );
            mInitialized = true;
        }
        // Runs on every update, after the templates were set on the first call.
        mLayerRules.update();
        updateLayerTables();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void updateLayerTables () {
        if ( mLayers != null ) {
            // Read under the same key the editor edits, so the table reflects the editor's current
            // criteria.
            Object criteria = iOptions.getOption( "EGR_LayerSelectionCriteria" );
            BG_TPredicateEvaluator evaluator = new BG_TPredicateEvaluator();

            // A missing criteria option or one the evaluator cannot handle takes the else branch.
            if ( criteria != null && evaluator.canEvaluate( (BG_IPredicate) criteria ) ) {
                evaluator.setDictionary( iOptions.getLayersDictionary() );
                Vector<Hashtable<String, Object>> selectedLayers = new Vector<Hashtable<String, Object>>();
                for ( Hashtable<String, Object> ticketLayer : mLayers ) {
                    // Evaluated against each layer's own map, with the layers dictionary set just
                    // above.
                    boolean selected = evaluator.evaluate( ticketLayer, (BG_IPredicate) criteria );
                    if ( selected ) {
                        selectedLayers.add( ticketLayer );
                    }
                    // The flag is written into the model's layer maps in place; with three layers
                    // of which two match, two get true and one false.
                    ticketLayer.put( "Selected", selected );
                }
                // The full list is passed, not only the matches; the table's selection comes from
                // the Selected flags.
                mManualLayersTable.setLayers( mLayers );
            } else {
                mManualLayersTable.setLayers( mLayers );
                // Called after setLayers so the default selection applies to the layers just set.
                mManualLayersTable.setDefaultSelection();
            }
            updateUI();
        }
    }

    private class LayerPanelListener implements TGF_IOptionChangeListener {
        @SuppressWarnings ( "synthetic-access")
        public void optionChange ( TGF_TOptionChangeEvent pEvent ) {
            // Option names are compared ignoring case, and every other option change is ignored.
            if ( pEvent.getOptionName().equalsIgnoreCase( "EGR_LayerSelectionCriteria" ) ) {
                updateLayerTables();
            }
        }
    }
}
