/*
 * Builds the Swing options panel for a step-and-repeat task, binding each control to a key in a
 * shared options model. createPanel adds the controls in display order and registers lockers and
 * revealers with one parameter manager, which works out enabled state and visibility from the
 * current option values. registerListeners then subscribes property-change listeners on the model,
 * so edits to output type, split type, grid fill settings, template and distortion options refresh
 * that manager and the affected controls. Template and distortion controls exist only in template
 * mode, and the output type combo only when a server config entry enables it. For that reason
 * update and commit check those fields for null before using them.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.server.tasktools.Formatters;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;

public class GeneralPanel extends JPanel
{
	/**
	 * Keys under which the panel reads and writes values in the options model; the same keys are
	 * passed to addPropertyChangeListener in registerListeners.
	 */
	public static final String OPTION_JOB_OUTPUTTYPE = "OutputType";
	public static final String OPTION_JOB_TEMPLATE = "Template";
	public static final String OPTION_JOB_SPLITTYPE = "SplitOutput";
	public static final String OPTION_JOB_SPLIT_NUMBER_OF_SHEETS = "SplitOutputSheets";
	public static final String OPTION_JOB_OPTIMIZE_OUTPUT = "OptimizeOutput";
	public static final String OPTION_JOB_DIESHAPEMASKSOURCE = "DieShapeMaskSource";
	public static final String OPTION_JOB_PARALLEL_PROCESSING = "UseMoreWorkers";
	public static final String OPTION_JOB_NUMBER_OF_WORKERS = "WorkerCount";

	public static final String	OPTION_DISTORTION_SOURCE		= "DistortionSource";
    public static final String	OPTION_DISTORTION_HORIZONTAL	= "DistortionHorizontal";
    public static final String	OPTION_DISTORTION_VERTICAL		= "DistortionVertical";
    public static final String	OPTION_DISTORTION_APPLY			= "ApplyDistortion";
    public static final String  OPTION_DISTORTION_SCALEX        = "Scale.X";
    public static final String  OPTION_DISTORTION_SCALEY        = "Scale.Y";
    
	/**
	 * Values stored under the keys above; the lockers and revealers below compare them
	 * case-insensitively, so "sheets" and "SHEETS" behave alike there.
	 */
	public static final String OUTPUTTYPE_PDF = "pdf";
    public static final String OUTPUTTYPE_JDF = "jdf";
    public static final String SPLITTYPE_OFF = "OFF";
    public static final String SPLITTYPE_AUTOMATIC = "AUTO";
    public static final String SPLITTYPE_NUMSHEETS = "SHEETS";
    public static final String SPLITTYPE_FIRSTGRID = "BLOCK";
   
    public static final String DIESHAPEMASKSOURCE_ONEUP = "oneup";
    public static final String DIESHAPEMASKSOURCE_TEMPLATE = "template";
    
    public static final String DISTORTION_SOURCE_CUSTOM   = "custom";
    public static final String DISTORTION_SOURCE_TEMPLATE = "template";
    public static final String DISTORTION_APPLY_LATER     = "later";
    public static final String DISTORTION_APPLY_IMMEDIATELY = "immediately";
    
    /**
     * Fixed at construction: when false, mTemplate, mDieShapeMaskSource and the four distortion
     * fields are never created and stay null.
     */
    private boolean mTemplateMode;
    private boolean mTemplateJDF;

    private TGF_TAbstractOptionsModel mModel;

	private TGC_TSmartDestinationSelector mTemplate;
    private SmartCombo mDieShapeMaskSource;
    private SmartCombo mOptimizeOutput;
    private SmartCombo mSplitOutput;
    private TGC_TFormattedTemplateTextField mSheetsNumber;
    private TGC_TLabel mSheetsWarning;
    private TGC_TTemplateCheckBox mParallelProcessing;
    private SmartCombo mNumberOfWorkers;

    private SmartCombo mDistortionSource;
    private TGC_TFormattedTemplateTextField mDistortionHorizontal;
    private TGC_TFormattedTemplateTextField mDistortionVertical;
    private SmartCombo mApplyDistortion;

    /**
     * Tri-state cache for showOutputType: null means the config server has not been asked yet.
     */
    private Boolean mShowOutputType = null;
    private SmartCombo mOutputType;    
    /**
     * Holds every locker and revealer registered in createPanel; the listeners call its update
     * after each relevant option change.
     */
    private TGC_TParameterManager mParameterManager;
    
    public GeneralPanel(TGF_TAbstractOptionsModel model, boolean templateMode)
    {
        this(model, templateMode, false);
    }

	public GeneralPanel(TGF_TAbstractOptionsModel model, boolean templateMode, boolean templateJDF)
    {
    	// A null model is replaced by a default model, so mModel is never null after construction.
    	mModel = model != null ? model : new TGF_TDefaultOptionsModel();
    	mTemplateMode = templateMode;
		mTemplateJDF = templateJDF;

        // Must run before registerListeners, because the listeners dereference the controls and
        // the parameter manager that createPanel creates.
        createPanel();
        registerListeners();
    }

    /**
     * Create a general panel in template mode with JDF templates.<br/> 
     */
    @Deprecated
    public GeneralPanel()
    {
        this(new TGF_TDefaultOptionsModel(), true, true);
    }

    private void createPanel()
    {
        final T_TName templateNames = mModel.getTemplateNames();

        final SN_TModel model = new SN_TModel(templateNames);

        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        
        setLayout(new BG_TPageBoxLayout());

		// One group is shared by every parameter container added below.
		final TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		mParameterManager = new TGC_TParameterManager();

        // populate our panel with controls
        if (mTemplateMode)
        {
        	
        	mTemplate = new TGC_TSmartDestinationSelector(mModel, OPTION_JOB_TEMPLATE, true, true);
        	mTemplate.setTemplate(templateNames);
			mTemplate.setDisplayName(Msg.getString("StepAndRepeatTask.GeneralPanel.public.Template")); //$NON-NLS-1$
        	mTemplate.setColumns(10);
        	// In JDF template mode the browser offers only .jdf files; otherwise it offers .srt
        	// and .pdf files.
        	final ResourceFilter filter = createTemplateFilter(mTemplateJDF);

			// turn off the "All Files" filter first
			mTemplate.setAcceptAllFileFilterUsed(false);
        	mTemplate.addFilter(filter);
        	mTemplate.setSelectedFilter(filter);
            mDieShapeMaskSource = createDieShapeMaskCombo(mModel, OPTION_JOB_DIESHAPEMASKSOURCE, templateNames);
			mDieShapeMaskSource.setDisplayName(Msg.getString("StepAndRepeatTask.public.DieShapeMaskSource")); //$NON-NLS-1$

			add(new TGC_TParameterContainer(group, mTemplate, Msg.getString("StepAndRepeat.GeneralPanel.label.Template"), true)); //$NON-NLS-1$
			add(new TGC_TParameterContainer(group, mDieShapeMaskSource, Msg.getString("StepAndRepeatTask.panel.DieShapeMaskSource"))); //$NON-NLS-1$
			add(new TGC_TParameterSeparator());

			// Locks the die-shape combo while the chosen template name ends in .srt;
			// TemplateListener then resets the value once the combo is disabled.
			mParameterManager.addLocker(mDieShapeMaskSource, new DieShapeMaskSourceLocker());
        }

        // Evaluated once per panel, because showOutputType caches its answer; when false,
        // mOutputType stays null.
        if (showOutputType())
        {
	        // Add OutputType combo
	        // This option is shown only when the server config parameter for this task is set.
			mOutputType = createOutputTypeCombo(mModel, OPTION_JOB_OUTPUTTYPE, templateNames);
			mOutputType.setDisplayName(Msg.getString("StepAndRepeatTask.GeneralPanel.public.OutputType")); //$NON-NLS-1$
			add(new TGC_TParameterContainer(group, mOutputType, Msg.getString("StepAndRepeat.GeneralPanel.label.OutputType"), true)); //$NON-NLS-1$
			add(new TGC_TParameterSeparator());
        }

        mOptimizeOutput = createOptimizeOutputCombo(mModel, OPTION_JOB_OPTIMIZE_OUTPUT, templateNames);
		mOptimizeOutput.setDisplayName(Msg.getString("StepAndRepeatTask.public.OptimizeOutput")); //$NON-NLS-1$		
		add(new TGC_TParameterContainer(group, mOptimizeOutput, Msg.getString("StepAndRepeatTask.panel.OptimizeOutput"), true)); //$NON-NLS-1$
		// Combines two parameter lockers, one built on OptimizeOutput="true" and one on
		// ApplyDistortion="immediately"; DistortionUpdateListener sets OptimizeOutput to "true"
		// when distortion is applied immediately.
		mParameterManager.addLocker(mOptimizeOutput, new TGC_TCompoundLocker(new TGC_TParameterLocker(mModel, OPTION_JOB_OPTIMIZE_OUTPUT, "true"), new TGC_TParameterLocker(mModel, OPTION_DISTORTION_APPLY, DISTORTION_APPLY_IMMEDIATELY))); //$NON-NLS-1$

        // Add SplitOutput combo
		mSplitOutput = createSplitOutputCombo(mModel, OPTION_JOB_SPLITTYPE, templateNames);
		mSplitOutput.setDisplayName(Msg.getString("StepAndRepeatTask.GeneralPanel.public.SplitOutput")); //$NON-NLS-1$
        TGC_TParameterContainer splitOutputContainer = new TGC_TParameterContainer(group, mSplitOutput, Msg.getString("StepAndRepeat.GeneralPanel.label.SplitOutput"), true); //$NON-NLS-1$
		add(splitOutputContainer);
        // The locker is attached to the container rather than the combo, so the label and the
        // combo are handled together; it locks while OutputType is jdf.
        mParameterManager.addLocker(splitOutputContainer, new SplitOutputLocker());

		// Add number of sheets for the SplitType based on a number of sheets
		mSheetsNumber = new TGC_TFormattedTemplateTextField(mModel,
				OPTION_JOB_SPLIT_NUMBER_OF_SHEETS, model);
		// Accepts whole sheet counts from 1 to 10000000; update writes "100" into the model when
		// the option is empty.
		mSheetsNumber.setFormat(Formatters.createScalarIntFormat(1, 10000000));
		mSheetsNumber.setDisplayName(Msg.getString("StepAndRepeatTask.GeneralPanel.public.NumSheets")); //$NON-NLS-1$
        TGC_TParameterContainer numSheetsContainer = new TGC_TParameterContainer(group, mSheetsNumber, Msg.getString("StepAndRepeat.GeneralPanel.label.NumSheets"), true); //$NON-NLS-1$
		add(numSheetsContainer);
        // Locked for JDF output, or when the split type is OFF, AUTO or BLOCK (see
        // shouldEnableNumEdit).
        mParameterManager.addLocker(numSheetsContainer, new SheetsNumberLocker());

        // Add parallel processing checkbox
		mParallelProcessing = new TGC_TTemplateCheckBox(mModel, OPTION_JOB_PARALLEL_PROCESSING,
				Msg.getString("StepAndRepeatTask.panel.ParallelProcessing"), model); //$NON-NLS-1$
		mParallelProcessing.setDisplayName(Msg.getString("StepAndRepeatTask.public.ParallelProcessing")); //$NON-NLS-1$
		TGC_TParameterContainer parallelProcessingContainer = new TGC_TParameterContainer(group, mParallelProcessing);
		// One concealer built on SplitOutput="OFF" is registered below as the revealer of the
		// strut, the checkbox, the worker combo and the description text, so all four share the
		// same visibility rule.
		TGC_TParameterConcealer splitOutputNotOffConcealer = new TGC_TParameterConcealer(mModel, OPTION_JOB_SPLITTYPE, SPLITTYPE_OFF); 
		Component strut = Box.createVerticalStrut(8);
		add(strut);
		add(parallelProcessingContainer);
		mParameterManager.addRevealer(parallelProcessingContainer, splitOutputNotOffConcealer);
		// The strut is registered too, so its spacing appears and disappears together with the
		// checkbox.
		mParameterManager.addRevealer(strut, splitOutputNotOffConcealer);
		
		// Add number of workers drop-down
		mNumberOfWorkers = createWorkersCombo(mModel, OPTION_JOB_NUMBER_OF_WORKERS, templateNames);
		mNumberOfWorkers.setDisplayName(Msg.getString("StepAndRepeatTask.public.NumberOfWorkers")); //$NON-NLS-1$
		TGC_TParameterContainer numberOfWorkersContainer = new TGC_TParameterContainer(group, mNumberOfWorkers, Msg.getString("StepAndRepeatTask.panel.NumberOfWorkers"), true); //$NON-NLS-1$
		add(numberOfWorkersContainer);
		mParameterManager.addRevealer(numberOfWorkersContainer, splitOutputNotOffConcealer);
		// Besides following the split-type visibility, the worker count is locked through a
		// parameter locker built on UseMoreWorkers="false".
		mParameterManager.addLocker(numberOfWorkersContainer, new TGC_TParameterLocker(mModel, OPTION_JOB_PARALLEL_PROCESSING, "false")); //$NON-NLS-1$
		
		// Add explanatory text on parallel processing 
		BG_TInfoTextArea parallelProcessingComment = new BG_TInfoTextArea();
		parallelProcessingComment.setText(Msg.getString("StepAndRepeatTask.panel.ParallelProcessingDescription")); //$NON-NLS-1$
		add(new TGC_TParameterContainer(group, parallelProcessingComment, null, 1));
		mParameterManager.addRevealer(parallelProcessingComment, splitOutputNotOffConcealer);
		
		mSheetsWarning = new TGC_TLabel(Msg.getString("StepAndRepeat.GeneralPanel.label.NumSheetsWarning"), //$NON-NLS-1$
			new BG_TImageIcon("warning_icon_11x11.gif"), 2); //$NON-NLS-1$
		Component vs = Box.createVerticalStrut(8);
		add(vs);
		add(mSheetsWarning, "Horizontal"); //$NON-NLS-1$
		// Two separate SheetsWarningRevealer instances apply the same rule, so the strut and the
		// warning label are always shown or hidden together.
		mParameterManager.addRevealer(vs, new SheetsWarningRevealer());
		mParameterManager.addRevealer(mSheetsWarning, new SheetsWarningRevealer());

		// Distortion

		if (mTemplateMode)
		{
			mDistortionSource = createDistortionSourceCombo(mModel, OPTION_DISTORTION_SOURCE, templateNames);
			mDistortionSource.setDisplayName(Msg.getString("StepAndRepeat.Distortion.public.DistortionSource")); //$NON-NLS-1$
			final CustomDistortionLocker distortionLocker = new CustomDistortionLocker();

			// The wrapper model needs the control and the control needs the model, so the link is
			// made in two steps: construct the wrapper here, then call setControl once the field
			// exists.
			final DisabledControlModel horizontalModel = new DisabledControlModel(mModel, ""); //$NON-NLS-1$
			mDistortionHorizontal = new TGC_TFormattedTemplateTextField(horizontalModel, OPTION_DISTORTION_HORIZONTAL, model);
			mDistortionHorizontal.setDisplayName(Msg.getString("StepAndRepeat.Distortion.public.DistortionX")); //$NON-NLS-1$
            // Both distortion fields take percentages from 0.1 to 100000.
            mDistortionHorizontal.setTypeInfo( new AT_TUnitType( AT_TUnitType.Unit.Percent, true));
            mDistortionHorizontal.setFormat( Formatters.createPercentFormat( 0.1d, 100000d));

			horizontalModel.setControl(mDistortionHorizontal);
			// The horizontal and vertical fields share one CustomDistortionLocker, which locks
			// both while DistortionSource is "template".
			mParameterManager.addLocker(mDistortionHorizontal, distortionLocker);

			final DisabledControlModel verticalModel = new DisabledControlModel(mModel, ""); //$NON-NLS-1$
			mDistortionVertical = new TGC_TFormattedTemplateTextField(verticalModel, OPTION_DISTORTION_VERTICAL, model);
			mDistortionVertical.setDisplayName(Msg.getString("StepAndRepeat.Distortion.public.DistortionY")); //$NON-NLS-1$
            mDistortionVertical.setTypeInfo( new AT_TUnitType( AT_TUnitType.Unit.Percent, true));
            mDistortionVertical.setFormat( Formatters.createPercentFormat( 0.1d, 100000d));

			verticalModel.setControl(mDistortionVertical);
			mParameterManager.addLocker(mDistortionVertical, distortionLocker);

			mApplyDistortion = createApplyDistortionCombo(mModel, OPTION_DISTORTION_APPLY, templateNames);
			mApplyDistortion.setDisplayName(Msg.getString("StepAndRepeat.Distortion.public.ApplyDistortion")); //$NON-NLS-1$
			
			BG_TInfoTextArea applyDistortionComment = new BG_TInfoTextArea();
			applyDistortionComment.setText(Msg.getString("StepAndRepeat.Distortion.label.ApplyDistortionDescription")); //$NON-NLS-1$

			add(new TGC_TParameterSeparator());
			add(new TGC_TParameterContainer(group, mDistortionSource, Msg.getString("StepAndRepeat.Distortion.label.DistortionSource"), true)); //$NON-NLS-1$
			add(new TGC_TParameterContainer(group, mDistortionHorizontal, new TGC_TLabel(new BG_TImageIcon("shrink_horizontal")), 1)); //$NON-NLS-1$
			add(new TGC_TParameterContainer(group, mDistortionVertical, new TGC_TLabel(new BG_TImageIcon("shrink_vertical")), 1)); //$NON-NLS-1$
			add(new TGC_TParameterContainer(group, mApplyDistortion, Msg.getString("StepAndRepeat.Distortion.label.ApplyDistortion"), true)); //$NON-NLS-1$
			add(new TGC_TParameterContainer(group, applyDistortionComment, null, 1));
		}
    }

    /**
     * itemValues and itemNames are parallel: the value at index i is stored in the model when the
     * name at index i is chosen, so both must keep the same order and length. Here "template" is
     * first, paired with the Template label.
     */
    private SmartCombo createDieShapeMaskCombo(TGF_TAbstractOptionsModel model, String optionName,
													 T_TName template)
    {
    	Vector<String> itemValues = new Vector<String>(2);
    	itemValues.add(DIESHAPEMASKSOURCE_TEMPLATE);
    	itemValues.add(DIESHAPEMASKSOURCE_ONEUP);

		String[] itemNames = new String[2];
		itemNames[0] = Msg.getString("StepAndRepeatTask.panel.DieShapeMask.Template"); //$NON-NLS-1$
		itemNames[1] = Msg.getString("StepAndRepeatTask.panel.DieShapeMask.OneUp"); //$NON-NLS-1$
		return new SmartCombo(model, optionName, itemValues, itemNames, template);
    }

	/**
	 * Offers "true", "false" and "auto"; only "true" is set programmatically, by
	 * DistortionUpdateListener.
	 */
	private SmartCombo createOptimizeOutputCombo(TGF_IOptions options, String optionName, 
													   T_TName template)
	{
		Vector<String> itemValues = new Vector<String>(3);
		itemValues.add("true"); //$NON-NLS-1$
		itemValues.add("false"); //$NON-NLS-1$
		itemValues.add("auto"); //$NON-NLS-1$

		String[] itemNames = new String[3];
		itemNames[0] = Msg.getString("StepAndRepeatTask.panel.OptimizeOutput.Yes"); //$NON-NLS-1$
		itemNames[1] = Msg.getString("StepAndRepeatTask.panel.OptimizeOutput.No"); //$NON-NLS-1$
		itemNames[2] = Msg.getString("StepAndRepeatTask.panel.OptimizeOutput.Auto"); //$NON-NLS-1$
		return new SmartCombo(options, optionName, itemValues, itemNames, template);
	}

	private static SmartCombo createOutputTypeCombo(TGF_IOptions options, String optionName, 
													   T_TName template)
	{
		Vector<String> itemValues = new Vector<String>(2);
		itemValues.add(OUTPUTTYPE_PDF);
		itemValues.add(OUTPUTTYPE_JDF);

		String[] itemNames = new String[2];
		itemNames[0] = Msg.getString("StepAndRepeat.GeneralPanel.output.PDF"); //$NON-NLS-1$
		itemNames[1] = Msg.getString("StepAndRepeat.GeneralPanel.output.JDF"); //$NON-NLS-1$
		return new SmartCombo(options, optionName, itemValues, itemNames, template);
	}

	/**
	 * Values are OFF, AUTO, SHEETS and BLOCK in that order. The combo talks to the options through
	 * a DisabledControlModel given SPLITTYPE_OFF, and setControl is called after construction for
	 * the same two-step reason as the distortion fields.
	 */
	private static SmartCombo createSplitOutputCombo(TGF_IOptions options, String optionName, 
													   T_TName template)
	{
		Vector<String> itemValues = new Vector<String>(4);
		itemValues.add(SPLITTYPE_OFF);
		itemValues.add(SPLITTYPE_AUTOMATIC);
		itemValues.add(SPLITTYPE_NUMSHEETS);
		itemValues.add(SPLITTYPE_FIRSTGRID);

		String[] itemNames = new String[4];
		itemNames[0] = Msg.getString("StepAndRepeat.GeneralPanel.NoSplit"); //$NON-NLS-1$
		itemNames[1] = Msg.getString("StepAndRepeat.GeneralPanel.AutomaticSplit"); //$NON-NLS-1$
		itemNames[2] = Msg.getString("StepAndRepeat.GeneralPanel.NumSheetsSplit"); //$NON-NLS-1$
		itemNames[3] = Msg.getString("StepAndRepeat.GeneralPanel.FirstGridSplit"); //$NON-NLS-1$

		DisabledControlModel model = new DisabledControlModel(options, SPLITTYPE_OFF);

		SmartCombo splitOutput = new SmartCombo(model, optionName, itemValues, itemNames, template);
		model.setControl(splitOutput);

		return splitOutput;
	}

	private static SmartCombo createDistortionSourceCombo(TGF_IOptions options, String optionName, 
													   		T_TName template)
	{
		Vector<String> itemValues = new Vector<String>(2);
		itemValues.add(DISTORTION_SOURCE_CUSTOM);
		itemValues.add(DISTORTION_SOURCE_TEMPLATE);

		String[] itemNames = new String[2];
		itemNames[0] = Msg.getString("StepAndRepeat.Distortion.source.Custom"); //$NON-NLS-1$
		itemNames[1] = Msg.getString("StepAndRepeat.Distortion.source.Template"); //$NON-NLS-1$
		return new SmartCombo(options, optionName, itemValues, itemNames, template);
	}

	/**
	 * Package-visible, unlike its siblings, so other classes in this package can build the same
	 * apply-distortion combo.
	 */
	static SmartCombo createApplyDistortionCombo(TGF_IOptions options, String optionName, 
														   T_TName template)
	{
		Vector<String> itemValues = new Vector<String>(2);
		itemValues.add(DISTORTION_APPLY_LATER);
		itemValues.add(DISTORTION_APPLY_IMMEDIATELY);

		String[] itemNames = new String[2];
		itemNames[0] = Msg.getString("StepAndRepeat.Distortion.apply.Later"); //$NON-NLS-1$
		itemNames[1] = Msg.getString("StepAndRepeat.Distortion.apply.Immediately"); //$NON-NLS-1$
		return new SmartCombo(options, optionName, itemValues, itemNames, template);
	}

	/**
	 * Index 0 stores "auto" and shows a localized label; indexes 1 to 4 store and show the same
	 * digits "2" to "5".
	 */
	private static SmartCombo createWorkersCombo(TGF_IOptions options,
			String optionName, T_TName template)
	{
		Vector<String> itemValues = new Vector<String>();
		itemValues.add("auto"); //$NON-NLS-1$
		itemValues.add("2"); //$NON-NLS-1$
		itemValues.add("3"); //$NON-NLS-1$
		itemValues.add("4"); //$NON-NLS-1$
		itemValues.add("5"); //$NON-NLS-1$

		String[] itemNames = new String[5];
		itemNames[0] = Msg.getString("StepAndRepeatTask.panel.NumberOfWorkers.Auto"); //$NON-NLS-1$
		itemNames[1] = "2"; //$NON-NLS-1$
		itemNames[2] = "3"; //$NON-NLS-1$
		itemNames[3] = "4"; //$NON-NLS-1$
		itemNames[4] = "5"; //$NON-NLS-1$
		return new SmartCombo(options, optionName, itemValues, itemNames, template);
	}

	/**
	 * Asks the config server for Resources/Tasks/<task name>/EnableOutputTypeCombo the first time
	 * only. Any failure along the way, including a model that is not a StepAndRepeatTaskModel,
	 * leaves result null and yields false.
	 */
	private boolean showOutputType()
    {
    	if (mShowOutputType == null)
    	{
    		Object result = null;
    		try
    		{
	    		StepAndRepeatTaskModel optionsModel = (StepAndRepeatTaskModel)mModel;
	            String strTaskName = optionsModel.getTaskName();
	            String strResourceName = "Resources/Tasks/" + strTaskName + "/EnableOutputTypeCombo";
	            result = optionsModel.GetProxyProvider().GetConfigServerProxy().Get(strResourceName);                
    		}
    		catch(Throwable t)
    		{
    			// ignore all possible errors
    		}
            // Only the exact Boolean.TRUE object enables the combo; a string "true" or any other
            // value gives false, and that answer is cached for the life of the panel.
            mShowOutputType = Boolean.TRUE.equals(result);
    	}
    	return mShowOutputType.booleanValue();
    }

    private ResourceFilter createTemplateFilter(boolean templateJDF)
    {
		if (templateJDF)
		{
			return new FileExtensionFilter(Msg.getString("StepAndRepeat.GeneralPanel.filebrowser.JdfFiles"), "JDF"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new FileExtensionFilter(Msg.getString("StepAndRepeat.GeneralPanel.filebrowser.SrtFiles"), "SRT", "PDF"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Updates the panel state based on the <code>mModel</code> options.
     */
    public void update()
    {
		// Empty or missing split settings are written back as "OFF" and "100" before anything is
		// refreshed, so the controls and the lockers below see those defaults instead of null.
		String splitType = (String)mModel.getOption( OPTION_JOB_SPLITTYPE);
		if( (null==splitType) || splitType.isEmpty())
				mModel.setOption( OPTION_JOB_SPLITTYPE, "OFF");
		
		String numberOfSheets = (String)mModel.getOption( OPTION_JOB_SPLIT_NUMBER_OF_SHEETS);
		if( (null==numberOfSheets) || numberOfSheets.isEmpty())
				mModel.setOption( OPTION_JOB_SPLIT_NUMBER_OF_SHEETS, "100");
		
        // The manager is refreshed before the individual controls, so enabled state and visibility
        // are already current when each control reloads its value.
        mParameterManager.update();
		mOptimizeOutput.update();
		mSplitOutput.update();
		mSheetsNumber.update();
		mParallelProcessing.update();
		mNumberOfWorkers.update();
        // The following controls exist only in template mode or when the output type combo is
        // enabled, hence the null checks.
        if (mOutputType != null)
        {
	        mOutputType.update();
        }
        if (mTemplate != null)
        {
        	mTemplate.update();
        }
        if (mDieShapeMaskSource != null)
        {
            mDieShapeMaskSource.update();
        }
		if (mDistortionSource != null)
			mDistortionSource.update();
		if (mDistortionHorizontal != null)
			mDistortionHorizontal.update();
		if (mDistortionVertical != null)
			mDistortionVertical.update();
		if (mApplyDistortion != null)
			mApplyDistortion.update();
    }

    /**
     * Only the split combo and the three formatted text fields are flushed here; the null checks
     * cover the distortion fields, which exist only in template mode.
     */
    public void commit()
    {
		mSplitOutput.commit();

        mSheetsNumber.Save();

		if (mDistortionHorizontal != null)
			mDistortionHorizontal.Save();

		if (mDistortionVertical != null)
			mDistortionVertical.Save();
    }

	/**
	 * Matches file names by suffix without regard to case, and always accepts directories so the
	 * user can browse into them.
	 */
	private static class FileExtensionFilter extends ResourceFilter
	{
		private String[] iExtensions;
		private String iDescription;

		public FileExtensionFilter(String description, String ... extensions)
		{
			iExtensions = new String[extensions.length];
			int i = 0;
			for (final String ext : extensions)
			{
				// Each extension is stored uppercased with a leading dot, e.g. "srt" becomes
				// ".SRT", to match against the uppercased name in accept.
				iExtensions[i++] = "." + ext.toUpperCase();
			}
			iDescription = description;
		}

		public boolean accept(IResource pathname)
		{
			// Example: "Job1.srt" is uppercased to "JOB1.SRT", which ends with ".SRT" and is
			// accepted; "Job1.srt.bak" is not.
			return pathname.isDirectory() || hasAcceptedExtension(pathname.getName().toUpperCase());
		}

		private boolean hasAcceptedExtension(String name)
		{
			for (String ext : iExtensions)
			{
				if (name.endsWith(ext))
					return true;
			}
			return false;
		}

		public String getDescription()
		{
			return iDescription;
		}

	}

	private final class DieShapeMaskSourceLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			// Locked only when a template is set and its name ends in ".srt", ignoring case; a
			// null template leaves the combo unlocked.
			final String template = (String)mModel.getOption(OPTION_JOB_TEMPLATE);
			return template != null && template.toLowerCase().endsWith(".srt");
		}
	}

	private final class TemplateListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Refreshing the manager first lets the die-shape locker react to the new template
			// name before isEnabled is checked.
			mParameterManager.update();
			// When the refresh left the combo disabled, its value is forced to "template" and the
			// combo reloads it, so a locked combo never keeps "oneup".
			if (!mDieShapeMaskSource.isEnabled())
			{
				mModel.setOption(OPTION_JOB_DIESHAPEMASKSOURCE, DIESHAPEMASKSOURCE_TEMPLATE);
				mDieShapeMaskSource.update();
			}
		}
	}

    /**
     * Registered for output type, split type, parallel processing and the grid fill keys; the
     * split combo is refreshed as well because its lock depends on the output type.
     */
    private final class UpdateListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            mParameterManager.update();
            mSplitOutput.update();
        }
    }

	private final class DistortionUpdateListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// applying the distortion immediately forces optimized output
			if (OPTION_DISTORTION_APPLY.equals(evt.getPropertyName())
					&& DISTORTION_APPLY_IMMEDIATELY.equals(evt.getNewValue()))
			{
				mModel.setOption(OPTION_JOB_OPTIMIZE_OUTPUT, "true"); //$NON-NLS-1$
				mOptimizeOutput.update();
			}

			// Null checks are needed because these fields exist only in template mode.
			if (mDistortionHorizontal != null)
				mDistortionHorizontal.update();

			if (mDistortionVertical != null)
				mDistortionVertical.update();
			
			mParameterManager.update();
		}
	}

	private final class SheetsNumberLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			// The cast assumes the OutputType option is a String; a null value does not match
			// "jdf", so the locking then depends only on the split type.
			return OUTPUTTYPE_JDF.equalsIgnoreCase((String)mModel.getOption(OPTION_JOB_OUTPUTTYPE)) ||
					!shouldEnableNumEdit();
		}
	}

	private final class SplitOutputLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			return OUTPUTTYPE_JDF.equalsIgnoreCase((String)mModel.getOption(OPTION_JOB_OUTPUTTYPE));
		}
	}

	private final class SheetsWarningRevealer implements TGC_IRevealer
	{
		public boolean isVisible()
		{
			// The warning appears only for split type BLOCK, and then whenever the block check
			// returns true, which includes every case where the sizes cannot be determined.
			return SPLITTYPE_FIRSTGRID.equalsIgnoreCase((String)mModel.getOption(OPTION_JOB_SPLITTYPE)) &&
					isGrid1BlockSizeFullPage();
		}
	}

	private final class CustomDistortionLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			return DISTORTION_SOURCE_TEMPLATE.equalsIgnoreCase((String)mModel.getOption(OPTION_DISTORTION_SOURCE));
		}
	}

	private boolean shouldEnableNumEdit()
	{
		final String splitType = (String)mModel.getOption(OPTION_JOB_SPLITTYPE);

		// Any split type other than OFF, AUTO or BLOCK enables the sheet-count field, so "SHEETS"
		// does, and so does a null value, because equalsIgnoreCase(null) is false for all three.
		return !(SPLITTYPE_OFF.equalsIgnoreCase(splitType) || SPLITTYPE_AUTOMATIC.equalsIgnoreCase(splitType) || SPLITTYPE_FIRSTGRID.equalsIgnoreCase(splitType));
	}

	/**
	 * If it is impossible to determine, true is returned.
	 */
	private boolean isGrid1BlockSizeFullPage()
	{
		try
		{
			// A scope given as a smart name cannot be resolved here, so the method answers true
			// without reading the grid.
			final String scope = (String)mModel.getOption("Fill.Scope");
			if (OptionsModelAccessor.isSmartName(scope))
				return true;

			GridOptionsModel gridModel = null;
			OptionsModelAccessor grid1Accessor = null;
			final boolean jobScope = "global".equalsIgnoreCase(scope);

			// GridSizeY always comes from grid 0; the block, gap and type settings come from grid
			// 0 too unless the scope is "global", in which case they are read from the job-level
			// model.
			gridModel = new GridOptionsModel(mModel, true);
			gridModel.selectGrid(0);
			grid1Accessor = new OptionsModelAccessor(gridModel, mModel.getTemplateNames());
			if (grid1Accessor.isOptionSmartName("GridSizeY"))
				return true;

			final Integer gridSizeY = grid1Accessor.getOptionInt("GridSizeY");
			if (null == gridSizeY)
				return true;

			if (jobScope)
				grid1Accessor = new OptionsModelAccessor(mModel);
			if (grid1Accessor.isOptionSmartName("Fill.BlockSize"))
				return true;

			Integer blockSize = grid1Accessor.getOptionInt("Fill.BlockSize");
			if (null == blockSize)
				return true;

			if (grid1Accessor.isOptionSmartName("Fill.BlockType"))
				return true;

			final String blockType = grid1Accessor.getOptionString("Fill.BlockType");
			// A "job" block type returns true at once. A "sheet" block type makes the block size
			// equal to one grid height, so without a gap the test below always passes.
			if ("job".equalsIgnoreCase(blockType))
				return true;
			if ("sheet".equalsIgnoreCase(blockType))
				blockSize = gridSizeY;

			if (grid1Accessor.isOptionSmartName("Fill.UseGap"))
				return true;

			// The gap counts only when UseGap is on; a smart-name or missing gap size gives true.
			Integer gap = 0;
			if (grid1Accessor.getOptionBoolean("Fill.UseGap"))
			{
				if (grid1Accessor.isOptionSmartName("Fill.GapSize"))
					return true;
				gap = grid1Accessor.getOptionInt("Fill.GapSize");
				if (null == gap)
					return true;
			}

			// Checks that a block plus its gap spans a whole number of grid rows. Example:
			// blockSize 6, gap 2, gridSizeY 4 gives 8 % 4 = 0, so true; with gap 1, 7 % 4 = 3, so
			// false. A gridSizeY of 0 throws ArithmeticException, which the catch turns into true.
			return (((blockSize + gap) % gridSizeY) == 0);
		}
		catch (Exception ex)
		{
			return true;
		}
	}

	/**
	 * Runs once, from the constructor. Listeners are never removed, so they live as long as the
	 * model.
	 */
	private void registerListeners()
    {
        final UpdateListener updateListener = new UpdateListener();
        mModel.addPropertyChangeListener(OPTION_JOB_OUTPUTTYPE, updateListener);
        mModel.addPropertyChangeListener(OPTION_JOB_SPLITTYPE, updateListener);
        mModel.addPropertyChangeListener(OPTION_JOB_PARALLEL_PROCESSING, updateListener);

        // listener for modifications in scope and block size
        mModel.addPropertyChangeListener("Fill.Scope", updateListener);
        // Both the Grids/0/ keys and the job-level Fill keys are observed, because
        // isGrid1BlockSizeFullPage reads block settings from one or the other depending on
        // Fill.Scope.
        mModel.addPropertyChangeListener("Grids/0/GridSizeY", updateListener);
        // Template changes get their own listener, which can also reset the die-shape mask source.
        mModel.addPropertyChangeListener(OPTION_JOB_TEMPLATE, new TemplateListener());
        mModel.addPropertyChangeListener("Grids/0/Fill.BlockSize", updateListener);
        mModel.addPropertyChangeListener("Grids/0/Fill.BlockType", updateListener);
        mModel.addPropertyChangeListener("Grids/0/Fill.UseGap", updateListener);
        mModel.addPropertyChangeListener("Grids/0/Fill.GapSize", updateListener);
        mModel.addPropertyChangeListener("Fill.BlockSize", updateListener);
        mModel.addPropertyChangeListener("Fill.BlockType", updateListener);
        mModel.addPropertyChangeListener("Fill.UseGap", updateListener);
        mModel.addPropertyChangeListener("Fill.GapSize", updateListener);

        final DistortionUpdateListener distortionUpdateListener = new DistortionUpdateListener();
        mModel.addPropertyChangeListener(OPTION_DISTORTION_SOURCE, distortionUpdateListener);
        mModel.addPropertyChangeListener(OPTION_DISTORTION_APPLY, distortionUpdateListener);
        // OptimizeOutput is observed here as well, so its lock is refreshed when the user changes
        // it directly.
        mModel.addPropertyChangeListener(OPTION_JOB_OPTIMIZE_OUTPUT, distortionUpdateListener);
    }

}
