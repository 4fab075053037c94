/*
 * Builds the options panel for a PDF compare-and-report step. It holds a reference file selector,
 * compare mode and method combos, resolution and threshold fields, a two-column separation mapping
 * table, an unmatched-reference choice and a report format. The widgets are not built in the
 * constructor but on the first call to update, each bound to a model option by its CARP_ key;
 * later calls refresh them from the model and then re-evaluate which containers are visible.
 * Revealers tie containers to the current values of CARP_CompareMethod and CARP_CompareMode, and a
 * listener on the model re-runs the parameter manager whenever any option changes. Separation rows
 * are edited in a modal dialog whose reference ink list comes from the file named by the
 * CARP_Reference option, plus an empty choice that stands for not comparing.
 */
package com.dorviza.server.palprocessor.compareandreportpdf;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TInkDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishableEditor;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CompareAndReportPDFPanel extends TGF_TAbstractOptionsPanel implements ICompareAndReportPDFParams 
{
	/**
	 * Set by update right after createPanel has run; until then every widget field and
	 * mParameterManager is null, so update is the only entry point that may touch them first.
	 */
	private boolean                  mInitialized = false;
    /**
     * Holds the container-to-revealer bindings built in createPanel; both update and the model's
     * option change listener call its update so visibility follows the current option values.
     */
    private TGC_TParameterManager    mParameterManager;

    private TGC_TSmartCombo         mReportFormat;
    private TGC_TSmartDestinationSelector     mReference;
    private TGC_TComboBox               mCompareMode;
    private TGC_TComboBox               mCompareMethod;
    private TGC_TSmartCombo             mCompareRegion;
    private TGC_TTemplateCheckBox       mIncludeBleedAndMarks;
    private TGC_TFormattedTemplateTextField mResolution;
    private TGC_TFormattedTemplateTextField mSeparationsThreshold;
    private TGC_TFormattedTemplateTextField mHSVThreshold;
    private TGC_TListTable          mSeparations;
    private TGC_TSmartCombo        mUnmatchedReference;
	
	public CompareAndReportPDFPanel()
	{
		// Only the model is created here; widgets need the model's template names and the user's
		// preferences, so they are built later in createPanel, which casts getModel back to this
		// model type.
		super(new CompareAndReportPDFModel());
	}

	private void createPanel()
	{
		CompareAndReportPDFModel   model = (CompareAndReportPDFModel) getModel();
        T_TName              tNames = model.getTemplateNames();
        SN_TModel       snModel = new SN_TModel(tNames);
        // Display unit and precision come from the current user's preferences; DIST_PREC must be
        // stored as an Integer for the cast below to succeed.
        String   distDisplayUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");
        int          distPrec      = ((Integer) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_PREC")).intValue();
        SN_TUnitFormat mPlacementUnitFormat = new SN_TUnitFormat("ppi", distDisplayUnit, Msg.getString("tgc.units." + distDisplayUnit));

        // Resolution is kept in the "ppi" base unit within 300 to 2400 and shown in the user's
        // unit with at most distPrec fraction digits.
        mPlacementUnitFormat.setMinimumValue(300);
        mPlacementUnitFormat.setMaximumValue(2400);
        mPlacementUnitFormat.setMaximumFractionDigits(distPrec);
        // Shared by both threshold fields: values from 0 to 100 percent with up to one fraction
        // digit, so 12.5 fits the format.
        SN_TUnitFormat mPercentFormat = new SN_TUnitFormat("percent", "percent", Msg.getString("tgc.units.percent"));
        mPercentFormat.setMinimumValue(0);
        mPercentFormat.setMaximumValue(100);
        mPercentFormat.setMaximumFractionDigits(1);

		// Each widget is bound to its model option through the CARP_ key string; the same keys are
		// used by the revealers and by getReferenceFileInfo, so a key renamed here must be renamed
		// there too.
		mReference = new TGC_TSmartDestinationSelector(model, "CARP_Reference", true, true);
        mReference.setTemplate(tNames);
        mReference.setDisplayName(Msg.getString("CompareAndReportPDF.public.Reference"));
        mReference.setColumns(10);
        
		mCompareMode = createCompareModeCombo(model, "CARP_CompareMode");
        mCompareMode.setDisplayName(Msg.getString("CompareAndReportPDF.public.CompareMode"));

        mIncludeBleedAndMarks = new TGC_TTemplateCheckBox(model, "CARP_IncludeBleedAndMarks", Msg.getString("CompareAndReportPDF.panel.IncludeBleedAndMarks"), snModel);
        mIncludeBleedAndMarks.setDisplayName(Msg.getString("CompareAndReportPDF.panel.IncludeBleedAndMarks"));
        
		mCompareMethod = createCompareMethodCombo(model, "CARP_CompareMethod");
        mCompareMethod.setDisplayName(Msg.getString("CompareAndReportPDF.public.CompareMethod"));

        mCompareRegion = createCompareRegionCombo(model, "CARP_CompareRegion", tNames);
        mCompareRegion.setDisplayName(Msg.getString("CompareAndReportPDF.public.CompareRegion"));

		// Resolution and both thresholds refuse an empty entry, so the model always holds a number
		// for them.
		mResolution = new TGC_TFormattedTemplateTextField(model, "CARP_Resolution", snModel);
        mResolution.setFormat(mPlacementUnitFormat);
        mResolution.setAllowEmpty(false);
        mResolution.setDisplayName(Msg.getString("CompareAndReportPDF.public.Resolution"));
		
		mSeparationsThreshold = new TGC_TFormattedTemplateTextField(model, "CARP_SeparationsThreshold", snModel);
        mSeparationsThreshold.setFormat(mPercentFormat);
        mSeparationsThreshold.setAllowEmpty(false);
        mSeparationsThreshold.setDisplayName(Msg.getString("CompareAndReportPDF.public.SeparationsThreshold"));

		mHSVThreshold = new TGC_TFormattedTemplateTextField(model, "CARP_HSVThreshold", snModel);
        mHSVThreshold.setFormat(mPercentFormat);
        mHSVThreshold.setAllowEmpty(false);
        mHSVThreshold.setDisplayName(Msg.getString("CompareAndReportPDF.public.HSVThreshold"));
        
        mSeparations = createSeparationsTable(model, "CARP_Separations", snModel);
        mSeparations.setPreferredWidth(250);
        mSeparations.setDisplayName(Msg.getString("CompareAndReportPDF.public.Separations"));

		mUnmatchedReference = createUnmatchedReferenceCombo(model, "CARP_UnmatchedReference", tNames);
        mUnmatchedReference.setDisplayName(Msg.getString("CompareAndReportPDF.public.UnmatchedReference"));

        // The separator has no option key of its own; it is bound to the same revealer as the
        // report format so it is shown and hidden together with it.
        TGC_TParameterSeparator compareAndReportSeparator = TGC_TParameterSeparator.createGradientSeparator();

		mReportFormat = createReportFormatCombo(model, "CARP_ReportFormat", tNames);
        mReportFormat.setDisplayName(Msg.getString("CompareAndReportPDF.public.ReportFormat"));

        // Every container of the main panel is built with this one group.
        TGC_TParameterGroup                pg = new TGC_TParameterGroup(true);

        TGC_TParameterContainer cReference = new TGC_TParameterContainer(pg, mReference, Msg.getString("CompareAndReportPDF.panel.Reference"), true);
        TGC_TParameterContainer cCompareMode = new TGC_TParameterContainer(pg, mCompareMode, Msg.getString("CompareAndReportPDF.panel.CompareMode"), true);
		// No label is passed for this container, since the check box already shows its own text.
		TGC_TParameterContainer cIncludeBleedAndMarks = new TGC_TParameterContainer(pg, mIncludeBleedAndMarks);
		TGC_TParameterContainer cCompareMethod = new TGC_TParameterContainer(pg, mCompareMethod, Msg.getString("CompareAndReportPDF.panel.CompareMethod"), true);
		TGC_TParameterContainer cCompareRegion = new TGC_TParameterContainer(pg, mCompareRegion, Msg.getString("CompareAndReportPDF.panel.CompareRegion"), true);
		TGC_TParameterContainer cResolution = new TGC_TParameterContainer(pg, mResolution, Msg.getString("CompareAndReportPDF.panel.Resolution"), true);
		TGC_TParameterContainer cSeparationsThreshold = new TGC_TParameterContainer(pg, mSeparationsThreshold, Msg.getString("CompareAndReportPDF.panel.SeparatationsThreshold"), true);
		TGC_TParameterContainer cHSVThreshold = new TGC_TParameterContainer(pg, mHSVThreshold, Msg.getString("CompareAndReportPDF.panel.HSVThreshold"), true);
        TGC_TParameterContainer cSeparations = new TGC_TParameterContainer(pg, mSeparations, Msg.getString("CompareAndReportPDF.panel.Separations"), true);
        TGC_TParameterContainer cUnmatchedReference = new TGC_TParameterContainer(pg, mUnmatchedReference, Msg.getString("CompareAndReportPDF.panel.UnmatchedReference"), true);
        TGC_TParameterContainer cReportFormat = new TGC_TParameterContainer(pg, mReportFormat, Msg.getString("CompareAndReportPDF.panel.ReportFormat"), true);
        // Components are added in this order, which is the top-to-bottom order the page layout
        // shows them in.
        setOpaque(false);
        setLayout(new BG_TPageBoxLayout());
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		add(cReference);
		add(cCompareMode);
		add(cIncludeBleedAndMarks);
		add(cCompareMethod);
		add(cCompareRegion);
		add(cResolution);
		add(cSeparationsThreshold);
		add(cHSVThreshold);
        add(cSeparations);
        add(cUnmatchedReference);
        add(compareAndReportSeparator);
        add(cReportFormat);
        
		// Each revealer pairs an option key with one value, and the manager decides the visibility
		// of the containers bound to it from that pair; with CARP_CompareMethod set to "hsv", for
		// example, the HSV threshold belongs to the matching revealer while the separations
		// threshold, table and unmatched combo do not.
		TGC_TParameterRevealer  separationsCompareRevealer = new TGC_TParameterRevealer(model, "CARP_CompareMethod", "separations");
		TGC_TParameterRevealer          hsvCompareRevealer = new TGC_TParameterRevealer(model, "CARP_CompareMethod", "hsv");
		TGC_TParameterRevealer      documentsModeRevealer  = new TGC_TParameterRevealer(model, "CARP_CompareMode", "documents");
		TGC_TParameterRevealer      stepandrepeatModeRevealer  = new TGC_TParameterRevealer(model, "CARP_CompareMode", "stepandrepeat");

        mParameterManager = new TGC_TParameterManager();
		// Reference, compare mode, compare method and resolution get no revealer and so have no
		// visibility condition attached here.
		mParameterManager.addRevealer(cSeparationsThreshold,				separationsCompareRevealer);
		mParameterManager.addRevealer(cSeparations,							separationsCompareRevealer);
		mParameterManager.addRevealer(cUnmatchedReference,					separationsCompareRevealer);
		mParameterManager.addRevealer(cHSVThreshold,						hsvCompareRevealer);
		mParameterManager.addRevealer(cIncludeBleedAndMarks,				stepandrepeatModeRevealer);
		mParameterManager.addRevealer(cCompareRegion,						documentsModeRevealer);
		mParameterManager.addRevealer(compareAndReportSeparator,			documentsModeRevealer);
		mParameterManager.addRevealer(cReportFormat,						documentsModeRevealer);
		
		// Registered once because createPanel runs only once; every option change from any widget
		// re-evaluates all revealers.
		model.addOptionChangeListener(new TGF_IOptionChangeListener() {
			@Override
			public void optionChange(TGF_TOptionChangeEvent event) {
				mParameterManager.update();
			}});
	}
	
	/**
	 * The first call builds the panel, every call refreshes all widgets from the model. The
	 * manager is updated last so that visibility is decided from the values the widgets have just
	 * reloaded.
	 */
	public void update()
	{
        if (!mInitialized)
        {
            createPanel();
            mInitialized = true;
        }
        mReportFormat.update();
        mReference.update();
        mCompareMode.update();
        mIncludeBleedAndMarks.update();
        mCompareMethod.update();
        mCompareRegion.update();
		mResolution.update();
        mSeparations.update();
        mUnmatchedReference.update();
		mSeparationsThreshold.update();
		mHSVThreshold.update();
        mParameterManager.update();
	}

    private TGC_TComboBox createCompareModeCombo(TGF_TAbstractOptionsModel model, String key)
    {
    	// Stored values are "documents" and "stepandrepeat", the same strings the mode revealers
    	// test; the localized labels are paired by index, so both lists must keep the same length
    	// and order.
    	Vector<String>      choices = new Vector<String>(Arrays.asList("documents", "stepandrepeat"));
        String[]            choicesLoc = { Msg.getString("CompareAndReportPDF.panel.CompareMode.Documents"), Msg.getString("CompareAndReportPDF.panel.CompareMode.StepAndRepeat") };
        TGC_TComboBox          combo      = new TGC_TComboBox(model, key, choices, choicesLoc);
        
        // Not editable, so only the two listed values can reach the model from this combo.
        combo.setEditable(false);
        
        return combo;
    }
    
    private TGC_TComboBox createCompareMethodCombo(TGF_TAbstractOptionsModel model, String key)
    {
    	// "separations" and "hsv" must match the method revealer values exactly, or the threshold
    	// and table containers would never be revealed.
    	Vector<String>       choices = new Vector<String>(Arrays.asList("separations", "hsv"));
        String[]           choicesLoc = { Msg.getString("CompareAndReportPDF.panel.CompareMethod.Separations"), Msg.getString("CompareAndReportPDF.panel.CompareMethod.ColorHSV") };
        TGC_TComboBox      combo      = new TGC_TComboBox(model, key, choices, choicesLoc);

        combo.setEditable(false);
        
        return combo;
    }
    
	private TGC_TSmartCombo createReportFormatCombo(TGF_TAbstractOptionsModel model, String key, T_TName tNames)
	{
    	// Stored values are "xml", "pdf" and "both", paired by index with their labels; this combo
    	// is revealed only in documents mode.
    	Vector<? extends Object> choices = new Vector<String>(Arrays.asList("xml", "pdf", "both"));
        String[]           choicesLoc = { Msg.getString("CompareAndReportPDF.panel.ReportFormat.XML"), Msg.getString("CompareAndReportPDF.panel.ReportFormat.PDF"), Msg.getString("CompareAndReportPDF.panel.ReportFormat.Both")};
        TGC_TSmartCombo        combo = new TGC_TSmartCombo(model, key, choices, choicesLoc, tNames);
        
        combo.setEditable(false);
        
        return combo;
	}
	
	private TGC_TSmartCombo createCompareAlignmentCombo(TGF_TAbstractOptionsModel model, String key, T_TName tNames)
	{
    	Vector<? extends Object> choices = new Vector<String>(Arrays.asList("alignall", "mediabox", "cropbox", "bleedbox", "trimbox", "artbox"));
        String[]           choicesLoc = { Msg.getString("CompareAndReportPDF.panel.CompareAlignment.AlignAll"), Msg.getString("CompareAndReportPDF.panel.CompareAlignment.MediaBox"), Msg.getString("CompareAndReportPDF.panel.CompareAlignment.CropBox"), Msg.getString("CompareAndReportPDF.panel.CompareAlignment.BleedBox"), Msg.getString("CompareAndReportPDF.panel.CompareAlignment.TrimBox"), Msg.getString("CompareAndReportPDF.panel.CompareAlignment.ArtBox")};
        TGC_TSmartCombo        combo = new TGC_TSmartCombo(model, key, choices, choicesLoc, tNames);
        
        combo.setEditable(false);
        
        return combo;
	}
	
	private TGC_TSmartCombo createCompareRegionCombo(TGF_TAbstractOptionsModel model, String key, T_TName tNames)
	{
    	// Five page-box values paired by index with their labels; shown only in documents mode.
    	Vector<? extends Object> choices = new Vector<String>(Arrays.asList("mediabox", "cropbox", "bleedbox", "trimbox", "artbox"));
        String[]           choicesLoc = { Msg.getString("CompareAndReportPDF.panel.CompareRegion.MediaBox"), Msg.getString("CompareAndReportPDF.panel.CompareRegion.CropBox"), Msg.getString("CompareAndReportPDF.panel.CompareRegion.BleedBox"), Msg.getString("CompareAndReportPDF.panel.CompareRegion.TrimBox"), Msg.getString("CompareAndReportPDF.panel.CompareRegion.ArtBox")};
        TGC_TSmartCombo        combo = new TGC_TSmartCombo(model, key, choices, choicesLoc, tNames);
        
        combo.setEditable(false);
        
        return combo;
	}
	
    /**
     * Each table row is a Hashtable keyed "Source" and "Reference"; those keys must agree across
     * the renderers, the type info and the edit dialog. Rows are added and changed through
     * SeparationsTableEditor.
     */
    private TGC_TListTable createSeparationsTable(TGF_TAbstractOptionsModel model, String key, SN_TModel sModel) 
    {
        TGC_TListTable      table = new TGC_TListTable(model, key);
    
        table.setInnerDragAndDropEnabled(true);
        // Column 0 shows the source ink name as plain text; column 1 goes through
        // ReferenceFieldFormatter so an empty reference shows the don't-compare label.
        table.setColumnCount(2);
        table.setVisibleRowCount(6);
        table.setEditor(new SeparationsTableEditor());
        table.setColumnName(0, Msg.getString("CompareAndReportPDF.panel.Separations.Source"));
        table.setColumnName(1, Msg.getString("CompareAndReportPDF.panel.Separations.Reference"));
        table.setCellRenderer(0, new SN_TTextTableCellRenderer(sModel, new TGC_THashtableFormatterAdapter("Source", new TGC_TTextFieldFormatter())));
        table.setCellRenderer(1, new SN_TTextTableCellRenderer(sModel, new TGC_THashtableFormatterAdapter("Reference", new ReferenceFieldFormatter())));
        @SuppressWarnings("unchecked")
        Vector<String> typeStringValues = new Vector<String>(Arrays.asList("Source", "Reference"));
        @SuppressWarnings("unchecked")        
        Vector<String> typeDisplayStrings = new Vector<String>(Arrays.asList(Msg.getString("CompareAndReportPDF.public.Separations.Source"), Msg.getString("CompareAndReportPDF.public.Separations.Reference")));
        @SuppressWarnings("unchecked")        
        Vector<AT_ITypeInfo> typeInfos = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_TSimpleType(AT_TSimpleType.Type.SeparationName, true),
                																new AT_TSimpleType(AT_TSimpleType.Type.SeparationName, true)));
        table.setTypeInfo(new AT_TListType(typeStringValues, typeDisplayStrings, typeInfos));
        
        return table;
    }

	private TGC_TSmartCombo createUnmatchedReferenceCombo(TGF_TAbstractOptionsModel model, String key, T_TName tNames)
	{
    	Vector<? extends Object> choices = new Vector<String>(Arrays.asList("warn", "ignore"));
        String[]           choicesLoc = { Msg.getString("CompareAndReportPDF.panel.UnmatchedReference.Warn"), Msg.getString("CompareAndReportPDF.panel.UnmatchedReference.Ignore") };
        TGC_TSmartCombo        combo = new TGC_TSmartCombo(model, key, choices, choicesLoc, tNames);
        
        combo.setEditable(false);
        
        return combo;
	}
	
	@Override
	public boolean isPackable()
	{
		return true;
	}

    /**
     * Connects the table to the modal dialog; the table receives either the edited row or null.
     */
    private class SeparationsTableEditor implements TGC_TListTable.Editor 
    {
        /**
         * Opens the row editor modally and returns its value once the dialog is confirmed, or null
         * when it is cancelled. A null input starts a new row.
         */
        public Hashtable<String,Object> editValue(Window parent, Hashtable<String,Object> value) 
        {
            // A null row makes the dialog create a fresh row with empty Source and Reference
            // entries.
            SeparationsEditDialog         dialog = new SeparationsEditDialog(parent, value);
    
            dialog.setModal(true);
            dialog.setVisible(true);
            
            // Only the YES option returns a value; cancelling or closing the dialog any other way
            // yields null.
            value = BG_TOptionPane.Option.YES.equals(dialog.getOption()) ? dialog.getValue() : null;
            
            return value;
        }
    }

    /**
     * Modal dialog with one ink combo per row key; getValue returns the Hashtable the combos were
     * bound to through a TGF_TOptionsAdapter.
     */
    private class SeparationsEditDialog extends BG_TOptionDialog 
    {
        private Hashtable<String,Object>   mValue;
        private TGC_TSmartInkCombo         mSourceInkName;
        private ReferenceInkCombo      mReferenceInkName;

        public SeparationsEditDialog(Window parent, Hashtable<String,Object> value) 
        {
            super(parent);
            setModal(true);
            setTitle(Msg.getString("CompareAndReportPDF.panel.SeverityDialog.Title"));
            mValue = value;
            
            TGF_TOptionsAdapter                    model;
            
            // A new row gets both keys set to empty strings, so the combos and
            // ReferenceFieldFormatter always find a String under each key; an empty reference
            // means don't compare.
            if (mValue == null)
            {
            	mValue = new Hashtable<String,Object>();
            	mValue.put("Source", "");
            	mValue.put("Reference", "");
            }
            model = new TGF_TOptionsAdapter(mValue);

            // Template names and inputs come from the enclosing panel's model, not from the
            // dialog's row adapter.
            T_TName                        tNames = CompareAndReportPDFPanel.this.getModel().getTemplateNames();
			mSourceInkName = new TGC_TSmartInkCombo(model, "Source", tNames, getCMSProxy());
            mSourceInkName.setColumns(25);
            mReferenceInkName = new ReferenceInkCombo(model, "Reference", tNames, getCMSProxy());
            mReferenceInkName.setColumns(25);
            
            JPanel                         panel = new JPanel();
    
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            
            TGC_TParameterGroup            pg = new TGC_TParameterGroup(true);   
            TGC_TParameterContainer         c;
            
            c = new TGC_TParameterContainer(pg, mSourceInkName, Msg.getString("CompareAndReportPDF.panel.SeverityDialog.Source"), true);
            panel.add(c);
            c = new TGC_TParameterContainer(pg, mReferenceInkName, Msg.getString("CompareAndReportPDF.panel.SeverityDialog.Reference"), true);
            panel.add(c);
            panel.add(Box.createVerticalGlue());
            setContent(panel);
            
            // Source inks are read from the chain inputs, reference inks from the file named by
            // CARP_Reference; each setInputs runs before its combo's update so the choices exist
            // when the current value is shown.
            BG_TFileInfo[]                     chainInputs = CompareAndReportPDFPanel.this.getModel().getChainInputs();
            
            mSourceInkName.setInputs(chainInputs);
            mSourceInkName.update();
            mReferenceInkName.setInputs(getReferenceFileInfo());
            mReferenceInkName.update();
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            // The packed size becomes the minimum size so the dialog can't be shrunk below its
            // content; a null argument centers it on the screen.
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }
        
        public Hashtable<String,Object> getValue() 
        {
            return mValue;
        }

        /**
         * Returns null when the proxy lookup throws; the stack trace is printed and the ink combos
         * are then built with a null proxy.
         */
        private CMS_TProxy getCMSProxy()
        {
            CMS_TProxy      result = null;
            
            try
            {
                result = (CMS_TProxy) CompareAndReportPDFPanel.this.getModel().GetProxyProvider().getResource(CMS_TProxy.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            return result;
        }

    	/**
    	 * Returns a one-element array for the reference file, or null when CARP_Reference is null,
    	 * empty or not a fully resolved template name, or when parsing the URL or fetching the
    	 * file info throws. A null result reaches ReferenceInkCombo.setInputs unchanged.
    	 */
    	private BG_TFileInfo[]      getReferenceFileInfo()
    	{
    		BG_TFileInfo[]       result = null;
    		
    		try
    		{
    			String         tName = (String) CompareAndReportPDFPanel.this.getModel().getOption("CARP_Reference");
    			
    			if (tName != null && !tName.isEmpty() && T_TName.IsFullyResolved(tName))
    			{
    				BG_TURL               url = BG_TURL.FromString2(tName);
    				BG_TFileInfo          fileInfo;
    				
    				fileInfo = CompareAndReportPDFPanel.this.getModel().GetProxyProvider().GetFileServerProxy().GetFileInfo(url);
    				result = new BG_TFileInfo[] { fileInfo };
    			}
    		}
    		catch (BG_EHRSyntaxError e)
    		{
    			// no usable reference, leave the inputs empty
    		}
    		catch (Exception e)
    		{
    			// no usable reference, leave the inputs empty
    		}
    		
    		return result;
    	}
    }
    
	/**
	 * Starts with no choices and fills them through its data provider when setInputs is called;
	 * newline and tab are set as illegal characters for typed values.
	 */
	private static class ReferenceInkCombo extends TGC_TSmartCombo
	{
		private ReferenceInkComboDataProvider		mInkDataProvider;
		
        public ReferenceInkCombo(TGF_IOptions options, String option, T_TName templateNames, CMS_TProxy cmsProxy)
        {
            super(options, option, new Vector<Object>(0), new String[] {}, templateNames, TPublishable.class);
			mInkDataProvider = new ReferenceInkComboDataProvider(cmsProxy);
			setDataProvider(mInkDataProvider);
            setIllegalCharacterSet(new char[] { '\n', '\t' });
        }

		/**
		 * A failure while loading inks is printed and not rethrown; update still runs so the combo
		 * redisplays its current value.
		 */
		public void setInputs(BG_TFileInfo[] inputs)
		{
			try
			{
				mInkDataProvider.setInputs(inputs);
				updateChoices();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			update();
		}
		
		/**
		 * Published form of the reference combo: it offers no publishable editor and types its
		 * public parameter as a separation name.
		 */
		protected static class TPublishable extends TGC_TSmartCombo.Publishable
		{
			public TPublishable(TGC_TSmartCombo combo)
			{
				super(combo);
			}
			
			@Override
			protected TGFS_TAbstractPublishableEditor getPublishableEditor()
			{
				return null;
			}
			
			@Override
			public AT_TPublicParameter createPublicParameter() 
			{
				// The type infos built here replace whatever the base class put on the parameter,
				// so the published parameter carries exactly one SeparationName type.
				Vector<AT_ITypeInfo>   typeInfos = new Vector<AT_ITypeInfo>();
				
				typeInfos.add(new AT_TSimpleType(AT_TSimpleType.Type.SeparationName, true));

				AT_TPublicParameter	   parm = super.createPublicParameter(false);
				
				parm.setTypeInfos(typeInfos);
				
				return parm;
			}
		}
	}

	/**
	 * Caches the ink list when setInputs is called and serves that list from getChoices and
	 * getLocalizedChoices whatever the ensure flag; before the first setInputs the choices are
	 * empty and the localized array is null.
	 */
	private static class ReferenceInkComboDataProvider extends TGC_TInkDataProvider
	{
		Vector<Object>               mChoices = new Vector<Object>();
		String[]                     mChoicesLoc = null;
		
		public ReferenceInkComboDataProvider(CMS_TProxy cmsProxy)
		{
			super(cmsProxy);
		}
		
		@Override
		public void setInputs(BG_TFileInfo[] inputs)
		{
			int			i;
			
			super.setInputs(inputs);
			mChoices = (Vector<Object>) super.getChoices(true);
			// Two extra slots hold the separator and the don't-compare entry. With 3 inks the
			// array has length 5: indices 0 to 2 take the ink names, 3 is null for the separator
			// and 4 the don't-compare label, while mChoices ends as ink0, ink1, ink2, separator,
			// "".
			mChoicesLoc = new String[mChoices.size() + 2];
			for (i = 0; i < mChoices.size(); ++i)
			{
				mChoicesLoc[i] = mChoices.get(i).toString();
			}
			// After the loop i equals the ink count, so the two appends below line up index by
			// index with the two entries added to mChoices.
			mChoices.add(TGC_TComboBox.sSeparator);
			mChoicesLoc[i++] = null;
			// The empty string is the stored value for don't compare, the same value the dialog
			// puts in a new row and that ReferenceFieldFormatter turns back into the label.
			mChoices.add("");
			mChoicesLoc[i++] = Msg.getString("CompareAndReportPDF.panel.Reference.DontCompare");
		}
		
		@Override
		public Vector<?> getChoices(boolean ensure)
		{
			return mChoices;
		}
		
        @Override
        public String[] getLocalizedChoices(boolean ensure)
        {
			return mChoicesLoc;
        }
	}
	
	/**
	 * Shows an empty reference as the don't-compare label and any other value unchanged; the value
	 * must not be null, since isEmpty is called on it.
	 */
	private static class ReferenceFieldFormatter implements BG_IFormatter<String>
	{
		@Override
		public String getString(String value)
		{
			if (value.isEmpty())
			{
				return Msg.getString("CompareAndReportPDF.panel.Reference.DontCompare");
			}
			return value;
		}
	}
}
