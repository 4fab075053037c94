/*
 * Builds a three-tab options panel (general, production, transformation) whose fields each edit
 * one named option in a TGF_TDefaultOptionsModel. The UI is built lazily on the first update call.
 * After that, each update pushes model values into every field and then into the parameter
 * manager. Lists of devices, job specs, media, color strategies and inks come from data providers
 * that query a device proxy, file server or color proxy once and cache the result. A listener on
 * the model rebuilds the dependent providers when the device name or color strategy option
 * changes, so cached lists are replaced rather than refreshed.
 */
package com.dorviza.server.dev.jdf.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.measure.BG_TMeasureFormat;
import com.barco.bg.core.server.ui.general.measure.BG_TUnitFormatSymbols;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_NumericUnitEditField;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector5;
import com.barco.bg.core.server.ui.tgc.TGC_TDefaultSelectProviderAdapter;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextFieldContainer;
import com.barco.bg.core.server.ui.tgc.format.TGC_NumericUnitEditFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;
import com.dorviza.server.dev.clt.DEV_TDevice;
import com.dorviza.server.dev.clt.DEV_TProxy;

import java.awt.BorderLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;

public class DEV_TSubmit2HPPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Option key for the chosen device name. getSelectedDevice reads it, and OptionChangeHandler
     * watches it to rebuild the device-bound providers.
     */
    private static final String DEVICE_NAME = "DeviceName";
    private static final String JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC = "jdfpanel.placeholder.FromJobSpec";
    private static final String JDFPANEL_COLUMN_NAME = "jdfpanel.column.name";
    /**
     * Option key for the chosen color strategy. Its value is a product ID that
     * ColorStrategySelectProvider.getInkSet matches, and a change to it rebuilds the die-cut
     * output ink provider.
     */
    private static final String COLOR_STRATEGY = "ColorStrategy";
    /**
     * Server name that every data provider here returns from getRPCServer.
     */
    private static final String DEVICES = "Devices";

    /**
     * Guards the one-time UI build in update. The panel and provider fields below stay null until
     * it is set.
     */
    private boolean mInitialized = false;
    private GeneralPanel mGeneralPanel;
    private ProductionPanel mProductionPanel;
    private TransformationPanel mTransformationPanel;
    private TGC_TParameterManager mParameterManager;
    private SN_TModel mTemplateModel;
    /**
     * Used by the device combo and by getSelectedDevice, so initialize creates it before any
     * sub-panel.
     */
    private JDFDeviceDataProvider mJDFDeviceProvider;
    /**
     * Set by ProductionPanel.updateColorStrategyProvider and handed to each new
     * DieCutOutputInkProvider, which reads ink sets from it.
     */
    private ColorStrategySelectProvider mColorStrategyProvider;

    static
    {
        // Registers the jdfpanel translation database once, when the class loads, so that every
        // Loc.translate call with a jdfpanel key can resolve.
        Loc.addDatabase("jdfpanel");
    }

    public DEV_TSubmit2HPPanel()
    {
        // The panel always works on its own OptionsModel, which update and every inner panel reach
        // through getModel.
        super(new OptionsModel());
    }

    @Override
    public void update()
    {
        // The UI is built on the first update rather than in the constructor, because initialize
        // reads template names, chain inputs and the proxy provider from the model.
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }
        // Each tab refreshes its own fields first. The parameter manager runs last so its
        // validators and lockers see the new values.
        mGeneralPanel.update();
        mProductionPanel.update();
        mTransformationPanel.update();
        mParameterManager.update();
    }

    @Override
    public void launch()
    {
        // Only the due date selector has a launch step. This relies on update having run first,
        // since mGeneralPanel is null before initialize.
        mGeneralPanel.launch();
    }

    @Override
    public boolean isPackable()
    {
        return true;
    }

    /**
     * Steps run in a fixed order. The template model and device provider come first because the
     * tab constructors read them. The parameter manager comes next, since the constructors
     * register validators and lockers with it. The tabs follow, and the change listener is added
     * last so that no event arrives before every tab exists.
     */
    private void initialize()
    {
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        mJDFDeviceProvider = null;
        try
        {
            // If no device proxy can be obtained, getDeviceProxy returns null and the provider is
            // still built. Its first device query then fails inside getDevices and an empty list
            // is cached.
            mJDFDeviceProvider = new JDFDeviceDataProvider(getDeviceProxy());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mParameterManager = new TGC_TParameterManager();

        mGeneralPanel = new GeneralPanel();
        mProductionPanel = new ProductionPanel();
        mTransformationPanel = new TransformationPanel();

        BG_TTabbedPane tabs = new BG_TTabbedPane();
        tabs.add(Loc.translate("jdfpanel.tab.General"), mGeneralPanel);
        tabs.add(Loc.translate("jdfpanel.tab.Production"), mProductionPanel);
        tabs.add(Loc.translate("jdfpanel.tab.Transformation"), mTransformationPanel);

        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);

        // The cast holds because the constructor always passes an OptionsModel, which extends
        // TGF_TDefaultOptionsModel.
        final TGF_TDefaultOptionsModel model = (TGF_TDefaultOptionsModel) getModel();
        model.addOptionChangeListener(new OptionChangeHandler());
    }

    /**
     * Looks the device proxy up as a resource of the model's proxy provider. Any failure,
     * including a provider that is not a BG_IResourceContainer, is printed and yields null, which
     * callers pass on to the providers unchanged.
     */
    private DEV_TProxy getDeviceProxy()
    {
        try
        {
            return (DEV_TProxy) ((BG_IResourceContainer) getModel().GetProxyProvider())
                    .getResource(DEV_TProxy.class);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Matches the DeviceName option against the cached device list by exact, case-sensitive name.
     * It returns null when no name is set or the name is not listed, and the providers then query
     * all devices of the type.
     */
    private DEV_TDevice getSelectedDevice()
    {
        final String deviceName = (String) getModel().getOption(DEVICE_NAME);
        // getDevices fills its cache on first use, so this may issue the device list query.
        for (DEV_TDevice device : mJDFDeviceProvider.getDevices())
        {
            if (device.getName().equals(deviceName))
            {
                return device;
            }
        }
        return null;
    }

    /**
     * Options model for this panel. Public parameters are allowed, and the output section is
     * always reported as disabled.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        public OptionsModel()
        {
            setAllowPublicParameters(true);
        }

        @Override
        public boolean IsOutputSectionDisabled()
        {
            return true;
        }

        @Override
        public void update()
        {
            // Seeds PrintJobName and AutoArchive with empty strings only when absent. An empty
            // AutoArchive matches the first combo entry, which is shown as use default.
            setOptionIfAbsent("PrintJobName", "");
            setOptionIfAbsent("AutoArchive", "");
        }
    }

    /**
     * First tab: device, due date, job spec, print job name, comments and auto archive. Each is
     * bound to the model option named in its constructor.
     */
    private class GeneralPanel extends BG_TPageBox
    {
        private TGC_TSmartCombo mDevice;
        private TGC_TDateSelector5 mDueDate;
        private TGC_TTemplateTextField mJobSpec;
        private TGC_TTemplateTextField mPrintJobName;
        private TGC_TTemplateTextField mComments;
        private TGC_TSmartCombo mAutoArchive;

        private GeneralPanel()
        {
            setBorder(BG_TBorderFactory.createDefaultTabBorder());
            // The combo is filled from mJDFDeviceProvider, so it lists device names only, and the
            // chosen name is stored under the DeviceName option.
            mDevice = new TGC_TSmartCombo(getModel(), DEVICE_NAME, mJDFDeviceProvider, mTemplateModel.GetTName());
            mDevice.setEditable(false);
            mDevice.setDisplayName(Loc.translate("jdfpanel.publishable.DEVICE"));
            mDevice.setUnavailableChoiceAllowed(true);
            mDevice.setAutoSelectAllowed(false);
            mDevice.setPlaceholderText(Loc.translate("jdfpanel.nojdfsel"));
            mDevice.setEmptyListText(Loc.translate("jdfpanel.nojdf"));
            // The open list shows up to 30 rows before it scrolls.
            mDevice.getCombo()
                    .setMaximumRowCount(30);

            mDueDate = new TGC_TDateSelector5(getModel(), "DueDate", mTemplateModel, true);
            mDueDate.setDisplayName(Loc.translate("jdfpanel.publishable.DUEDATE"));

            mJobSpec = new TGC_TTemplateTextField(getModel(), "PrintJobPreset", mTemplateModel);
            mJobSpec.setColumns(30);
            mJobSpec.setDisplayName(Loc.translate("jdfpanel.publishable.JOBSPEC"));
            mJobSpec.setPlaceholderText(Loc.translate("jdfpanel.placeholder.JobSpec"));
            // Must run after mJobSpec is created. OptionChangeHandler calls it again whenever the
            // device name changes.
            updateJobSpecProvider();

            mPrintJobName = new TGC_TTemplateTextField(getModel(), "PrintJobName", mTemplateModel);
            mPrintJobName.setColumns(40);
            mPrintJobName.setDisplayName(Loc.translate("jdfpanel.publishable.PRINTJOBNAME"));
            mPrintJobName.setPlaceholderText(Loc.translate("jdfpanel.placeholder.FROM_INPUT"));

            mComments = new TGC_TTemplateTextField(getModel(), "Comments", mTemplateModel, false);
            mComments.DefineIllegalCharacters(new char[0]);
            mComments.setPlaceholderText(Loc.translate(JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC));
            mComments.setDisplayName(Loc.translate("jdfpanel.publishable.COMMENTS"));
            mComments.setColumns(40);
            mComments.setRows(4);

            // The stored values and the display strings are paired by index: "" shows as use
            // default, "true" as yes and "false" as no. Both lists must stay in the same order.
            final Vector<String> values = new Vector<String>(3);
            values.add("");
            values.add("true");
            values.add("false");

            final Vector<String> displays = new Vector<String>(values.size());
            displays.add(Loc.translate("jdfpanel.autoarchive.usedefault"));
            displays.add(Loc.translate("jdfpanel.autoarchive.yes"));
            displays.add(Loc.translate("jdfpanel.autoarchive.no"));
            mAutoArchive = new TGC_TSmartCombo(getModel(), "AutoArchive", values, displays.toArray(new String[displays.size()]), mTemplateModel.GetTName());
            mAutoArchive.setEditable(false);
            mAutoArchive.setColumns(25);

            final TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            final TGC_TParameterContainer deviceContainer = new TGC_TParameterContainer(group, mDevice, Loc.translate("jdfpanel.label.DEVICE"));
            add(deviceContainer);
            add(new TGC_TParameterContainer(group, mDueDate, Loc.translate("jdfpanel.label.DUEDATE"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(group, mJobSpec.getScrollPane(), Loc.translate("jdfpanel.label.JOBSPEC"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(group, mPrintJobName.getScrollPane(), Loc.translate("jdfpanel.label.PRINTJOBNAME"), true));
            add(new TGC_TParameterContainer(group, new TGC_TTemplateTextFieldContainer(mComments), Loc.translate("jdfpanel.label.COMMENTS"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(group, mAutoArchive, Loc.translate("jdfpanel.label.AUTOARCHIVE"), false));

            // Registers the device combo as a validator on the device row's label, so the
            // parameter manager checks the combo on each of its updates.
            mParameterManager.addValidator(deviceContainer.getLabel(), new TGC_TComboBoxValidator(mDevice.getCombo()));
        }

        /**
         * Copies the current model values into every field of this tab. The outer update calls it
         * once the tab exists.
         */
        private void update()
        {
            mDevice.update();
            mDueDate.update();
            mJobSpec.update();
            mPrintJobName.update();
            mComments.update();
            mAutoArchive.update();
        }

        private void launch()
        {
            mDueDate.launch();
        }

        /**
         * Replaces the job spec provider with one bound to the device selected right now.
         * JobSpecDataProvider fixes its device at construction, so a device change needs a new
         * instance.
         */
        private void updateJobSpecProvider()
        {
            mJobSpec.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(
                    new JobSpecDataProvider(getDeviceProxy(), getSelectedDevice()),
                    Loc.translate("jdfpanel.label.selectjobspec"),
                    Loc.translate("jdfpanel.column.name")));
        }

    }

    /**
     * Second tab: copies, media, color strategy, lead-in and lead-out sheet counts, and die-cut
     * input and output inks.
     */
    private class ProductionPanel extends BG_TPageBox
    {
        private TGC_TTemplateTextField mCopies;
        private TGC_TTemplateTextField mMedia;
        private TGC_TTemplateTextField mColorStrategies;
        private TGC_TTemplateTextField mLeadInSheets;
        private TGC_TTemplateTextField mLeadOutSheets;
        private TGC_TTemplateTextField mDieCutInputInk;
        private BG_TInfoPane mDieCutInputInkInfo;
        private TGC_TTemplateTextField mDieCutOutputInk;

        private ProductionPanel()
        {
            setBorder(BG_TBorderFactory.createDefaultTabBorder());

            // The copies field and both lead sheet fields share one format that parses integers
            // only and has a minimum value of 0, both in the plain Unit.
            final SN_TMeasureFormat numberFormat = new SN_TMeasureFormat(new Unit(), new Unit());
            numberFormat.setParseIntegerOnly(true);
            numberFormat.setMinimumValue(new Measure(0.0, new Unit()));

            mCopies = new TGC_TTemplateTextField(getModel(), "Copies", mTemplateModel);
            mCopies.setFormat(numberFormat);
            mCopies.setDisplayName(Loc.translate("jdfpanel.publishable.COPIES"));
            mCopies.setPlaceholderText(Loc.translate("jdfpanel.placeholder.FROM_INPUT"));
            // The copies value is typed as an unsigned 32-bit integer, as are the two lead sheet
            // counts below.
            mCopies.setTypeInfo(new AT_TSimpleType(AT_TSimpleType.Type.UInt32, true));

            mMedia = new TGC_TTemplateTextField(getModel(), "Media", mTemplateModel);
            mMedia.setColumns(30);
            mMedia.setDisplayName(Loc.translate("jdfpanel.publishable.MEDIA"));
            mMedia.setPlaceholderText(Loc.translate(JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC));
            // Builds the media list for the device selected at this moment. OptionChangeHandler
            // rebuilds it on a device change.
            updateMediaSelectProvider();

            mColorStrategies = new TGC_TTemplateTextField(getModel(), COLOR_STRATEGY, mTemplateModel);
            mColorStrategies.setColumns(30);
            mColorStrategies.setDisplayName(Loc.translate("jdfpanel.publishable.COLORSTRATEGY"));
            mColorStrategies.setPlaceholderText(Loc.translate(JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC));
            // Must run before updateDieCutOutputInkProvider below, which reads
            // mColorStrategyProvider.
            updateColorStrategyProvider();

            mLeadInSheets = new TGC_TTemplateTextField(getModel(), "NLeadInSheets", mTemplateModel);
            mLeadInSheets.setFormat(numberFormat);
            mLeadInSheets.setDisplayName(Loc.translate("jdfpanel.publishable.NLeadInSheets"));
            mLeadInSheets.setPlaceholderText(Loc.translate(JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC));
            mLeadInSheets.setTypeInfo(new AT_TSimpleType(AT_TSimpleType.Type.UInt32, true));

            mLeadOutSheets = new TGC_TTemplateTextField(getModel(), "NLeadOutSheets", mTemplateModel);
            mLeadOutSheets.setFormat(numberFormat);
            mLeadOutSheets.setDisplayName(Loc.translate("jdfpanel.publishable.NLeadOutSheets"));
            mLeadOutSheets.setPlaceholderText(Loc.translate(JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC));
            mLeadOutSheets.setTypeInfo(new AT_TSimpleType(AT_TSimpleType.Type.UInt32, true));

            mDieCutInputInk = new TGC_TTemplateTextField(getModel(), "DieCutInputInk", mTemplateModel);
            mDieCutInputInk.setDisplayName(Loc.translate("jdfpanel.publishable.DieCutInputInk"));
            mDieCutInputInk.setPlaceholderText(Loc.translate(JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC));
            // The input ink field takes several values. The info pane built next wraps it with a
            // hint about comma-separated cut inks.
            mDieCutInputInk.setMultiValue(true);
            updateDieCutInputInkProvider();
            mDieCutInputInkInfo = new BG_TInfoPane(mDieCutInputInk.getScrollPane(), Loc.translate("jdfpanel.commaseparatedcutinkhint"));

            mDieCutOutputInk = new TGC_TTemplateTextField(getModel(), "DieCutOutputInk", mTemplateModel);
            mDieCutOutputInk.setDisplayName(Loc.translate("jdfpanel.publishable.DieCutOutputInk"));
            mDieCutOutputInk.setPlaceholderText(Loc.translate(JDFPANEL_PLACEHOLDER_FROM_JOB_SPEC));
            updateDieCutOutputInkProvider();

            final TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            // Both die-cut rows are kept in locals so that lockers can be attached to them after
            // they are added.
            final TGC_TParameterContainer dieCutInks = new TGC_TParameterContainer(group, mDieCutInputInkInfo, Loc.translate("jdfpanel.label.DieCutInputInk"), true);
            final TGC_TParameterContainer dieCutOutInks = new TGC_TParameterContainer(group, mDieCutOutputInk.getScrollPane(), Loc.translate("jdfpanel.label.DieCutOutputInk"), true);

            add(new TGC_TParameterContainer(group, mCopies.getScrollPane(), Loc.translate("jdfpanel.label.COPIES"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(group, mMedia.getScrollPane(), Loc.translate("jdfpanel.label.MEDIA"), true));
            add(new TGC_TParameterContainer(group, mColorStrategies.getScrollPane(), Loc.translate("jdfpanel.label.COLORSTRATEGY"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(group, mLeadInSheets.getScrollPane(), Loc.translate("jdfpanel.label.NLEADINSHEETS"), true));
            add(new TGC_TParameterContainer(group, mLeadOutSheets.getScrollPane(), Loc.translate("jdfpanel.label.NLEADOUTSHEETS"), true));
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(dieCutInks);
            add(Box.createVerticalStrut(7));
            add(dieCutOutInks);

            // Each die-cut row gets its own locker instance. Both lockers read the same two lead
            // sheet options, so the rows lock and unlock together.
            mParameterManager.addLocker(dieCutInks, new DieCutLayoutInksLocker());
            mParameterManager.addLocker(dieCutOutInks, new DieCutLayoutInksLocker());
        }

        private void update()
        {
            mCopies.update();
            mMedia.update();
            mColorStrategies.update();
            mLeadInSheets.update();
            mLeadOutSheets.update();
            mDieCutInputInk.update();
            mDieCutOutputInk.update();
        }

        /**
         * Rebuilds the media provider for the current device. The four column titles line up by
         * index with the four formatters that MediaSelectProvider creates: name, size, thickness
         * and details.
         */
        private void updateMediaSelectProvider()
        {
            // Obtain columns
            final String media = Loc.translate("jdfpanel.label.selecthpmedia");
            final String[] columns =
                    new String[]{
                            Loc.translate("jdfpanel.column.name"),
                            Loc.translate("jdfpanel.column.size"),
                            Loc.translate("jdfpanel.column.thickness"),
                            Loc.translate("jdfpanel.column.details"),
                    };
            mMedia.setSelectProvider(new MediaSelectProvider(getDeviceProxy(), getSelectedDevice(), media, columns));
        }

        /**
         * Creates a new color strategy provider for the current device and keeps it in
         * mColorStrategyProvider for updateDieCutOutputInkProvider. The two column titles match
         * its product ID and ink set formatters.
         */
        private void updateColorStrategyProvider()
        {
            // Obtain columns
            final String colorstrategy = Loc.translate("jdfpanel.label.selectcolorstrategy");
            final String[] columns =
                    new String[]{
                            Loc.translate("jdfpanel.column.name"),
                            Loc.translate("jdfpanel.column.inkset"),
                    };
            mColorStrategyProvider = new ColorStrategySelectProvider(getDeviceProxy(), getSelectedDevice(), colorstrategy, columns);
            mColorStrategies.setSelectProvider(mColorStrategyProvider);
        }

        private void updateDieCutInputInkProvider()
        {
            // The input ink list is built from the chain inputs the model holds when this runs.
            // Option changes never rebuild it.
            final DieCutInputInkProvider dataProvider = new DieCutInputInkProvider();
            dataProvider.setProxyProvider(getModel().GetProxyProvider());
            dataProvider.setInputs(getModel().getChainInputs());
            mDieCutInputInk.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(dataProvider,
                                                                                    Loc.translate("jdfpanel.label.selectdiecutinput"),
                                                                                    Loc.translate("jdfpanel.column.diecutinputink")));
        }

        /**
         * Binds a new output ink provider to the current ColorStrategy option and to the current
         * color strategy provider, from whose ink set the ink names are derived.
         */
        private void updateDieCutOutputInkProvider()
        {
            final DieCutOutputInkProvider dataProvider = new DieCutOutputInkProvider();
            dataProvider.setColorStrategy((String) getModel().getOption(COLOR_STRATEGY));
            dataProvider.setColorStrategyProvider(mColorStrategyProvider);
            mDieCutOutputInk.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(dataProvider,
                                                                                    Loc.translate("jdfpanel.label.selectdiecutoutput"),
                                                                                    Loc.translate("jdfpanel.column.diecutoutputink")));
        }
    }

    /**
     * Third tab: rotation and mirror choices.
     */
    private class TransformationPanel extends BG_TPageBox
    {
        private final TGC_TSmartCombo iRotation;
        private final TGC_TSmartCombo iMirror;

        private TransformationPanel()
        {
            setBorder(BG_TBorderFactory.createDefaultTabBorder());

            // The stored values and the display keys are paired by index: "" goes with the none
            // key, and "90" is stored for the 90 entry. Keep both lists in the same order.
            final Vector<String> rotationChoices = new Vector<String>(5);
            rotationChoices.add("");
            rotationChoices.add("0");
            rotationChoices.add("90");
            rotationChoices.add("180");
            rotationChoices.add("270");
            final Vector<String> rotationDisplays = new Vector<String>(rotationChoices.size());
            rotationDisplays.add(Loc.translate("jdfpanel.choice.none"));
            rotationDisplays.add(Loc.translate("jdfpanel.choice.0"));
            rotationDisplays.add(Loc.translate("jdfpanel.choice.90"));
            rotationDisplays.add(Loc.translate("jdfpanel.choice.180"));
            rotationDisplays.add(Loc.translate("jdfpanel.choice.270"));
            iRotation = new TGC_TSmartCombo(getModel(),
                    "Rotation",
                    rotationChoices,
                    rotationDisplays.toArray(new String[rotationDisplays.size()]),
                    mTemplateModel.GetTName());
            iRotation.setEditable(false);
            iRotation.setColumns(25);

            // Mirror uses the same pairing: "" with none, "false" with no and "true" with yes.
            // This order differs from the auto archive combo, where yes comes before no.
            final Vector<String> mirrorChoices = new Vector<String>(3);
            mirrorChoices.add("");
            mirrorChoices.add("false");
            mirrorChoices.add("true");
            final Vector<String> mirrorDisplays = new Vector<String>(mirrorChoices.size());
            mirrorDisplays.add(Loc.translate("jdfpanel.choice.none"));
            mirrorDisplays.add(Loc.translate("jdfpanel.choice.no"));
            mirrorDisplays.add(Loc.translate("jdfpanel.choice.yes"));
            iMirror = new TGC_TSmartCombo(getModel(),
                    "Mirror",
                    mirrorChoices,
                    mirrorDisplays.toArray(new String[mirrorDisplays.size()]),
                    mTemplateModel.GetTName());
            iMirror.setEditable(false);
            iMirror.setColumns(25);

            final TGC_TParameterGroup group = new TGC_TParameterGroup();
            add(new TGC_TParameterContainer(group, iRotation, Loc.translate("jdfpanel.label.ROTATION"), true));
            add(new TGC_TParameterContainer(group, iMirror, Loc.translate("jdfpanel.label.MIRROR"), true));
        }

        private void update()
        {
            iRotation.update();
            iMirror.update();
        }
    }

    /**
     * Listens to every option change in the model, keeping the validators, lockers and dependent
     * lists in step with it.
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        @Override
        public void optionChange(TGF_TOptionChangeEvent event)
        {
            // Runs on any change. For example, setting both lead sheet counts to "0" locks the
            // die-cut rows here.
            mParameterManager.update();

            // A new device makes every device-bound list stale. The color strategy provider is
            // rebuilt before the output ink provider so that the latter receives the new one.
            if (DEVICE_NAME.equals(event.getOptionName()))
            {
                mGeneralPanel.updateJobSpecProvider();
                mProductionPanel.updateMediaSelectProvider();
                mProductionPanel.updateColorStrategyProvider();
                mProductionPanel.updateDieCutOutputInkProvider();
            }
            else if (COLOR_STRATEGY.equals(event.getOptionName()))
            {
                // Only the output inks depend on the strategy, and they are recomputed from the
                // new strategy's ink set.
                mProductionPanel.updateDieCutOutputInkProvider();
            }
        }
    }

    /**
     * Example: NLeadInSheets "0" and NLeadOutSheets "0" lock the die-cut rows. "0" and "2" leave
     * them unlocked, and so does an unset option, because only the exact string "0" counts.
     */
    private class DieCutLayoutInksLocker implements TGC_ILocker
    {
        @Override
        public boolean isLocked()
        {
            final Object nLeadInSheets = getModel().getOption("NLeadInSheets");
            final Object nLeadOutSheets = getModel().getOption("NLeadOutSheets");
            return "0".equals(nLeadInSheets) && "0".equals(nLeadOutSheets);
        }
    }

    /**
     * Supplies device names for the device combo. The device list is fetched once from the proxy
     * and kept for the provider's lifetime. The RPC methods describe the same query as a server
     * call: listDeviceNames on Devices, with the device type as P1.
     */
    private static class JDFDeviceDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
    {
        private DEV_TProxy mDeviceProxy;
        private List<DEV_TDevice> mDevices;

        public JDFDeviceDataProvider(DEV_TProxy deviceProxy)
        {
            mDeviceProxy = deviceProxy;
        }

        @Override
        public Vector<?> getChoices(boolean refresh)
        {
            final List<DEV_TDevice> devices = getDevices();

            final Vector<String> available = new Vector<String>(devices.size());
            for (DEV_TDevice device : devices)
            {
                available.add(device.getName());
            }
            return available;
        }

        /**
         * The first call lists devices of the fixed type. On any failure, including a null proxy,
         * the error is printed and an empty list is cached, so later calls do not retry.
         */
        private List<DEV_TDevice> getDevices()
        {
            if (mDevices == null)
            {
                try
                {
                    mDevices = mDeviceProxy.listDevices("HPIDP", false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    mDevices = new ArrayList<DEV_TDevice>();
                }
            }
            return mDevices;
        }

        public boolean isRPC()
        {
            return true;
        }

        public String getRPCServer()
        {
            return DEVICES;
        }

        public String getRPCMethod()
        {
            return "listDeviceNames";
        }

        public Hashtable<String, Object> getRPCParameters()
        {
            final Hashtable<String, Object> rpcParams = new Hashtable<String, Object>();
            rpcParams.put("P1", "HPIDP");
            return rpcParams;
        }
    }

    /**
     * Lists job spec names for the given device, or for all devices of the type when the device is
     * null.
     */
    private static class JobSpecDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
    {
        private static final String JOBSPEC = "JOBSPEC";

        private DEV_TProxy mProxy;
        private DEV_TDevice mDevice;

        public JobSpecDataProvider(DEV_TProxy proxy, final DEV_TDevice device)
        {
            mProxy = proxy;
            mDevice = device;
        }

        @Override
        public Vector<?> getChoices(boolean refresh)
        {
            Collection resultlist = null;
            try
            {
                // get blocks on the returned future until the result arrives. getChoices does not
                // cache, so each call queries again.
                if (mDevice == null)
                {
                    resultlist = (Collection) mProxy.getAllJDFResourceInfosAsync("HPIDP", JOBSPEC).get();
                }
                else
                {
                    resultlist = (Collection) mProxy.getJDFResourceInfosAsync(mDevice, JOBSPEC).get();
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so that callers can still see it. The result stays
                // null and an empty list is returned.
                Thread.currentThread().interrupt();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Each result item is a map, and only its Name entry is offered as a choice.
            Vector<String> values = resultlist == null ? new Vector<String>(0)
                    : new Vector<String>(resultlist.size());
            if (resultlist != null)
            {
                Iterator it = resultlist.iterator();
                while (it.hasNext())
                {
                    Map resultmap = (Map) it.next();
                    String name = (String) resultmap.get("Name");
                    values.add(name);
                }
            }
            return values;
        }

        public boolean isRPC()
        {
            return true;
        }

        public String getRPCServer()
        {
            return DEVICES;
        }

        /**
         * Mirrors the branch in getChoices. With a device, the parameters are P1 device name, P2
         * device type and P3 JOBSPEC; without one, they are P1 device type and P2 JOBSPEC.
         */
        public String getRPCMethod()
        {
            return (mDevice == null) ? "JDF_GetAllResourceInfoNames" : "JDF_GetResourceNames";
        }

        public Hashtable<String, Object> getRPCParameters()
        {
            final Hashtable<String, Object> rpcParams = new Hashtable<String, Object>();

            if (mDevice != null)
            {
                rpcParams.put("P1", mDevice.getName());
                rpcParams.put("P2", "HPIDP");
                rpcParams.put("P3", JOBSPEC);
            }
            else
            {
                rpcParams.put("P1", "HPIDP");
                rpcParams.put("P2", JOBSPEC);
            }
            return rpcParams;
        }
    }

    /**
     * Shows one entry of a result map as text. A key missing from the map gives null.
     */
    private static class MapFormatter implements BG_IFormatter<Map<String, Object>>
    {
        private final String iKeyName;

        public MapFormatter(String keyName)
        {
            iKeyName = keyName;
        }

        @Override
        public String getString(Map<String, Object> value)
        {
            return (String) value.get(iKeyName);
        }
    }

    /**
     * Formats a media size as "VSize x HSize". Each value goes through the dimension edit field
     * formatter, which is set up with mm as its unit.
     */
    private static class DimensionFormatter implements BG_IFormatter<Map<String, Object>>
    {
        private final TGC_NumericUnitEditFieldFormatter iDelegate;

        public DimensionFormatter()
        {
            iDelegate = new TGC_NumericUnitEditFieldFormatter(TGC_NumericUnitEditField.UNITSET_DIMENSION, "mm");
        }

        @Override
        public String getString(Map<String, Object> value)
        {
            final Object vSize = value.get("VSize");
            final Object hSize = value.get("HSize");
            return iDelegate.getString(vSize) + " x " + iDelegate.getString(hSize);
        }
    }

    /**
     * Formats a number as a micrometre measure using the default locale number format. A value
     * that is not a Number, including null, gives an empty string; for example, 250 becomes a
     * measure of 250 micrometres.
     */
    private static class MicroFormatter implements BG_IFormatter<Object>
    {
        private BG_TMeasureFormat mMeasureFormat = new BG_TMeasureFormat(NumberFormat.getInstance(), BG_TUnitFormatSymbols.getInstance(), Unit.getMicrometerUnit());

        @Override
        public String getString(Object value)
        {
            if (!(value instanceof Number))
            {
                return "";
            }

            final double nValue = ((Number)value).doubleValue();
            Measure measure = new Measure(nValue, Unit.getMicrometerUnit());
            return mMeasureFormat.format(measure);
        }
    }

    /**
     * Formats the Thickness entry of a media map through MicroFormatter, so a missing thickness
     * shows as an empty string.
     */
    private static class ThicknessFormatter implements BG_IFormatter<Map<String, Object>>
    {
        private final MicroFormatter iDelegate;

        public ThicknessFormatter()
        {
            iDelegate = new MicroFormatter();
        }

        @Override
        public String getString(Map<String, Object> value)
        {
            return iDelegate.getString(value.get("Thickness"));
        }
    }

    /**
     * Select provider for the media field. Its values are result maps fetched on the first call to
     * getValues or getAttributeFormatters and then cached, so a device change needs a new
     * instance.
     */
    private static class MediaSelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String, Object>>
    {
        private static final String MEDIA = "MEDIA";

        private final DEV_TProxy iProxy;
        private final DEV_TDevice iDevice;
        private final String iMessage;
        private final String[] iColumns;
        /**
         * Null until initialize runs; afterwards it is never null, though it may be an empty
         * array.
         */
        private Map<String, Object>[] iValues;
        private BG_IFormatter<Map<String, Object>>[] iFormatters;

        public MediaSelectProvider(DEV_TProxy proxy, DEV_TDevice device, String message, String[] columns)
        {
            iProxy = proxy;
            iDevice = device;
            iMessage = message;
            iColumns = columns;
        }

        @Override
        public String getMessage()
        {
            return iMessage;
        }

        @Override
        public String[] getAttributeNames()
        {
            return iColumns;
        }

        @Override
        public Map<String, Object>[] getValues()
        {
            initialize();
            return iValues;
        }

        public boolean isRPC()
        {
            return true;
        }

        public String getRPCServer()
        {
            return DEVICES;
        }

        /**
         * Same RPC shape as JobSpecDataProvider, with MEDIA as the third parameter in the
         * per-device form and the second in the all-devices form.
         */
        public String getRPCMethod()
        {
            return (iDevice != null) ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
        }

        public Hashtable<String, Object> getRPCParameters()
        {
            Hashtable<String, Object> params = new Hashtable<String, Object>();

            if (iDevice != null)
            {
                params.put("P1", iDevice.getName());
                params.put("P2", "HPIDP");
                params.put("P3", MEDIA);
            }
            else
            {
                params.put("P1", "HPIDP");
                params.put("P2", MEDIA);
            }
            return params;
        }

        @Override
        public boolean isAddRestrictedValues()
        {
            return false;
        }

        @Override
        public boolean isAddNone()
        {
            return false;
        }

        @Override
        public boolean isLocalized()
        {
            return false;
        }

        /**
         * Runs the query only on the first call. A failed or interrupted query caches an empty
         * array, so the provider never retries.
         */
        private void initialize()
        {
            if (iValues == null)
            {
                Collection<?> result = null;
                try
                {
                    if (iDevice == null)
                    {
                        result = (Collection<?>) iProxy.getAllJDFResourceInfosAsync("HPIDP", MEDIA).get();
                    }
                    else
                    {
                        result = (Collection<?>) iProxy.getJDFResourceInfosAsync(iDevice, MEDIA).get();
                    }
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                iValues = result == null ? new Map[0] : result.toArray(new Map[0]);
                // The four formatters must stay in the same order as the column titles passed in
                // by updateMediaSelectProvider.
                iFormatters = new BG_IFormatter[4];
                iFormatters[0] = new MapFormatter("Name");
                iFormatters[1] = new DimensionFormatter();
                iFormatters[2] = new ThicknessFormatter();
                iFormatters[3] = new MapFormatter("MediaTypeDetails");
            }
        }

        @Override
        public String getOptionValue(Map<String, Object> value)
        {
            // The media option stores the entry's Name.
            return value.get("Name").toString();
        }

        @Override
        public BG_IFormatter<? super Map<String, Object>>[] getAttributeFormatters()
        {
            initialize();
            return iFormatters;
        }
    }

    /**
     * Select provider for the color strategy field. Like MediaSelectProvider it caches one query
     * result, and it also answers ink set lookups by product ID for DieCutOutputInkProvider.
     */
    private static class ColorStrategySelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String, Object>>
    {
        private static final String COLORSTRATEGY = "COLORSTRATEGY";
        private static final String PRODUCT_ID = "ProductID";

        private final DEV_TProxy iProxy;
        private final DEV_TDevice iDevice;
        private final String iMessage;
        private final String[] iColumns;
        private Map<String, Object>[] iValues;
        private BG_IFormatter<Map<String, Object>>[] iFormatters;

        public ColorStrategySelectProvider(DEV_TProxy proxy, DEV_TDevice device, String message, String[] columns)
        {
            iProxy = proxy;
            iDevice = device;
            iMessage = message;
            iColumns = columns;
        }

        @Override
        public String getMessage()
        {
            return iMessage;
        }

        @Override
        public String[] getAttributeNames()
        {
            return iColumns;
        }

        @Override
        public Map<String, Object>[] getValues()
        {
            initialize();
            return iValues;
        }

        public boolean isRPC()
        {
            return true;
        }

        public String getRPCServer()
        {
            return DEVICES;
        }

        public String getRPCMethod()
        {
            return (iDevice != null) ? "JDF_GetResourceNames" : "JDF_GetAllResourceInfoNames";
        }

        public Hashtable<String, Object> getRPCParameters()
        {
            Hashtable<String, Object> params = new Hashtable<String, Object>();

            if (iDevice != null)
            {
                params.put("P1", iDevice.getName());
                params.put("P2", "HPIDP");
                params.put("P3", COLORSTRATEGY);
            }
            else
            {
                params.put("P1", "HPIDP");
                params.put("P2", COLORSTRATEGY);
            }
            return params;
        }

        @Override
        public boolean isAddRestrictedValues()
        {
            return false;
        }

        @Override
        public boolean isAddNone()
        {
            return false;
        }

        @Override
        public boolean isLocalized()
        {
            // Unlike the media list, these entries are reported as localized.
            return true;
        }

        private void initialize()
        {
            if (iValues == null)
            {
                Collection<?> result = null;
                try
                {
                    if (iDevice == null)
                    {
                        result = (Collection<?>) iProxy.getAllJDFResourceInfosAsync("HPIDP", COLORSTRATEGY).get();
                    }
                    else
                    {
                        result = (Collection<?>) iProxy.getJDFResourceInfosAsync(iDevice, COLORSTRATEGY).get();
                    }
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Two formatters, product ID and ink set, matching the two column titles from
                // updateColorStrategyProvider.
                iValues = result == null ? new Map[0] : result.toArray(new Map[0]);
                iFormatters = new BG_IFormatter[2];
                iFormatters[0] = new MapFormatter(PRODUCT_ID);
                iFormatters[1] = new MapFormatter("InkSet");
            }
        }

        @Override
        public String getOptionValue(Map<String, Object> value)
        {
            // The stored option is the ProductID, which is the value getInkSet later matches.
            return value.get(PRODUCT_ID).toString();
        }

        @Override
        public BG_IFormatter<? super Map<String, Object>>[] getAttributeFormatters()
        {
            initialize();
            return iFormatters;
        }

        /**
         * Scans the cached values, querying first if needed, for the first exact ProductID match
         * and returns its InkSet. It returns null when nothing matches, for example when productID
         * is null.
         */
        public String getInkSet(String productID)
        {
            final Map<String, Object>[] availableInkSets = getValues();
            for (Map<String, Object> entry : availableInkSets)
            {
                if (entry.get(PRODUCT_ID)
                        .equals(productID))
                {
                    return (String) entry.get("InkSet");
                }
            }
            return null;
        }
    }

    /**
     * Supplies die-cut input ink names found in the chain input files. setProxyProvider and
     * setInputs must be called before the first getChoices, because the names are computed once
     * and then cached.
     */
    private static class DieCutInputInkProvider extends TGC_TSmartCombo.TAbstractDataProvider
    {
        private static final String sInks = "Inks";
        private static final String sType = "Type";
        private static final String sColor = "Color";

        private PL_TProxyProvider iProxyProvider;
        private Set<String> iInkNames = null;
        private BG_TFileInfo[] iInputFiles;

        public DieCutInputInkProvider()
        {
        }

        public void setProxyProvider(final PL_TProxyProvider proxyProvider)
        {
            iProxyProvider = proxyProvider;
        }

        public void setInputs(BG_TFileInfo[] inputs)
        {
            iInputFiles = inputs;
        }

        @Override
        public Vector<?> getChoices(boolean refresh)
        {
            // Returns a new Vector on each call, filled from the cached set.
            final Vector<String> values = new Vector<String>();
            values.addAll(getInkNames());
            return values;
        }

        /**
         * For each input file, the file server is asked for the file's inks, and each ink is
         * turned into its display name. The TreeSet drops duplicates across files and keeps the
         * names sorted. A file whose query throws is skipped after its error is printed, so one
         * bad file does not empty the list. With no inputs the empty set is still cached.
         */
        private Set<String> getInkNames()
        {
            if (iInkNames == null)
            {
                iInkNames = new TreeSet<>();
                if (iInputFiles != null)
                {
                    for (BG_TFileInfo fileInfo : iInputFiles)
                    {
                        try
                        {
                            final List<Map<String, Object>> inkList = getInks(fileInfo.GetURL());
                            if (inkList != null)
                            {
                                for (Map<String, Object> ink : inkList)
                                {
                                    final String inkName = getGUINameOfInk(ink);
                                    if (inkName != null)
                                    {
                                        iInkNames.add(inkName);
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            return iInkNames;
        }

        /**
         * Queries the file server for the inks of an input file
         *
         * @param inputFile  URL of the input file
         * @return List with the information about each ink, or null if the file server returned no ink list
         */
        private List<Map<String, Object>> getInks(BG_TURL inputFile) throws Exception
        {
            final FS_TProxy fsProxy = iProxyProvider.GetFileServerProxy();
            Map<String, Object> query = new HashMap<String, Object>(1);
            // The query holds only the Inks key, so the result is read back under that same key.
            query.put(sInks, BG_TAnyNull.sInstance);

            final Map<String, Object> result = fsProxy.Query(inputFile, query);
            final Object inkList = result.get(sInks);
            // Anything other than a List under Inks, including a missing entry, yields null, which
            // getInkNames skips.
            return (inkList instanceof List) ? (List<Map<String, Object>>)inkList : null;
        }

        /**
         * Derives an ink's display name from its Type and Color entries through the color proxy.
         * Example: with Type missing or "" and Color "X", the lookup runs with ("designer", "X");
         * if it returns null or throws, "X" itself is returned.
         */
        private String getGUINameOfInk(Map<String, Object> ink)
        {
            // get CMS.TIDB_BGNameToGUINameOfInk argument data Type
            String type = null;
            if (ink.get(sType) != null && ((String)ink.get(sType)).length() > 0)
            {
                type = (String)ink.get(sType);
            }
            else
            {
                type = "designer";
            }

            // get CMS.TIDB_BGNameToGUINameOfInk argument data Color
            String color = (String)ink.get(sColor);
            // Starts as the raw color so that a failed lookup still returns it.
            String guinameofink = (String)ink.get(sColor);

            try
            {
                CMS_TProxy cmsproxy = (CMS_TProxy) iProxyProvider.getResource(CMS_TProxy.class);
                guinameofink = cmsproxy.TIDB_BGNameToGUINameOfInk(type, color);
                if (guinameofink == null)
                {
                    guinameofink = color;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return guinameofink;
        }
    }

    /**
     * Supplies die-cut output ink names from the ink set of the chosen color strategy. Both
     * setters must be called before the first getChoices, because the names are computed once and
     * then cached.
     */
    private static class DieCutOutputInkProvider extends TGC_TSmartCombo.TAbstractDataProvider
    {
        private String iColorStrategy;
        private ColorStrategySelectProvider iColorStrategyProvider;
        private Set<String> iInkNames = null;

        // Use the map to get the GUI names of the inks in the ink set
        private static final Map<Character, String> sInkNames = new HashMap<>();
        /**
         * The four process ink names, which are always offered.
         */
        private static final List<String> sCMYK;
        static
        {
            // Inks
            sInkNames.put('C', "Cyan");
            sInkNames.put('M', "Magenta");
            sInkNames.put('Y', "Yellow");
            sInkNames.put('K', "Black");
            sInkNames.put('O', "Orange");
            sInkNames.put('V', "Violet");
            sInkNames.put('G', "Green");

            // CMYK
            sCMYK = Arrays.asList("Cyan", "Magenta", "Yellow", "Black");
        }

        public DieCutOutputInkProvider()
        {
        }

        @Override
        public Vector<?> getChoices(boolean refresh)
        {
            final Vector<String> values = new Vector<String>();
            values.addAll(getInkNames());
            return values;
        }

        public void setColorStrategy(String colorStrategy)
        {
            iColorStrategy = colorStrategy;
        }

        public void setColorStrategyProvider(ColorStrategySelectProvider colorStrategyProvider)
        {
            iColorStrategyProvider = colorStrategyProvider;
        }

        /**
         * Each character of the strategy's ink set is mapped to a name, and the CMYK names are
         * then always added. The TreeSet sorts the result and removes duplicates. Example: ink set
         * "CMYKOG" gives Black, Cyan, Green, Magenta, Orange, Yellow. A null or empty ink set, or
         * an unknown strategy, gives only Black, Cyan, Magenta, Yellow.
         */
        private Set<String> getInkNames()
        {
            if (iInkNames == null)
            {
                iInkNames = new TreeSet<String>();
                // getInkSet may run the color strategy query here if the provider has not fetched
                // its values yet.
                final String inkset = iColorStrategyProvider.getInkSet(iColorStrategy);
                if ((inkset != null) && (!inkset.isEmpty()))
                {
                    for (char c : inkset.toCharArray())
                    {
                        final String name = sInkNames.get(c);
                        if (name != null)
                        {
                            iInkNames.add(name);
                        }
                    }
                }
                iInkNames.addAll(sCMYK);
            }
            return iInkNames;
        }
    }
}
