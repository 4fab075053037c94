/*
 * Builds an options panel whose widgets are each bound, by option name, to one shared options
 * model: a halftone table, a split-pages switch, an ink book field, a classic-book checkbox,
 * varnish and technical ink lists, a rendering intent, and RGB and destination colour profiles.
 * The widgets are created lazily on the first update() call. Every later update() refreshes them
 * from the model, so update() must run before the panel is shown. Split pages is mirrored into a
 * numeric SplitUpOutputFile option, both by update() and by the model's setOption override.
 * Halftone rows are hashtables edited in a modal dialog, which the table's editor opens and whose
 * result it returns.
 */
package com.dorviza.server.fastnormalize.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_NumericUnitEditField;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TList;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TNumericField;
import com.barco.bg.core.server.ui.tgc.TGC_TProcessComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_NumericUnitEditFieldFormatter;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Window;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Keeps the widgets as fields because update() refreshes all of them; they stay null until
 * initialize() runs on the first update().
 */
public class FastNormalize_Panel extends TGF_TAbstractOptionsPanel {
    /**
     * Units offered for halftone frequency, shared by the table's Ruling column formatter and the
     * dialog's frequency field so both show the same choices.
     */
    private static final String[] RESOLUTION_UNITS = new String[] { "ppi", "ppmm", "ppcm" };

    /**
     * Guards initialize() so the widgets and layout are built once, on the first update(), rather
     * than in the constructor.
     */
    private boolean mInitialized = false;

    private TGC_TCheckBox mTakeHalftone;
    private TGC_TListTable mHalfToneInfo;
    private TGC_TCheckBox mSplitPages;

    private TGC_TTextField mPreferredInkBook;
    private TGC_TCheckBox mSearchClassicInkBooks;
    private TGC_TList mVarnishInks;
    private TGC_TList mTechnicalInks;
    private TGC_TTextField  mRenderingIntent;
    
    private TGC_TProcessComboBox mDestinationColorProfile;
    private TGC_TProcessComboBox mDefaultRGBColorProfile;

    /**
     * Passes a new OptionsModel to the superclass; the widgets created in initialize() bind to the
     * model returned by getModel().
     */
    public FastNormalize_Panel() {
        super(new OptionsModel());
    }

    @Override
    public void update() {
        // Lazy setup: the first call builds the widgets, so every update() call below can assume
        // they exist.
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }

        mTakeHalftone.update();

        // mHalfToneInfo
        mHalfToneInfo.update();
        
        //mSplitPages
        mSplitPages.update();
        
        // Re-derives SplitUpOutputFile from the checkbox's stored option: Boolean.TRUE gives 1,
        // and anything else, including null for an unset option, gives 0. This write goes through
        // OptionsModel.setOption, so it also fires an "option" property change.
        if (Boolean.TRUE.equals(getModel().getOption(mSplitPages.getOptionName())))
        	getModel().setOption("SplitUpOutputFile", new BG_TUInt32(1L));        
        else 
        	getModel().setOption("SplitUpOutputFile", new BG_TUInt32(0L));        
            
        // mPreferredInkBook
        mPreferredInkBook.update();
        
        //mSearchClassicInkBooks
        mSearchClassicInkBooks.update();
        
        //mVarnishInks
        mVarnishInks.update();
        
        //mTechnicalInks
        mTechnicalInks.update();
        
        //mRenderingIntent
        mRenderingIntent.update();
 
        //RGB profile
        mDefaultRGBColorProfile.update();
        
