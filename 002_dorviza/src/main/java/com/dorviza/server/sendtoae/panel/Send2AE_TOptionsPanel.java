package com.dorviza.server.sendtoae.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TDateFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ISimpleUIServiceProvider;
import com.barco.bg.core.server.ui.tgf.TGFS_TSWFTPPHelperFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_TSimplePanelBuilder;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;
import com.dorviza.server.sendtoae.clt.Send2AE_TProxy;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * User interface for the Send2AE task.
 */
public class Send2AE_TOptionsPanel extends TGF_TAbstractOptionsPanel {
    /**
     * Flag if the panel is already initialized.
     */
    private boolean mInitialized;

    /**
     * Transactional model used for launch options dialog.
     */
    private TGF_TTransactionalOptionsAdapter mTransactionalModel;

    /**
     * Template model for TGF panel.
     */
    private SN_TModel mTemplateModel;

    /**
     * Manager that validates the parameters.
     */
    private TGC_TParameterManager mParameterManager;

    /**
     * Dataprovider to get the available AE servers.
     */
    private AEServerDataProvider mAEServerProvider;

    /**
     * Drop down box with the available AE servers.
     */
    private TGC_TSmartCombo mAEServer;

    /**
     * Text box for the workflow.
     */
    private TGC_TTemplateTextField mWorkflow;

    /**
     * Builder of the panel to query the optional parameters of a workflow.
     */
    private TGFS_TSimplePanelBuilder mSimplePanelBuilder;

    /**
     * Container of the parameters panel.
     */
    private JPanel mParametersContainer;

    /**
     * Panel for the workflow's optional parameters.
     */
    private JPanel mParameters;

    static {
        // Registered once at class load, before any instance translates its labels.
        Loc.addDatabase("applications");
        Loc.addDatabase("send2aepanel");
    }

    /**
     * Constructor of options panel.
     */
    public Send2AE_TOptionsPanel() {
        super(new Send2AE_TOptionsModel());
    }

    /**
     * Forces all options fields to be packed with in single page.
     *
     * @return always returns true
     */
    @Override
    public boolean isPackable() {
        return true;
    }

    /**
     * Updates the entire panel when any field content changes.
     */
    @Override
    public void update() {
        // Components are created on the first update only. Every field used below is null until
        // then, and the option change listener is registered at the end of initialize, after all
        // of them exist.
        if (!mInitialized) {
            // Create the UI components.
            initialize();
            mInitialized = true;
        }

        // Update all UI components. Update the simple panel builder to have the current inputs to query input-based parameters.
        mAEServer.update();
        mWorkflow.update();
        // Inputs are handed to the builder before the parameter panel is rebuilt, so that
        // input-based parameters see the current inputs.
        mSimplePanelBuilder.setInputs(getModel().getChainInputs());
        updatePublicParameters();
        mParameterManager.update();
    }

    /**
     * Setup launch properties.
     */
    @Override
    public void launch() {
        super.launch();

        // Store value of optional parameters before launch
        mSimplePanelBuilder.launch();
        // The builder's values are keyed by parameter objects, but the option is stored keyed by
        // each parameter's first option name. updatePublicParameters reads the stored map back
        // under that name. If two parameters share a first name, only one value survives.
        Map<AT_TPublicParameter, Object> values = mSimplePanelBuilder.getValueMap();
        Map<String, Object> valuesByName = new HashMap<String, Object>();
        for (Map.Entry<AT_TPublicParameter, Object> value : values.entrySet()) {
            String name = (String)value.getKey().getOptionNames().firstElement();
            valuesByName.put(name, value.getValue());
        }
        getModel().setOption("PUBLICPARAMETERVALUES", valuesByName);
    }

    /**
     * Retrieves the model for the launch options.
     *
     * @return the model for the launch options.
     */
    private TGF_TTransactionalOptionsAdapter getTransactionalModel() {
        // Created lazily and kept, so every opening of the launch options dialog works on the same
        // adapter over the panel's model.
        if (mTransactionalModel == null) {
            mTransactionalModel = new TGF_TTransactionalOptionsAdapter(getModel());
        }

        return mTransactionalModel;
    }

