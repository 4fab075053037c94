/*
 * Builds a three-tab options editor (general, thumbnail, variables) on top of an options model,
 * but only creates the widgets the first time update() is called. The CAD server choices come from
 * the children of a config server tree. The list is reloaded on every update() and whenever an
 * event broker CFS event touches that tree. The listener is registered in addNotify and dropped in
 * removeNotify. Each tab binds its widgets to option keys on the shared model and re-evaluates its
 * validators and lockers on every option change. The nested model refuses to launch without a
 * server and launches the inputs grouped.
 */
package com.dorviza.server.cad.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Unit;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ExportDesignInfoOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Config server path whose children are the selectable server names; also the prefix the event
     * handler matches to decide when to reload them.
     */
    private static final String CFS_CAD_SERVERS_KEY = "/Resources/CAD/Servers";

    /**
     * Runs at class initialization, before any instance exists, so the "cadpanel" keys are
     * available to every Loc.translate call made by the constructor, the tabs and the model.
     */
    static
    {
        Loc.addDatabase ("cadpanel");
    }

    /**
     * Option key holding the selected server name; read by OKToLaunch to block launching and by
     * ConfigureAction to pick the entry to edit.
     */
    public static final String SERVER = "SERVER";

    /**
     * Option key bound to the command script template field on the general tab.
     */
    public static final String COMMAND_SCRIPT = "COMMAND_SCRIPT";

    public static final String XPATH = "xpath";

    public static final String SMARTNAME = "smartname";

    // thumbnail
    public static final String EXPORT_THUMBNAIL = "EXPORT_THUMBNAIL";

    /**
     * Column names of a custom variable row, as in VariablesTabPanel.
     */
    public static final String KEY = "KEY";

    public static final String TYPE = "TYPE";

    public static final String EXPRESSION = "EXPRESSION";

    /**
     * Option keys for the thumbnail width, height (pixel measures) and quality fields on the
     * thumbnail tab.
     */
    public static final String THUMBNAIL_WIDTH = "THUMBNAIL_WIDTH";

    public static final String THUMBNAIL_HEIGHT = "THUMBNAIL_HEIGHT";

    public static final String THUMBNAIL_QUALITY = "THUMBNAIL_QUALITY";

    /**
     * Option key of the doc plot checkbox; together with EXPORT_THUMBNAIL it drives which
     * thumbnail fields are locked.
     */
    public static final String EXPORT_DOCPLOTS = "EXPORT_DOCPLOTS";

    /**
     * These untranslated names are the values stored in the model by the quality combo; the labels
     * the user sees are translated separately and matched by position.
     */
    public static final String sQualityLow = "Low";

    public static final String sQualityMedium = "Medium";

    public static final String sQualityHigh = "High";

    /**
     * Same object as getModel(), cast once here so the model-specific methods can be reached
     * without repeated casts.
     */
    private ExportDesignInfoOptionsModel iOptions;

    private BG_TTabbedPane tabs;

    /**
     * Tree last read from the config server; replaced on each reload.
     */
    private BG_TTree mCfsServers = null;

    /**
     * Owned by the outer class because updateCadServers fills it, but created inside the
     * GeneralTabPanel constructor, so it stays null until the first update() builds the tabs.
     */
    private TGC_TSmartCombo mServer;

    /**
     * Template-name model shared by every template field and the variables tab; initialize creates
     * it before the tabs because their constructors read it.
     */
    private SN_TModel mTemplateModel;

    private GeneralTabPanel mGeneralTabPanel;

    private ThumbnailTabPanel mThumbnailTabPanel;

    private VariablesTabPanel mVariablesTabPanel;

    /**
     * removeNotify sets this to null, so addNotify recreates it when the panel is added to a
     * window again.
     */
    private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();

    private boolean mInitialized = false;

    public ExportDesignInfoOptionsPanel()
    {
        super(new ExportDesignInfoOptionsModel());

        iOptions = (ExportDesignInfoOptionsModel) getModel();
    }

    /**
     * The order matters: initialize must run before updateCadServers, which writes into the server
     * combo that initialize creates. Each later call only reloads the server list and refreshes
     * the three tabs from the model.
     */
    public void update()
    {
        if(!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        updateCadServers();

        mGeneralTabPanel.update();
        mThumbnailTabPanel.update();
        mVariablesTabPanel.update();

    }

    public boolean isPackable()
    {
        return true;
    }

    /**
     * Registers with the event broker singleton when the panel joins a displayed hierarchy; a
     * registration failure is only printed, so the panel still shows but its server list no longer
     * reloads on config changes.
     */
    public void addNotify()
    {
        if(mEventBrokerHandler == null)
        {
            mEventBrokerHandler = new EventBrokerHandler();
        }

        try
        {
            BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        super.addNotify();
    }

    /**
     * Unregisters and discards the handler so the broker does not keep calling into a panel that
     * has been removed; a failure is printed and the handler is still discarded.
     */
    public void removeNotify()
    {
        super.removeNotify();

        if(mEventBrokerHandler != null)
        {
            try
            {
                BG_TEBListener.GetInstance().RemoveEBListener(mEventBrokerHandler);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            mEventBrokerHandler = null;
        }
    }

    /**
     * Builds the shared template model first, then the tabs in display order; the general tab's
     * constructor also creates mServer as a side effect.
     */
    private void initialize()
    {
        this.mTemplateModel = new SN_TModel(iOptions.getTemplateNames());

        mGeneralTabPanel = new GeneralTabPanel();
        mThumbnailTabPanel = new ThumbnailTabPanel();
        mVariablesTabPanel = new VariablesTabPanel(iOptions, mTemplateModel, true);

        tabs = new BG_TTabbedPane();
        tabs.addTab(Loc.translate("cadpanel.layout.tab.GENERAL"), mGeneralTabPanel);
        tabs.addTab(Loc.translate("cadpanel.layout.tab.THUMBNAIL"), mThumbnailTabPanel);
        tabs.addTab(Loc.translate("cadpanel.layout.tab.VARIABLES"), mVariablesTabPanel);

        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * Holds the server chooser with its configure button and the command script field; the
     * parameter manager attaches a combo validator to the server label.
     */
    private class GeneralTabPanel extends JPanel
    {
        private TGC_TTemplateTextField mCommandScript;

        private TGC_TParameterManager mParameterManager;

        public GeneralTabPanel()
        {
            setOpaque(false);

            // The combo starts with an empty choice list, and updateCadServers supplies the real
            // entries; because it is not editable, the server can only be picked from that list.
            mServer = new TGC_TSmartCombo(getModel(), SERVER, new Vector<String>(),
                                          new String[0], getModel().getTemplateNames());
            mServer.setEditable(false);
            mServer.setDisplayName(Loc.translate("cadpanel.publishable.SERVER"));
            mServer.setUnavailableChoiceAllowed(true);
            mServer.setAutoSelectAllowed(false);
            mServer.setPlaceholderText(Loc.translate("cadpanel.tab.nocadserselctd"));
            mServer.setEmptyListText(Loc.translate("cadpanel.tab.nocadsercngfd"));

            TGC_TParameterBox cadServerChooser = new TGC_TParameterBox();
            cadServerChooser.add(mServer, "None");
            cadServerChooser.add(Box.createHorizontalGlue());
            cadServerChooser.add(new BG_TButton(new ConfigureAction()));

            // The command script accepts XPath schemes and is edited against the current inputs
            // and the shared template names.
            mCommandScript = new TGC_TTemplateTextField(iOptions, COMMAND_SCRIPT, mTemplateModel);
            mCommandScript.setDisplayName(Loc.translate("cadpanel.publishable.COMMAND_SCRIPT"));
            mCommandScript.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            mCommandScript.installXPathEditor();
            mCommandScript.setInputs(getInputs());
            mCommandScript.setToolTipText(Loc.translate("cadpanel.ttip.COMMAND_SCRIPT"));

            TGC_TParameterGroup group = new TGC_TParameterGroup(true);

            setBorder(BG_TBorderFactory.createDefaultTabBorder());
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            TGC_TParameterContainer cadServerChooserContainer = new TGC_TParameterContainer(
                    group, cadServerChooser, Loc.translate("cadpanel.label.CAD_SERVER"), true);

            TGC_TParameterContainer commandScriptContainer = new TGC_TParameterContainer(
                    group, mCommandScript.getScrollPane(), Loc.translate("cadpanel.label.COMMAND_SCRIPT"), true);

            add(cadServerChooserContainer);
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(commandScriptContainer);

            mParameterManager = new TGC_TParameterManager();
            // The validator is bound to the server container's label, so that label is what
            // reflects the combo's validity when the manager updates.
            mParameterManager.addValidator(cadServerChooserContainer.getLabel(),
                    new TGC_TComboBoxValidator(mServer.getCombo()));

            ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());

        }

        /**
         * Refreshes the script field from the model, then re-evaluates the validators; any
         * exception is printed so one bad field does not abort the outer update().
         */
        public void update()
        {
            try
            {
                mCommandScript.update();
                mParameterManager.update();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Reacts to every option change, not only SERVER, so validity is recomputed whenever
         * anything in the model moves.
         */
        private class OptionChangeHandler implements TGF_IOptionChangeListener
        {
            public void optionChange(TGF_TOptionChangeEvent aEvent)
            {
                mParameterManager.update();
            }
        }
    }

    /**
     * Thumbnail and doc plot export settings; width, height and quality are template fields whose
     * editability depends on the two checkboxes through lockers.
     */
    private class ThumbnailTabPanel extends JPanel
    {
        private TGC_TCheckBox mExportDocPlot;

        private TGC_TCheckBox mExportThumbnail;

        private TGC_TTemplateTextField mWidth;

        private TGC_TSmartCombo mThumbnailQuality;

        private TGC_TTemplateTextField mHeight;

        private TGC_TParameterManager mParameterManager;

        /**
         * Indexed in parallel with qualityDisplays below, so position 0 stores "Low" while showing
         * the translated low label, and so on.
         */
        private String[] qualityKeys = { sQualityLow, sQualityMedium, sQualityHigh };

        public ThumbnailTabPanel()
        {
            setOpaque(false);

            mExportDocPlot = new TGC_TCheckBox(iOptions, Loc.translate("cadpanel.label.EXPORT_DOCPLOT"), EXPORT_DOCPLOTS);
            mExportDocPlot.setDisplayName(Loc.translate("cadpanel.publishable.EXPORT_DOCPLOT"));

            mExportThumbnail = new TGC_TCheckBox(iOptions, Loc.translate("cadpanel.label.EXPORT_THUMBNAIL"), EXPORT_THUMBNAIL);
            mExportThumbnail.setDisplayName(Loc.translate("cadpanel.publishable.EXPORT_THUMBNAIL"));

            mWidth = new TGC_TTemplateTextField(iOptions, THUMBNAIL_WIDTH, mTemplateModel);
            mWidth.setDisplayName(Loc.translate("cadpanel.publishable.WIDTH"));
            mWidth.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            mWidth.installXPathEditor();
            // Input and display units are both pixels, so the value is shown in the same unit it
            // is stored in.
            mWidth.setFormat(new SN_TMeasureFormat(Unit.getPixelUnit(), Unit.getPixelUnit()));
            mWidth.setInputs(getInputs());
            mWidth.setToolTipText(Loc.translate("cadpanel.ttip.WIDTH"));

            mHeight = new TGC_TTemplateTextField(iOptions, THUMBNAIL_HEIGHT, mTemplateModel);
            mHeight.setDisplayName(Loc.translate("cadpanel.publishable.HEIGHT"));
            mHeight.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            mHeight.installXPathEditor();
            mHeight.setFormat(new SN_TMeasureFormat(Unit.getPixelUnit(), Unit.getPixelUnit()));
            mHeight.setInputs(getInputs());
            mHeight.setToolTipText(Loc.translate("cadpanel.ttip.HEIGHT"));

            String qualityLow = Loc.translate("cadpanel.units.low");
            String qualityMedium = Loc.translate("cadpanel.units.medium");
            String qualityHigh = Loc.translate("cadpanel.units.high");
            String[] qualityDisplays = { qualityLow, qualityMedium, qualityHigh };

            // The combo is editable, so an XPath expression can be entered instead of one of the
            // three preset qualities; it takes mTemplateModel.GetTName() rather than the template
            // name list used by the server combo.
            mThumbnailQuality = new TGC_TSmartCombo(iOptions, THUMBNAIL_QUALITY,
                    new Vector<String>(Arrays.asList(qualityKeys)),
                    qualityDisplays, mTemplateModel.GetTName());
            mThumbnailQuality.setEditable(true);
            mThumbnailQuality.setDisplayName(Loc.translate("cadpanel.publishable.THUMBNAIL_QUALITY"));
            mThumbnailQuality.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            mThumbnailQuality.installXPathEditor();
            mThumbnailQuality.setInputs(getInputs());
            mThumbnailQuality.setToolTipText(Loc.translate("cadpanel.ttip.QUALITY"));

            TGC_TParameterGroup group = new TGC_TParameterGroup(true);

            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            setBorder(BG_TBorderFactory.createDefaultTabBorder());

            // Both info panes are built against the thumbnail checkbox; they differ only in their
            // message key.
            BG_TInfoPane infoPane = new BG_TInfoPane(mExportThumbnail, Loc.translate("cadpanel.label.OUTPUT_DEFAULT"));
            BG_TInfoPane infoPane2 = new BG_TInfoPane(mExportThumbnail, Loc.translate("cadpanel.label.OUTPUT_PATH_EXTRA"));

            // A null label gives the info pane a container with no caption.
            TGC_TParameterContainer paneC2 = new TGC_TParameterContainer(group, infoPane2, null, true);

            TGC_TParameterContainer widthC = new TGC_TParameterContainer(group, mWidth.getScrollPane(),
                    Loc.translate("cadpanel.label.WIDTH"), true);

            TGC_TParameterContainer heightC = new TGC_TParameterContainer(group, mHeight.getScrollPane(),
                    Loc.translate("cadpanel.label.HEIGHT"), true);

            TGC_TParameterContainer qualityC = new TGC_TParameterContainer(group, mThumbnailQuality,
                    Loc.translate("cadpanel.label.THUMBNAIL_QUALITY"), true);

            TGC_TParameterContainer paneC = new TGC_TParameterContainer(group, infoPane, null, true);

            // Display order: extra info pane, separator, the two checkboxes, then width, height,
            // quality and the default info pane.
            add(paneC2);
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(group, mExportDocPlot));
            add(new TGC_TParameterContainer(group, mExportThumbnail));

            add(widthC);
            add(heightC);
            add(qualityC);
            add(paneC);

            mParameterManager = new TGC_TParameterManager();
            // Width, height and the default info pane stay editable when either checkbox is on,
            // while quality needs the thumbnail box. Example: doc plot on and thumbnail off leaves
            // width and height open but locks quality.
            mParameterManager.addLocker(widthC, new AttachDocPlotLocker());
            mParameterManager.addLocker(heightC, new AttachDocPlotLocker());
            mParameterManager.addLocker(qualityC, new AttachThumbnailLocker());
            mParameterManager.addLocker(paneC, new AttachDocPlotLocker());

            ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());

        }

        public void update()
        {
            try
            {
                mExportDocPlot.update();
                mExportThumbnail.update();
                mWidth.update();
                mHeight.update();
                mThumbnailQuality.update();
                // The manager update runs last so the lockers see the values the fields have just
                // loaded.
                mParameterManager.update();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        private class OptionChangeHandler implements TGF_IOptionChangeListener
        {
            public void optionChange(TGF_TOptionChangeEvent aEvent)
            {
                mParameterManager.update();
            }
        }
    }

    /**
     * Unlocks only when EXPORT_THUMBNAIL is Boolean true; an option that was never set (null)
     * counts as locked.
     */
    private class AttachThumbnailLocker implements TGC_ILocker
    {
        public boolean isLocked()
        {
            Boolean exportThumbnail = (Boolean) getModel().getOption(EXPORT_THUMBNAIL);

            if(exportThumbnail != null && exportThumbnail == true)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Locked only when neither flag is Boolean true; a null flag counts as false. Example: doc
     * plot null and thumbnail true gives unlocked.
     */
    private class AttachDocPlotLocker implements TGC_ILocker
    {
        public boolean isLocked()
        {
            Boolean exportDocPlot = (Boolean) getModel().getOption(EXPORT_DOCPLOTS);
            Boolean exportThumbnail = (Boolean) getModel().getOption(EXPORT_THUMBNAIL);

            // lock when both are false
            if(!Boolean.TRUE.equals(exportDocPlot) && !Boolean.TRUE.equals(exportThumbnail))
            {
                return true;
            }

            return false;
        }
    }


    /**
     * Looks up the config server proxy through the model's proxy provider; any failure propagates
     * to updateCadServers, which catches it.
     */
    private CFS_TProxy getConfigServerProxy() throws Exception {
        return (CFS_TProxy) getModel().GetProxyProvider().getResource(CFS_TProxy.class);
    }

    /**
     * Reads the servers tree, sorts the child names case-insensitively and pushes them into the
     * combo. Any Throwable, including a missing tree, leaves children null and produces an empty
     * list. Example: children {"b", "A", "c"} become A, b, c.
     */
    private void updateCadServers()
    {
        String[] children = null;
        try
        {
            mCfsServers = (BG_TTree) getConfigServerProxy().Get(CFS_CAD_SERVERS_KEY);
            children = mCfsServers.GetChildrenList();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String[] childs = new String[0];
        if(children != null && children.length > 0)
        {
            // Arrays.asList is backed by the array, so sorting the list reorders children in place
            // before the copy.
            Collections.sort(Arrays.asList(children), String.CASE_INSENSITIVE_ORDER);
            childs = new String[children.length];
            System.arraycopy(children, 0, childs, 0, children.length);
        }
        // The same names serve as both stored values and displayed labels.
        Vector v = new Vector<String>(Arrays.asList(childs));
        mServer.setChoices(v, childs);
        mServer.update();
    }

    /**
     * Refreshes the server list only for CFS events whose Key starts with the servers path. This
     * includes changes to nested entries under it. Events with a non-string Key are ignored.
     */
    private class EventBrokerHandler implements EB_IHandler {
        public void HandleEvent(Hashtable<?, ?> aEvent) {
            Object type = aEvent.get("Type");
            // Comparing against the literal means a missing Type is simply ignored, and the
            // instanceof test does the same for a missing Key.
            if ("CFS".equals(type)) {
                Object o = aEvent.get("Key");
                if (o instanceof String) {
                    String key = (String) o;
                    if (key.startsWith(CFS_CAD_SERVERS_KEY)) {
                        updateCadServers();
                    }
                }
            }
        }
    }

    /**
     * Opens the CAD configuration editor in the window that contains this panel, passing the
     * currently selected server; that value can be null when none is chosen.
     */
    private class ConfigureAction extends AbstractAction
    {
        public ConfigureAction()
        {
            super(Loc.translate("cadpanel.button.CONFIGURE"));
        }

        public void actionPerformed(ActionEvent aEvent)
        {
            Window window = SwingUtilities.getWindowAncestor(ExportDesignInfoOptionsPanel.this);
            CFS_TManager.getInstance().openConfig(window, "com.dorviza.server.cad.cfsedt.CFS_TCad", (String) getModel().getOption(SERVER));
        }
    }

    /**
     * Model used by this panel; it allows public parameters and adds the server check to the
     * launch validation.
     */
    public static class ExportDesignInfoOptionsModel extends TGF_TDefaultOptionsModel
    {
        public ExportDesignInfoOptionsModel()
        {
            setAllowPublicParameters(true);
        }

        /**
         * The superclass checks run first, so their exceptions take precedence; a null or empty
         * SERVER then raises a localized launch exception, and otherwise the superclass result is
         * returned unchanged.
         */
        public boolean OKToLaunch() throws Exception
        {
            boolean ok = super.OKToLaunch();

            String server = (String) getOption(SERVER);

            if(server == null || server.isEmpty())
            {
                throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.SERVER"));
            }

            return ok;
        }

        /**
         * All inputs go through the grouped launching helper together with the task's ticket and
         * launch model.
         */
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inputs, AT_TTicket ticket,
                                            TGFS_ITaskLaunchOptionsModel taskModel)
        {
            return GroupedLaunching(inputs, ticket, taskModel);
        }
    }

    /**
     * Prefers the inputs of the SWFT model when one is present, otherwise the options model's own;
     * it is called while each field is being built, so the fields receive the inputs available at
     * construction time.
     */
    private BG_TFileInfo[] getInputs()
    {
        if(iOptions.getSWFTModel() != null)
            return iOptions.getSWFTModel().getInputs();

        return iOptions.getInputs();
    }
}