        //Destination profile
        mDestinationColorProfile.update();
    }

    /**
     * Creates each widget against its option name, configures the halftone table, and stacks
     * labelled rows vertically; it is called once, from update().
     */
    private void initialize() {
        setOpaque(false);
        final EmptyBorder borderZeroLeft = new EmptyBorder(10, 0, 0, 0);
        setBorder(borderZeroLeft);
        
        mTakeHalftone = new TGC_TCheckBox(getModel(), "Take HalfTone From File", "TAKE_HALFTONE_FROM_FILE");

        mSplitPages = new TGC_TCheckBox(getModel(), "Split Pages", "SPLIT_PAGES");
        
        mPreferredInkBook = new TGC_TTextField(getModel(),"PREFERRED_INK_BOOK");
        
        mSearchClassicInkBooks = new TGC_TCheckBox (getModel(),"Search Classic Colors Book","SEARCH_CLASSIC_COLORS_BOOK");

        mVarnishInks = new TGC_TList(getModel(), "VARNISH_INKS");
        
        mTechnicalInks = new TGC_TList(getModel(), "TECHNICAL_INKS");
        
        
        ///////////////  Color Management    ///////////////////////////////////////////////////////
        
        mDefaultRGBColorProfile = new TGC_TProcessComboBox(getModel(), "RGB_PROFILE");
        mDefaultRGBColorProfile.setProcList(2);    // Color profile resource
        mDefaultRGBColorProfile.setDisplayName(Loc.translate("prepress.publishable.DEFAULT_RGB_COLOR_PROFILE"));
        
        mDestinationColorProfile = new TGC_TProcessComboBox(getModel(), "DESTINATION_PROFILE");
		mDestinationColorProfile.setProcList(3); // Target Device Profile resource
		mDestinationColorProfile.setDisplayName(Loc.translate("prepress.publishable.TARGET_DEVICE_COLOR_PROFILE"));
		
        mRenderingIntent = new TGC_TTextField(getModel(), "RENDERING_INTENT");
        mRenderingIntent.setColumns(20);
        
        ///////////////////////////////////////////////
        
        mHalfToneInfo = new TGC_TListTable(getModel(), "HALFTONE_INFO");
        // HalfToneEditor opens HalfToneDialog for a row, and a null row value there means a new
        // entry; each row is a hashtable keyed HT_INK_NAME, HT_FREQUENCY, HT_ANGLE and
        // HT_DOTSHAPE.
        mHalfToneInfo.setEditor(new HalfToneEditor());
        mHalfToneInfo.setColumnCount(4);

        mHalfToneInfo.setColumnName(0, "Ink Name");
        mHalfToneInfo.setColumnName(1, "Ruling");
        mHalfToneInfo.setColumnName(2, "Angle");
        mHalfToneInfo.setColumnName(3, "Dotshape");
        
        // Each renderer pulls one key out of the row hashtable and formats it: column 1 uses the
        // unit-aware formatter with RESOLUTION_UNITS, and the others use plain text. These indices
        // must match the four column names set above.
        mHalfToneInfo.setCellRenderer(0, new BG_TTextTableRenderer(new TGC_THashtableFormatterAdapter("HT_INK_NAME", new TGC_TTextFieldFormatter())));
        mHalfToneInfo.setCellRenderer(1, new BG_TTextTableRenderer(new TGC_THashtableFormatterAdapter("HT_FREQUENCY", new TGC_NumericUnitEditFieldFormatter(RESOLUTION_UNITS))));
        mHalfToneInfo.setCellRenderer(2, new BG_TTextTableRenderer(new TGC_THashtableFormatterAdapter("HT_ANGLE", new TGC_TTextFieldFormatter())));
        mHalfToneInfo.setCellRenderer(3, new BG_TTextTableRenderer(new TGC_THashtableFormatterAdapter("HT_DOTSHAPE", new TGC_TTextFieldFormatter())));

        // All rows share one parameter group; the empty label strings belong to checkboxes that
        // carry their own text.
        TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup();
        TGC_TParameterContainer halftoneContainer = new TGC_TParameterContainer(parameterGroup, mHalfToneInfo, "Half Tone Info:");
        TGC_TParameterContainer SplitContainer = new TGC_TParameterContainer(parameterGroup, mSplitPages,  "");
        TGC_TParameterContainer prefferedInksBook = new TGC_TParameterContainer (parameterGroup, mPreferredInkBook,"Preferred Ink Book:");
        TGC_TParameterContainer searchClassicInks = new TGC_TParameterContainer (parameterGroup, mSearchClassicInkBooks, "");
        TGC_TParameterContainer varnishInks = new TGC_TParameterContainer(parameterGroup, mVarnishInks,"Varnish Inks:");
        TGC_TParameterContainer technicalInks = new TGC_TParameterContainer(parameterGroup, mTechnicalInks,"Technical Inks:");
        TGC_TParameterContainer ColorProfileCMYK = new TGC_TParameterContainer(parameterGroup, mDestinationColorProfile, "Destination Profile:");
        TGC_TParameterContainer ColorProfileRGB = new TGC_TParameterContainer(parameterGroup, mDefaultRGBColorProfile, "Default RGB Profile:");
        TGC_TParameterContainer RenderingIntent = new TGC_TParameterContainer(parameterGroup, mRenderingIntent, "Rendering Intent:");

        // Top-aligns these four labels so each sits level with the top of its widget rather than
        // its middle.
        halftoneContainer.getLabel().setVerticalAlignment (SwingConstants.TOP);
        prefferedInksBook.getLabel().setVerticalAlignment (SwingConstants.TOP);
        varnishInks.getLabel().setVerticalAlignment (SwingConstants.TOP);
        technicalInks.getLabel().setVerticalAlignment (SwingConstants.TOP);
        
        mPreferredInkBook.setColumns(20);

        final EmptyBorder border = new EmptyBorder(8, 20, 20, 20);
        setBorder(border);

        // The page-axis BoxLayout stacks rows in add order, which differs from the creation order
        // above: rendering intent comes before the RGB profile, and the destination profile comes
        // last.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        add(halftoneContainer);
        add(SplitContainer);
        add(prefferedInksBook);
        add(searchClassicInks);
        add(varnishInks);
        add(technicalInks);
        add(RenderingIntent);
        add(ColorProfileRGB);
        add(ColorProfileCMYK);
            
        // Glue takes the spare height so the rows stay packed at the top.
        add(Box.createVerticalGlue());
    }

    /**
     * Model shared by all the panel widgets; it allows public parameters and adds split-pages
     * mirroring to option writes.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        
        public OptionsModel() {
            setAllowPublicParameters(true);
        }

        /**
         * Delegates ticket creation to the inherited GroupedLaunching with the same arguments.
         */
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pFileInfo, AT_TTicket pTicket, TGFS_ITaskLaunchOptionsModel pLaunch) {
            return GroupedLaunching(pFileInfo, pTicket, pLaunch);
        }
        
        @Override
        public Object setOption (String theName, Object theValue) {

        	// Stores the value first, so the returned result is the superclass's; the mirror write
        	// below is extra.
        	Object result = super.setOption (theName, theValue);
        	
        	// The else binds to the inner test, so only a SPLIT_PAGES write changes
        	// SplitUpOutputFile: it becomes 1 for Boolean.TRUE and 0 otherwise. The mirror writes
        	// call super.setOption, so they neither recurse nor fire their own event.
        	if ("SPLIT_PAGES" == theName)
        		
        	   if (Boolean.TRUE == theValue)
        		
        	       super.setOption("SplitUpOutputFile", new BG_TUInt32(1L));        
        	   else 
        		
        	       super.setOption("SplitUpOutputFile", new BG_TUInt32(0L));        

        	// Fires once per call, with null as the old value and the option name as the new one,
        	// so listeners learn which option changed.
        	firePropertyChange ("option", null, theName);
        	return result;

        }
    }

    /**
     * Modal editor for one halftone row. Edits go to mValue through an options adapter, and
     * cancel() clears mValue so the caller can detect a cancelled dialog.
     */
    private class HalfToneDialog extends BG_TOptionDialog {
        private Hashtable<String, Object> mValue;
        private TGC_TTextField mInkName;
        private TGC_NumericUnitEditField mFrequency;
        private TGC_TNumericField mAngle;
        private TGC_TTextField mDotShape;

        public HalfToneDialog(Window owner, Hashtable<String, Object> pValue) {
            super(owner);

            setModal(true);
            setResizable(false);
            setTitle("HalfTone Information");

            // A null pValue means a new row; otherwise the fields are bound to the hashtable
            // passed in.
            mValue = pValue;

            // check for new entry
            if (mValue == null) {
                // Defaults for a new row are ink Black, frequency and angle 0.0 as Double, and dot
                // shape Round; the keys match the panel table's renderer keys.
                mValue = new Hashtable<>();
                mValue.put("HT_INK_NAME", "Black");
                mValue.put("HT_FREQUENCY", 0.0);
                mValue.put("HT_ANGLE", 0.0);
                mValue.put("HT_DOTSHAPE", "Round");
            }

            // Wraps the row hashtable as an options model so the same bound widgets used on the
            // panel can read and write its keys.
            TGF_TOptionsAdapter bgModel = new TGF_TOptionsAdapter(mValue);
            mInkName = new TGC_TTextField(bgModel, "HT_INK_NAME");
            mFrequency = new TGC_NumericUnitEditField(bgModel, "HT_FREQUENCY", null, RESOLUTION_UNITS);
            mAngle = new TGC_TNumericField(bgModel, "HT_ANGLE", 0, Double.class);
            mDotShape = new TGC_TTextField(bgModel, "HT_DOTSHAPE");
            
            mInkName.setColumns(20);
            mDotShape.setColumns(20);
            
            TGC_TParameterGroup paramGroup = new TGC_TParameterGroup();
            TGC_TParameterContainer colorSequenceP = new TGC_TParameterContainer(paramGroup, mInkName, "Ink Name");
            TGC_TParameterContainer sep = new TGC_TParameterContainer(paramGroup, mFrequency, "Frequency");
            TGC_TParameterContainer colorLibraryP = new TGC_TParameterContainer(paramGroup, mAngle, "Angle");
            TGC_TParameterContainer colorSpaceListP = new TGC_TParameterContainer(paramGroup, mDotShape, "Dot Shape");
            mAngle.setColumns(20);
            
            JPanel options = new JPanel();
            options.setLayout(new BoxLayout(options, BoxLayout.PAGE_AXIS));
            
            options.add(colorSequenceP);
            options.add(sep);
            options.add(colorLibraryP);
            options.add(colorSpaceListP);

            options.add(Box.createVerticalGlue());

            setContent(options);

            // Loads the current row values into the four fields before the dialog is shown.
            update();

            // a new entry gets an "Add" button
            if (pValue == null) {        	
                // Only a new row relabels the confirm button; pValue is tested rather than mValue,
                // because mValue is never null at this point.
                this.getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }
            
            
            // set hidden buttons visible
            this.getYesButton().setVisible(true);
            this.getCancelButton().setVisible(true);

            pack();

            // A null argument centres the dialog on the screen.
            setLocationRelativeTo(null);
        }

        @Override
        public void cancel() {
            // Clearing mValue makes getValue() return null after a cancel, and HalfToneEditor
            // passes that straight back as the edit result.
            mValue = null;
            super.cancel();
        }

        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        private void update() {
            // set values in fields
            mInkName.update();
            mFrequency.update();
            mAngle.update();
            mDotShape.update();
        }
    }

    /**
     * Connects the table's editor hook to HalfToneDialog; one dialog is created per edit.
     */
    private class HalfToneEditor implements TGC_TListTable.Editor {
        public Hashtable<String, Object> editValue(Window owner, Hashtable<String, Object> pValue) {
            HalfToneDialog dlg = new HalfToneDialog(owner, pValue);
            dlg.setModal(true);
            // With modality set, setVisible(true) returns only after the dialog closes, so
            // getValue() reads the final result: the row hashtable, or null after cancel().
            dlg.setVisible(true);
            return dlg.getValue();
        }
    }
}