    /**
     * Initialize the UI components before updating.
     */
    private void initialize() {
        // Initialize template model.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        // Setup the main panel.
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // Create model for AE server selection combo box
        mAEServerProvider = new AEServerDataProvider(getSend2AEProxy());

        // Create AE server selection combo box.
        mAEServer = new TGC_TSmartCombo(getModel(), "AESERVER", mAEServerProvider, mTemplateModel.GetTName());
        mAEServer.setEditable(false);
        mAEServer.setDisplayName(Loc.translate("send2aepanel.publishable.AESERVER"));
        mAEServer.setUnavailableChoiceAllowed(true); // Allow obsolete AE server name in template field
        // With auto-select off, no server is chosen on its own. The placeholder shows until the
        // user picks one.
        mAEServer.setAutoSelectAllowed(false);
        mAEServer.setPlaceholderText(Loc.translate("send2aepanel.NoAEServerSelected"));
        mAEServer.setEmptyListText(Loc.translate("send2aepanel.NoAEServerConfigured"));
        // Up to 30 servers are listed before the drop-down scrolls.
        mAEServer.getCombo().setMaximumRowCount(30);

        // Create Box with the AE server selection and a push button for the configuration dialog.
        TGC_TParameterBox aeServerBox = new TGC_TParameterBox();
        aeServerBox.add(mAEServer, "None");
        aeServerBox.add(Box.createGlue());
        aeServerBox.add(new BG_TButton(new ConfigureAction()));

        // Create workflow text field.
        mWorkflow = new TGC_TTemplateTextField(getModel(), "WORKFLOW", mTemplateModel);
        mWorkflow.setColumns(35);
        mWorkflow.setDisplayName(Loc.translate("send2aepanel.publishable.WORKFLOW"));
        mWorkflow.setPlaceholderText(Loc.translate("send2aepanel.placeholder.WORKFLOW"));
        updateWorkflowProvider();

        // Create Box with the workflow text field and a push button for the launch options dialog.
        TGC_TParameterBox workflowBox = new TGC_TParameterBox();
        workflowBox.add(mWorkflow.getScrollPane(), "None");
        workflowBox.add(Box.createGlue());
        workflowBox.add(new BG_TButton(new LaunchOptionsDialog()));

        // Create a simple panel builder to query the optional parameters of the workflow.
        mSimplePanelBuilder = new TGFS_TSimplePanelBuilder();
        mSimplePanelBuilder.setSWFTPPHelperFactory(new TGFS_TSWFTPPHelperFactory(getModel().GetProxyProvider()));
        mSimplePanelBuilder.setSmart(true);
        // Must follow the builder's creation, and it reads AESERVER to pick the host. It is rerun
        // on every server change.
        updateSimpleUIServiceProvider();

        // Create panel that will contain the workflow specific UI.
        mParametersContainer = new JPanel(new BorderLayout());
        mParametersContainer.setOpaque(false);

        // Setup UI
        TGC_TParameterGroup parametersGroup = new TGC_TParameterGroup(true);
        TGC_TParameterContainer aeServerContainer =
            new TGC_TParameterContainer(parametersGroup, aeServerBox, Loc.translate("send2aepanel.label.AESERVER"), true);
        setLayout(new BG_TPageBoxLayout());
        add(aeServerContainer);
        add(new TGC_TParameterContainer(parametersGroup, workflowBox, Loc.translate("send2aepanel.label.WORKFLOW"), true));
        add(Box.createVerticalStrut(10));
        add(mParametersContainer, "Vertical");

        // Add a validator to the parameter manager to highlight the AE server selection box if in an invalid state.
        mParameterManager = new TGC_TParameterManager();
        // The validator marks the label of the server row when the combo box is in an invalid
        // state.
        mParameterManager.addValidator(aeServerContainer.getLabel(), new TGC_TComboBoxValidator(mAEServer.getCombo()));

        // Process model changes
        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(this::onOptionChanged);
    }

    /**
     * Update provider for Workflow select dialog
     */
    private void updateWorkflowProvider() {
        // The provider captures the AESERVER value at creation. onOptionChanged replaces it
        // whenever that option changes, so the dialog lists the current server's workflows.
        mWorkflow.setSelectProvider(new WorkflowSelectProvider(getSend2AEProxy(), (String)getModel().getOption("AESERVER"),
                Loc.translate("send2aepanel.label.selectworkflow"),
                new String[] { Loc.translate("send2aepanel.column.name"), Loc.translate("send2aepanel.column.modificationdate"),
                        Loc.translate("send2aepanel.column.modifiedby")}));
    }

