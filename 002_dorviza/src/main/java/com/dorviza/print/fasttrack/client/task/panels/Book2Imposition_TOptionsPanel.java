/*
 * Builds and refreshes the option panel for a book-to-imposition task. It covers the output name,
 * the template and mark-root locations, three check boxes, and the assembly and work-sheet
 * choices. On each update() the panel first normalizes the option values, builds its controls
 * once, then has every control and the parameter manager re-read the model. Lockers registered
 * with the parameter manager tie the assembly container to the Dynamic option, and the work-sheet
 * container to either Dynamic or the CUT_AND_STACK assembly. An option-change listener re-runs the
 * manager so those links follow later edits.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.Book2ImpositionTicketParameters;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class Book2Imposition_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Registers the translation databases when the class loads, so they are present before
     * initialize() calls Loc.translate for labels.
     */
    static
    {
        Loc.addDatabase("tgc");
        Loc.addDatabase("fasttrack_task");
        Loc.addDatabase("fasttrack_plugins");
    }

    /**
     * Set after the first initialize() call, so the controls, layout, lockers and listener are
     * created only once per panel.
     */
    private boolean mInitialized = false;
    private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

    private TGC_TSmartDestinationSelector mTemplateBrowse;

    private TGC_TCheckBox mAddBlanks;
    private TGC_TCheckBox mDynamic;
    private TGC_TCheckBox mRemoveBook;

    private TGC_TTemplateText mOutputName;

    private TGC_TSmartDestinationSelector mMarkBrowse;

    private TGC_TSmartCombo mAssemblySelector;
    private TGC_TSmartCombo mWorkSheetSelector;
    private Book2Imposition_TOptionsModel mModel;

    public Book2Imposition_TOptionsPanel() {
        super(new Book2Imposition_TOptionsModel());
        // Keeps a typed reference to the model given to the superclass, for the job-folder lookup
        // and listener registration below.
        this.mModel = (Book2Imposition_TOptionsModel)super.getModel();
    }

    public void update() {
        // Stores false for a missing Dynamic option, so the check box and the Dynamic locker read
        // a Boolean rather than null.
        if (this.mModel.getOption("Dynamic") == null) {
            this.mModel.setOption("Dynamic", false);
        }
        // An Integer here is turned into its name through the ticket-parameter helper before the
        // combo reads it. The combo's value list holds only the string names, so this must run
        // before mAssemblySelector.update().
        Object oAssembly = this.mModel.getOption("ASSEMBLY");
        if (oAssembly instanceof Integer) {
            String assembly = Book2ImpositionTicketParameters.toAssembly((Integer)oAssembly);
            this.mModel.setOption("ASSEMBLY", assembly);
        }
        // Same conversion for the work-sheet option, matching the five string names given to
        // mWorkSheetSelector.
        Object oWorkSheet = this.mModel.getOption("WORK_SHEET");
        if (oWorkSheet instanceof Integer) {
            String workSheet = Book2ImpositionTicketParameters.toWorkSheet((Integer)oWorkSheet);
            this.mModel.setOption("WORK_SHEET", workSheet);
        }

        // Controls are created lazily on the first update, so every later line in this method
        // relies on initialize() having run.
        if (!this.mInitialized) {
            initialize();
            this.mInitialized = true;
        }

        updateTemplateBrowse();
        updateMarkBrowse();
        this.mOutputName.update();
        this.mAddBlanks.update();
        this.mDynamic.update();
        this.mRemoveBook.update();

        this.mAssemblySelector.update();
        this.mWorkSheetSelector.update();

        // Runs last, after every control has refreshed, so the lockers see the normalized option
        // values.
        this.mParameterManager.update();
    }

    public void launch() {
    }

    private void initialize() {
        T_TName template = getModel().getTemplateNames();

        // Newline and tab are refused so the imposition name stays on one line.
        char[] illegalChars = { '\n', '\t' };
        this.mOutputName = new TGC_TTemplateText(getModel(), "OUTPUTNAME", 10);
        this.mOutputName.setIllegalCharacterSet(illegalChars);
        this.mOutputName.setTemplate(template);
        this.mOutputName.setAllowPublicParameterSupport(false);

        this.mTemplateBrowse = new TGC_TSmartDestinationSelector(getModel(), "Template");
        this.mTemplateBrowse.setColumns(10);
        this.mTemplateBrowse.setTemplate(template);

        this.mMarkBrowse = new TGC_TSmartDestinationSelector(getModel(), "MARK_ROOT");
        this.mMarkBrowse.setDisplayName(Loc.translate("ft_task.publishable.markrootpath"));
        this.mMarkBrowse.setColumns(10);
        this.mMarkBrowse.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
        this.mMarkBrowse.setTemplate(template);

        this.mAddBlanks = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.add.blanks"), "AddBlanks", false);

        this.mRemoveBook = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.remove.runlist"), "REMOVE_BOOK", false);
        this.mRemoveBook.setAllowPublicParameterSupport(false);

        this.mDynamic = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.dynamic"), "Dynamic", false);
        this.mDynamic.setAllowPublicParameterSupport(false);

        // The value vector and the translated label array are matched by position: PERFECT_BOUND
        // shows ASSEMBLY_PB_KEY, and AUTO shows ASSEMBLY_AUTO_KEY. Adding a value means adding its
        // label at the same index.
        this.mAssemblySelector = new TGC_TSmartCombo(getModel(), "ASSEMBLY", new Vector(Arrays.asList(new String[] { "PERFECT_BOUND", "SADDLE_STITCHED", "CUT_AND_STACK", "AUTO" })), new String[] { Loc.translate("ASSEMBLY_PB_KEY"), Loc.translate("ASSEMBLY_SS_KEY"), Loc.translate("ASSEMBLY_CS_KEY"), Loc.translate("ASSEMBLY_AUTO_KEY") }, template);

        // Not editable, so the option can only take one of the four listed names.
        this.mAssemblySelector.setEditable(false);
        this.mAssemblySelector.setDisplayName(Loc.translate("ft_task.publishable.ASSEMBLY"));

        // Positions 0 to 4 pair NONE to LAST with WORK_SHEET_0_KEY to WORK_SHEET_4_KEY, matching
        // the numbered labels.
        this.mWorkSheetSelector = new TGC_TSmartCombo(getModel(), "WORK_SHEET", new Vector(Arrays.asList(new String[] { "NONE", "FIRST", "SECOND", "ONE_BUT_LAST", "LAST" })), new String[] { Loc.translate("WORK_SHEET_0_KEY"), Loc.translate("WORK_SHEET_1_KEY"), Loc.translate("WORK_SHEET_2_KEY"), Loc.translate("WORK_SHEET_3_KEY"), Loc.translate("WORK_SHEET_4_KEY") }, template);

        this.mWorkSheetSelector.setEditable(false);
        this.mWorkSheetSelector.setDisplayName(Loc.translate("ft_task.publishable.OPTIMIZE_SHEET"));

        TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
        TGC_TParameterContainer assemblyContainer = new TGC_TParameterContainer(parameterGroup, this.mAssemblySelector, Loc.translate("ft_task.assembly"));

        TGC_TParameterContainer optimizeSheetCombo = new TGC_TParameterContainer(parameterGroup, this.mWorkSheetSelector, Loc.translate("ft_task.optimize_sheet"));

        JPanel controlPanel = new JPanel();
        controlPanel.setOpaque(false);
        // Axis constant 3 is BoxLayout.PAGE_AXIS, which stacks the rows top to bottom.
        controlPanel.setLayout(new BoxLayout(controlPanel, 3));

        controlPanel.add(new TGC_TParameterContainer(parameterGroup, this.mOutputName, Loc.translate("ft_task.label.IMPOSITION_NAME"), true));
        controlPanel.add(new TGC_TParameterContainer(parameterGroup, this.mTemplateBrowse, Loc.translate("ft_task.add.imposition.template"), true));
        controlPanel.add(new TGC_TParameterContainer(parameterGroup, this.mMarkBrowse, Loc.translate("ft_task.markrootpath"), true));

        controlPanel.add(new TGC_TParameterContainer(parameterGroup, this.mAddBlanks));
        controlPanel.add(new TGC_TParameterContainer(parameterGroup, this.mRemoveBook));

        // A 32-pixel gap separates the output settings above from the Dynamic, assembly and
        // work-sheet block below.
        controlPanel.add(Box.createVerticalStrut(32));
        controlPanel.add(new TGC_TParameterContainer(parameterGroup, this.mDynamic));
        controlPanel.add(assemblyContainer);
        controlPanel.add(optimizeSheetCombo);

        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        setLayout(new BorderLayout());
        // "First" is BorderLayout.PAGE_START, which pins the stacked controls to the top of the
        // panel.
        add(controlPanel, "First");

        // Locker bound to the Dynamic option with the value FALSE; it is shared by the assembly
        // container and the compound lock.
        TGC_TParameterLocker dynamicLocker = new TGC_TParameterLocker(getModel(), "Dynamic", Boolean.FALSE);

        // Combines the Dynamic locker with one for ASSEMBLY equal to CUT_AND_STACK using OR. The
        // work-sheet choice therefore depends on both options.
        TGC_TCompoundLocker optimizeLock = new TGC_TCompoundLocker(dynamicLocker, new TGC_TParameterLocker(getModel(), "ASSEMBLY", "CUT_AND_STACK"), TGC_TCompoundLocker.Operator.OR);

        this.mParameterManager.addLocker(assemblyContainer, dynamicLocker);
        this.mParameterManager.addLocker(optimizeSheetCombo, optimizeLock);

        this.mModel.addOptionChangeListener(new OptionChangedHandler());
    }

    private void updateTemplateBrowse() {
        // A BG_TURL value is rewritten as its path string in the model, and the URL becomes the
        // browse start point. Any other value, null included, makes the selector start at the job
        // folder's URL.
        Object oBrowseVal = getModel().getOption("Template");
        if (oBrowseVal == null || !(oBrowseVal instanceof BG_TURL))
        {
            this.mTemplateBrowse.setBrowseStartPoint(this.mModel.GetJobFolder().GetUrl(), "");
        }
        else {
            BG_TURL old_url = (BG_TURL)oBrowseVal;

            String str = old_url.GetPath();
            this.mModel.setOption("Template", str);

            this.mTemplateBrowse.setBrowseStartPoint(old_url, "");
        }
        this.mTemplateBrowse.update();
    }

    private void updateMarkBrowse()
    {
        // Same handling as the template option, applied to the mark-root directory option.
        Object oBrowseVal = getModel().getOption("MARK_ROOT");
        if (oBrowseVal == null || !(oBrowseVal instanceof BG_TURL))
        {
            this.mMarkBrowse.setBrowseStartPoint(this.mModel.GetJobFolder().GetUrl(), "");
        }
        else {
            BG_TURL old_url = (BG_TURL)oBrowseVal;

            String str = old_url.GetPath();
            this.mModel.setOption("MARK_ROOT", str);

            this.mMarkBrowse.setBrowseStartPoint(old_url, "");
        }
        this.mMarkBrowse.update();
    }

    private class OptionChangedHandler
            implements TGF_IOptionChangeListener
    {
        private OptionChangedHandler()
        {
        }

        /**
         * Every option change re-evaluates all lockers. A change to Dynamic or ASSEMBLY is thus
         * reflected without a full update().
         */
        public void optionChange(TGF_TOptionChangeEvent event)
        {
            Book2Imposition_TOptionsPanel.this.mParameterManager.update();
        }
    }
}
