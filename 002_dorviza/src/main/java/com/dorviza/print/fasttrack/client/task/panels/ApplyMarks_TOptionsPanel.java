/*
 * Builds the options panel that edits a list of mark definitions, stored as the "MARK_DEFINITIONS"
 * option (a Vector of Hashtables, each keyed by "MARK_TYPE" and the mark's own parameters), plus
 * an "INCREMENTAL" checkbox. Adding or editing a row goes through MarksEditor: a new row first
 * asks for a type in MarkTypeDialog, then one AbstractMarkDialog subclass per type binds its
 * fields to the row's Hashtable through a TGF_TOptionsAdapter. Sub-dialogs for size and margins,
 * collating and barcode type work on a copy of that Hashtable and merge it back with putAll only
 * when the user confirms. The "IMPOSITION" row is special throughout: update() creates it when the
 * list is empty, MarksEditor refuses to edit it, SelectionModel keeps it out of selections and
 * RendererAdapter draws it disabled. Components and the shared formats are built lazily on the
 * first update() call, and every nested dialog reads those formats, so update() must run before
 * any dialog is opened.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IIconProvider;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TColor;
import com.barco.bg.core.server.ui.general.BG_TIconViewListCellRenderer;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.borders.BG_TDropShadowBorder;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TFocusColor;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TPositionSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateToggleGroup;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.dorviza.core.measure.Unit;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.MarkTicketParameters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ApplyMarks_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
    static
    {
        // Runs once when the class is loaded, before any instance exists, so the "fasttrack_task"
        // database is added ahead of every Loc.translate call made by this panel and its nested
        // dialogs.
        Loc.addDatabase( "fasttrack_task" );
    }

    //***********************************************************************************************************************************************************
    ///////////////////////////////////////////////////////////// Static method section ////////////////////////////////////////////////////////////////////////
    //***********************************************************************************************************************************************************
    private static boolean isImpositionValue( Hashtable<String, Object> value )
    {
        // A null row counts as "not imposition", so RendererAdapter can pass any cell value here
        // without checking it first.
        if( value == null )
        {
            return false;
        }
        // The cast assumes "MARK_TYPE" holds a String. A missing key gives null, and
        // "IMPOSITION".equals(null) is false, so a row without a type is treated as an ordinary
        // mark.
        final String type = (String)value.get( "MARK_TYPE" );
        return "IMPOSITION".equals( type );
    }

    //***********************************************************************************************************************************************************
    /////////////////////////////////////////////////////////////// Nested class section ///////////////////////////////////////////////////////////////////////
    //***********************************************************************************************************************************************************
    private class CollatingPropertiesDialog extends BG_TOptionDialog
    {

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        public CollatingPropertiesDialog( final Window owner, final Hashtable<String, Object> value )
        {
            // The caller passes a copy of the mark's Hashtable (see CollatingPropertiesHandler),
            // so the fields built in initialize edit only that copy and the real mark changes only
            // if the caller merges the result after OK.
            super( owner );
            initialize( value );
        }

        /**
         * Only a "DIRECTION" change matters here: switching between a vertical and a horizontal
         * direction changes which offset and step icons fit, while the pattern, step and offset
         * values leave the labels alone.
         */
        private class CollatingOptionChangedHandler implements TGF_IOptionChangeListener
        {
            public void optionChange( final TGF_TOptionChangeEvent event )
            {
                if( "DIRECTION".equals( event.getOptionName() ) )
                {
                    CollatingPropertiesDialog.this.updateLabelIcons();
                }
            }
        }

        /**
         * Read by the caller after the modal dialog closes; it is null after cancel, because
         * cancel clears mValue, and the caller uses that null to skip the merge.
         */
        public Hashtable<String, Object> getValue()
        {
            return CollatingPropertiesDialog.this.mValue;
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void yes()
        {
            // commitWindow runs while the dialog is still open and before super.yes(), so whatever
            // it commits lands in mValue before the caller reads getValue().
            BGUtilities.commitWindow( this );
            super.yes();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            // Clearing mValue is how cancel is reported: getValue() then returns null and the
            // caller leaves the mark unchanged.
            this.mValue = null;
            super.cancel();
        }

        private void initialize( final Hashtable<String, Object> value )
        {
            // Modal, so the caller's setVisible(true) blocks until yes or cancel and it can read
            // getValue() on the very next line.
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.title.collatingproperties" ) );
            this.mValue = value;
            // Every field below is bound to this one adapter over mValue, so all of them read and
            // write the same map, which is the copy handed in by the caller.
            final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );

            // One group shared by every TGC_TParameterContainer in this dialog; group.invalidate()
            // is called once all containers that use it have been created.
            final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            // The value, icon and label arrays are matched by index, so "SAWTOOTH" pairs with the
            // sawtooth icon and label; the three arrays must keep the same length and order.
            this.mPattern = new TGC_TTemplateToggleGroup( adapter, "COLLATIONPATTERN", new String[] { "SAWTOOTH", "ZIGZAG" },
                new Icon[] { new BG_TImageIcon( "collating-pattern-sawtooth_template" ),
                    new BG_TImageIcon( "collating-pattern-zigzag_template" ) }, new String[] {
                    Loc.translate( "ft_task.pattern.sawtooth" ), Loc.translate( "ft_task.pattern.zigzag" ) }, mTemplateModel );
            // Four directions, matched by index to icons and labels. updateLabelIcons treats only
            // "LEFT" and "RIGHT" as horizontal; "DOWN" and "UP" keep the vertical icons.
            this.mDirection = new TGC_TTemplateToggleGroup( adapter, "DIRECTION", new String[] { "DOWN", "UP", "RIGHT", "LEFT" },
                new Icon[] { new BG_TImageIcon( "collating-direction-2bottom_template" ),
                    new BG_TImageIcon( "collating-direction-2top_template" ),
                    new BG_TImageIcon( "collating-direction-2right_template" ),
                    new BG_TImageIcon( "collating-direction-2left_template" ) }, new String[] {
                    Loc.translate( "ft_task.direction.down" ), Loc.translate( "ft_task.direction.up" ),
                    Loc.translate( "ft_task.direction.right" ), Loc.translate( "ft_task.direction.left" ) }, mTemplateModel );
            // Step and both offsets use the panel-wide distance format and type created in
            // initialize() of the outer panel, and refuse an empty entry.
            this.mStep = new TGC_TFormattedTemplateTextField( adapter, "STEP", mTemplateModel );
            this.mStep.setColumns( 25 );
            this.mStep.setFormat( mDistanceFormat );
            this.mStep.setTypeInfo( mDistanceType );
            this.mStep.setAllowEmpty( false );
            // The two offset fields are narrower (17 columns) than the step field (25 columns).
            this.mTopOffset = new TGC_TFormattedTemplateTextField( adapter, "OFFSETTOP", mTemplateModel );
            this.mTopOffset.setColumns( 17 );
            this.mTopOffset.setFormat( mDistanceFormat );
            this.mTopOffset.setTypeInfo( mDistanceType );
            this.mTopOffset.setAllowEmpty( false );
            this.mBottomOffset = new TGC_TFormattedTemplateTextField( adapter, "OFFSETBOTTOM", mTemplateModel );
            this.mBottomOffset.setColumns( 17 );
            this.mBottomOffset.setFormat( mDistanceFormat );
            this.mBottomOffset.setTypeInfo( mDistanceType );
            this.mBottomOffset.setAllowEmpty( false );

            // The icons set here are only the initial ones; updateLabelIcons replaces all three to
            // match the current direction.
            this.mStepContainer = new TGC_TParameterContainer( group, this.mStep, Loc.translate( "ft_task.label.step" ), true );
            this.mStepContainer.getLabel().setIcon( new BG_TImageIcon( "collating-mark-vstep" ) );
            // LEADING puts the label text before the icon.
            this.mStepContainer.getLabel().setHorizontalTextPosition( SwingConstants.LEADING );
            this.mTopOffsetContainer = new TGC_TParameterContainer( group, this.mTopOffset, Loc.translate( "ft_task.label.offsets" ),
                true );
            this.mTopOffsetContainer.getLabel().setIcon( new BG_TImageIcon( "collating-mark-offset-from-top" ) );
            this.mTopOffsetContainer.getLabel().setHorizontalTextPosition( SwingConstants.LEADING );

            // The bottom offset row has no label text; it sits right below the top offset row,
            // whose "offsets" label covers both.
            this.mBottomOffsetContainer = new TGC_TParameterContainer( group, this.mBottomOffset, "", true );
            this.mBottomOffsetContainer.getLabel().setIcon( new BG_TImageIcon( "collating-mark-offset-from-bottom" ) );
            this.mBottomOffsetContainer.getLabel().setHorizontalTextPosition( SwingConstants.LEADING );
            // Called only after all three containers have joined the group.
            group.invalidate();

            final JPanel panel = new JPanel();
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
            panel.add( new TGC_TParameterContainer( group, this.mPattern, Loc.translate( "ft_task.label.collatingpattern" ) ) );
            panel.add( new TGC_TParameterContainer( group, this.mDirection, Loc.translate( "ft_task.label.direction" ) ) );
            // Fixed 13-pixel struts split the dialog into three blocks: pattern and direction, the
            // two offsets, and the step.
            panel.add( Box.createVerticalStrut( 13 ) );
            panel.add( this.mTopOffsetContainer );
            panel.add( this.mBottomOffsetContainer );
            panel.add( Box.createVerticalStrut( 13 ) );
            panel.add( this.mStepContainer );
            panel.add( Box.createVerticalStrut( 13 ) );

            this.setContent( panel );

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            // Packing first and then using the packed size as the minimum stops the user from
            // shrinking the dialog below its natural layout; setLocationRelativeTo(null) centres
            // it on the screen.
            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            // Loads the current values of mValue into every field and sets the icons for the
            // current direction before the dialog is shown.
            this.update();

            // Registered after the initial update(), so from this point a "DIRECTION" change made
            // by the user swaps the label icons.
            adapter.addOptionChangeListener( new CollatingOptionChangedHandler() );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private Hashtable<String, Object> mValue;
        private TGC_TTemplateToggleGroup mPattern;
        private TGC_TTemplateToggleGroup mDirection;
        private TGC_TFormattedTemplateTextField mStep;
        private TGC_TFormattedTemplateTextField mTopOffset;
        private TGC_TFormattedTemplateTextField mBottomOffset;

        private TGC_TParameterContainer mStepContainer;
        private TGC_TParameterContainer mTopOffsetContainer;
        private TGC_TParameterContainer mBottomOffsetContainer;

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void update()
        {
            this.mPattern.update();
            this.mDirection.update();
            this.mStep.update();
            this.mTopOffset.update();
            this.mBottomOffset.update();
            this.updateLabelIcons();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void updateLabelIcons()
        {
            // Starts from the vertical set. For example "DIRECTION" = "RIGHT" switches to
            // from-left, from-right and hstep icons, while "DOWN", "UP" or a missing value keep
            // from-top, from-bottom and vstep.
            String topIconName = "collating-mark-offset-from-top";
            String bottomIconName = "collating-mark-offset-from-bottom";
            String stepIconName = "collating-mark-vstep";

            // Reads mValue directly; it relies on the adapter having already written the new
            // direction into the same map.
            final String direction = (String)mValue.get( "DIRECTION" );
            if( "LEFT".equals( direction ) || "RIGHT".equals( direction ) )
            {
                topIconName = "collating-mark-offset-from-left";
                bottomIconName = "collating-mark-offset-from-right";
                stepIconName = "collating-mark-hstep";
            }

            // New icon objects are built on every call and set on the three container labels.
            this.mStepContainer.getLabel().setIcon( new BG_TImageIcon( stepIconName ) );
            this.mTopOffsetContainer.getLabel().setIcon( new BG_TImageIcon( topIconName ) );
            this.mBottomOffsetContainer.getLabel().setIcon( new BG_TImageIcon( bottomIconName ) );
        }
    }

    //***********************************************************************************************************************************************************
    private class CollatingPanel extends JPanel
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public CollatingPanel( final TGF_TOptionsAdapter adapter, final TGC_TParameterGroup group, final Hashtable<String, Object> value )
        {
            // The adapter is kept so addNotify and removeNotify can add and remove the change
            // listener; the raw map is kept so the properties dialog can start from a copy and be
            // merged back into it.
            this.mModelAdapter = adapter;
            this.mValue = value;

            // Setup panel
            this.setOpaque( false );

            // Create sub components
            this.mUseAsCollationMark = new TGC_TCheckBox( adapter, Loc.translate( "ft_task.checkbox.usecollation" ), "USECOLLATION" );
            // The checkbox stores "0" and "1" as strings, the same values that the lockers here
            // and in PositionPanel compare "USECOLLATION" against.
            this.mUseAsCollationMark.setUseStringValues( new String[] { "0", "1" } );
            this.mCollatingPropertiesButton = new BG_TButton( Loc.translate( "ft_task.button.collatingproperties" ) );

            // Assemble option parameter
            final TGC_TParameterBox box = new TGC_TParameterBox();
            box.add( this.mUseAsCollationMark );
            box.add( Box.createGlue() );
            box.add( this.mCollatingPropertiesButton );

            this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
            // The checkbox and the properties button share one labelled row, with glue pushing the
            // button to the far end.
            this.add( new TGC_TParameterContainer( group, box, Loc.translate( "ft_task.label.collate" ), true ) );

            this.mCollatingParameterManager = new TGC_TParameterManager();
            // The locker ties the properties button to "USECOLLATION" holding "0", the value
            // stored when the checkbox is off; the manager re-evaluates it on every update().
            this.mCollatingParameterManager.addLocker( this.mCollatingPropertiesButton, new TGC_TParameterLocker( adapter,
                "USECOLLATION", "0" ) );

            // Created once here so that addNotify and removeNotify register and remove the very
            // same listener instance.
            this.mCollationPropertyChangeHandler = new CollatingPropertyChangeHandler();

            // Clicking the button opens CollatingPropertiesDialog on a copy of mValue.
            this.mCollatingPropertiesButton.addActionListener( new CollatingPropertiesHandler() );

        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private TGF_TOptionsAdapter mModelAdapter;
        private Hashtable<String, Object> mValue;

        private TGC_TCheckBox mUseAsCollationMark;
        private JButton mCollatingPropertiesButton;

        private CollatingPropertyChangeHandler mCollationPropertyChangeHandler;
        private TGC_TParameterManager mCollatingParameterManager;

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        public void update()
        {
            // Refreshes the checkbox from the model, then lets the manager re-apply the lock on
            // the properties button.
            this.mUseAsCollationMark.update();
            this.mCollatingParameterManager.update();
        }

        @Override
        public void addNotify()
        {
            // The listener is attached only while the panel is part of a displayable hierarchy and
            // is removed again in removeNotify, so the adapter does not keep calling a panel that
            // has left the screen.
            super.addNotify();
            this.mModelAdapter.addOptionChangeListener( this.mCollationPropertyChangeHandler );
        }

        @Override
        public void removeNotify()
        {
            this.mModelAdapter.removeOptionChangeListener( this.mCollationPropertyChangeHandler );
            super.removeNotify();
        }

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------- Inner class Section -------------------------------------------------------------------

        private class CollatingPropertiesHandler implements ActionListener
        {
            public void actionPerformed( final ActionEvent e )
            {
                // The window holding this panel becomes the owner of the properties dialog.
                final Window window = SwingUtilities.getWindowAncestor( CollatingPanel.this );
                // The dialog gets a copy, so cancelling or half-finished edits never touch mValue.
                final CollatingPropertiesDialog dialog = new CollatingPropertiesDialog( window, new Hashtable<String, Object>(
                    mValue ) );
                // Modal, so setVisible(true) blocks until the dialog closes and the result can be
                // read straight away.
                dialog.setModal( true );
                dialog.setVisible( true );

                // A null result means cancel. Otherwise putAll copies every key of the edited
                // copy, changed or not, back into the shared map.
                final Hashtable<String, Object> value = dialog.getValue();
                if( value != null )
                {
                    mValue.putAll( value );
                }
            }
        }

        private class CollatingPropertyChangeHandler implements TGF_IOptionChangeListener
        {
            public void optionChange( final TGF_TOptionChangeEvent event )
            {
                // Any option change may flip "USECOLLATION", so the lock on the properties button
                // is re-evaluated for every event.
                CollatingPanel.this.mCollatingParameterManager.update();
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class PositionPanel extends JPanel
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public PositionPanel( final TGF_TOptionsAdapter adapter, final TGC_TParameterGroup group, final Hashtable<String, Object> value )
        {
            // The adapter is shared with the collating panel and all fields, so every control
            // edits the same mark map.
            this.mModelAdapter = adapter;
            // The collating section is nested inside the position panel and gets the same adapter,
            // group and map.
            this.mCollatingPanel = new CollatingPanel( adapter, group, value );
            // "PART" offers fixed choices "SHEET", "PAGE" and "SECTION", matched by index to their
            // translated labels; setEditable(false) stops free text.
            this.mPart = new TGC_TSmartCombo( adapter, "PART", new Vector<String>( Arrays.asList( new String[] { "SHEET", "PAGE",
                "SECTION" } ) ), new String[] { Loc.translate( "ft_task.part.sheet" ), Loc.translate( "ft_task.part.page" ),
                Loc.translate( "ft_task.part.section" ) }, mTemplateModel.GetTName() );
            this.mPart.setEditable( false );
            // Unlike "PART", the reference choices are not fixed: ReferencesDataProvider builds
            // them from the current "PART" value each time the list is refreshed.
            this.mReference = new TGC_TSmartCombo( adapter, "REFERENCE", new ReferencesDataProvider(), mTemplateModel.GetTName() );
            this.mReference.setEditable( false );
            // Edits the "ANCHOR" option through a position selector.
            this.mPosition = new TGC_TPositionSelector( adapter, "ANCHOR" );
            this.mSizeAndMarginsButton = new BG_TButton( Loc.translate( "ft_task.button.sizeandmargins" ) );
            // The extra action button starts hidden with no text; BarcodeDialog labels it and
            // makes it visible, other dialogs leave it hidden.
            this.mActionButton = new BG_TButton();
            this.mActionButton.setVisible( false );
            // Orientation toggles between "0", "90", "180" and "270".
            this.mOrientation = new OrientationTemplateToggleGroup( adapter, "ORIENTATION", mTemplateModel );
            // "OFFSET" is the horizontal offset and "OFFSETV" the vertical one; both use the
            // distance format and refuse empty input.
            this.mHorizontalOffset = new TGC_TFormattedTemplateTextField( adapter, "OFFSET", mTemplateModel );
            this.mHorizontalOffset.setColumns( 25 );
            this.mHorizontalOffset.setFormat( mDistanceFormat );
            this.mHorizontalOffset.setTypeInfo( mDistanceType );
            this.mHorizontalOffset.setAllowEmpty( false );
            this.mVerticalOffset = new TGC_TFormattedTemplateTextField( adapter, "OFFSETV", mTemplateModel );
            this.mVerticalOffset.setColumns( 25 );
            this.mVerticalOffset.setFormat( mDistanceFormat );
            this.mVerticalOffset.setTypeInfo( mDistanceType );
            this.mVerticalOffset.setAllowEmpty( false );

            // Assamble position box
            final BG_TPageBox box = new BG_TPageBox();
            // The two buttons line up horizontally in the page box, with glue below them.
            box.add( this.mSizeAndMarginsButton, "Horizontal" );
            box.add( this.mActionButton, "Horizontal" );
            box.add( Box.createGlue(), "Vertical" );

            this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

            // Pack position and box horizontally
            final TGC_TParameterBox positionBox = new TGC_TParameterBox();
            positionBox.add( this.mPosition );
            positionBox.add( Box.createHorizontalStrut( 13 ) );
            positionBox.add( box );

            // The position selector and the button box are wrapped together in an untitled
            // container under one "position" label.
            final TGC_TParameterContainer positionContainer = new TGC_TParameterContainer( group, new BG_TTitledContainer( null,
                positionBox ), Loc.translate( "ft_task.applymarks.label.position" ), false );
            // Label aligned to the top because this row is much taller than the others.
            positionContainer.getLabel().setVerticalAlignment( SwingConstants.TOP );
            // On macOS the container's existing border is wrapped with 3 pixels of extra space
            // above and below.
            if( BG_TSystem.MAC_OS_X )
            {
                positionContainer.setBorder( new CompoundBorder( new EmptyBorder( 3, 0, 3, 0 ), positionContainer.getBorder() ) );
            }

            // The offset rows have no label text; the icons alone tell horizontal and vertical
            // apart.
            final TGC_TParameterContainer horizontalOffsetContainer = new TGC_TParameterContainer( group, this.mHorizontalOffset, "",
                true );
            horizontalOffsetContainer.getLabel().setIcon( new BG_TImageIcon( "offset-horizontal" ) );
            final TGC_TParameterContainer verticalOffsetContainer = new TGC_TParameterContainer( group, this.mVerticalOffset, "", true );
            verticalOffsetContainer.getLabel().setIcon( new BG_TImageIcon( "offset-vertical" ) );

            final TGC_TParameterContainer partContainer = new TGC_TParameterContainer( group, this.mPart, Loc
                .translate( "ft_task.applymarks.label.part" ) );

            this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
            // Row order: part, reference, position, orientation, both offsets, then the collating
            // section.
            this.add( partContainer );
            this.add( new TGC_TParameterContainer( group, this.mReference, Loc.translate( "ft_task.applymarks.label.reference" ) ) );
            this.add( positionContainer );
            this.add( new TGC_TParameterContainer( group, this.mOrientation, Loc.translate( "ft_task.applymarks.label.orientation" ),
                true ) );
            this.add( horizontalOffsetContainer );
            this.add( verticalOffsetContainer );
            this.add( this.mCollatingPanel );

            this.mPositionParameterManager = new TGC_TParameterManager();
            // The "PART" row is tied to "USECOLLATION" holding "1"; together with
            // PositionOptionsChangeHandler, turning collation on fixes the part at "SECTION".
            this.mPositionParameterManager.addLocker( partContainer, new TGC_TParameterLocker( adapter, "USECOLLATION", "1" ) );
            // Created once so addNotify and removeNotify register and remove the same instance.
            this.mPositionOptionsChangeHandler = new PositionOptionsChangeHandler();
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private TGF_TOptionsAdapter mModelAdapter;
        private CollatingPanel mCollatingPanel;
        private TGC_TSmartCombo mPart;
        private TGC_TSmartCombo mReference;
        private TGC_TPositionSelector mPosition;
        private JButton mSizeAndMarginsButton;
        private JButton mActionButton;
        private TGC_TTemplateToggleGroup mOrientation;
        private TGC_TFormattedTemplateTextField mHorizontalOffset;
        private TGC_TFormattedTemplateTextField mVerticalOffset;

        private TGC_TParameterManager mPositionParameterManager;

        private PositionOptionsChangeHandler mPositionOptionsChangeHandler;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        public JButton getSizeAndMarginsButton()
        {
            return this.mSizeAndMarginsButton;
        }

        public JButton getActionButton()
        {
            return this.mActionButton;
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        public void update()
        {
            // updateReference runs after mPart.update(), so the reference list is rebuilt for the
            // current part; the manager runs last to re-apply the part lock.
            this.mCollatingPanel.update();
            this.mPart.update();
            this.mPosition.update();
            this.mOrientation.update();
            this.mHorizontalOffset.update();
            this.mVerticalOffset.update();
            this.updateReference();
            this.mPositionParameterManager.update();
        }

        @Override
        public void addNotify()
        {
            super.addNotify();
            this.mModelAdapter.addOptionChangeListener( this.mPositionOptionsChangeHandler );
        }

        @Override
        public void removeNotify()
        {
            this.mModelAdapter.removeOptionChangeListener( this.mPositionOptionsChangeHandler );
            super.removeNotify();
        }

        private void updateReference()
        {
            // The selection is saved before updateChoices() rebuilds the list, because the saved
            // value may no longer be offered.
            final Object oldValue = this.mReference.getCombo().getSelectedItem();
            this.mReference.updateChoices();
            // Only a plain string is checked. A value containing templates is kept as it is, since
            // it cannot be compared with the fixed choices.
            if( ( oldValue instanceof String ) && ( !SmartName.ContainsTemplates( (String)oldValue ) ) )
            {
                // The choices vector is never empty here, because ReferencesDataProvider always
                // returns at least "TRIM", so choices.get(0) exists.
                final Vector<?> choices = (Vector<?>)this.mReference.getCombo().GetChoices()[0];
                if( !choices.contains( oldValue ) )
                {
                    // An invalid reference falls back to the first choice. Example: "PART" =
                    // "SHEET" with "REFERENCE" = "PLATE", then "PART" changes to "PAGE"; the
                    // choices become ["TRIM"], "PLATE" is not among them, so "REFERENCE" becomes
                    // "TRIM".
                    this.mModelAdapter.setOption( this.mReference.getOptionName(), choices.get( 0 ) );
                }
            }
            // Runs last so the combo shows the value possibly just written by setOption.
            this.mReference.update();
        }

        //*******************************************************************************************************************************************************
        //--------------------------------------------------------- Inner class definition section ----------------------------------------------------------
        private class ReferencesDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
        {
            @SuppressWarnings("unchecked")
            public Vector<?> getChoices( final boolean refresh )
            {
                // "PAGE" and "SECTION" allow only "TRIM"; any other part, including "SHEET" or a
                // missing value, offers "PLATE", "PAPER", "BLEED" and "TRIM". The refresh flag is
                // not used.
                final String part = (String)mModelAdapter.getOption( "PART" );
                Vector<String> result = null;
                if( "PAGE".equals( part ) || "SECTION".equals( part ) )
                {
                    result = new Vector<String>( Arrays.asList( new String[] { "TRIM" } ) );
                }
                else
                {
                    result = new Vector<String>( Arrays.asList( new String[] { "PLATE", "PAPER", "BLEED", "TRIM" } ) );
                }
                return result;
            }

            /**
             * Must return labels in the same order and count as getChoices for the same part,
             * since the combo pairs them by index.
             */
            public String[] getLocalizedChoices( final boolean refresh )
            {
                final String part = (String)mModelAdapter.getOption( "PART" );
                String[] result = null;
                if( "PAGE".equals( part ) || "SECTION".equals( part ) )
                {
                    result = new String[] { Loc.translate( "ft_task.reference.trim" ) };
                }
                else
                {
                    result = new String[] { Loc.translate( "ft_task.reference.plate" ), Loc.translate( "ft_task.reference.paper" ),
                        Loc.translate( "ft_task.reference.bleed" ), Loc.translate( "ft_task.reference.trim" ) };
                }
                return result;
            }
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private class PositionOptionsChangeHandler implements TGF_IOptionChangeListener
        {
            public void optionChange( final TGF_TOptionChangeEvent event )
            {
                // The part lock is re-evaluated for every event before the specific cases below
                // are handled.
                PositionPanel.this.mPositionParameterManager.update();
                if( "USECOLLATION".equals( event.getOptionName() ) )
                {
                    // When collation is switched on, "PART" is forced to "SECTION" unless it
                    // already is, and the combo is refreshed so it shows the new part.
                    if( "1".equals( event.getNewValue() ) )
                    {
                        if( !"SECTION".equals( PositionPanel.this.mModelAdapter.getOption( "PART" ) ) )
                        {
                            PositionPanel.this.mModelAdapter.setOption( "PART", "SECTION" );
                            PositionPanel.this.mPart.update();
                        }
                    }
                }
                else if( "PART".equals( event.getOptionName() ) )
                {
                    // A part change can invalidate the current reference, so the reference list is
                    // rebuilt and checked again.
                    PositionPanel.this.updateReference();
                }
            }
        }
    }

    //***********************************************************************************************************************************************************
    private static class MarginsPreviewController implements PropertyChangeListener
    {

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        public MarginsPreviewController( final MarginsPreviewPanel previewPanel, final JComponent heightMode, final JComponent height,
            final JComponent widthMode, final JComponent width, final JComponent topMargin, final JComponent bottomMargin,
            final JComponent leftMargin, final JComponent rightMargin )
        {
            // The height and width mode components may be null (rectangles have no mode combos);
            // the value fields and the four margin fields are always present.
            this.mPreviewPanel = previewPanel;
            this.mHeightMode = heightMode;
            this.mHeight = height;
            this.mWidthMode = widthMode;
            this.mWidth = width;
            this.mTopMargin = topMargin;
            this.mBottomMargin = bottomMargin;
            this.mLeftMargin = leftMargin;
            this.mRightMargin = rightMargin;
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        public void propertyChange( final PropertyChangeEvent evt )
        {
            // The controller is registered with the keyboard focus manager, which reports many
            // properties; only "permanentFocusOwner" changes move the preview highlight.
            if( "permanentFocusOwner".equals( evt.getPropertyName() ) )
            {
                final Component c = (Component)evt.getNewValue();

                // A null focus owner, for example when focus leaves the application, clears the
                // highlight.
                if( c == null )
                {
                    this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.NONE );
                }
                else
                {
                    // The checks run in a fixed order and the first match wins: height, width,
                    // then top, bottom, left and right margin. isDescendingFrom is also true when
                    // c is the component itself, so focusing the field or anything inside it
                    // counts.
                    if( ( this.mHeightMode != null && SwingUtilities.isDescendingFrom( c, this.mHeightMode ) )
                        || SwingUtilities.isDescendingFrom( c, this.mHeight ) )
                    {
                        this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.HEIGHT );
                    }
                    else if( ( this.mWidthMode != null && SwingUtilities.isDescendingFrom( c, this.mWidthMode ) )
                        || SwingUtilities.isDescendingFrom( c, this.mWidth ) )
                    {
                        this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.WIDTH );
                    }
                    else if( SwingUtilities.isDescendingFrom( c, this.mTopMargin ) )
                    {
                        this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.MARGIN_TOP );
                    }
                    else if( SwingUtilities.isDescendingFrom( c, this.mBottomMargin ) )
                    {
                        this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.MARGIN_BOTTOM );
                    }
                    else if( SwingUtilities.isDescendingFrom( c, this.mLeftMargin ) )
                    {
                        this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.MARGIN_LEFT );
                    }
                    else if( SwingUtilities.isDescendingFrom( c, this.mRightMargin ) )
                    {
                        this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.MARGIN_RIGHT );
                    }
                    else
                    {
                        // Focus on any other control, such as the clip combo or font size, clears
                        // the highlight.
                        this.mPreviewPanel.setMode( MarginsPreviewPanel.Mode.NONE );
                    }
                }
            }
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private MarginsPreviewPanel mPreviewPanel;
        private JComponent mHeightMode;
        private JComponent mWidthMode;
        private JComponent mHeight;
        private JComponent mWidth;
        private JComponent mTopMargin;
        private JComponent mBottomMargin;
        private JComponent mLeftMargin;
        private JComponent mRightMargin;
    }

    //*******************************************************************************************************************************************************
    private static class MarginsPreviewPanel extends JPanel
    {
        //***************************************************************************************************************************************************
        //------------------------------------------------------------- Enum Definition section ---------------------------------------------------------------

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        public enum Mode
        {
            /**
             * NONE draws no highlight or arrows; WIDTH and HEIGHT highlight the inner rectangle;
             * the MARGIN values highlight one strip between the inner and outer rectangles.
             */
            NONE, WIDTH, HEIGHT, MARGIN_TOP, MARGIN_BOTTOM, MARGIN_LEFT, MARGIN_RIGHT
        }

        //***************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        public MarginsPreviewPanel()
        {
            // Starts on MARGIN_RIGHT; SizeAndMarginsDialog switches it to HEIGHT once its fields
            // are built.
            this.mMode = MarginsPreviewPanel.Mode.MARGIN_RIGHT;
            // The 20-pixel gap between the outer and inner preview rectangles, used both for the
            // preferred size and for painting.
            this.mMargins = new Insets( 20, 20, 20, 20 );
            this.mArrowNorth = new BG_TImageIcon( "arrow-north" );
            this.mArrowEast = new BG_TImageIcon( "arrow-east" );
            this.mArrowSouth = new BG_TImageIcon( "arrow-south" );
            this.mArrowWest = new BG_TImageIcon( "arrow-west" );

            this.setOpaque( false );
            if( BG_TSystem.MAC_OS_X )
            {
                // Both branches wrap a 20-pixel white matte border, so getInsets() includes that
                // white band and the preview is drawn inside it; only the outer border differs per
                // platform.
                this.setBorder( new CompoundBorder( new BG_TDropShadowBorder(), new MatteBorder( 20, 20, 20, 20, Color.WHITE ) ) );
            }
            else
            {
                this.setBorder( new CompoundBorder( UIManager.getBorder( "ScrollPane.border" ), new MatteBorder( 20, 20, 20, 20,
                    Color.WHITE ) ) );
            }
        }

        //***************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private MarginsPreviewPanel.Mode mMode;
        private Insets mMargins;
        private ImageIcon mArrowNorth;
        private ImageIcon mArrowSouth;
        private ImageIcon mArrowEast;
        private ImageIcon mArrowWest;
        /**
         * Negative on purpose: drawing an arrow at y - mArrowGap or x + mArrowGap moves it 2
         * pixels onto the edge it points at rather than away from it.
         */
        private int mArrowGap = -2;

        //***************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        public void setMode( final MarginsPreviewPanel.Mode mode )
        {
            // Skips the repaint when the mode does not change. The mode must not be null, since
            // equals is called on it.
            if( mode.equals( this.mMode ) )
            {
                return;
            }

            this.mMode = mode;
            this.repaint();
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public Dimension getPreferredSize()
        {
            final Insets insets = this.getInsets();
            // Fixed content of 300 by 60 pixels plus the 20-pixel margins and the border insets.
            // Example with insets of 21 on each side: width 21+20+300+20+21 = 382, height
            // 21+20+60+20+21 = 142.
            final int width = insets.left + this.mMargins.left + 300 + this.mMargins.right + insets.right;
            final int height = insets.top + this.mMargins.top + 60 + this.mMargins.bottom + insets.bottom;
            return new Dimension( width, height );
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public Dimension getMaximumSize()
        {
            final Dimension maximumSize = this.getPreferredSize();
            // Width is unbounded so a BoxLayout can stretch the preview across the dialog, while
            // its height stays at the preferred value.
            maximumSize.width = Integer.MAX_VALUE;
            return maximumSize;
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        protected void paintBorder( final Graphics g )
        {
            // The whole preview is drawn in paintBorder, after the border itself, so it lands
            // inside the insets on top of the white matte band.
            super.paintBorder( g );

            // Works on a copy of the graphics so rendering hints, colours and the font changes
            // made by paintSample do not leak; the copy is disposed at the end.
            final Graphics2D g2d = (Graphics2D)g.create();
            // The desktop's font rendering hints are applied when the toolkit provides them, so
            // sample text matches the platform's text rendering; without them the defaults stay.
            @SuppressWarnings("unchecked")
            final Map<Object, Object> hints = (Map<Object, Object>)Toolkit.getDefaultToolkit().getDesktopProperty( "awt.font.desktophints" );
            if( hints != null )
            {
                g2d.addRenderingHints( hints );
            }

            final Insets insets = this.getInsets();

            // The outer rectangle is everything inside the insets.
            final int outerX = insets.left;
            final int outerY = insets.top;
            final int outerWidth = this.getSize().width - insets.left - insets.right;
            final int outerHeight = this.getSize().height - insets.top - insets.bottom;
            final Rectangle outerRect = new Rectangle( outerX, outerY, outerWidth, outerHeight );

            final int innerX = outerX + this.mMargins.left;
            final int innerY = outerY + this.mMargins.right;
            // Inner size is the outer size minus the margins. Example: outerWidth 340 with
            // 20-pixel margins gives innerWidth 300.
            final int innerWidth = outerWidth - ( this.mMargins.left + this.mMargins.right );
            final int innerHeight = outerHeight - ( this.mMargins.top + this.mMargins.bottom );
            final Rectangle innerRect = new Rectangle( innerX, innerY, innerWidth, innerHeight );

            // Paint area::outer
            Color lightColor = this.getLightColor();
            // The outer area gets the light colour with a one-pixel outline one shade darker, then
            // the inner area the dark colour with its own darker outline.
            this.paintStrokedRect( g2d, outerRect.x, outerRect.y, outerRect.width, outerRect.height, lightColor.darker(), lightColor );

            // Paint area::inner
            Color darkColor = this.getDarkColor();
            this.paintStrokedRect( g2d, innerRect.x, innerRect.y, innerRect.width, innerRect.height, darkColor.darker(), darkColor );

            // Paint order matters: the highlight goes over the two base rectangles, the sample
            // over the inner rectangle, and the arrows last so nothing covers them.
            this.paintHighlightedPart( g2d, outerRect, innerRect );
            this.paintSample( g2d, innerRect, Color.WHITE );
            this.paintArrows( g2d, outerRect, innerRect );

            g2d.dispose();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        protected void paintSample( final Graphics2D g2d, final Rectangle bounds, final Color sampleColor )
        {
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void paintHighlightedPart( final Graphics2D g2d, final Rectangle outerBounds, final Rectangle innerBounds )
        {
            // Uses the look and feel's text selection background so the highlight matches the
            // platform's selection colour.
            final Color highlightColor = this.getHighlightColor();
            final Color highlightContour = highlightColor.darker();

            // Paint highlight part
            switch( this.mMode )
            {
            // Width and height both highlight the full inner rectangle; the arrows drawn later
            // show which of the two is meant.
            case HEIGHT:
            case WIDTH:
                this.paintStrokedRect( g2d, innerBounds.x, innerBounds.y, innerBounds.width, innerBounds.height, highlightContour,
                    highlightColor );
                break;

            case MARGIN_RIGHT:
                // The strip runs from one pixel left of the inner right edge to the outer right
                // edge, over the full outer height. Example: inner x 41, width 300 (right edge
                // 341) and outer x 21, width 340 (right edge 361) give x 340 and width 361 - 341 +
                // 1 = 21.
                this.paintStrokedRect( g2d, ( innerBounds.x + innerBounds.width ) - 1, outerBounds.y, ( outerBounds.x + outerBounds.width )
                    - ( innerBounds.x + innerBounds.width ) + 1, outerBounds.height, highlightContour, highlightColor );
                break;

            case MARGIN_LEFT:
                // Left strip: from the outer left edge to one pixel past the inner left edge, so
                // it overlaps the inner outline.
                this.paintStrokedRect( g2d, outerBounds.x, outerBounds.y, ( innerBounds.x - outerBounds.x ) + 1, outerBounds.height,
                    highlightContour, highlightColor );
                break;

            case MARGIN_BOTTOM:
                // Bottom strip: starts one pixel above the inner bottom edge and runs to the outer
                // bottom edge, across the full outer width.
                this.paintStrokedRect( g2d, outerBounds.x, ( innerBounds.y + innerBounds.height ) - 1, outerBounds.width,
                    ( outerBounds.y + outerBounds.height ) - ( innerBounds.y + innerBounds.height ) + 1, highlightContour, highlightColor );
                break;

            case MARGIN_TOP:
                // Top strip: from the outer top edge down to one pixel below the inner top edge.
                this.paintStrokedRect( g2d, outerBounds.x, outerBounds.y, outerBounds.width, ( innerBounds.y - outerBounds.y ) + 1,
                    highlightContour, highlightColor );
                break;
            // NONE leaves the base rectangles untouched.
            default:
                break;
            }
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void paintStrokedRect( final Graphics2D g2d, int x, int y, int width, int height, final Color stroke, final Color fill )
        {
            // Draws a one-pixel outline by filling the whole rectangle with the stroke colour and
            // then a rectangle one pixel smaller on every side with the fill colour. With a width
            // or height below 2 only the stroke colour shows.
            g2d.setColor( stroke );
            g2d.fillRect( x, y, width, height );

            x += 1;
            y += 1;
            width -= 2;
            height -= 2;

            g2d.setColor( fill );
            g2d.fillRect( x, y, width, height );
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void paintArrows( final Graphics2D g2d, final Rectangle outerBounds, final Rectangle innerBounds )
        {
            // Each mode draws two arrows pointing towards each other across the edited dimension;
            // NONE draws none.
            int x;
            int y;

            switch( this.mMode )
            {
            case HEIGHT:
                // Height: both arrows share x, centred on the inner rectangle; the south arrow
                // sits just above the inner top and the north arrow just below the inner bottom.
                x = innerBounds.x + ( innerBounds.width - this.mArrowSouth.getIconWidth() ) / 2;
                y = innerBounds.y - this.mArrowSouth.getIconHeight();
                g2d.drawImage( this.mArrowSouth.getImage(), x, y - this.mArrowGap, null );

                y = innerBounds.y + innerBounds.height;
                g2d.drawImage( this.mArrowNorth.getImage(), x, y + this.mArrowGap, null );
                break;
            case WIDTH:
                // Width: both arrows share y, centred vertically; the east arrow sits left of the
                // inner rectangle and the west arrow right of it.
                x = innerBounds.x - this.mArrowEast.getIconWidth();
                y = innerBounds.y + ( innerBounds.height - this.mArrowEast.getIconHeight() ) / 2;
                g2d.drawImage( this.mArrowEast.getImage(), x - this.mArrowGap, y, null );

                x = innerBounds.x + innerBounds.width;
                g2d.drawImage( this.mArrowWest.getImage(), x + this.mArrowGap, y, null );
                break;

            case MARGIN_TOP:
                x = innerBounds.x + ( innerBounds.width - this.mArrowSouth.getIconWidth() ) / 2;
                // Top margin: the south arrow sits above the outer top and the north arrow just
                // inside the inner top, so together they bracket the top margin.
                y = outerBounds.y - this.mArrowSouth.getIconHeight();
                g2d.drawImage( this.mArrowSouth.getImage(), x, y - this.mArrowGap, null );

                // The extra pixel keeps the arrow clear of the inner rectangle's outline.
                y = innerBounds.y + 1;
                g2d.drawImage( this.mArrowNorth.getImage(), x, y + this.mArrowGap, null );
                break;
            case MARGIN_BOTTOM:
                x = innerBounds.x + ( innerBounds.width - this.mArrowSouth.getIconWidth() ) / 2;
                // Bottom margin: the south arrow ends one pixel above the inner bottom edge and
                // the north arrow starts below the outer bottom.
                y = ( innerBounds.y + innerBounds.height ) - this.mArrowSouth.getIconHeight() - 1;
                g2d.drawImage( this.mArrowSouth.getImage(), x, y - this.mArrowGap, null );

                y = outerBounds.y + outerBounds.height;
                g2d.drawImage( this.mArrowNorth.getImage(), x, y + this.mArrowGap, null );
                break;
            case MARGIN_LEFT:
                // Left margin: the east arrow sits left of the outer rectangle and the west arrow
                // just inside the inner left edge.
                x = outerBounds.x - this.mArrowEast.getIconWidth();
                y = innerBounds.y + ( innerBounds.height - this.mArrowEast.getIconHeight() ) / 2;
                g2d.drawImage( this.mArrowEast.getImage(), x - this.mArrowGap, y, null );

                x = innerBounds.x + 1;
                g2d.drawImage( this.mArrowWest.getImage(), x + this.mArrowGap, y, null );
                break;
            case MARGIN_RIGHT:
                // Right margin: the east arrow ends one pixel left of the inner right edge and the
                // west arrow starts past the outer right edge.
                x = ( innerBounds.x + innerBounds.width ) - this.mArrowEast.getIconWidth() - 1;
                y = innerBounds.y + ( innerBounds.height - this.mArrowEast.getIconHeight() ) / 2;
                g2d.drawImage( this.mArrowEast.getImage(), x - this.mArrowGap, y, null );

                x = outerBounds.x + outerBounds.width;
                g2d.drawImage( this.mArrowWest.getImage(), x + this.mArrowGap, y, null );

                break;
            default:
                break;
            }
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private Color getHighlightColor()
        {
            // Set default highlight color
            final Color highlightColor = UIManager.getColor( "TextArea.selectionBackground" );

            // Also supplies the colour for the highlight outline, which paintHighlightedPart
            // derives with darker().
            return highlightColor;
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private Color getLightColor()
        {
            // The light colour comes from the inactive selection background used for focus
            // rendering.
            return BG_TFocusColor.getInactiveSelectionBackground();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private Color getDarkColor()
        {
            // The dark colour is one darker() step from the light colour, then lightened by 0.3
            // through createLighterColor, so it lies between the two.
            final Color base = this.getLightColor().darker();
            return BG_TColor.createLighterColor( base, 0.3f );
        }
    }

    //***********************************************************************************************************************************************************
    private static class TextPropertiesPreviewPanel extends MarginsPreviewPanel
    {
        //***************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public TextPropertiesPreviewPanel()
        {
        }

        //***************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private String mSampleText = Loc.translate( "ft_task.preview.sampletext" );

        //***************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void paintSample( final Graphics2D g2d, final Rectangle bounds, final Color sampleColor )
        {
            // Doubles the current font size, for example 12 points becomes 24. The font is set on
            // the shared copy of the graphics that paintBorder disposes afterwards.
            final Font baseFont = g2d.getFont();
            final Font font = baseFont.deriveFont( baseFont.getSize2D() * 2 );
            g2d.setFont( font );

            final FontMetrics metrics = g2d.getFontMetrics();
            final Rectangle2D sampleBounds = metrics.getStringBounds( this.mSampleText, g2d );

            // Center without the descent space.
            final int x = bounds.x + ( bounds.width - (int)sampleBounds.getWidth() ) / 2;
            // getStringBounds returns a y equal to minus the ascent, so subtracting it moves the
            // baseline down to the top of the text box, and half the leftover height centres it.
            // Example: bounds.y 41, height 60, string bounds y -22 and height 28 give 41 + 22 + 16
            // = 79.
            final int y = bounds.y - (int)sampleBounds.getY() + ( bounds.height - (int)sampleBounds.getHeight() ) / 2;

            g2d.setColor( sampleColor );
            g2d.drawString( this.mSampleText, x, y );
        }
    }

    //***********************************************************************************************************************************************************
    private static class ImageMarkPropertiesPreviewPanel extends MarginsPreviewPanel
    {
        public ImageMarkPropertiesPreviewPanel()
        {
            // macOS draws five patches per group, other platforms four; the count sets both the
            // group length and the alpha steps.
            if( BG_TSystem.MAC_OS_X )
            {
                this.mPatchCount = 5;
            }
            else
            {
                this.mPatchCount = 4;
            }
        }

        //***************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private int mPatchCount;

        //***************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        @Override
        public void paintSample( final Graphics2D g2d, final Rectangle bounds, final Color sampleColor )
        {
            // The child graphics is clipped to the inner rectangle minus one pixel on the left and
            // right and uses coordinates relative to it, so patches that run past the end are cut
            // off.
            final Graphics2D g2dSample = (Graphics2D)g2d.create( bounds.x + 1, bounds.y, bounds.width - 2, bounds.height );

            int x = 0;
            final int y = 1;
            // Patches are squares whose side is the inner height minus 2, starting one pixel below
            // the top.
            final int width = bounds.height - 2;
            final int height = width;

            // The do-while always draws at least one full group and then repeats whole groups
            // until x passes the width; the clip trims the last group.
            do
            {
                for( int k = 0; k < this.mPatchCount; k++ )
                {
                    // Alpha falls from nearly opaque to fully transparent across a group. Example
                    // with four patches: 255*3/4 = 191, 255*2/4 = 127, 255*1/4 = 63, then 0.
                    final int alpha = 255 * ( this.mPatchCount - ( k + 1 ) ) / this.mPatchCount;
                    g2dSample.setColor( new Color( sampleColor.getRed(), sampleColor.getGreen(), sampleColor.getBlue(), alpha ) );
                    g2dSample.fillRect( x, y, width, height );
                    x += width;
                }
            }
            while( x <= bounds.width );

            g2dSample.dispose();
        }
    }

    //***********************************************************************************************************************************************************
    private static class BarcodePropertiesPreviewPanel extends MarginsPreviewPanel
    {
        //***************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public BarcodePropertiesPreviewPanel()
        {
        }

        //***************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private int[] mBarWidths = new int[] { 4, 2, 2, 4, 2, 8, 2, 2, 4, 6, 6, 2, 2, 2, 2, 2, 4, 4, 2, 8, 4, 8, 2, 2, 2, 4, 4, 2, 4, 4 };

        //***************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void paintSample( final Graphics2D g2d, final Rectangle bounds, final Color sampleColor )
        {
            // Clipped and translated like the image sample: one pixel in from the left and right
            // of the inner rectangle.
            final Graphics2D g2dSample = (Graphics2D)g2d.create( bounds.x + 1, bounds.y, bounds.width - 2, bounds.height );

            int x = 0;
            final int y = 1;
            final int height = bounds.height - 2;

            g2dSample.setColor( sampleColor );

            do
            {
                for( int k = 0; k < this.mBarWidths.length; k++ )
                {
                    // Even entries of mBarWidths are bars and odd entries are gaps. The 30 widths
                    // add up to 106 pixels and end on a gap, so repeating the pattern keeps bars
                    // and gaps alternating.
                    if( ( k % 2 ) == 0 )
                    {
                        g2dSample.fillRect( x, y, this.mBarWidths[k], height );
                    }
                    x += this.mBarWidths[k];
                }
            }
            while( x <= bounds.width );

            g2dSample.dispose();
        }
    }

    //***********************************************************************************************************************************************************
    private static class RectanglePropertiesPreviewPanel extends MarginsPreviewPanel
    {
        public RectanglePropertiesPreviewPanel()
        {
        }

        /**
         * Rectangles need no sample; the base rectangles, highlight and arrows are all that is
         * drawn.
         */
        @Override
        public void paintSample( final Graphics2D g2d, final Rectangle bounds, final Color sampleColor )
        {
            // Paint nothing.
        }
    }

    //***********************************************************************************************************************************************************
    private static class HorizontalAlignmentTemplateToggleGroup extends TGC_TTemplateToggleGroup
    {
        public HorizontalAlignmentTemplateToggleGroup( final TGF_IOptions model, final String option, final SN_TModel templateModel )
        {
            // The values "LEFT", "CENTER" and "RIGHT" are matched by index to the three alignment
            // icons and labels.
            super( model, option, new String[] { "LEFT", "CENTER", "RIGHT" }, new Icon[] {
                new BG_TImageIcon( "text-align-left_template" ), new BG_TImageIcon( "text-align-center_template" ),
                new BG_TImageIcon( "text-align-right_template" ) }, new String[] { Loc.translate( "ft_task.alignment.left" ),
                Loc.translate( "ft_task.alignment.center" ), Loc.translate( "ft_task.alignment.right" ) }, templateModel );
        }
    }

    //***********************************************************************************************************************************************************
    private static class OrientationTemplateToggleGroup extends TGC_TTemplateToggleGroup
    {
        public OrientationTemplateToggleGroup( final TGF_IOptions model, final String option, final SN_TModel templateModel )
        {
            // Both value and label arrays are the raw degree strings, so the orientation labels
            // are not translated.
            super( model, option, new String[] { "0", "90", "180", "270" }, new Icon[] {
                new BG_TImageIcon( "orientation_0_template" ), new BG_TImageIcon( "orientation_90_template" ),
                new BG_TImageIcon( "orientation_180_template" ), new BG_TImageIcon( "orientation_270_template" ) }, new String[] {
                "0", "90", "180", "270" }, templateModel );
        }
    }

    //***********************************************************************************************************************************************************
    private static class ClipComboBox extends TGC_TSmartCombo
    {
        public ClipComboBox( final TGF_IOptions model, final String option, final T_TName templateModel )
        {
            // Clipping choices "PLATE", "PAPER" and "MARK" with matching translated labels;
            // setEditable(false) allows no free text.
            super( model, option, new Vector<String>( Arrays.asList( new String[] { "PLATE", "PAPER", "MARK" } ) ), new String[] {
                Loc.translate( "ft_task.reference.plate" ), Loc.translate( "ft_task.reference.paper" ),
                Loc.translate( "ft_task.reference.mark" ) }, templateModel );
            this.setEditable( false );
        }
    }

    //***********************************************************************************************************************************************************
    private static class ColorComboBox extends TGC_TSmartCombo
    {
        public ColorComboBox( final TGF_IOptions model, final String option, final T_TName templateModel )
        {
            // Five colour values matched by index to their labels; a maximum of 10 visible rows
            // shows all of them without scrolling.
            super( model, option, new Vector<String>( Arrays.asList( new String[] { "NONE", "REGISTRATION", "DARKEST",
                "DARKESTORBLACK", "KNOCKOUT" } ) ),
                new String[] { Loc.translate( "ft_task.color.none" ), Loc.translate( "ft_task.color.registration" ),
                    Loc.translate( "ft_task.color.darkest" ), Loc.translate( "ft_task.color.darkestorblack" ),
                    Loc.translate( "ft_task.color.knockout" ) }, templateModel );
            this.setEditable( false );
            this.setMaximumRowCount( 10 );
        }
    }

    //***********************************************************************************************************************************************************
    private static class TrimMarkSelector extends JPanel
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public TrimMarkSelector( final TGF_IOptions model, final String option )
        {
            // The option holds an Integer bit mask: bit k is on when mark button k is selected.
            this.mModel = model;
            this.mOptionName = option;

            // Setup panel
            this.setOpaque( false );

            // Create background image
            this.mImage = new BG_TImageIcon( "page-portrait-large" );

            // Create mark buttons and default info text
            this.mButtons = new ArrayList<JToggleButton>( 8 );
            // Exactly eight buttons; the list index of each button is also its bit number in the
            // mask.
            for( int k = 0; k < 8; k++ )
            {
                this.mButtons.add( this.createMarkButton( k ) );
            }

            final JTextPane info = new JTextPane();
            info.setOpaque( false );
            info.setEditable( false );
            info.setFocusable( false );
            // The info text sits in the centre cell of the grid over the page picture; focus and
            // editing are off so it acts as a plain label.
            info.setBorder( new EmptyBorder( 20, 13, 13, 20 ) );
            info.setText( Loc.translate( "ft_task.trimmarks.mask.info" ) );
            final SimpleAttributeSet attributes = new SimpleAttributeSet();
            StyleConstants.setAlignment( attributes, StyleConstants.ALIGN_CENTER );
            StyleConstants.setFontSize( attributes, 11 );
            StyleConstants.setForeground( attributes, new Color( 64, 62, 62 ) );
            // Applies centred alignment, size 11 and a dark grey colour to every paragraph of the
            // text, from offset 0 to its length.
            info.getStyledDocument().setParagraphAttributes( 0, info.getStyledDocument().getLength(), attributes, false );

            // Assemble buttons and default info text
            this.setLayout( new GridBagLayout() );
            // The buttons go clockwise round a 5 by 5 grid starting top left: 0 and 1 on the top
            // row, 2 and 3 on the right column, 4 and 5 on the bottom row, 6 and 7 on the left
            // column.
            int position = 0;
            final GridBagConstraints constraints = new GridBagConstraints();

            constraints.gridx = 1;
            constraints.gridy = 0;
            this.add( this.mButtons.get( position ), constraints );
            position++;

            constraints.gridx = 3;
            constraints.gridy = 0;
            this.add( this.mButtons.get( position ), constraints );
            position++;

            constraints.gridx = 4;
            constraints.gridy = 1;
            this.add( this.mButtons.get( position ), constraints );
            position++;

            constraints.gridx = 4;
            constraints.gridy = 3;
            this.add( this.mButtons.get( position ), constraints );
            position++;

            constraints.gridx = 3;
            constraints.gridy = 4;
            this.add( this.mButtons.get( position ), constraints );
            position++;

            constraints.gridx = 1;
            constraints.gridy = 4;
            this.add( this.mButtons.get( position ), constraints );
            position++;

            constraints.gridx = 0;
            constraints.gridy = 3;
            this.add( this.mButtons.get( position ), constraints );
            position++;

            constraints.gridx = 0;
            constraints.gridy = 1;
            this.add( this.mButtons.get( position ), constraints );

            constraints.gridx = 2;
            constraints.gridy = 2;
            // The constraints object is reused, so the weights, fill and anchor set here apply
            // only to the centre info cell; every button was added with weight 0 and gets no extra
            // space.
            constraints.weightx = 1.0f;
            constraints.weighty = 1.0f;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.CENTER;
            this.add( info, constraints );

            // Hook listeners
            this.mMarkToggledHandler = new MarkToggledHandler();

            // All eight buttons share one handler, which finds the button's index from the event
            // source.
            for( final JToggleButton button : this.mButtons )
            {
                button.addActionListener( this.mMarkToggledHandler );
            }
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private TGF_IOptions mModel;
        private String mOptionName;
        private ArrayList<JToggleButton> mButtons;
        private BG_TImageIcon mImage;
        /**
         * A 19-pixel margin round the page picture, used both for sizing and painting.
         */
        private Insets mImageInsets = new Insets( 19, 19, 19, 19 );

        private MarkToggledHandler mMarkToggledHandler;

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        public void update()
        {
            // A missing option is replaced by 0 and written back, so after update()
            // MarkToggledHandler always finds an Integer to combine bits with.
            Integer bits = (Integer)this.mModel.getOption( this.mOptionName );
            if( bits == null )
            {
                bits = 0;
                this.mModel.setOption( this.mOptionName, bits );
            }
            for( int k = 0; k < this.mButtons.size(); k++ )
            {
                // Example: bits = 5 (binary 101) selects buttons 0 and 2 and clears the other six.
                final boolean selected = ( bits & ( 1 << k ) ) == ( 1 << k );
                this.mButtons.get( k ).setSelected( selected );
            }
        }

        @Override
        public Dimension getPreferredSize()
        {
            // The preferred size is the picture plus the 19-pixel margins, and getMaximumSize
            // returns the same, so a BoxLayout never stretches the selector.
            final int width = this.mImageInsets.left + this.mImageInsets.right + this.mImage.getIconWidth();
            final int height = this.mImageInsets.top + this.mImageInsets.bottom + this.mImage.getIconHeight();
            return new Dimension( width, height );
        }

        @Override
        public Dimension getMaximumSize()
        {
            return this.getPreferredSize();
        }

        @Override
        protected void paintComponent( final Graphics g )
        {
            // The picture is drawn in paintComponent, which Swing runs before painting children,
            // so the mark buttons appear on top of it.
            super.paintComponent( g );
            final int x0 = this.mImageInsets.left;
            final int y0 = this.mImageInsets.right;
            g.drawImage( this.mImage.getImage(), x0, y0, null );
        }

        private JToggleButton createMarkButton( final int index )
        {
            final JToggleButton button = new JToggleButton();
            button.setFocusable( false );
            button.setBorderPainted( false );
            button.setContentAreaFilled( false );
            button.setCursor( new Cursor( Cursor.HAND_CURSOR ) );

            // Buttons 0, 1, 4 and 5 (top and bottom rows, index/2 even) get vertical south marks;
            // 2, 3, 6 and 7 (the sides) get horizontal east marks. Example: index 3 gives 3/2 = 1,
            // odd, so east.
            int direction = 0; // 0 -> east
            if( ( ( index / 2 ) % 2 ) == 0 )
            {
                direction = 1; // 1 -> south
            }
            // The 5-pixel padding goes across the mark's thin side: above and below a horizontal
            // mark, left and right of a vertical one, which makes the small target easier to hit.
            if( direction == 0 )
            {
                button.setBorder( new EmptyBorder( 5, 0, 5, 0 ) );
            }
            else
            {
                button.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );
            }

            // Separate icons for the normal and selected states; the toggle button picks one by
            // its selection.
            button.setIcon( new MarkIcon( direction, false ) );
            button.setSelectedIcon( new MarkIcon( direction, true ) );

            return button;
        }

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------- Inner class Section -------------------------------------------------------------------

        //*******************************************************************************************************************************************************
        private class MarkToggledHandler implements ActionListener
        {
            public void actionPerformed( final ActionEvent e )
            {
                // Ignores events whose source is not one of the eight buttons.
                final int index = TrimMarkSelector.this.mButtons.indexOf( e.getSource() );
                if( index == -1 )
                {
                    return;
                }

                final Integer oldBits = (Integer)TrimMarkSelector.this.mModel.getOption( TrimMarkSelector.this.mOptionName );
                // Sets or clears the button's bit. Example: old mask 5 with button 1 now selected
                // gives 5 | 2 = 7; button 0 then deselected gives 7 & ~1 = 6.
                final Integer newBits = TrimMarkSelector.this.mButtons.get( index ).isSelected() ? ( oldBits | ( 1 << index ) )
                    : ( oldBits & ~( 1 << index ) );
                TrimMarkSelector.this.mModel.setOption( TrimMarkSelector.this.mOptionName, newBits );
            }
        }

        //*******************************************************************************************************************************************************
        private static class MarkIcon implements Icon
        {
            //***************************************************************************************************************************************************
            //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
            public MarkIcon( final int direction, final boolean selected )
            {
                // Direction 0 is a horizontal mark and any other value a vertical one;
                // getIconWidth and getIconHeight swap length and width on it.
                this.mOrientation = direction;
                this.mSelected = selected;
            }

            //***************************************************************************************************************************************************
            //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
            private int mLength = 14;
            private int mWidth = 2;
            private int mOrientation;
            private boolean mSelected;

            //***************************************************************************************************************************************************
            //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
            public void paintIcon( final Component c, final Graphics g, final int x, final int y )
            {
                // A selected mark is solid black; an unselected one is grey with a white fill
                // offset by one pixel.
                if( this.mSelected )
                {
                    g.setColor( Color.BLACK );
                    g.fillRect( x, y, this.getIconWidth(), this.getIconHeight() );
                }
                else
                {
                    g.setColor( new Color( 179, 179, 179 ) );
                    g.fillRect( x, y, this.getIconWidth(), this.getIconHeight() );

                    g.setColor( Color.WHITE );
                    g.fillRect( x + 1, y + 1, this.getIconWidth() - 1, this.getIconHeight() - 1 );
                }
            }

            public int getIconWidth()
            {
                // Example: a horizontal mark is 14 wide and 2 high, a vertical one 2 wide and 14
                // high.
                if( this.mOrientation == 0 )
                {
                    return this.mLength;
                }

                return this.mWidth;
            }

            public int getIconHeight()
            {
                if( this.mOrientation == 0 )
                {
                    return this.mWidth;
                }

                return this.mLength;
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class SelectionModel extends DefaultListSelectionModel
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public SelectionModel()
        {
            super();
            // Multiple intervals are allowed so a selection can be split around the imposition
            // row.
            this.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        @Override
        public void setSelectionInterval( int index0, int index1 )
        {
            // Requests with an index of -1 are ignored and the current selection stays.
            if( ( index0 == -1 ) || ( index1 == -1 ) )
            {
                return;
            }

            // Looks for the imposition row anywhere between the two indices, inclusive.
            final int ticketIndex = this.getImpositionIndexWithinInterval( index0, index1 );
            if( ticketIndex == -1 )
            {
                // No imposition row in range, so the request goes through unchanged.
                super.setSelectionInterval( index0, index1 );
                return;
            }

            // A click on the imposition row alone selects nothing and keeps the previous
            // selection, so that row can never be selected on its own.
            if( index0 == index1 )
            {
                return;
            }

            if( ticketIndex == index0 )
            {
                // [x-- ]
                index0 = ( index0 < index1 ) ? ( index0 + 1 ) : ( index0 - 1 );
                super.setSelectionInterval( index0, index1 );
            }
            else if( ticketIndex == index1 )
            {
                // [ --x]
                index1 = ( index0 < index1 ) ? ( index1 - 1 ) : ( index1 + 1 );
                super.setSelectionInterval( index0, index1 );
            }
            else
            {
                // The imposition row is inside the range, which is split into the parts before and
                // after it. Example: (1, 5) with it at 3 sets (1, 2) and adds (4, 5).
                if( index0 < index1 )
                {
                    // [-x-]

                    // Restore the anchor that the split selection changes.
                    final int anchor = this.getAnchorSelectionIndex();
                    super.setSelectionInterval( index0, ticketIndex - 1 );
                    super.addSelectionInterval( ticketIndex + 1, index1 );
                    this.setAnchorSelectionIndex( anchor );
                }
                else
                {
                    // [-x-]
                    final int anchor = this.getAnchorSelectionIndex();
                    // Same split for a range dragged upwards. Example: (5, 1) with the imposition
                    // row at 3 sets (5, 4) and adds (2, 1).
                    super.setSelectionInterval( index0, ticketIndex + 1 );
                    super.addSelectionInterval( ticketIndex - 1, index1 );
                    this.setAnchorSelectionIndex( anchor );
                }
            }
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void addSelectionInterval( int index0, int index1 )
        {
            // Follows the same rules as setSelectionInterval but adds to the existing selection
            // instead of replacing it, so the anchor is not restored here.
            if( ( index0 == -1 ) || ( index1 == -1 ) )
            {
                return;
            }

            final int ticketIndex = this.getImpositionIndexWithinInterval( index0, index1 );
            if( ticketIndex == -1 )
            {
                super.addSelectionInterval( index0, index1 );
                return;
            }

            if( index0 == index1 )
            {
                return;
            }

            if( ticketIndex == index0 )
            {
                // [x-- ]
                index0 = ( index0 < index1 ) ? ( index0 + 1 ) : ( index0 - 1 );
                // Example: adding (2, 5) with the imposition row at 2 adds (3, 5).
                super.addSelectionInterval( index0, index1 );
            }
            else if( ticketIndex == index1 )
            {
                // [ --x]
                index1 = ( index0 < index1 ) ? ( index1 - 1 ) : ( index1 + 1 );
                super.addSelectionInterval( index0, index1 );
            }
            else
            {
                // [-x-]
                if( index0 < index1 )
                {
                    // Example: adding (1, 5) with the imposition row at 3 adds (1, 2) and (4, 5).
                    super.addSelectionInterval( index0, ticketIndex - 1 );
                    super.addSelectionInterval( ticketIndex + 1, index1 );
                }
                else
                {
                    super.addSelectionInterval( index0, ticketIndex + 1 );
                    super.addSelectionInterval( ticketIndex - 1, index1 );
                }
            }
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private int getImpositionIndexWithinInterval( final int index0, final int index1 )
        {
            // Works for both directions by scanning from the smaller to the larger index
            // inclusive, reading column 0 of the table model as each row's Hashtable.
            final int min = Math.min( index0, index1 );
            final int max = Math.max( index0, index1 );

            for( int k = min; k <= max; k++ )
            {
                final Hashtable<String, Object> value = (Hashtable<String, Object>)mApplyMarks.getModel().getValueAt( k, 0 );
                final String type = (String)value.get( "MARK_TYPE" );
                if( "IMPOSITION".equals( type ) )
                {
                    // Returns the first imposition row found in the scan, or -1 when there is
                    // none.
                    return k;
                }
            }

            return -1;
        }
    }

    //***********************************************************************************************************************************************************
    private class OptionChangedHandler implements TGF_IOptionChangeListener
    {
        public void optionChange( final TGF_TOptionChangeEvent event )
        {
            // Every change to the panel's model re-evaluates mParameterManager.
            ApplyMarks_TOptionsPanel.this.mParameterManager.update();
        }
    }

    //***********************************************************************************************************************************************************
    private static class LayerNameFormatter implements BG_IFormatter<Hashtable<String, Object>>
    {
        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        public String getString( final Hashtable<String, Object> value )
        {
            // Name column: null gives an empty string, an explicit "NAME" always wins, an unnamed
            // imposition row gets its translated caption, and otherwise the raw type code is
            // shown. Example: {MARK_TYPE=TRIM} with no name shows "TRIM".
            if( value == null )
            {
                return "";
            }

            final String name = (String)value.get( "NAME" );
            if( name != null )
            {
                return name;
            }
            final String type = (String)value.get( "MARK_TYPE" );
            if( "IMPOSITION".equals( type ) )
            {
                return Loc.translate( "ft_task.marktype.imposition" );
            }

            return type;
        }
    }

    //***********************************************************************************************************************************************************
    private class SummaryFormatter implements BG_IFormatter<Hashtable<String, Object>>
    {
        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        public String getString( final Hashtable<String, Object> value )
        {
            // Summary column text by type: trim shows its formatted "LENGTH", rectangle shows
            // formatted "HSIZE", " x ", formatted "VSIZE", and slug line, image and barcode show
            // "CONTENT" as it is.
            if( value == null )
            {
                return "";
            }

            final String type = (String)value.get( "MARK_TYPE" );
            if( "TRIM".equals( type ) )
            {
                final String length = (String)value.get( "LENGTH" );
                return mDistanceFormat.format( length );
            }
            if( "RECTANGLE".equals( type ) )
            {
                final String width = (String)value.get( "HSIZE" );
                final String height = (String)value.get( "VSIZE" );
                return mDistanceFormat.format( width ) + " x " + mDistanceFormat.format( height );
            }
            if( "SLUGLINE".equals( type ) )
            {
                return (String)value.get( "CONTENT" );
            }
            if( "IMAGE".equals( type ) )
            {
                return (String)value.get( "CONTENT" );
            }
            if( "BARCODE".equals( type ) )
            {
                return (String)value.get( "CONTENT" );
            }
            if( "IMPOSITION".equals( type ) )
            {
                // The imposition row and any unknown or missing type both show "--".
                return "--";
            }

            return "--";
        }
    }

    //***********************************************************************************************************************************************************
    private class BarcodeTypeDialog extends BG_TOptionDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public BarcodeTypeDialog( final Window owner, final Hashtable<String, Object> value )
        {
            // As with the other sub-dialogs, the caller passes a copy and merges it back only when
            // getValue() is not null.
            super( owner );
            initialize( value );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private Hashtable<String, Object> mValue;

        private TGC_TFormattedTemplateTextField mBarWidthReduction;
        private TGC_TFormattedTemplateTextField mNarrowBar;
        private TGC_TFormattedTemplateTextField mMagnification;
        private TGC_TSmartCombo mAddBarCodeText;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        public Hashtable<String, Object> getValue()
        {
            return this.mValue;
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void yes()
        {
            BGUtilities.commitWindow( this );
            super.yes();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            // Clearing mValue makes getValue() return null, which the caller reads as cancel.
            this.mValue = null;
            super.cancel();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize( final Hashtable<String, Object> value )
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.title.selectbarcode" ) );
            this.mValue = value;
            // The three formatted fields and the combo all edit this copy through one adapter.
            final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );
            final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            // The barcode type is a fixed translated label, not an editable field.
            final JLabel type = new JLabel( Loc.translate( "ft_task.barcode.code128" ) );

            this.mBarWidthReduction = new TGC_TFormattedTemplateTextField( adapter, "BARWIDTHREDUCTION", mTemplateModel );
            this.mBarWidthReduction.setColumns( 17 );
            // Bar width reduction and narrow bar use the distance format; magnification uses the
            // unitless scalar format and type.
            this.mBarWidthReduction.setFormat( mDistanceFormat );
            this.mBarWidthReduction.setTypeInfo( mDistanceType );
            this.mBarWidthReduction.setAllowEmpty( false );

            this.mNarrowBar = new TGC_TFormattedTemplateTextField( adapter, "NARROWBAR", mTemplateModel );
            this.mNarrowBar.setColumns( 17 );
            this.mNarrowBar.setFormat( mDistanceFormat );
            this.mNarrowBar.setTypeInfo( mDistanceType );
            this.mNarrowBar.setAllowEmpty( false );

            this.mMagnification = new TGC_TFormattedTemplateTextField( adapter, "MAGNIFICATION", mTemplateModel );
            this.mMagnification.setColumns( 17 );
            this.mMagnification.setFormat( mScalarFormat );
            this.mMagnification.setTypeInfo( mScalarType );
            this.mMagnification.setAllowEmpty( false );

            // The "FONTSIZE" option is edited here with the string values "1" and "0", matched by
            // index to the translated yes and no labels.
            this.mAddBarCodeText = new TGC_TSmartCombo( adapter, "FONTSIZE", new Vector<String>( Arrays.asList( new String[] { "1", "0" } ) ),
                new String[] { Loc.translate( "ft_task.addbarcodetext.yes" ), Loc.translate( "ft_task.addbarcodetext.no" ) }, mTemplateModel
                    .GetTName() );
            this.mAddBarCodeText.setEditable( false );

            final JPanel panel = new JPanel();
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
            panel.add( new TGC_TParameterContainer( group, type, Loc.translate( "ft_task.label.type" ), false ) );
            panel.add( new TGC_TParameterContainer( group, this.mBarWidthReduction, Loc.translate( "ft_task.label.barwidthreduction" ),
                true ) );
            panel.add( new TGC_TParameterContainer( group, this.mNarrowBar, Loc.translate( "ft_task.label.narrowbar" ), true ) );
            panel.add( new TGC_TParameterContainer( group, this.mMagnification, Loc.translate( "ft_task.label.magnification" ), true ) );
            panel.add( new TGC_TParameterContainer( group, this.mAddBarCodeText, Loc.translate( "ft_task.label.addbarcodetext" ) ) );

            this.setContent( panel );

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            // Packed size becomes the minimum size, and the dialog is centred on screen.
            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            // No change listener is attached, since this dialog has no lockers to re-evaluate.
            this.update();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void update()
        {
            this.mBarWidthReduction.update();
            this.mNarrowBar.update();
            this.mMagnification.update();
            this.mAddBarCodeText.update();
        }
    }

    //***********************************************************************************************************************************************************
    private class SizeAndMarginsDialog extends BG_TOptionDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public SizeAndMarginsDialog( final Window owner, final String type, final Hashtable<String, Object> value )
        {
            // The type string decides which preview, size mode combos, font size and alignment
            // controls are built; the map is a copy owned by the caller.
            super( owner );
            initialize( type, value );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private Hashtable<String, Object> mValue;

        private TGC_TSmartCombo mHeightMode;
        private TGC_TFormattedTemplateTextField mHeight;
        private TGC_TSmartCombo mWidthMode;
        private TGC_TFormattedTemplateTextField mWidth;
        private TGC_TSmartCombo mClipMode;
        private MarginsPanel mMarginsPanel;
        private TGC_TFormattedTemplateTextField mFontSize;
        private TGC_TTemplateToggleGroup mAlignment;

        /**
         * Created with the field, so lockers can be added to it during initialize.
         */
        private TGC_TParameterManager mSizeAndMarginsParameterManager = new TGC_TParameterManager();

        /**
         * Built in initialize once the fields exist; addNotify and removeNotify attach and detach
         * it.
         */
        private MarginsPreviewController mMarginsPreviewController;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        public Hashtable<String, Object> getValue()
        {
            return SizeAndMarginsDialog.this.mValue;
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void yes()
        {
            BGUtilities.commitWindow( this );
            super.yes();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            // Clearing mValue makes getValue() return null so the caller skips the merge.
            this.mValue = null;
            super.cancel();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        // Make sure to install property change handler when the window comes visible.
        @Override
        public void addNotify()
        {
            super.addNotify();
            // The focus manager is global and outlives the dialog, so the controller must be
            // removed again in removeNotify or it stays registered after the dialog closes.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener( this.mMarginsPreviewController );
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        // Make sure to uninstall property change handler.
        @Override
        public void removeNotify()
        {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( this.mMarginsPreviewController );
            super.removeNotify();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize( final String type, final Hashtable<String, Object> value )
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.title.sizeandmargins" ) );
            this.mValue = value;
            final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );

            final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            // Preview panel
            final MarginsPreviewPanel previewPanel = this.createPreviewPanel( type );

            // Create height
            this.mHeightMode = this.createSizeComponent( type, adapter, "VSIZEMODE" );
            this.mHeight = new TGC_TFormattedTemplateTextField( adapter, "VSIZE", mTemplateModel );
            this.mHeight.setColumns( 17 );
            this.mHeight.setFormat( mDistanceFormat );
            this.mHeight.setTypeInfo( mDistanceType );
            this.mHeight.setAllowEmpty( false );
            final TGC_TParameterBox heightBox = new TGC_TParameterBox();
            // The mode combo and a 5-pixel strut are added only when the type has one.
            if( this.mHeightMode != null )
            {
                heightBox.add( this.mHeightMode );
                heightBox.add( Box.createHorizontalStrut( 5 ) );
            }
            heightBox.add( this.mHeight );

            // Create width
            this.mWidthMode = this.createSizeComponent( type, adapter, "HSIZEMODE" );
            this.mWidth = new TGC_TFormattedTemplateTextField( adapter, "HSIZE", mTemplateModel );
            this.mWidth.setColumns( 17 );
            this.mWidth.setFormat( mDistanceFormat );
            this.mWidth.setTypeInfo( mDistanceType );
            this.mWidth.setAllowEmpty( false );
            final TGC_TParameterBox widthBox = new TGC_TParameterBox();
            if( this.mWidthMode != null )
            {
                widthBox.add( this.mWidthMode );
                widthBox.add( Box.createHorizontalStrut( 5 ) );
            }
            widthBox.add( this.mWidth );

            // Every type gets the clip combo and the four margin fields.
            this.mClipMode = new ClipComboBox( adapter, "CLIPON", mTemplateModel.GetTName() );
            this.mMarginsPanel = new MarginsPanel( adapter, group );
            // Only slug lines get a font size field, which uses the point format and type.
            if( "SLUGLINE".equals( type ) )
            {
                this.mFontSize = new TGC_TFormattedTemplateTextField( adapter, "FONTSIZE", mTemplateModel );
                this.mFontSize.setColumns( 17 );
                this.mFontSize.setFormat( mFontSizeFormat );
                this.mFontSize.setTypeInfo( mFontSizeType );
                this.mFontSize.setAllowEmpty( false );
            }
            // Alignment exists only when there is a width mode combo, so rectangles have no
            // alignment row.
            if( this.mWidthMode != null )
            {
                this.mAlignment = new HorizontalAlignmentTemplateToggleGroup( adapter, "HORIZONTALALIGNMENT", mTemplateModel );
            }

            // The controller needs every focusable size and margin field so it can map keyboard
            // focus to a preview highlight.
            this.mMarginsPreviewController = new MarginsPreviewController( previewPanel, this.mHeightMode, this.mHeight, this.mWidthMode,
                this.mWidth, this.mMarginsPanel.getTopMargin(), this.mMarginsPanel.getBottomMargin(), this.mMarginsPanel.getLeftMargin(),
                this.mMarginsPanel.getRightMargin() );

            TGC_TParameterContainer horizontalAlignment = null;
            if( this.mAlignment != null )
            {
                horizontalAlignment = new TGC_TParameterContainer( group, this.mAlignment, Loc.translate( "ft_task.label.alignment" ),
                    true );
            }

            // Assemble panel
            final JPanel panel = new JPanel();
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
            panel.add( previewPanel );
            panel.add( Box.createVerticalStrut( 10 ) );
            panel.add( new TGC_TParameterContainer( group, heightBox, Loc.translate( "ft_task.label.height" ), true ) );
            panel.add( new TGC_TParameterContainer( group, widthBox, Loc.translate( "ft_task.label.width" ), true ) );
            panel.add( new TGC_TParameterContainer( group, this.mClipMode, Loc.translate( "ft_task.label.clipon" ) ) );
            panel.add( new TGC_TParameterSeparator() );
            panel.add( this.mMarginsPanel );
            // A separator is added only when a font size or alignment row follows it.
            if( ( this.mFontSize != null ) || ( horizontalAlignment != null ) )
            {
                panel.add( new TGC_TParameterSeparator() );
            }
            if( this.mFontSize != null )
            {
                panel.add( new TGC_TParameterContainer( group, this.mFontSize, Loc.translate( "ft_task.label.fontsize" ), true ) );
            }
            if( horizontalAlignment != null )
            {
                panel.add( horizontalAlignment );
            }

            this.setContent( panel );

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            // The height field is tied to "VSIZEMODE" holding "AUTO" and the width field to
            // "HSIZEMODE" holding "AUTO"; both lockers exist only when the matching mode combo
            // does.
            if( this.mHeightMode != null )
            {
                this.mSizeAndMarginsParameterManager.addLocker( this.mHeight, new TGC_TParameterLocker( adapter, "VSIZEMODE", "AUTO" ) );
            }
            if( this.mWidthMode != null )
            {
                this.mSizeAndMarginsParameterManager.addLocker( this.mWidth, new TGC_TParameterLocker( adapter, "HSIZEMODE", "AUTO" ) );
            }
            // For every type except slug lines, the alignment row is also tied to "HSIZEMODE"
            // holding "AUTO".
            if( ! "SLUGLINE".equals( type ) )
            {
                this.mSizeAndMarginsParameterManager.addLocker( horizontalAlignment, new TGC_TParameterLocker( adapter, "HSIZEMODE",
                    "AUTO" ) );
            }

            // Fills all fields and applies the lockers before the dialog is shown.
            this.update();

            // The preview starts on HEIGHT until the first focus change moves it.
            previewPanel.setMode( MarginsPreviewPanel.Mode.HEIGHT );
            // Any option change re-runs the lockers, so switching a size mode between "AUTO" and
            // "FIXED" updates the locked fields right away.
            adapter.addOptionChangeListener( new MarginsPropertyChangedHandler() );
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void update()
        {
            // The null checks match the components that initialize builds only for some types.
            if( this.mHeightMode != null )
            {
                this.mHeightMode.update();
            }
            this.mHeight.update();
            if( this.mWidthMode != null )
            {
                this.mWidthMode.update();
            }
            this.mWidth.update();
            this.mClipMode.update();
            this.mMarginsPanel.update();
            if( this.mFontSize != null )
            {
                this.mFontSize.update();
            }
            if( this.mAlignment != null )
            {
                this.mAlignment.update();
            }
            this.mSizeAndMarginsParameterManager.update();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private MarginsPreviewPanel createPreviewPanel( final String type )
        {
            MarginsPreviewPanel previewPanel = null;

            if( "SLUGLINE".equals( type ) )
            {
                previewPanel = new TextPropertiesPreviewPanel();
            }
            else if( "BARCODE".equals( type ) )
            {
                previewPanel = new BarcodePropertiesPreviewPanel();
            }
            else if( "IMAGE".equals( type ) )
            {
                previewPanel = new ImageMarkPropertiesPreviewPanel();
            }
            else if( "RECTANGLE".equals( type ) )
            {
                previewPanel = new RectanglePropertiesPreviewPanel();
            }

            return previewPanel;
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private TGC_TSmartCombo createSizeComponent( final String type, final TGF_IOptions model, final String option )
        {
            // Returns a non-editable "AUTO"/"FIXED" combo whose "AUTO" label depends on the type:
            // fit to text for slug lines, fit to image for images, fit to barcode for barcodes.
            TGC_TSmartCombo component = null;

            if( "RECTANGLE".equals( type ) )
            {
                // Leave component null
            }
            else
            {
                String auto = null;
                if( "SLUGLINE".equals( type ) )
                {
                    auto = Loc.translate( "ft_task.size.fittotext" );
                }
                else if( "IMAGE".equals( type ) )
                {
                    auto = Loc.translate( "ft_task.size.fittoimage" );
                }
                else if( "BARCODE".equals( type ) )
                {
                    auto = Loc.translate( "ft_task.size.fittobarcode" );
                }
                final String fixed = Loc.translate( "ft_task.size.fixed" );

                // Values and labels are matched by index: "AUTO" with the type's fit label,
                // "FIXED" with the fixed label.
                component = new TGC_TSmartCombo( model, option, new Vector<String>( Arrays.asList( new String[] { "AUTO", "FIXED" } ) ),
                    new String[] { auto, fixed }, mTemplateModel.GetTName() );
                component.setColumns( 10 );
                component.setEditable( false );
            }

            return component;
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Inner class Section ------------------------------------------------------------------

        //*******************************************************************************************************************************************************
        private class MarginsPropertyChangedHandler implements TGF_IOptionChangeListener
        {
            public void optionChange( final TGF_TOptionChangeEvent event )
            {
                // Any option change may switch a size mode, so the lockers are re-evaluated every
                // time.
                SizeAndMarginsDialog.this.mSizeAndMarginsParameterManager.update();
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class MarginsPanel extends JPanel
    {
        public MarginsPanel( final TGF_IOptions model, final TGC_TParameterGroup group )
        {
            // The four inset options "INSETTOP", "INSETBOTTOM", "INSETLEFT" and "INSETRIGHT" all
            // use the distance format and refuse empty input.
            this.mTopMargin = new TGC_TFormattedTemplateTextField( model, "INSETTOP", mTemplateModel );
            this.mTopMargin.setColumns( 17 );
            this.mTopMargin.setFormat( mDistanceFormat );
            this.mTopMargin.setTypeInfo( mDistanceType );
            this.mTopMargin.setAllowEmpty( false );
            this.mBottomMargin = new TGC_TFormattedTemplateTextField( model, "INSETBOTTOM", mTemplateModel );
            this.mBottomMargin.setColumns( 17 );
            this.mBottomMargin.setFormat( mDistanceFormat );
            this.mBottomMargin.setTypeInfo( mDistanceType );
            this.mBottomMargin.setAllowEmpty( false );
            this.mLeftMargin = new TGC_TFormattedTemplateTextField( model, "INSETLEFT", mTemplateModel );
            this.mLeftMargin.setColumns( 17 );
            this.mLeftMargin.setFormat( mDistanceFormat );
            this.mLeftMargin.setTypeInfo( mDistanceType );
            this.mLeftMargin.setAllowEmpty( false );
            this.mRightMargin = new TGC_TFormattedTemplateTextField( model, "INSETRIGHT", mTemplateModel );
            this.mRightMargin.setColumns( 17 );
            this.mRightMargin.setFormat( mDistanceFormat );
            this.mRightMargin.setTypeInfo( mDistanceType );
            this.mRightMargin.setAllowEmpty( false );

            // Only the top row carries the "margins" text; the other three rows show an icon only.
            final TGC_TParameterContainer topContainer = new TGC_TParameterContainer( group, this.mTopMargin,
                Loc.translate( "ft_task.label.margins" ), true );
            topContainer.getLabel().setIcon( new BG_TImageIcon( "margin-top" ) );
            // The label text sits left of the margin icon.
            topContainer.getLabel().setHorizontalTextPosition( SwingConstants.LEFT );
            final TGC_TParameterContainer bottomContainer = new TGC_TParameterContainer( group, this.mBottomMargin, "", true );
            bottomContainer.getLabel().setIcon( new BG_TImageIcon( "margin-bottom" ) );
            final TGC_TParameterContainer leftContainer = new TGC_TParameterContainer( group, this.mLeftMargin, "", true );
            leftContainer.getLabel().setIcon( new BG_TImageIcon( "margin-left" ) );
            final TGC_TParameterContainer rightContainer = new TGC_TParameterContainer( group, this.mRightMargin, "", true );
            rightContainer.getLabel().setIcon( new BG_TImageIcon( "margin-right" ) );
            // Called after all four containers have joined the caller's group.
            group.invalidate();

            this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
            this.add( topContainer );
            this.add( bottomContainer );
            this.add( leftContainer );
            this.add( rightContainer );
        }

        private TGC_TFormattedTemplateTextField mTopMargin;
        private TGC_TFormattedTemplateTextField mBottomMargin;
        private TGC_TFormattedTemplateTextField mLeftMargin;
        private TGC_TFormattedTemplateTextField mRightMargin;

        public void update()
        {
            this.mTopMargin.update();
            this.mBottomMargin.update();
            this.mLeftMargin.update();
            this.mRightMargin.update();
        }

        /**
         * The four getters hand the fields to MarginsPreviewController, which matches keyboard
         * focus against them.
         */
        public TGC_TFormattedTemplateTextField getTopMargin()
        {
            return this.mTopMargin;
        }

        public TGC_TFormattedTemplateTextField getBottomMargin()
        {
            return this.mBottomMargin;
        }

        public TGC_TFormattedTemplateTextField getLeftMargin()
        {
            return this.mLeftMargin;
        }

        public TGC_TFormattedTemplateTextField getRightMargin()
        {
            return this.mRightMargin;
        }
    }

    //***********************************************************************************************************************************************************
    private class MarkTypeDialog extends BG_TOptionDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------

        private JList<MarkType> mTypeList;

        /**
         * Stays null unless OK is pressed with a list entry selected, so cancel makes
         * getMarkType() return null.
         */
        private String mType;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        public String getMarkType()
        {
            return this.mType;
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public MarkTypeDialog( final Window owner )
        {
            super( owner );
            initialize();
        }

        @Override
        public void yes()
        {
            // Copies the selected entry's type code before closing; with no selection the type
            // stays null.
            MarkType markType = MarkTypeDialog.this.mTypeList.getSelectedValue();
            if( markType != null )
            {
                this.mType = markType.getType();
            }
            super.yes();
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize()
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.applymarks.title.addmark" ) );

            final BG_IIconProvider<MarkType> iconProvider = new MarkTypeIconProvider();
            final BG_IFormatter<MarkType> formatter = new MarkTypeFormatter();
            // Five addable types in a fixed order; "IMPOSITION" is not among them, so a user
            // cannot add another imposition row here.
            final MarkType[] markTypes = new MarkType[] { new MarkType( "TRIM", new BG_TImageIcon( "Thumbnail-trim-marks" ), Loc.translate(
                "ft_task.marks.trimmark" ) ),
                new MarkType( "RECTANGLE", new BG_TImageIcon( "Thumbnail-rectangle" ), Loc.translate( "ft_task.marks.rectangle" ) ),
                new MarkType( "SLUGLINE", new BG_TImageIcon( "Thumbnail-slug-line" ), Loc.translate( "ft_task.marks.slugline" ) ),
                new MarkType( "IMAGE", new BG_TImageIcon( "Thumbnail-image-mark" ), Loc.translate( "ft_task.marks.imagemark" ) ),
                new MarkType( "BARCODE", new BG_TImageIcon( "Thumbnail-bar-code" ), Loc.translate( "ft_task.marks.barcode" ) ) };

            this.mTypeList = new JList<MarkType>( markTypes );
            this.mTypeList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            // The first entry is preselected, so pressing OK at once picks "TRIM".
            this.mTypeList.setSelectedIndex( 0 );
            // Horizontal wrap with one visible row lays the thumbnails out side by side in a
            // single row.
            this.mTypeList.setLayoutOrientation( JList.HORIZONTAL_WRAP );
            this.mTypeList.setVisibleRowCount( 1 );
            // The renderer takes each entry's icon from MarkTypeIconProvider and its caption from
            // MarkTypeFormatter.
            this.mTypeList.setCellRenderer( new BG_TIconViewListCellRenderer( iconProvider, formatter ) );

            final BG_TScrollPane scrollPane = new BG_TScrollPane( this.mTypeList );

            JPanel contentPanel = new JPanel();
            contentPanel.setLayout( new BorderLayout( 0, 5 ) );
            contentPanel.add( new JLabel( Loc.translate( "ft_task.applymarks.label.selectamark" ) ), BorderLayout.NORTH );
            contentPanel.add( scrollPane, BorderLayout.CENTER );

            this.setContent( contentPanel );

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            // A double click on the list acts like the OK button.
            this.mTypeList.addMouseListener( new DoubleClickHandler() );
        }

        //***************************************************************************************************************************************************
        private class MarkType
        {
            //-----------------------------------------------------------------------------------------------------------------------------------------------
            public MarkType( final String markTyp, final Icon markIcon, final String markName )
            {
                // Keeps the internal type code, the thumbnail and the translated caption; only the
                // code is returned as the result.
                this.mType = markTyp;
                this.mIcon = markIcon;
                this.mName = markName;
            }

            private String mType;
            private Icon mIcon;
            private String mName;

            //-----------------------------------------------------------------------------------------------------------------------------------------------
            public Icon getIcon()
            {
                return this.mIcon;
            }

            //-----------------------------------------------------------------------------------------------------------------------------------------------
            public String getName()
            {
                return this.mName;
            }

            //-----------------------------------------------------------------------------------------------------------------------------------------------
            public String getType()
            {
                return this.mType;
            }

            //-----------------------------------------------------------------------------------------------------------------------------------------------
            @Override
            public String toString()
            {
                // Returns the type code, not the translated name; the list shows names through
                // MarkTypeFormatter instead.
                return this.mType;
            }
        }

        //***************************************************************************************************************************************************
        private class MarkTypeIconProvider implements BG_IIconProvider<MarkType>
        {
            public Icon getIcon( final MarkType element )
            {
                return element.getIcon();
            }

            public Icon getPrototypeIcon()
            {
                // No prototype icon is supplied; the renderer gets only the icons of actual
                // entries.
                return null;
            }
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------------
        private class MarkTypeFormatter implements BG_IFormatter<MarkType>
        {
            public String getString( MarkType markType )
            {
                return markType.getName();
            }
        }

        //***************************************************************************************************************************************************
        private class DoubleClickHandler extends MouseAdapter
        {
            @Override
            public void mouseClicked( final MouseEvent e )
            {
                // Only a double click with the primary button counts, and only while the OK button
                // is enabled, so it never bypasses a disabled OK.
                if( ( e.getButton() == MouseEvent.BUTTON1 ) && ( e.getClickCount() == 2 ) )
                {
                    if( MarkTypeDialog.this.getYesButton().isEnabled() )
                    {
                        MarkTypeDialog.this.yes();
                    }
                }
            }
        }
    }

    //***********************************************************************************************************************************************************
    private abstract static class AbstractMarkDialog extends BG_TOptionDialog
    {
        public AbstractMarkDialog( final Window owner )
        {
            super( owner );
        }

        /**
         * Each subclass returns the edited mark map, or null after cancel, which is what
         * MarksEditor hands back.
         */
        public abstract Hashtable<String, Object> getValue();

        @Override
        public void yes()
        {
            // Commits the window's fields before the dialog closes, so the map returned by
            // getValue() already holds the latest entries.
            BG_TSwingUtilities.commitWindow( this );
            super.yes();
        }
    }

    //***********************************************************************************************************************************************************
    private class TrimMarkDialog extends AbstractMarkDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public TrimMarkDialog( final Window owner, final Hashtable<String, Object> value )
        {
            // A null value means a new mark; the panel then builds default parameters.
            super( owner );
            initialize( value );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private TrimMarkPanel mMark;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        @Override
        public Hashtable<String, Object> getValue()
        {
            // The map lives in TrimMarkPanel, so the dialog hands its value through.
            return this.mMark.getValue();
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            // Clearing the panel's map makes getValue() return null, which MarksEditor returns as
            // the cancel result.
            this.mMark.setValue( null );
            super.cancel();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize( final Hashtable<String, Object> value )
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.applymarks.title.trimmarkproperties" ) );
            this.mMark = new TrimMarkPanel( value );
            this.setContent( this.mMark );

            this.update();

            // For a new mark the OK button reads "ADD"; editing an existing mark keeps the default
            // caption.
            if( value == null )
            {
                this.getYesButton().setText( Loc.translate( "applications.caption.ADD" ) );
            }

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            // Packed size becomes the minimum size, and the dialog is centred on screen.
            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void update()
        {
            this.mMark.update();
        }

        //*******************************************************************************************************************************************************
        //--------------------------------------------------------- Inner class Definition section ----------------------------------------------------------
        private class TrimMarkPanel extends JPanel
        {
            //***************************************************************************************************************************************************
            //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
            public TrimMarkPanel( final Hashtable<String, Object> value )
            {
                // When editing, the passed map itself is bound to the fields; when null, a fresh
                // default parameter set for "TRIM" from MarkTicketParameters is used with a
                // translated default "NAME".
                this.mValue = value;
                if( this.mValue == null )
                {
                    this.mValue = new MarkTicketParameters( "TRIM" ).getTicketParameters();
                    this.mValue.put( "NAME", Loc.translate( "ft_task.marktype.trim" ) );
                }

                final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );

                // Sub components
                this.mTrimMarkSelector = new TrimMarkSelector( adapter, "BIT_MASK" );
                this.mName = new TGC_TTextField( adapter, "NAME" );
                this.mName.setColumns( 35 );
                this.mLength = new TGC_TFormattedTemplateTextField( adapter, "LENGTH", mTemplateModel );
                this.mLength.setColumns( 25 );
                // Length and weight use the positive distance format, so values below 0 are
                // refused; the offset uses the plain distance format.
                this.mLength.setFormat( mPositiveDistanceFormat );
                this.mLength.setTypeInfo( mDistanceType );
                this.mLength.setAllowEmpty( false );
                this.mWeight = new TGC_TFormattedTemplateTextField( adapter, "WEIGHT", mTemplateModel );
                this.mWeight.setColumns( 25 );
                this.mWeight.setFormat( mPositiveDistanceFormat );
                this.mWeight.setTypeInfo( mDistanceType );
                this.mWeight.setAllowEmpty( false );
                this.mOffset = new TGC_TFormattedTemplateTextField( adapter, "OFFSET", mTemplateModel );
                this.mOffset.setColumns( 25 );
                this.mOffset.setFormat( mDistanceFormat );
                this.mOffset.setTypeInfo( mDistanceType );
                this.mOffset.setAllowEmpty( false );

                this.mColor = new ColorComboBox( adapter, "FOREGROUNDCOLOR", mTemplateModel.GetTName() );

                // Assemble panel
                final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

                this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
                this.add( Box.createVerticalStrut( 13 ) );
                this.add( this.mTrimMarkSelector );
                this.add( Box.createVerticalStrut( 23 ) );
                this.add( new TGC_TParameterContainer( group, this.mName, Loc.translate( "ft_task.label.name" ), true ) );
                this.add( new TGC_TParameterContainer( group, this.mLength, Loc.translate( "ft_task.applymarks.label.length" ), true ) );
                this.add( new TGC_TParameterContainer( group, this.mWeight, Loc.translate( "ft_task.applymarks.label.weight" ), true ) );
                this.add( new TGC_TParameterContainer( group, this.mOffset, Loc.translate( "ft_task.applymarks.label.offset" ), true ) );
                this.add( new TGC_TParameterContainer( group, this.mColor, Loc.translate( "ft_task.applymarks.label.color" ) ) );
                this.add( Box.createVerticalGlue() );

                // Loads the map's values into every field as soon as the panel is built.
                this.update();
            }

            //***************************************************************************************************************************************************
            //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
            private Hashtable<String, Object> mValue;

            private TrimMarkSelector mTrimMarkSelector;
            private TGC_TTextField mName;
            private TGC_TFormattedTemplateTextField mLength;
            private TGC_TFormattedTemplateTextField mWeight;
            private TGC_TFormattedTemplateTextField mOffset;
            private ColorComboBox mColor;

            //***************************************************************************************************************************************************
            //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
            public void setValue( final Hashtable<String, Object> value )
            {
                this.mValue = value;
            }

            //---------------------------------------------------------------------------------------------------------------------------------------------------
            public Hashtable<String, Object> getValue()
            {
                return this.mValue;
            }

            //---------------------------------------------------------------------------------------------------------------------------------------------------
            public void update()
            {
                this.mTrimMarkSelector.update();
                this.mName.update();
                this.mLength.update();
                this.mWeight.update();
                this.mOffset.update();
                this.mColor.update();
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class RectangleDialog extends AbstractMarkDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public RectangleDialog( final Window owner, final Hashtable<String, Object> value )
        {
            super( owner );
            initialize( value );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private Hashtable<String, Object> mValue;

        private TGC_TTextField mName;
        private PositionPanel mPositionPanel;
        private ColorComboBox mForegroundColor;
        private TGC_TFormattedTemplateTextField mForegroundOpacity;
        private ColorComboBox mBackgroundColor;
        private TGC_TFormattedTemplateTextField mBackgroundOpacity;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        @Override
        public Hashtable<String, Object> getValue()
        {
            return RectangleDialog.this.mValue;
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            this.mValue = null;
            super.cancel();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize( final Hashtable<String, Object> value )
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.applymarks.title.rectangleproperties" ) );

            // A null value means a new mark: a default "RECTANGLE" parameter set is created with a
            // translated default name; otherwise the passed map is edited directly.
            this.mValue = value;
            if( this.mValue == null )
            {
                this.mValue = new MarkTicketParameters( "RECTANGLE" ).getTicketParameters();
                this.mValue.put( "NAME", Loc.translate( "ft_task.marktype.rectangle" ) );
            }

            final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );

            // Create top sub components
            final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            this.mName = new TGC_TTextField( adapter, "NAME" );
            this.mName.setColumns( 35 );
            // The position panel gets the same adapter and map, so its collating dialog merges
            // into this mark's parameters.
            this.mPositionPanel = new PositionPanel( adapter, group, this.mValue );

            // Create foreground color group
            this.mForegroundColor = new ColorComboBox( adapter, "FOREGROUNDCOLOR", mTemplateModel.GetTName() );
            this.mForegroundOpacity = new TGC_TFormattedTemplateTextField( adapter, "FOREGROUNDOPACITY", mTemplateModel );
            this.mForegroundOpacity.setColumns( 8 );
            // Both opacity fields use the percent format and type built in the outer panel's
            // initialize.
            this.mForegroundOpacity.setFormat( mPercentFormat );
            this.mForegroundOpacity.setTypeInfo( mPercentType );
            this.mForegroundOpacity.setAllowEmpty( false );

            // Create background color group
            this.mBackgroundColor = new ColorComboBox( adapter, "BACKGROUNDCOLOR", mTemplateModel.GetTName() );
            this.mBackgroundOpacity = new TGC_TFormattedTemplateTextField( adapter, "BACKGROUNDOPACITY", mTemplateModel );
            this.mBackgroundOpacity.setColumns( 8 );
            this.mBackgroundOpacity.setFormat( mPercentFormat );
            this.mBackgroundOpacity.setTypeInfo( mPercentType );
            this.mBackgroundOpacity.setAllowEmpty( false );

            // Each colour row holds the colour combo, a 5-pixel gap, an "opacity" label and the
            // opacity field.
            final TGC_TParameterBox foregroundBox = new TGC_TParameterBox();
            foregroundBox.add( this.mForegroundColor );
            foregroundBox.add( Box.createHorizontalStrut( 5 ) );
            foregroundBox.add( new JLabel( Loc.translate( "ft_task.applymarks.label.opacity" ) ) );
            foregroundBox.add( this.mForegroundOpacity );

            final TGC_TParameterBox backgroundBox = new TGC_TParameterBox();
            backgroundBox.add( this.mBackgroundColor );
            backgroundBox.add( Box.createHorizontalStrut( 5 ) );
            backgroundBox.add( new JLabel( Loc.translate( "ft_task.applymarks.label.opacity" ) ) );
            backgroundBox.add( this.mBackgroundOpacity );

            // Assemble panel
            final JPanel panel = new JPanel();
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

            panel.add( new TGC_TParameterContainer( group, this.mName, Loc.translate( "ft_task.label.name" ), true ) );
            panel.add( new TGC_TParameterSeparator() );
            panel.add( this.mPositionPanel );

            panel.add( new TGC_TParameterSeparator() );
            panel.add( new TGC_TParameterContainer( group, foregroundBox, Loc.translate( "ft_task.applymarks.label.color" ), true ) );
            panel.add( new TGC_TParameterContainer( group, backgroundBox, Loc.translate( "ft_task.applymarks.label.backgroundcolor" ),
                true ) );

            this.setContent( panel );

            this.update();

            // The "ADD" caption depends on the original argument, not on mValue, because mValue is
            // never null here.
            if( value == null )
            {
                this.getYesButton().setText( Loc.translate( "applications.caption.ADD" ) );
            }

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            // The size and margins button of the shared position panel opens SizeAndMarginsDialog
            // for this mark.
            this.mPositionPanel.getSizeAndMarginsButton().addActionListener( new SizeAndMarginsHandler() );
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        private void update()
        {
            this.mName.update();
            this.mPositionPanel.update();
            this.mForegroundColor.update();
            this.mForegroundOpacity.update();
            this.mBackgroundColor.update();
            this.mBackgroundOpacity.update();
        }

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------- Inner class Section -------------------------------------------------------------------
        private class SizeAndMarginsHandler implements ActionListener
        {
            public void actionPerformed( final ActionEvent e )
            {
                // The rectangle type gives a dialog with no size mode combos, no alignment and a
                // rectangle preview; it edits a copy that is merged back only on OK.
                final SizeAndMarginsDialog dialog = new SizeAndMarginsDialog( RectangleDialog.this, "RECTANGLE", new Hashtable<String, Object>(
                    RectangleDialog.this.mValue ) );
                dialog.setModal( true );
                dialog.setVisible( true );

                final Hashtable<String, Object> value = dialog.getValue();
                if( value != null )
                {
                    RectangleDialog.this.mValue.putAll( value );
                }
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class SluglineDialog extends AbstractMarkDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public SluglineDialog( final Window owner, final Hashtable<String, Object> value )
        {
            super( owner );
            initialize( value );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private Hashtable<String, Object> mValue;

        private TGC_TTextField mName;
        private TGC_TTemplateTextField mContent;
        private PositionPanel mPositionPanel;
        private TGC_TTemplateToggleGroup mTextOrientation;
        private ColorComboBox mForegroundColor;
        private ColorComboBox mBackgroundColor;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        @Override
        public Hashtable<String, Object> getValue()
        {
            return SluglineDialog.this.mValue;
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            this.mValue = null;
            super.cancel();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize( final Hashtable<String, Object> value )
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.applymarks.title.sluglineproperties" ) );

            // Setup mValue directly with the value object. It is directly manipulated by the components.
            // But before initialze it with a new Object.
            this.mValue = value;
            if( this.mValue == null )
            {
                // A new slug line starts from the default "SLUGLINE" parameter set with a
                // translated default name.
                this.mValue = new MarkTicketParameters( "SLUGLINE" ).getTicketParameters();
                this.mValue.put( "NAME", Loc.translate( "ft_task.marktype.slugline" ) );
            }

            final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );

            // Create top sub components
            final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            this.mName = new TGC_TTextField( adapter, "NAME" );
            this.mName.setColumns( 35 );
            // The content is a template text field, added to the dialog through its scroll pane
            // rather than directly.
            this.mContent = new TGC_TTemplateTextField( adapter, "CONTENT", mTemplateModel );
            this.mContent.setColumns( 35 );

            this.mPositionPanel = new PositionPanel( adapter, group, this.mValue );

            // Text orientation "HORIZONTAL" or "VERTICAL" shows icons only; both labels are empty
            // strings.
            this.mTextOrientation = new TGC_TTemplateToggleGroup( adapter, "TEXTORIENTATION", new String[] { "HORIZONTAL", "VERTICAL" },
                new Icon[] { new BG_TImageIcon( "text_horizontal_template" ), new BG_TImageIcon( "text_vertical_template" ) },
                new String[] { "", "" }, mTemplateModel );

            // Create foreground color group
            this.mForegroundColor = new ColorComboBox( adapter, "FOREGROUNDCOLOR", mTemplateModel.GetTName() );

            // Create background color group
            this.mBackgroundColor = new ColorComboBox( adapter, "BACKGROUNDCOLOR", mTemplateModel.GetTName() );

            // Assemble panel
            final JPanel panel = new JPanel();
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

            panel.add( new TGC_TParameterContainer( group, this.mName, Loc.translate( "ft_task.label.name" ), true ) );
            panel.add( new TGC_TParameterContainer( group, this.mContent.GetScrollPane(), Loc.translate(
                "ft_task.applymarks.label.content" ), true ) );
            panel.add( new TGC_TParameterSeparator() );
            panel.add( this.mPositionPanel );
            panel.add( new TGC_TParameterSeparator() );
            panel
                .add( new TGC_TParameterContainer( group, this.mTextOrientation, Loc.translate( "ft_task.label.textorientation" ), false ) );
            panel.add( new TGC_TParameterContainer( group, this.mForegroundColor, Loc.translate( "ft_task.applymarks.label.color" ) ) );
            panel.add( new TGC_TParameterContainer( group, this.mBackgroundColor, Loc.translate(
                "ft_task.applymarks.label.backgroundcolor" ) ) );

            this.setContent( panel );

            this.update();

            // A new mark shows "ADD" on the OK button.
            if( value == null )
            {
                this.getYesButton().setText( Loc.translate( "applications.caption.ADD" ) );
            }

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            // Hook listeners
            this.mPositionPanel.getSizeAndMarginsButton().addActionListener( new SizeAndMarginsHandler() );
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        private void update()
        {
            this.mName.update();
            this.mContent.update();
            this.mPositionPanel.update();
            this.mTextOrientation.update();
            this.mForegroundColor.update();
            this.mBackgroundColor.update();
        }

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------- Inner class Section -------------------------------------------------------------------
        private class SizeAndMarginsHandler implements ActionListener
        {
            public void actionPerformed( final ActionEvent e )
            {
                // The slug line type adds the fit-to-text mode combos, font size and alignment to
                // the size dialog, with a text sample in the preview.
                final SizeAndMarginsDialog dialog = new SizeAndMarginsDialog( SluglineDialog.this, "SLUGLINE", new Hashtable<String, Object>(
                    SluglineDialog.this.mValue ) );
                dialog.setModal( true );
                dialog.setVisible( true );

                final Hashtable<String, Object> value = dialog.getValue();
                if( value != null )
                {
                    SluglineDialog.this.mValue.putAll( value );
                }
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class ImageMarkDialog extends AbstractMarkDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public ImageMarkDialog( final Window owner, final Hashtable<String, Object> value )
        {
            super( owner );
            initialize( value );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private Hashtable<String, Object> mValue;

        private TGC_TTextField mName;
        private TGC_TSmartDestinationSelector mContent;
        private PositionPanel mPositionPanel;
        private TGC_TSmartCombo mForegroundColor;
        private TGC_TSmartCombo mBackgroundColor;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        @Override
        public Hashtable<String, Object> getValue()
        {
            return this.mValue;
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            this.mValue = null;
            super.cancel();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize( final Hashtable<String, Object> value )
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.applymarks.title.imagemarkproperties" ) );

            // Setup mValue directly with the value object. It is directly manipulated by the components.
            // But before initialze it with a new Object.
            this.mValue = value;
            if( this.mValue == null )
            {
                // A new image mark starts from the default "IMAGE" parameter set with a translated
                // default name.
                this.mValue = new MarkTicketParameters( "IMAGE" ).getTicketParameters();
                this.mValue.put( "NAME", Loc.translate( "ft_task.marktype.imagemark" ) );
            }

            final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );

            // Create top sub components
            final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            this.mName = new TGC_TTextField( adapter, "NAME" );
            this.mName.setColumns( 35 );
            // The content is chosen with a destination selector on "CONTENT", using the template
            // names of mTemplateModel.
            this.mContent = new TGC_TSmartDestinationSelector( adapter, "CONTENT", true, false );
            this.mContent.setTemplate( mTemplateModel.GetTName() );
            this.mPositionPanel = new PositionPanel( adapter, group, this.mValue );

            // Create foreground color group
            this.mForegroundColor = new TGC_TSmartCombo( adapter, "FOREGROUNDCOLOR", new Vector<String>( Arrays.asList( new String[] {
                "NONE", "REGISTRATION", "DARKEST", "DARKESTORBLACK", "COLORMAPPED" } ) ),
                new String[] { Loc.translate( "ft_task.color.none" ), Loc.translate( "ft_task.color.registration" ),
                    Loc.translate( "ft_task.color.darkest" ), Loc.translate( "ft_task.color.darkestorblack" ),
                    Loc.translate( "ft_task.color.mapped" ) }, mTemplateModel.GetTName() );
            this.mForegroundColor.setEditable( false );

            // Create background color group
            this.mBackgroundColor = new ColorComboBox( adapter, "BACKGROUNDCOLOR", mTemplateModel.GetTName() );

            // Assemble panel
            final JPanel panel = new JPanel();
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

            panel.add( new TGC_TParameterContainer( group, this.mName, Loc.translate( "ft_task.label.name" ), true ) );
            panel.add( new TGC_TParameterContainer( group, this.mContent, Loc.translate( "ft_task.applymarks.label.content" ), true ) );
            panel.add( new TGC_TParameterSeparator() );
            panel.add( this.mPositionPanel );
            panel.add( new TGC_TParameterSeparator() );
            panel.add( new TGC_TParameterContainer( group, this.mForegroundColor, Loc.translate( "ft_task.applymarks.label.color" ) ) );
            panel.add( new TGC_TParameterContainer( group, this.mBackgroundColor, Loc.translate(
                "ft_task.applymarks.label.backgroundcolor" ) ) );

            this.setContent( panel );

            this.update();

            if( value == null )
            {
                this.getYesButton().setText( Loc.translate( "applications.caption.ADD" ) );
            }

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            this.mPositionPanel.getSizeAndMarginsButton().addActionListener( new SizeAndMarginsHandler() );
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        private void update()
        {
            this.mName.update();
            this.mContent.update();
            this.mPositionPanel.update();
            this.mForegroundColor.update();
            this.mBackgroundColor.update();
        }

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------- Inner class Section -------------------------------------------------------------------
        private class SizeAndMarginsHandler implements ActionListener
        {
            public void actionPerformed( final ActionEvent e )
            {
                // The image type gives fit-to-image mode combos, alignment and a patch sample in
                // the preview.
                final SizeAndMarginsDialog dialog = new SizeAndMarginsDialog( ImageMarkDialog.this, "IMAGE", new Hashtable<String, Object>(
                    ImageMarkDialog.this.mValue ) );
                dialog.setModal( true );
                dialog.setVisible( true );

                final Hashtable<String, Object> value = dialog.getValue();
                if( value != null )
                {
                    ImageMarkDialog.this.mValue.putAll( value );
                }
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class BarcodeDialog extends AbstractMarkDialog
    {
        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Constructor section ---------------------------------------------------------------------
        public BarcodeDialog( final Window owner, final Hashtable<String, Object> value )
        {
            super( owner );
            initialize( value );
        }

        //*******************************************************************************************************************************************************
        //----------------------------------------------------------- Variable declaration section ------------------------------------------------------------
        private TGC_TTextField mName;
        private TGC_TTemplateTextField mContent;
        private PositionPanel mPositionPanel;
        private ColorComboBox mForegroundColor;
        private ColorComboBox mBackgroundColor;

        private Hashtable<String, Object> mValue;

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------------ Accessor methods -----------------------------------------------------------------
        @Override
        public Hashtable<String, Object> getValue()
        {
            return BarcodeDialog.this.mValue;
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void cancel()
        {
            this.mValue = null;
            super.cancel();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private void initialize( final Hashtable<String, Object> value )
        {
            this.setModal( true );
            this.setTitle( Loc.translate( "ft_task.applymarks.title.barcodeproperties" ) );

            // Setup mValue directly with the value object. It is directly manipulated by the components.
            // But before initialze it with a new Object.
            this.mValue = value;
            if( this.mValue == null )
            {
                // A new barcode starts from the default "BARCODE" parameter set with a translated
                // default name.
                this.mValue = new MarkTicketParameters( "BARCODE" ).getTicketParameters();
                this.mValue.put( "NAME", Loc.translate( "ft_task.marktype.barcode" ) );
            }

            final TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( this.mValue );

            // Create top sub components
            final TGC_TParameterGroup group = new TGC_TParameterGroup( true );

            this.mName = new TGC_TTextField( adapter, "NAME" );
            this.mName.setColumns( 35 );
            this.mContent = new TGC_TTemplateTextField( adapter, "CONTENT", mTemplateModel );
            this.mContent.setColumns( 35 );

            this.mPositionPanel = new PositionPanel( adapter, group, this.mValue );
            // Only the barcode dialog labels and shows the position panel's hidden action button,
            // which opens the barcode type dialog.
            this.mPositionPanel.getActionButton().setText( Loc.translate( "ft_task.button.selectbarcode" ) );
            this.mPositionPanel.getActionButton().setVisible( true );

            // Create foreground color group
            this.mForegroundColor = new ColorComboBox( adapter, "FOREGROUNDCOLOR", mTemplateModel.GetTName() );

            // Create background color group
            this.mBackgroundColor = new ColorComboBox( adapter, "BACKGROUNDCOLOR", mTemplateModel.GetTName() );

            // Assemble panel
            final JPanel panel = new JPanel();
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

            panel.add( new TGC_TParameterContainer( group, this.mName, Loc.translate( "ft_task.label.name" ), true ) );
            panel.add( new TGC_TParameterContainer( group, this.mContent.GetScrollPane(), Loc.translate(
                "ft_task.applymarks.label.content" ), true ) );
            panel.add( new TGC_TParameterSeparator() );
            panel.add( this.mPositionPanel );
            panel.add( new TGC_TParameterSeparator() );
            panel.add( new TGC_TParameterContainer( group, this.mForegroundColor, Loc.translate( "ft_task.applymarks.label.color" ) ) );
            panel.add( new TGC_TParameterContainer( group, this.mBackgroundColor, Loc.translate(
                "ft_task.applymarks.label.backgroundcolor" ) ) );

            this.setContent( panel );

            this.update();

            if( value == null )
            {
                this.getYesButton().setText( Loc.translate( "applications.caption.ADD" ) );
            }

            this.getYesButton().setVisible( true );
            this.getCancelButton().setVisible( true );

            this.pack();
            this.setMinimumSize( this.getSize() );
            this.setLocationRelativeTo( null );

            // Hook listeners
            this.mPositionPanel.getSizeAndMarginsButton().addActionListener( new SizeAndMarginsHandler() );
            // Both sub-dialogs follow the same rule: edit a copy, merge it back only when the
            // result is not null.
            this.mPositionPanel.getActionButton().addActionListener( new BarcodeTypeHandler() );
        }

        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        private void update()
        {
            this.mName.update();
            this.mContent.update();
            this.mPositionPanel.update();
            this.mForegroundColor.update();
            this.mBackgroundColor.update();
        }

        //*******************************************************************************************************************************************************
        //------------------------------------------------------------- Inner class Section -------------------------------------------------------------------
        private class SizeAndMarginsHandler implements ActionListener
        {
            public void actionPerformed( final ActionEvent e )
            {
                // The barcode type gives fit-to-barcode mode combos, alignment and a bar sample in
                // the preview.
                final SizeAndMarginsDialog dialog = new SizeAndMarginsDialog( BarcodeDialog.this, "BARCODE", new Hashtable<String, Object>(
                    BarcodeDialog.this.mValue ) );
                dialog.setModal( true );
                dialog.setVisible( true );

                final Hashtable<String, Object> value = dialog.getValue();
                if( value != null )
                {
                    BarcodeDialog.this.mValue.putAll( value );
                }
            }
        }

        //***************************************************************************************************************************************************
        private class BarcodeTypeHandler implements ActionListener
        {
            public void actionPerformed( final ActionEvent e )
            {
                // BarcodeTypeDialog works on a copy; putAll merges its keys, such as the bar
                // widths, magnification and "FONTSIZE", back into mValue only after OK.
                final BarcodeTypeDialog dialog = new BarcodeTypeDialog( BarcodeDialog.this, new Hashtable<String, Object>(
                    BarcodeDialog.this.mValue ) );
                dialog.setModal( true );
                dialog.setVisible( true );

                final Hashtable<String, Object> value = dialog.getValue();
                if( value != null )
                {
                    BarcodeDialog.this.mValue.putAll( value );
                }
            }
        }
    }

    //***********************************************************************************************************************************************************
    private class MarksEditor implements TGC_TListTable.Editor
    {
        //*******************************************************************************************************************************************************
        //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
        public boolean canEditValue( final Window parentWindow, final Hashtable<String, Object> value )
        {
            // A null row and the imposition row cannot be edited; every other row can, whatever
            // its type.
            if( value == null )
            {
                return false;
            }

            // Now take a look at ticket type
            final String type = (String)value.get( "MARK_TYPE" );
            if( "IMPOSITION".equals( type ) )
            {
                return false;
            }

            return true;
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        public Hashtable<String, Object> editValue( final Window parentWindow, final Hashtable<String, Object> value )
        {
            // A null value means "add": the type comes from MarkTypeDialog, and a cancelled choice
            // returns null without opening any dialog.
            if( value == null )
            {
                // Add new mark -> first let user choose the mark type
                final String type = this.getMarkType( parentWindow );
                if( type == null )
                {
                    return null;
                }

                // Passes the null value on, so the chosen dialog builds a fresh default parameter
                // set.
                return this.editMark( parentWindow, type, value );
            }

            // Edit an existing mark
            if( !this.canEditValue( parentWindow, value ) )
            {
                return null;
            }

            // An existing row is edited by the dialog matching its stored "MARK_TYPE".
            return this.editMark( parentWindow, (String)value.get( "MARK_TYPE" ), value );
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private String getMarkType( final Window parentWindow )
        {
            final MarkTypeDialog dialog = new MarkTypeDialog( parentWindow );
            dialog.setModal( true );
            dialog.setVisible( true );

            return dialog.getMarkType();
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        private Hashtable<String, Object> editMark( final Window parentWindow, final String type, final Hashtable<String, Object> value )
        {
            // Picks the dialog from the type code; an unknown type leaves it null and the method
            // returns null.
            AbstractMarkDialog dialog = null;
            if( "TRIM".equals( type ) )
            {
                dialog = new TrimMarkDialog( parentWindow, value );
            }
            else if( "RECTANGLE".equals( type ) )
            {
                dialog = new RectangleDialog( parentWindow, value );
            }
            else if( "SLUGLINE".equals( type ) )
            {
                dialog = new SluglineDialog( parentWindow, value );
            }
            else if( "IMAGE".equals( type ) )
            {
                dialog = new ImageMarkDialog( parentWindow, value );
            }
            else if( "BARCODE".equals( type ) )
            {
                dialog = new BarcodeDialog( parentWindow, value );
            }

            if( dialog == null )
            {
                return null;
            }

            dialog.setModal( true );
            dialog.setVisible( true );

            // The edited map, or null when the user cancelled.
            return dialog.getValue();
        }
    }

    //***********************************************************************************************************************************************************
    private boolean mInitialized = false;

    /**
     * The template model, formats and types below are created in initialize() and read by every
     * nested dialog, so they exist only after the first update() call.
     */
    private SN_TModel mTemplateModel;
    private SN_TMeasureFormat mScalarFormat;
    private SN_TUnitFormat mDistanceFormat;
    private SN_TUnitFormat mPositiveDistanceFormat;
    private SN_TUnitFormat mFontSizeFormat;
    private SN_TUnitFormat mPercentFormat;

    private AT_TUnitType mDistanceType;
    private AT_TUnitType mFontSizeType;
    private AT_TSimpleType mScalarType;
    private AT_TUnitType mPercentType;

    private TGC_TListTable mApplyMarks;
    /**
     * Edits the "INCREMENTAL" option of the panel's model.
     */
    private TGC_TCheckBox mIncremental;

    /**
     * Created with the field and re-evaluated on every update() and option change.
     */
    private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

    //***********************************************************************************************************************************************************
    //---------------------------------------------------------------- Constructor method -----------------------------------------------------------------
    public ApplyMarks_TOptionsPanel()
    {
        // Components are not built here; the first update() call builds them.
        super( new Creep_TOptionsModel() );
    }

    //***********************************************************************************************************************************************************
    //---------------------------------------------------------------- Method section ---------------------------------------------------------------------
    public void update()
    {
        // The first call builds every component, and the flag keeps initialize() from running
        // twice.
        if( !this.mInitialized )
        {
            this.initialize();
            this.mInitialized = true;
        }

        this.mIncremental.update();

        // Create a default mark ?
        Vector<Hashtable<String, Object>> markDefinitions = (Vector<Hashtable<String, Object>>)this.getModel().getOption(
            "MARK_DEFINITIONS" );
        if( markDefinitions == null )
        {
            markDefinitions = new Vector<Hashtable<String, Object>>();
        }
        if( markDefinitions.isEmpty() )
        {
            final Hashtable<String, Object> value = new Hashtable<String, Object>();
            value.put( "MARK_TYPE", "IMPOSITION" );
            markDefinitions.add( value );
            this.getModel().setOption( "MARK_DEFINITIONS", markDefinitions );
        }
        // Refreshes the table after any default list has been stored, so it shows that list.
        this.mApplyMarks.update();

        this.mParameterManager.update();
    }

    //***********************************************************************************************************************************************************
    @Override
    public boolean isPackable()
    {
        // Always reports the panel as packable.
        return true;
    }

    //***********************************************************************************************************************************************************
    private void initialize()
    {
        this.setOpaque( false );
        this.setBorder( BG_TBorderFactory.createDefaultTitledBorder( null ) );

        // Setup format and type conversion
        this.mTemplateModel = new SN_TModel( this.getModel().getTemplateNames() );

        // The current user's "DIST_UNIT" preference is the display unit for distances, stored in
        // "mm"; its label key is "tgc.units." followed by that preference value.
        final String distUnitPreference = (String)PL_TPreferenceModel.getInstance().GetPreference( UserInfo.Who(), "DIST_UNIT" );

        this.mScalarFormat = new SN_TMeasureFormat( new Unit(), new Unit() );
        this.mDistanceFormat = new SN_TUnitFormat( "mm", distUnitPreference, Loc.translate( "tgc.units." + distUnitPreference ) );
        // A clone with a minimum of 0.0, so only the fields given this format refuse negative
        // values and mDistanceFormat stays unbounded.
        this.mPositiveDistanceFormat = (SN_TUnitFormat)this.mDistanceFormat.clone();
        this.mPositiveDistanceFormat.setMinimumValue( 0.0 );
        this.mFontSizeFormat = new SN_TUnitFormat( "point", "point", Loc.translate( "tgc.units.point" ) );
        this.mPercentFormat = new SN_TUnitFormat( "percent_one", "percent", Loc.translate( "tgc.units.percent" ) );

        // Distances use millimetres, font sizes points, magnification a plain double and opacity a
        // fraction.
        this.mDistanceType = new AT_TUnitType( AT_TUnitType.Unit.MM, true );
        this.mFontSizeType = new AT_TUnitType( AT_TUnitType.Unit.POINT, true );
        this.mScalarType = new AT_TSimpleType( AT_TSimpleType.Type.Double, true );
        this.mPercentType = new AT_TUnitType( AT_TUnitType.Unit.Fraction, true );

        this.mIncremental = new TGC_TCheckBox( this.getModel(), Loc
            .translate( "ft_task.applymarks.checkbox.replaceexistingmarks" ), "INCREMENTAL", true, true );

        // The table edits the "MARK_DEFINITIONS" option; rows can be reordered by drag and drop,
        // and new rows are inserted above the current one.
        this.mApplyMarks = new TGC_TListTable( this.getModel(), "MARK_DEFINITIONS", !BG_TSystem.MAC_OS_X );
        this.mApplyMarks.setAllowPublicParameterSupport( false );
        this.mApplyMarks.setInnerDragAndDropEnabled( true );
        this.mApplyMarks.setInsertPolicy( TGC_TListTable.InsertPolicy.INSERT_ROWS_ABOVE );
        this.mApplyMarks.setVisibleRowCount( 10 );
        // MarksEditor decides which rows can be edited and opens the matching dialog.
        this.mApplyMarks.setEditor( new MarksEditor() );
        this.mApplyMarks.setColumnCount( 2 );
        this.mApplyMarks.setColumnName( 0, Loc.translate( "ft_task.applymarks.header.marks" ) );
        this.mApplyMarks.setColumnName( 1, Loc.translate( "ft_task.applymarks.header.summary" ) );

        // Both column renderers are wrapped in RendererAdapter so the imposition row is drawn
        // disabled in each column.
        this.mApplyMarks.setCellRenderer( 0, new RendererAdapter( new BG_TTextTableRenderer( new LayerNameFormatter() ) ) );
        this.mApplyMarks.setCellRenderer( 1, new RendererAdapter( new SN_TTextTableCellRenderer( this.mTemplateModel, new SummaryFormatter() ) ) );
        // The custom selection model keeps the imposition row out of every selection.
        this.mApplyMarks.setSelectionModel( new SelectionModel() );

        // The duplicate action is shown for the table.
        this.mApplyMarks.setDuplicateActionVisible( true );

        JLabel label = new JLabel( Loc.translate( "ft_task.applymarks.label.marksdefinition" ) );
        this.mApplyMarks.setAlignmentX( Component.LEFT_ALIGNMENT );

        final BG_TInfoTextArea area = new BG_TInfoTextArea( Loc.translate( "ft_task.applymarks.info.marksdefinition" ) );
        area.setAlignmentX( Component.LEFT_ALIGNMENT );

        BG_TParameterBox bulkBox = new BG_TParameterBox();
        bulkBox.add( this.mIncremental );
        bulkBox.add( Box.createHorizontalGlue() );

        JPanel markPanel = new JPanel();
        markPanel.setAlignmentX( Component.LEFT_ALIGNMENT );
        markPanel.setOpaque( false );
        // The label, table and info text are stacked in a BorderLayout with 5 pixels between rows.
        markPanel.setLayout( new BorderLayout( 0, 5 ) );
        markPanel.add( label, BorderLayout.PAGE_START );
        markPanel.add( this.mApplyMarks, BorderLayout.CENTER );
        markPanel.add( area, BorderLayout.PAGE_END );

        this.setLayout( new BG_TPageBoxLayout() );
        this.add( bulkBox );
        this.add( Box.createVerticalStrut( 15 ) );
        this.add( markPanel );

        // Setup parameter manager
        ( (TGF_TDefaultOptionsModel)this.getModel() ).addOptionChangeListener( new OptionChangedHandler() );
    }

    //***********************************************************************************************************************************************************
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private class RendererAdapter implements TableCellRenderer
    {
        private TableCellRenderer mDelegate;

        public RendererAdapter( final TableCellRenderer delegate )
        {
            this.mDelegate = delegate;
        }

        public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column )
        {
            // The delegate builds the cell first; only imposition rows are then switched to
            // disabled.
            final Component component = this.mDelegate.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            if( ApplyMarks_TOptionsPanel.isImpositionValue( (Hashtable<String, Object>)value ) )
            {
                component.setEnabled( false );
            }
            return component;
        }
    }
}
