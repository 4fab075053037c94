/*
 * Builds a settings card with two editable tables that map layers, or separations plus layers, to
 * a processing-step value and a layer-position choice. Each table is stored as a list of row
 * hashtables under its own option key. The static helpers build parallel value and caption lists
 * for the popup columns, the cell formatters and the dialog combos, so caption i always labels
 * value i for the same flags. Row editing goes through ApplyProcessingStepEditor, which opens a
 * modal ApplyProcessingStepDialog bound to that row's hashtable. update and every option change
 * recompute an info label that shows only when settings exist and the chain input is normalized or
 * absent.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TChoiceFormat;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerUtilities;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Component;
import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

   public class ApplyProcStepPanel extends ICardPanel
   {

      /**
       * Separation table bound to option "OPTPDF_SEP_APPLY_PROCESSING_STEP"; its rows carry
       * SEPARATION_NAME, LAYER_NAME, PROCESSING_STEP and MOVE_PS_LAYER. Field initializers run
       * after the super constructor call and before the constructor body, so getModel is called
       * after ICardPanel's constructor has run.
       */
      private TGC_TListTable mSep2ProcStep = new TGC_TListTable( getModel(),"OPTPDF_SEP_APPLY_PROCESSING_STEP" );
      /**
       * Layer table, created in the constructor under "OPTPDF_LAY_APPLY_PROCESSING_STEP"; its rows
       * have no SEPARATION_NAME entry.
       */
      private TGC_TListTable mLay2ProcStep;
      /**
       * Hint label under the tables; its visibility is recomputed only by updateInfoText.
       */
      private JLabel mInfoText;

      /**
       * Standard step values without "Structural" and "Positions", 34 entries in all. "None" must
       * stay the last entry, because the withoutNone helpers drop it by trimming the final
       * element.
       */
      public static String[] getStandardAPplusProcessingStepValues() {
         return new String[] {"Bleed", "ColdFoilStamping", "Creasing", "Cutting", "CuttingCreasing", "Debossing",
                              "Drilling", "Embossing", "FoilStamping", "Folding", "Gluing", "InkFree", "InkVarnishFree",
                              "PartialCutting", "PartialCuttingCreasing", "Perforating", "Punching", "ReverseCreasing",
                              "ReverseCuttingCreasing", "ReversePartialCutting", "ReversePartialCuttingCreasing",
                              "Stapling", "VarnishFree", "Dimensions", "Braille", "White", "Varnish", "Barcode",
                              "CodingMarking", "ContentArea", "Hologram", "Imprinting", "Legend", "None" };
      }

      /**
       * Same list with "Structural" first and "Positions" before "Barcode", 36 entries in all; it
       * also ends in "None" for the same trimming rule.
       */
      public static String[] getStandardAPplusProcessingStepValues2() {
         return new String[] {"Structural", "Bleed", "ColdFoilStamping", "Creasing", "Cutting", "CuttingCreasing", "Debossing",
                              "Drilling", "Embossing", "FoilStamping", "Folding", "Gluing", "InkFree", "InkVarnishFree",
                              "PartialCutting", "PartialCuttingCreasing", "Perforating", "Punching", "ReverseCreasing",
                              "ReverseCuttingCreasing", "ReversePartialCutting", "ReversePartialCuttingCreasing",
                              "Stapling", "VarnishFree", "Dimensions", "Braille", "White", "Varnish", "Positions", "Barcode",
                              "CodingMarking", "ContentArea", "Hologram", "Imprinting", "Legend", "None" };
      }

      /**
       * Returns the raw values picked by withStructural, cutting the final "None" when withoutNone
       * is set. For example, false and true give the 33 values from "Bleed" to "Legend". toArray
       * allocates a new array whenever the one passed in is too short, so the result length always
       * equals the number of kept values.
       */
      public static String[] getProcessingSteps( boolean withStructural, boolean withoutNone ) {
         Vector< String > vector = new Vector<>();
         String[] processingSteps = withStructural ? getStandardAPplusProcessingStepValues2() : getStandardAPplusProcessingStepValues();
         int none = withoutNone ? 1 : 0;
         vector.addAll( Arrays.asList( processingSteps ).subList( 0, processingSteps.length - none ) );
         return vector.toArray( new String[ vector.size() - none ] );
      }

      /**
       * Applies the same trimming but returns a Vector of raw values. With withCustom, the custom
       * step names from TGC_TLayerUtilities are appended after the standard ones, in the same
       * order that getLocalizedProcessingSteps uses, so the two lists stay index-aligned.
       */
      public static Vector< String > getProcessingStepsValues( boolean withStructural, boolean withoutNone,
                                                                  boolean withCustom ) {
         Vector< String > vector = new Vector<>();
         String[] processingSteps = withStructural ? getStandardAPplusProcessingStepValues2() : getStandardAPplusProcessingStepValues();
         int none = (withoutNone ? 1 : 0);
         vector.addAll( Arrays.asList( processingSteps ).subList( 0, processingSteps.length - none ) );
         if( withCustom ) {
            vector.addAll( Arrays.asList( TGC_TLayerUtilities.getCustomProcessingSteps() ) );
         }
         return vector;
      }

      /**
       * Builds the captions parallel to getProcessingStepsValues for the same flags. Each kept
       * standard value is looked up under "tgc.processingstep." plus its lower-cased name, e.g.
       * "ColdFoilStamping" uses key "tgc.processingstep.coldfoilstamping". Custom names are
       * appended as they are, without translation.
       */
      public static String[] getLocalizedProcessingSteps( boolean withStructural, boolean withoutNone,
                                                          boolean withCustom ) {
         Vector< String > vector = new Vector<>();
         String[] processingSteps = withStructural ? getStandardAPplusProcessingStepValues2() : getStandardAPplusProcessingStepValues();
         int none = withoutNone ? 1 : 0;
         for( int i = 0; i < processingSteps.length - none; i++ ) {
            vector.add( Loc.translate( "tgc.processingstep." + processingSteps[ i ].toLowerCase() ) );
         }
         if( withCustom ) {
            vector.addAll( Arrays.asList( TGC_TLayerUtilities.getCustomProcessingSteps() ) );
         }
         // As in getProcessingSteps, toArray sizes the result to the vector, so every caption is
         // returned, custom ones included.
         return vector.toArray( new String[ vector.size() - none ] );
      }

      /**
       * Configures both tables with columns, renderers that show stored raw values through choice
       * formatters, and popup type infos. It then stacks the tables vertically with the hint label
       * and registers a listener that keeps the label current.
       */
      public ApplyProcStepPanel( TGF_TDefaultOptionsModel model, SN_TModel SNmodel ) {
         super( model, SNmodel );

         // The editor flag true makes the dialog show the separation combo, offer steps without
         // "None" and leave out "KeepPlace".
         mSep2ProcStep.setInnerDragAndDropEnabled(true);
         mSep2ProcStep.setVisibleRowCount( 10 );
         mSep2ProcStep.setEditor( new ApplyProcessingStepEditor(true) );
         mSep2ProcStep.setColumnCount( 4 );
         mSep2ProcStep.setColumnName( 0, Loc.translate( "optpdf.header.SEPARATION_NAME" ) );
         mSep2ProcStep.setColumnName( 1, Loc.translate( "optpdf.header.LAYER_NAME" ) );
         mSep2ProcStep.setColumnName( 2, Loc.translate( "optpdf.header.PROCESSING_STEP" ) );
         mSep2ProcStep.setColumnName( 3, Loc.translate( "optpdf.header.LAYER_POSITION" ) );

         mSep2ProcStep.setCellRenderer( 0, new SN_TTextTableCellRenderer( SNmodel, new TGC_THashtableFormatterAdapter( "SEPARATION_NAME", new BG_TDefaultFormatter() ) ) );
         mSep2ProcStep.setCellRenderer( 1, new SN_TTextTableCellRenderer( SNmodel, new TGC_THashtableFormatterAdapter( "LAYER_NAME", new BG_TDefaultFormatter() ) ) );
         // Renders the stored raw step value as its translated caption; withoutNone is true here
         // to match this table's popup list.
         mSep2ProcStep.setCellRenderer( 2, new SN_TTextTableCellRenderer( SNmodel, new TGC_THashtableFormatterAdapter( "PROCESSING_STEP", getProcessingStepFormatter( false, true ) ) ) );
         // Separation rows use positions without "KeepPlace", so this formatter is built from the
         // three-entry value and caption lists.
         mSep2ProcStep.setCellRenderer( 3, new SN_TTextTableCellRenderer( SNmodel, new TGC_THashtableFormatterAdapter( "MOVE_PS_LAYER", getLayerPositionFormatter( false) ) ) );

         // Pairs the row keys with translated headers and per-column types; each popup gets
         // captions and values built with identical flags, so caption i labels value i.
         mSep2ProcStep.setTypeInfo( new AT_TListType( new Vector<>( Arrays.asList(
                 "SEPARATION_NAME", "LAYER_NAME", "PROCESSING_STEP", "MOVE_PS_LAYER" ) ),
                 new Vector<>( Arrays.asList(
                         Loc.translate( "optpdf.header.SEPARATION_NAME" ),
                         Loc.translate( "optpdf.header.LAYER_NAME" ),
                         Loc.translate( "optpdf.header.PROCESSING_STEP" ),
                         Loc.translate( "optpdf.header.LAYER_POSITION" )) ),
                 new Vector< AT_ITypeInfo >( Arrays.asList(
                         new AT_TSimpleType( AT_TSimpleType.Type.SeparationName, true ),
                         new AT_TSimpleType( AT_TSimpleType.Type.LayerName, true ),
                         new AT_TPopupType( getLocalizedProcessingSteps( false, true,     false    ),
                                            getProcessingStepsValues(     false, true,     false ), true ),
                         new AT_TPopupType( getLayerPositionCaptions( false),
                                            getLayerPositionValues(   false), true ) ) ) ) );

         mSep2ProcStep.setDisplayName( Loc.translate( "optpdf.publishable.SEP_APPLY_PROCESSING_STEP" ) );

         mLay2ProcStep = new TGC_TListTable( getModel(),"OPTPDF_LAY_APPLY_PROCESSING_STEP" );

         // Layer table: three columns, editor flag false, steps that include "None" and positions
         // that include "KeepPlace".
         mLay2ProcStep.setInnerDragAndDropEnabled( true );
         mLay2ProcStep.setVisibleRowCount( 10 );
         mLay2ProcStep.setEditor( new ApplyProcessingStepEditor(false) );
         mLay2ProcStep.setColumnCount( 3 );
         mLay2ProcStep.setColumnName( 0, Loc.translate( "optpdf.header.LAYER_NAME" ) );
         mLay2ProcStep.setColumnName( 1, Loc.translate( "optpdf.header.PROCESSING_STEP" ) );
         mLay2ProcStep.setColumnName( 2, Loc.translate( "optpdf.header.LAYER_POSITION" ) );

         mLay2ProcStep.setCellRenderer( 0, new SN_TTextTableCellRenderer( SNmodel, new TGC_THashtableFormatterAdapter( "LAYER_NAME", new BG_TDefaultFormatter() ) ) );
         // Layer rows may hold "None", so this step formatter keeps it (withoutNone false), and
         // the position formatter below includes "KeepPlace".
         mLay2ProcStep.setCellRenderer( 1, new SN_TTextTableCellRenderer( SNmodel, new TGC_THashtableFormatterAdapter( "PROCESSING_STEP", getProcessingStepFormatter( false, false ) ) ) );
         mLay2ProcStep.setCellRenderer( 2, new SN_TTextTableCellRenderer( SNmodel, new TGC_THashtableFormatterAdapter( "MOVE_PS_LAYER", getLayerPositionFormatter( true) ) ) );

         mLay2ProcStep.setTypeInfo( new AT_TListType( new Vector<>( Arrays.asList(
                 "LAYER_NAME", "PROCESSING_STEP", "MOVE_PS_LAYER" ) ),
                 new Vector<>( Arrays.asList(
                         Loc.translate( "optpdf.header.LAYER_NAME" ),
                         Loc.translate( "optpdf.header.PROCESSING_STEP" ),
                         Loc.translate( "optpdf.header.LAYER_POSITION" ) ) ),
                 new Vector< AT_ITypeInfo >( Arrays.asList(
                         new AT_TSimpleType( AT_TSimpleType.Type.LayerName, true ),
                         new AT_TPopupType( getLocalizedProcessingSteps( false, false, false ),
                                            getProcessingStepsValues(     false, false, false ), true ),
                         new AT_TPopupType( getLayerPositionCaptions( true ),
                                            getLayerPositionValues(   true ), true ) ) ) ) );

         mLay2ProcStep.setDisplayName( Loc.translate( "optpdf.publishable.LAY_APPLY_PROCESSING_STEP" ) );

         // Wraps each table in a titled container; the layer table is added first, so it appears
         // above the separation table.
         BG_TTitledContainer title1 = new BG_TTitledContainer( Loc.translate( "optpdf.action.SEP_APPLY_PROCESSING_STEP" ), mSep2ProcStep );
         BG_TTitledContainer title2 = new BG_TTitledContainer( Loc.translate( "optpdf.action.LAY_APPLY_PROCESSING_STEP" ), mLay2ProcStep );

         // Padding is 8 at the top and 20 on the other sides; children stack from top to bottom.
         setBorder( new EmptyBorder( 8, 20, 20, 20 ) );
         setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );

         mInfoText = new JLabel(Loc.translate( "optpdf.sentence.procstep") );
         mInfoText.setIcon( BG_TImageIcon.LoadImageFor( "info_14x14" ) );
         mInfoText.setAlignmentX( JLabel.LEFT_ALIGNMENT );

         // BoxLayout on the page axis positions children by alignmentX, so all three children are
         // set to left alignment to line up on the left edge.
         title2.setAlignmentX( Component.LEFT_ALIGNMENT );
         title1.setAlignmentX( Component.LEFT_ALIGNMENT );

         add( title2 );
         add( Box.createVerticalStrut( 20 ) );
         add( title1 );
         add( Box.createVerticalStrut( 5 ) );
         add( mInfoText );

         // Any option change in this model re-evaluates the hint, since hasSettings reads the two
         // list options from the same model.
         model.addOptionChangeListener( new OptionChangedHandler() );
      }

   /**
    * Raw layer-position values; "KeepPlace" is included only when withKeepPlace is true (layer
    * rows), giving four values instead of three.
    */
   private static Vector< String> getLayerPositionValues( boolean withKeepPlace ) {
      String[] arguments;
      if( withKeepPlace ) {
         arguments = new String[] { "KeepPlace", "OnTopOfAllLayers", "OnTopOfArtworkLayers", "BelowAllLayers" };
      }
      else {
         arguments = new String[] {              "OnTopOfAllLayers", "OnTopOfArtworkLayers", "BelowAllLayers" };
      }
      return new Vector<>( Arrays.asList( arguments ) );
   }

   /**
    * Translated captions in the same order as getLayerPositionValues. For example, with
    * withKeepPlace false, index 0 "OnTopOfAllLayers" pairs with the
    * "optimizepdf.panel.LayerPosition.Top" caption.
    */
   private static String[] getLayerPositionCaptions( boolean withKeepPlace ) {
      String[] arguments;
      if( withKeepPlace ) {
         arguments = new String[] { Loc.translate( "optimizepdf.panel.LayerPosition.Keep" ),
                                    Loc.translate( "optimizepdf.panel.LayerPosition.Top" ),
                                    Loc.translate( "optimizepdf.panel.LayerPosition.Artwork" ),
                                    Loc.translate( "optimizepdf.panel.LayerPosition.Bottom" )};
      }
      else {
         arguments = new String[] { Loc.translate( "optimizepdf.panel.LayerPosition.Top" ),
                                    Loc.translate( "optimizepdf.panel.LayerPosition.Artwork" ),
                                    Loc.translate( "optimizepdf.panel.LayerPosition.Bottom" )};
      }
      return arguments;
   }

   /**
    * Choice formatter that maps each raw position value to its caption by index; the table
    * renderers use it.
    */
   private BG_IFormatter< Object > getLayerPositionFormatter( boolean withKeepPlace ) {
         return new BG_TDefaultFormatter( new BG_TChoiceFormat( getLayerPositionValues( withKeepPlace ).toArray(),
                          getLayerPositionCaptions( withKeepPlace ) ) ); }

   /**
    * Formatter for raw step values; custom step names are not part of its value list, because both
    * lists are built without custom entries.
    */
   public static BG_IFormatter< Object > getProcessingStepFormatter( boolean withStructural, boolean withoutNone )
   {
      return new BG_TDefaultFormatter( new BG_TChoiceFormat( getProcessingSteps(      withStructural, withoutNone ),
                                                             getLocalizedProcessingSteps( withStructural, withoutNone, false ) ) ); }

      /**
       * Reports whether any chain input has file type "PDFSC", stopping at the first match.
       */
      private boolean containsNormalizedPDF()
      {
         BG_TFileInfo[] inputs = getModel().getChainInputs();
         boolean normalized = false;

         for( int i = 0; i < inputs.length; ++i )
         {
            BG_TFileInfo fi = inputs[i];

            if( "PDFSC".equals( fi.GetFileType() ) )
            {
               normalized = true;
               break;
            }
         }

         // An empty input list also counts as true, so the hint can show when the chain has no
         // inputs.
         return normalized || inputs.length <= 0;
      }

      /**
       * Shows the hint only when at least one table has rows and containsNormalizedPDF holds.
       */
      private void updateInfoText()
      {
         mInfoText.setVisible( hasSettings() && containsNormalizedPDF() );
      }

      /**
       * Reloads both tables from the model, then recomputes the hint.
       */
      @Override
      public void update()
      {
         mSep2ProcStep.update();
         mLay2ProcStep.update();

         updateInfoText();
      }

      @Override
      public String getTitle()
      {
         return Loc.translate( "optpdf.list.PROCESSINGSTEPLAYERS" );
      }

      /**
       * True when either option holds a non-empty Vector; a missing option or a value of another
       * type counts as no settings.
       */
      @Override
      public boolean hasSettings()
      {
         if( getModel().getOption( "OPTPDF_SEP_APPLY_PROCESSING_STEP" ) instanceof Vector &&
            ( (Vector)getModel().getOption( "OPTPDF_SEP_APPLY_PROCESSING_STEP" ) ).size() > 0 )
            return true;

         if( getModel().getOption( "OPTPDF_LAY_APPLY_PROCESSING_STEP" ) instanceof Vector &&
            ( (Vector)getModel().getOption( "OPTPDF_LAY_APPLY_PROCESSING_STEP" ) ).size() > 0 )
            return true;

         return false;
      }

      // //////////////////////////////////////////////////////////////////////////////
      // INNER CLASSES
      // //////////////////////////////////////////////////////////////////////////////
      private class OptionChangedHandler implements TGF_IOptionChangeListener
      {
         /**
          * Runs on every option change in the model; it refreshes only the hint visibility, not
          * the tables.
          */
         @Override
         public void optionChange( TGF_TOptionChangeEvent e )
         {
            updateInfoText();
         }
      }

      /**
       * Table editor that shows one modal dialog per row; the flag passed in selects the
       * separation variant.
       */
      private class ApplyProcessingStepEditor implements TGC_TListTable.Editor {

         /**
          * True for the separation table; it is passed to the dialog as its fromSep argument.
          */
         private boolean fromLayer = false;

         ApplyProcessingStepEditor(boolean fromLayer) {
            this.fromLayer = fromLayer;
         }

         /**
          * value is the row being edited, or null for a new row. Showing the modal dialog blocks
          * until it closes, and the result is then the dialog's row table, or null after cancel.
          */
         @Override
         public Hashtable< String, Object > editValue( Window parent, Hashtable< String, Object > value ) {
            ApplyProcessingStepDialog spd = new ApplyProcessingStepDialog( parent, value, fromLayer );
            spd.setModal( true );
            spd.setVisible( true );

            return spd.getValue();
         }
      }

      /**
       * Simple dialog to allow the user to edit a single separation name to
       * processingStep.
       *
       */
      private class ApplyProcessingStepDialog extends BG_TOptionDialog {

         /**
          * The row under edit; every combo is bound to it through one TGF_TOptionsAdapter. cancel
          * sets it to null, so the editor receives null.
          */
         private Hashtable< String, Object > mValue;

         private TGC_TSmartInkCombo mInkName;
         private TGC_TSmartCombo mProcessingStep;
         private TGC_TLayerComboBox mLayerName;
         private TGC_TSmartCombo mLayerPosition;
         /**
          * Selects the separation variant: the separation combo is shown, "None" is left out of
          * the steps and "KeepPlace" is left out of the positions.
          */
         private boolean mProcStepFromSep;

         public ApplyProcessingStepDialog( Window parent, Hashtable< String, Object > value, boolean fromSep ) {
            super( parent );
            mProcStepFromSep = fromSep;

            initialize( value );
         }

         /**
          * Clearing mValue before closing makes getValue return null, which the editor hands back
          * as the edit result.
          */
         @Override
         public void cancel() {
            mValue = null;
            super.cancel();
         }

         /**
          * Builds the form from the row. The combos need mValue and the adapter to exist first,
          * and update dereferences the combos, so this order of steps is required.
          */
         private void initialize( Hashtable< String, Object > value ) {
            setModal( true );
            setTitle( Loc.translate( mProcStepFromSep ? "optpdf.action.SEP_APPLY_PROCESSING_STEP" : "optpdf.action.LAY_APPLY_PROCESSING_STEP" ) );

            mValue = value;

            // Defaults for a new row: empty names and step, and position "OnTopOfAllLayers". That
            // value is in both position lists, so it is valid for either table.
            if( mValue == null ) {
               mValue = new Hashtable<>();
               mValue.put( "LAYER_NAME", "" );
               mValue.put( "PROCESSING_STEP", "" );
               mValue.put( "MOVE_PS_LAYER", "OnTopOfAllLayers" );

               if( mProcStepFromSep )
                  mValue.put( "SEPARATION_NAME", "" );
            }

            // A single adapter over mValue is shared by all combos, each bound to the row key it
            // edits.
            TGF_TOptionsAdapter options = new TGF_TOptionsAdapter( mValue );
            T_TName title = getSNModel().GetTName();

            if( mProcStepFromSep ) {
                mInkName = new TGC_TSmartInkCombo( options,
                                                   "SEPARATION_NAME",
                                                   title,
                                                   getCMSProxy() );
                mInkName.setColumns( 25 );
            }

            mLayerName = new TGC_TLayerComboBox( options,
                                                 "LAYER_NAME",
                                                 title,
                                                 getModel().GetProxyProvider().GetFileServerProxy() );
            mLayerName.setColumns( 25 );
            mLayerName.setIllegalCharacterSet( mTemplateIllegalCharacterSet );

            // Passes mProcStepFromSep as withoutNone, so the separation variant drops "None", just
            // like its table's popup.
            mProcessingStep = new TGC_TSmartCombo( options,
                                                   "PROCESSING_STEP",
                                                   getProcessingStepsValues(      false, mProcStepFromSep, false ),
                                                   getLocalizedProcessingSteps(   false, mProcStepFromSep, false ),
                                                   title );

            // Includes "KeepPlace" only for the layer variant, which is the inverse of
            // mProcStepFromSep.
            mLayerPosition = new TGC_TSmartCombo( options,
                                                  "MOVE_PS_LAYER",
                                                  getLayerPositionValues(   !mProcStepFromSep ),
                                                  getLayerPositionCaptions( !mProcStepFromSep ),
                                                  title );

            TGC_TParameterGroup paramGroup = new TGC_TParameterGroup( true );
            JPanel content = new JPanel();
            content.setLayout( new BoxLayout( content, BoxLayout.PAGE_AXIS ) );

            if( mProcStepFromSep ) {
               content.add( new TGC_TParameterContainer( paramGroup, mInkName, Loc.translate( "optpdf.label.SEPARATION_NAME" ), true ) );
            }
            content.add( new TGC_TParameterContainer( paramGroup, mLayerName, Loc.translate( "optpdf.label.LAYER_NAME" ), true ) );
            content.add( new TGC_TParameterContainer( paramGroup, mProcessingStep, Loc.translate( "optpdf.label.PROCESSING_STEP" ), true ) );
            content.add( new TGC_TParameterContainer( paramGroup, mLayerPosition, Loc.translate( "optimizepdf.panel.LayerPosition" ), true ) );

            // The layer variant adds a hint whose text embeds the translated "None" caption.
            if( !mProcStepFromSep ) {
               JLabel hint = new JLabel( Loc.translate( "optpdf.info.procstepnone", Loc.translate( "tgc.processingstep.none" ) ) );
               hint.setAlignmentX( Component.LEFT_ALIGNMENT );
               content.add( new TGC_TParameterContainer( paramGroup, hint ) );
            }
            content.add( Box.createVerticalGlue() );
            setContent( content );

            // Called only after every combo has been created, since update calls into each of
            // them.
            update();

            // A null incoming value means a new row, so the confirm button is relabelled as Add.
            if( value == null )
               getYesButton().setText( Loc.translate( "applications.caption.ADD" ) );

            getYesButton().setVisible( true );
            getCancelButton().setVisible( true );
            pack();
            // Packing first and then pinning the minimum size keeps the dialog from shrinking
            // below its laid-out size; a null argument centers it on the screen.
            setMinimumSize( getSize() );
            setLocationRelativeTo( null );
         }

         /**
          * Returns the edited row table, the default table for a new row, or null after cancel.
          */
         private Hashtable< String, Object > getValue() {
            return mValue;
         }

         /**
          * Refreshes the two choice combos and passes the current chain inputs to the layer combo,
          * and to the ink combo in the separation variant.
          */
         private void update() {
            mProcessingStep.update();
            mLayerPosition.update();

            BG_TFileInfo[] inputs = getModel().getChainInputs();

            mLayerName         .setInputs( inputs );
            if( mProcStepFromSep )
                mInkName.setInputs( inputs );
         }
      }
   }