    /**
     * Update the service provider of the simple panel builder for the selected AE server.
     */
    private void updateSimpleUIServiceProvider() {
        String aeServer = (String)getModel().getOption("AESERVER");

        // Get the hostname of the AE server.
        String aeServerHost;
        try {
            aeServerHost = getSend2AEProxy().getHostOfAEServer(aeServer);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // When the server's host can't be found, the panel's own host is used.
            // SimpleUIServiceProvider then reuses the existing proxy provider, because the hosts
            // match.
            aeServerHost = getModel().GetProxyProvider().GetHost();
        }

        // Create the service provider for the AE server host.
        String jid = getModel().GetJID();
        mSimplePanelBuilder.setSimpleUIServiceProvider(new SimpleUIServiceProvider(aeServerHost, jid));
    }

    /**
     * Updates the workflow specific panel to access its public parameters.
     */
    private void updatePublicParameters() {
        // Start with clean "workflow" panel
        mParametersContainer.removeAll();
        // The old parameter panel is released through the builder before a new one is built.
        // mParameters is null on the first call.
        mSimplePanelBuilder.destroyPanel(mParameters);
        mParameters = null;

        // Create "workflow" panel if AE server and workflow are set
        String aeServer = (String)getModel().getOption("AESERVER");
        String workflow = (String)getModel().getOption("WORKFLOW");
        // Both the server and the workflow must be non-null and non-empty. Otherwise the container
        // stays empty.
        if (aeServer != null && !aeServer.isEmpty() && workflow != null && !workflow.isEmpty()) {
            // Retrieve the public parameters and current values from the AE server.
            List<AT_TPublicParameterGroup> groups = new ArrayList<AT_TPublicParameterGroup>();
            Map<AT_TPublicParameter, Object> values = new HashMap<AT_TPublicParameter, Object>();
            Map<String, Object> valuesAsStrings = (Map<String, Object>)getModel().getOption("PUBLICPARAMETERVALUES");
            loadPublicParametersAndValuesStr(aeServer, workflow, groups, valuesAsStrings, values);

            // Only if public parameters were obtained, configure the panel builder and create the panel.
            if (!groups.isEmpty()) {
                // Set the values and create the new panel with those values set
                mSimplePanelBuilder.setPublicParameters(groups);
                mParameters = mSimplePanelBuilder.buildPanel(values, getModel().getPublicParametersModel());
            }
        }

        if (mParameters != null) {
            mParametersContainer.add(mParameters, BorderLayout.CENTER);

            // Update the whole model ensuring that the values updated back into the model.
            mSimplePanelBuilder.update();

            // Hide the group boxes that provide folding for the groups we are not interested in.
            mSimplePanelBuilder.setGroupsVisible(false);
        }

        // Update the whole panel.
        mParametersContainer.revalidate();
        mParametersContainer.repaint();
    }

    /**
     * Load workflow's public parameters (description and values).
     *
     * @param aeServer Selected AE server name
     * @param workflow Selected workflow name
     * @param groups List of groups to be populated with parameters
     * @param valuesAsStrings Stored values of parameters by name
     * @param values Map to be populated with the values of the parameters
     */
    private void loadPublicParametersAndValuesStr(String aeServer, String workflow, List<AT_TPublicParameterGroup> groups,
            Map<String, Object> valuesAsStrings, Map<AT_TPublicParameter, Object> values) {
        try {
            // Extract the file names of the current inputs to query input-based parameters.
            List<String> filenames = new ArrayList<String>();
            BG_TFileInfo[] files = getModel().getChainInputs();
            // Null inputs give an empty file list rather than skipping the query.
            if (files != null) {
                for (BG_TFileInfo file : files) {
                    filenames.add(file.GetURL().toString());
                }
            }
            // Any failure, including a null proxy, is printed and swallowed. The caller decides
            // from groups alone whether to build a panel.
            getSend2AEProxy().LoadPublicParametersAndValuesStr(aeServer, workflow, groups, valuesAsStrings, values, filenames);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Utility method to find the resource.
     *
     * @return the proxy resource.
     */
    private Send2AE_TProxy getSend2AEProxy() {
        try {
            BG_IResourceContainer resContainer = (BG_IResourceContainer)getModel().GetProxyProvider();
            return (Send2AE_TProxy)resContainer.getResource(Send2AE_TProxy.class);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // Returns null when the resource can't be obtained. Every caller in this class wraps
            // its use in a catch, so a null proxy ends in an empty server list, an empty workflow
            // list, no parameters, or the fallback host.
            return null;
        }
    }

    /**
     * Dynamic update of TGF options.
     *
     * @param event Options change event.
     */
    private void onOptionChanged(TGF_TOptionChangeEvent event) {
        // Validation is refreshed on every option change, before the option-specific rebuilds.
        mParameterManager.update();

        // Update workflow select dialog
        if ("AESERVER".equals(event.getOptionName())) {
            // Order matters: the select provider and the service provider are rebuilt for the new
            // server first, so that the parameter panel built next queries the new server's host.
            updateWorkflowProvider();
            updateSimpleUIServiceProvider();
            updatePublicParameters();
        }
        else if ("WORKFLOW".equals(event.getOptionName())) {
            // A workflow change leaves the server and its host as they are, so only the parameter
            // panel is rebuilt.
            updatePublicParameters();
        }
    }

    /**
     * Action to open the configuration dialog of the AE server
     */
    private class ConfigureAction extends AbstractAction {
        public ConfigureAction() {
            super(Loc.translate("send2aepanel.caption.Configure"));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Window parent = SwingUtilities.getWindowAncestor(Send2AE_TOptionsPanel.this);
            CFS_TManager manager = CFS_TManager.getInstance();
            manager.openConfig(parent, "com.dorviza.wfs.bs.cfsedt.AE_TServer",
                (String)getModel().getOption("AESERVER"));
        }

    }

    /**
     * Fetch user interface components of the simple panel builder.
     */
    private class SimpleUIServiceProvider implements TGFS_ISimpleUIServiceProvider {
        /**
         * Proxy provider to create the proxy object to communicate with the AE server.
         */
        private final PL_TProxyProvider iProxyProvider;

        /**
         * Template field names of the workflow to display in the editors.
         */
        private T_TName iTemplateNames;

        /**
         * Helper to parse the workflow's public parameter definitions.
         */
        private final ThreadLocal<DocumentBuilder> iDocumentBuilder;

        /**
         * Constructor.
         *
         * @param aeServerHost Hostname of the AE server.
         * @param jid JID of the model
         */
        public SimpleUIServiceProvider(String aeServerHost, String jid) {
            // Reuse our own proxy provider if the AE server runs on the same host, otherwise create one for the AE server host.
            if (getModel().GetProxyProvider().GetHost().equalsIgnoreCase(aeServerHost)) {
                iProxyProvider = getModel().GetProxyProvider();
            }
            else {
                iProxyProvider = new PL_TProxyProvider(aeServerHost);
            }
            iDocumentBuilder = new ThreadLocalDocumentBuilder();
        }

        /**
         * Synchronized so that the template names are fetched, and their localization databases
         * added, only once even with concurrent callers.
         */
        @Override
        public synchronized T_TName getTemplateNames() throws Exception {
            if (iTemplateNames == null) {
                iTemplateNames = getModel().getTemplateNames();

                // Add the localization databases of the template names
                String[] localizations = iTemplateNames.GetLocalizationFiles();
                for (String localization : localizations) {
                    Loc.addDatabase(localization);
                }
            }
            return iTemplateNames;
        }

        @Override
        public PL_TProxyProvider getProxyProvider() {
            return iProxyProvider;
        }

        @Override
        public ThreadLocal<DocumentBuilder> getDocumentBuilder() {
            return iDocumentBuilder;
        }

    }

    /**
     * Panel for launch options.
     */
    private class LaunchOptionsPanel extends JPanel {
        /**
         * Dialog's Order ID text field.
         */
        private final TGC_TTemplateTextField mOrderID;

        /**
         * Dialog's Suborder ID text field.
         */
        private final TGC_TTemplateTextField mSubOrderID;

        /**
         * Constructor.
         */
        public LaunchOptionsPanel() {
            setOpaque(false);

            // Create order ID text field.
            mOrderID = new TGC_TTemplateTextField(getTransactionalModel(), "ORDERID", mTemplateModel);
            mOrderID.setColumns(30);
            mOrderID.setDisplayName(Loc.translate("send2aepanel.publishable.ORDERID"));
            mOrderID.setPlaceholderText(Loc.translate("send2aepanel.placeholder.ORDERID"));

            // Create suborder ID text field.
            mSubOrderID = new TGC_TTemplateTextField(getTransactionalModel(), "SUBORDERID", mTemplateModel);
            mSubOrderID.setColumns(30);
            mSubOrderID.setDisplayName(Loc.translate("send2aepanel.publishable.SUBORDERID"));
            mSubOrderID.setPlaceholderText(Loc.translate("send2aepanel.placeholder.SUBORDERID"));

            // Setup the dialog.
            TGC_TParameterGroup parametersGroup = new TGC_TParameterGroup(true);
            setLayout(new BG_TPageBoxLayout());
            add(new TGC_TParameterContainer(parametersGroup, mOrderID.getScrollPane(), Loc.translate("send2aepanel.label.ORDERID"),
                    true));
            add(new TGC_TParameterContainer(parametersGroup, mSubOrderID.getScrollPane(),
                    Loc.translate("send2aepanel.label.SUBORDERID"), true));

            // Fills the fields from the transaction's current values once they are built.
            update();
        }

        /**
         * Updates the panel.
         */
        public void update() {
            mOrderID.update();
            mSubOrderID.update();
        }
    }

    /**
     * An action used to open the Launch Options dialog.
     */
    private class LaunchOptionsDialog extends AbstractAction {
        public LaunchOptionsDialog() {
            putValue(AbstractAction.NAME, Loc.translate("send2aepanel.caption.LAUNCHOPTIONS"));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Window parent = SwingUtilities.getWindowAncestor(Send2AE_TOptionsPanel.this);

            // Start transactional model.
            getTransactionalModel().beginTransaction();

            // Create the options dialog.
            LaunchOptionsPanel panel = new LaunchOptionsPanel();
            BG_TOptionDialog dialog = new BG_TOptionDialog(parent);
            dialog.setModal(true);
            dialog.setHeightForWidth(true);
            dialog.setTitle(Loc.translate("send2aepanel.title.LAUNCHOPTIONS"));
            dialog.setContent(panel);
            dialog.getYesButton().setVisible(true);
            dialog.getCancelButton().setVisible(true);

            // Pack the dialog and show it.
            dialog.pack();
            panel.revalidate();
            dialog.pack();
            dialog.setMinimumSize(dialog.getSize());
            // A null reference centres the dialog on the screen.
            dialog.setLocationRelativeTo(null);
            // The dialog is modal, so this blocks until it is closed, and the chosen option is
            // read afterwards.
            dialog.setVisible(true);

            // Eventually save the current settings into the "real" model.
            if (BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
                getTransactionalModel().commit();
            }
            else {
                getTransactionalModel().rollback();
            }
        }
    }

    /**
     * A thread local object that helps to create the DocumentBuilders that are not thread safe.
     */
    private static class ThreadLocalDocumentBuilder extends ThreadLocal<DocumentBuilder> {

        @Override
        protected DocumentBuilder initialValue() {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException exception) {
                exception.printStackTrace();
            }
            DocumentBuilder builder = null;
            try {
                builder = factory.newDocumentBuilder();
            }
            catch (ParserConfigurationException exception) {
                exception.printStackTrace();
            }
            // Returns null when no builder can be created. get() then keeps yielding null for that
            // thread, because initialValue runs only once per thread.
            return builder;
        }
    }

    /**
     * Retrieves String represented value from Map used internally
     */
    private static class MapFormatter implements BG_IFormatter<Map<String, Object>> {
        private final String iKeyName;

        public MapFormatter(String keyName) {
            iKeyName = keyName;
        }

        @Override
        public String getString(Map<String, Object> object) {
            // A missing key shows as the text "null" rather than failing.
            return String.valueOf(object.get(iKeyName));
        }
    }

    /**
     * Formatter for user info fields.
     */
    private static class UserInfoFormatter implements BG_IFormatter<Map<String, Object>> {
        private final String iKeyName;

        public UserInfoFormatter(String keyName) {
            iKeyName = keyName;
        }

        @Override
        public String getString(Map<String, Object> object) {
            BG_TUserInfo userInfo = (BG_TUserInfo)object.get(iKeyName);
            // A missing user shows as an empty cell.
            return userInfo == null ? "" : userInfo.toString2();
        }
    }

    /**
     * Data provider for the combo box to select an AE server. Queries the available AE servers using the
     * Send2AE_TProxy.
     */
    private static class AEServerDataProvider extends TGC_TSmartCombo.TAbstractDataProvider {
        /**
         * Proxy object that lists the AE servers.
         */
        private final Send2AE_TProxy mProxy;

        /**
         * Cache for the fetched AE servers.
         */
        private List<String> mAEServers;

        /**
         * Constructor.
         *
         * @param proxy Proxy object that queries the available AE servers.
         */
        public AEServerDataProvider(Send2AE_TProxy proxy) {
            mProxy = proxy;
        }

        @Override
        public Vector<?> getChoices(boolean selectionCanBeNull) {
            List<String> aeServers = getAEServers();
            Vector<String> choices = new Vector<String>(aeServers);
            // Sorting a copy keeps the cached list in the order the proxy returned it. For
            // example, "b", "A", "c" show as "A", "b", "c".
            Collections.sort(choices, String.CASE_INSENSITIVE_ORDER);
            return choices;
        }

        private List<String> getAEServers() {
            // Fetched once per provider instance. A failure caches an empty list, so there is no
            // retry until initialize builds a new provider.
            if (mAEServers == null) {
                try {
                    mAEServers = mProxy.ListServers();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    mAEServers = new Vector<String>();
                }
            }
            return mAEServers;
        }
    }

    /**
     * Implementation of the SelectProvider interface to select an AE workflow by name.
     */
    private static class WorkflowSelectProvider implements TGC_TTemplateTextField.SelectProvider<Map<String, Object>> {
        /**
         * Proxy object that lists the workflows.
         */
        private final Send2AE_TProxy mProxy;

        /**
         * Name of the AE server of which the workflows should be fetched.
         */
        private final String mAEServer;

        /**
         * Message to display in the select dialog.
         */
        private final String mMessage;

        /**
         * Names of the columns to display in the select dialog.
         */
        private final String[] mColumns;

        /**
         * Cache for the values (workflows) of the fetched workflows.
         */
        private Map<String, Object>[] mValues;

        /**
         * Formatter to convert the workflows to strings.
         */
        private BG_IFormatter<Map<String, Object>>[] mFormatters;

        /**
         * Constructor.
         *
         * @param proxy Proxy object that lists the workflows.
         * @param aeServer Selected AE server
         * @param message Message for select dialog
         * @param columns Column names for select dialog
         */
        public WorkflowSelectProvider(Send2AE_TProxy proxy, String aeServer, String message, String[] columns) {
            mProxy = proxy;
            mAEServer = aeServer;
            mMessage = message;
            mColumns = columns;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }

        @Override
        public String[] getAttributeNames() {
            return mColumns;
        }

        @Override
        public Map<String, Object>[] getValues() {
            initialize();
            return mValues;
        }

        @Override
        public BG_IFormatter<? super Map<String, Object>>[] getAttributeFormatters() {
            initialize();
            return mFormatters;
        }

        @Override
        public String getOptionValue(Map<String, Object> object) {
            // Every workflow map must hold a "Name" entry. Its text becomes the WORKFLOW option
            // value.
            return object.get("Name").toString();
        }

        /**
         * Retrieves creation time for valid object
         *
         * @param object the workflow
         * @return Workflow creation time
         */
        private Date getCreationTime(Map<String, Object> object) {
            return (Date)object.get("CreationTime");
        }

        // RPC properties

        @Override
        public boolean isRPC() {
            return true;
        }

        @Override
        public String getRPCServer() {
            return "sendtoae";
        }

        @Override
        public String getRPCMethod() {
            return "ListWFS";
        }

        @Override
        public Hashtable<String, Object> getRPCParameters() {
            Hashtable<String, Object> parameters = new Hashtable<String, Object>();
            // P1 carries the AE server name captured when this provider was created.
            parameters.put("P1", mAEServer);
            return parameters;
        }

        /**
         * Restricted values are not added to the select dialog.
         *
         * @return false
         */
        @Override
        public boolean isAddRestrictedValues() {
            return false;
        }

        /**
         * The select dialog shall not contain a "none" entry.
         *
         * @return false
         */
        @Override
        public boolean isAddNone() {
            return false;
        }

        /**
         * The select dialog does not localize the fields of the returned mapping.
         *
         * @return false
         */
        @Override
        public boolean isLocalized() {
            return false;
        }

        /**
         * Retrieves workflows from AE server and creates the formatters
         */
        private void initialize() {
            // Workflows are fetched once per provider. A failure caches an empty array and is not
            // retried. A new provider, with a fresh fetch, is only built when the AE server
            // changes.
            if (mValues == null) {
                Collection<Map<String, Object>> workflows = null;
                try {
                    workflows = mProxy.ListWorkflows(mAEServer);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }

                mValues = workflows == null ? new Map[0] : workflows.toArray(new Map[0]);
                // One formatter per column, in the order of the column names passed in
                // updateWorkflowProvider.
                mFormatters = new BG_IFormatter[3];
                mFormatters[0] = new MapFormatter("Name");
                mFormatters[1] = new BG_TDateFormatter(object -> getCreationTime(object));
                mFormatters[2] = new UserInfoFormatter("UserName");
            }
        }
    }
}
