/*
 * Builds a Swing options panel that sets up a web service request: the configured service to call,
 * the HTTP method, a path, and key/value lists of headers and parameters. Every value is read and
 * written through the panel's options model under string keys such as SERVICE, METHOD, PATH,
 * HEADERS and PARAMETERS. The components are built lazily on the first update(). The service list
 * comes from a config tree and is reloaded when an event broker message reports a change under
 * that tree. Method and advanced options are edited in modal dialogs through one shared
 * transactional adapter, which is committed on Yes and rolled back otherwise. The nested model
 * keeps the task's output contexts in order.
 */
package com.dorviza.server.webservices.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPackedBorderLayout;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The options panel for one web service task. All editors bind to getModel(), which the
 * constructor always sets to a nested OptionsModel, so the casts to OptionsModel and
 * TGF_TDefaultOptionsModel later in the class rely on that constructor.
 */
public class WebServicesOptionsPanel extends TGF_TAbstractOptionsPanel
{
    static
    {
        // Runs once when the class loads, before any Loc.translate call in this class, so every
        // "webservicespanel.*" key can be resolved.
        Loc.addDatabase("webservicespanel");
    }
    
    /**
     * Config tree node whose child names become the service choices. It is also the prefix that
     * EventBrokerHandler matches against changed keys to decide when to reload the list.
     */
    private static final String CFS_SERVICES_KEY = "/Resources/Internet/Servers";
    
    // -------------------------------------------------------------------------
    // ATTRIBUTES
    // -------------------------------------------------------------------------
    
    private TGC_TSmartCombo mWebService;
    /**
     * Bound to option METHOD. MethodOptionsLocker also reads this option to decide whether the
     * method options button is locked.
     */
    private TGC_TSmartCombo mRequestMethod;
    /**
     * Template-aware field bound to option PATH. Its scroll pane, not the field itself, is what
     * goes into the layout.
     */
    private TGC_TTemplateTextField mPath;
    /**
     * Two-column KEY/VALUE table bound to option HEADERS. Each row is edited through
     * ParameterEditor.
     */
    private TGC_TListTable mHeaders;
    /**
     * Same row structure as mHeaders, but bound to option PARAMETERS.
     */
    private TGC_TListTable mParameters;
    
    /**
     * Built in initialize(). The options dialog creates its own MethodOptionsPanel instance each
     * time it opens.
     */
    private MethodOptionsPanel mMethodOptionsPanel;
    /**
     * Built in initialize() and refreshed by update(). Its check boxes are bound to the
     * transactional adapter, not directly to the model.
     */
    private AdvancedPanel madvAdvancedPanel;
    
    /**
     * Holds the locker for the method options button and the validator for the service combo.
     * update() and every option change refresh it.
     */
    private TGC_TParameterManager mParameterManager;
    
    /**
     * Template names from the model. They are shared by the path field, both list renderers and
     * the parameter dialog fields.
     */
    private SN_TModel mTemplateModel;
    
    /**
     * Created on first use by getTransactionalModel(). Both option dialogs share this one
     * instance, so each must begin and then commit or roll back before the other opens.
     */
    private TGF_TTransactionalOptionsAdapter mTransactionalModel;
    /**
     * Created eagerly so the first addNotify finds it. removeNotify sets it to null, and a later
     * addNotify then creates a new one.
     */
    private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();
    
    /**
     * Guards the one-time component construction in update().
     */
    private boolean mInitialized = false;
    
    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------
    
    public WebServicesOptionsPanel()
    {
        // Passes a new OptionsModel to the base class. Every later cast of getModel() to
        // OptionsModel depends on this.
        super(new OptionsModel());
    }
    
    
    // ------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ------------------------------------------------------------------------
    
    public void update()
    {
        // Components are built on the first update() rather than in the constructor. Every field
        // used below is null until this runs, so the flag has to be checked before any of them is
        // touched.
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }
        
        // Refreshes each bound component from the model, then the advanced panel and the
        // lock/validation state. The parameter manager comes last so that it sees the refreshed
        // values.
        mWebService.update();
        mRequestMethod.update();
        mPath.update();
        mHeaders.update();
        mParameters.update();
        
        madvAdvancedPanel.update();
        mParameterManager.update();
    }
    
    public boolean isPackable()
    {
        // Always reports the panel as packable.
        return true;
    }
    
    @Override
    public void addNotify()
    {
        // Registers the listener before the base class runs. Any failure is only printed, so the
        // panel is still attached even when no change events will arrive.
        try
        {
            // removeNotify leaves the handler null. A panel that is removed and added again
            // therefore gets a new handler here.
            if (mEventBrokerHandler == null)
            {
                mEventBrokerHandler = new EventBrokerHandler();
            }
            BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.addNotify();
    }
    
    @Override
    public void removeNotify()
    {
        // Lets the base class detach first, then unregisters. Setting the handler to null
        // afterwards also stops a second removeNotify from trying to unregister again.
        super.removeNotify();
        
        if (mEventBrokerHandler != null)
        {
            try
            {
                BG_TEBListener.GetInstance().RemoveEBListener(mEventBrokerHandler);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mEventBrokerHandler = null;
        }
    }
    
    
    // -------------------------------------------------------------------------
    // PRIVATE METHODS
    // -------------------------------------------------------------------------
    
    private void initialize()
    {
        // Panel
        setOpaque(false);
        // Adds the default titled border, created with a null title.
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        
        // initialize model parameters
        getModel().setOptionIfAbsent("RETAIN_AUTHORIZATION_HEADER", Boolean.TRUE);
        // setOptionIfAbsent leaves a saved value alone. Only a new task gets the defaults: retain
        // authorization header on, save response header off.
        getModel().setOptionIfAbsent("SAVE_RESPONSE_HEADER", Boolean.FALSE);
        
        // Data
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        
        // Options panels
        mMethodOptionsPanel = new MethodOptionsPanel();
        // Created here so that update() can refresh it. It is not added to this panel's layout.
        madvAdvancedPanel = new AdvancedPanel();
        
        // Components
        mWebService = new TGC_TSmartCombo(getModel(), "SERVICE", new Vector<String>(), new String[0], mTemplateModel.GetTName());
        // Starts with empty choices; updateWebServices() below fills them. Auto-select is off, so
        // while nothing is chosen the placeholder text is shown, and the empty-list text is shown
        // when no services exist.
        mWebService.setUnavailableChoiceAllowed(true);
        mWebService.setAutoSelectAllowed(false);
        mWebService.setEditable(false);
        mWebService.setPlaceholderText(Loc.translate("webservicespanel.mi.NO_SERVICE_SELECTED")); //$NON-NLS-1$
        mWebService.setEmptyListText(Loc.translate("webservicespanel.mi.NO_SERVICES_CONFIGURED")); //$NON-NLS-1$
        mWebService.setDisplayName(Loc.translate("webservicespanel.publishable.SERVICE")); //$NON-NLS-1$
        // Lets up to 30 services show in the drop-down before it scrolls.
        mWebService.getCombo().setMaximumRowCount(30);
        
        // Must run after mWebService is created, because it calls setChoices and update on it.
        updateWebServices();
        
        // The same array serves as both the choice values and their display strings.
        final String[] requestMethods = new String[] { "GET", "POST", "PUT", "DELETE", "PATCH" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        mRequestMethod = new TGC_TSmartCombo(getModel(), "METHOD", new Vector<String>(Arrays.asList(requestMethods)), requestMethods, mTemplateModel.GetTName());
        mRequestMethod.setEditable(false);
        mRequestMethod.setDisplayName(Loc.translate("webservicespanel.publishable.METHOD")); //$NON-NLS-1$
        
        // The button's enabled state is controlled later by the parameter manager, through
        // MethodOptionsLocker.
        BG_TButton methodOptionsButton = new BG_TButton(new MethodOptionsAction());
        BG_TButton advancedButton = new BG_TButton(new AdvancedAction());
        
        mPath = new TGC_TTemplateTextField(getModel(), "PATH", mTemplateModel); //$NON-NLS-1$
        mPath.setDisplayName(Loc.translate("webservicespanel.publishable.PATH")); //$NON-NLS-1$
        
        JPanel headersPanel = new JPanel();
        headersPanel.setOpaque(false);
        // Header row: the "Headers" label sits at the line start of a packed border layout, above
        // the table.
        headersPanel.setLayout(new BG_TPackedBorderLayout(false,true));
        headersPanel.add(new JLabel(Loc.translate("webservicespanel.label.HEADERS")), BorderLayout.LINE_START);
        
        // Anonymous subclass so that the vertical BoxLayout of deviceSettingsPanel can stretch the
        // table to any width but no taller than its preferred height.
        mHeaders = new TGC_TListTable(getModel(), "HEADERS")
        {
            @Override
            public Dimension getMaximumSize()
            {
                Dimension size = getPreferredSize();
                size.width = Integer.MAX_VALUE;
                return size;
            }
        };
        // Rows can be reordered by drag and drop. Adding and editing rows goes through
        // ParameterEditor, which yields a Hashtable with KEY and VALUE entries.
        mHeaders.setInnerDragAndDropEnabled(true);
        mHeaders.setEditor(new ParameterEditor());
        mHeaders.setColumnCount(2);
        mHeaders.setColumnName(0, Loc.translate("webservicespanel.header.KEY")); //$NON-NLS-1$
        mHeaders.setColumnName(1, Loc.translate("webservicespanel.header.VALUE")); //$NON-NLS-1$
        // Each column's renderer pulls one entry (KEY or VALUE) out of the row Hashtable and
        // formats it as text, with template names resolved through mTemplateModel.
        mHeaders.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel,
                new TGC_THashtableFormatterAdapter("KEY", new TGC_TTextFieldFormatter())));
        mHeaders.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel,
                new TGC_THashtableFormatterAdapter("VALUE", new TGC_TTextFieldFormatter())));
        // Declares the row type: entries KEY and VALUE with translated labels, both of SmartText
        // type. This matches the renderers above and the Hashtable built by ParameterDialog.
        mHeaders.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList(new String[] { "KEY", "VALUE" })), //$NON-NLS-1$
                new Vector<String>(Arrays.asList(new String[] { Loc.translate("webservicespanel.header.KEY"), Loc.translate("webservicespanel.header.VALUE") })) //$NON-NLS-1$ $NON-NLS-2$
                , new Vector<AT_TSimpleType>(Arrays.asList(new AT_TSimpleType[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));

        mHeaders.setDisplayName(Loc.translate("webservicespanel.publishable.HEADERS"));
        // Sizes the header table for four visible rows.
        mHeaders.setVisibleRowCount(4);
        
        JPanel parametersPanel = new JPanel();
        parametersPanel.setOpaque(false);
        parametersPanel.setLayout(new BG_TPackedBorderLayout(false,true));
        parametersPanel.add(new JLabel(Loc.translate("webservicespanel.label.PARAMETERS")), BorderLayout.LINE_START);
        
        // Set up exactly like mHeaders, except that it keeps the default maximum size and row
        // count.
        mParameters = new TGC_TListTable(getModel(), "PARAMETERS"); //$NON-NLS-1$
        mParameters.setInnerDragAndDropEnabled(true);
        mParameters.setEditor(new ParameterEditor());
        mParameters.setColumnCount(2);
        mParameters.setColumnName(0, Loc.translate("webservicespanel.header.KEY")); //$NON-NLS-1$
        mParameters.setColumnName(1, Loc.translate("webservicespanel.header.VALUE")); //$NON-NLS-1$
        mParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel,
                new TGC_THashtableFormatterAdapter("KEY", new TGC_TTextFieldFormatter())));
        mParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel,
                new TGC_THashtableFormatterAdapter("VALUE", new TGC_TTextFieldFormatter())));
        mParameters.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList(new String[] { "KEY", "VALUE" })), //$NON-NLS-1$
                new Vector<String>(Arrays.asList(new String[] { Loc.translate("webservicespanel.header.KEY"), Loc.translate("webservicespanel.header.VALUE") })) //$NON-NLS-1$ $NON-NLS-2$
                , new Vector<AT_TSimpleType>(Arrays.asList(new AT_TSimpleType[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                        new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));

        mParameters.setDisplayName(Loc.translate("webservicespanel.publishable.PARAMETERS"));
        
        // Layout
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        
        BG_TLineBox servicePanel = new BG_TLineBox();
        servicePanel.add(mWebService, "None");
        servicePanel.add(Box.createGlue());
        // The configure button opens the config editor for the selected service.
        servicePanel.add(new BG_TButton(new ConfigureAction()));
        
        BG_TLineBox methodPanel = new BG_TLineBox();
        methodPanel.add(mRequestMethod, "None");
        methodPanel.add(Box.createGlue());
        methodPanel.add(methodOptionsButton);
        
        BG_TLineBox advancedPanel = new BG_TLineBox();
        // Horizontal glue pushes the advanced button to the right edge.
        advancedPanel.add(Box.createHorizontalGlue());
        advancedPanel.add(advancedButton);
        
        // Kept in a variable because its label is the component the service validator is attached
        // to.
        TGC_TParameterContainer serviceContainer = new TGC_TParameterContainer(group, servicePanel, Loc.translate("webservicespanel.label.SERVICE"),true);
        
        // final layout
        JPanel deviceSettingsPanel = new JPanel();
        deviceSettingsPanel.setOpaque(false);
        deviceSettingsPanel.setLayout(new BoxLayout(deviceSettingsPanel, BoxLayout.PAGE_AXIS));
        deviceSettingsPanel.add(serviceContainer);
        deviceSettingsPanel.add(new TGC_TParameterContainer(group, methodPanel, Loc.translate("webservicespanel.label.METHOD"), true));
        deviceSettingsPanel.add(new TGC_TParameterContainer(group, mPath.getScrollPane(), Loc.translate("webservicespanel.label.PATH"), true));
        // Fixed vertical gaps of 23 and 13 separate the header and parameter blocks from the rows
        // above them.
        deviceSettingsPanel.add(Box.createVerticalStrut(23));
        deviceSettingsPanel.add(headersPanel);
        deviceSettingsPanel.add(mHeaders);
        deviceSettingsPanel.add(Box.createVerticalStrut(13));
        deviceSettingsPanel.add(parametersPanel);
        deviceSettingsPanel.add(mParameters);
        // The last row holds only the advanced button, with a null label.
        deviceSettingsPanel.add(new TGC_TParameterContainer(group, advancedPanel, null, true));
        
        // Initialize
        setLayout(new BorderLayout());
        add(deviceSettingsPanel, BorderLayout.CENTER);
        
        // Parameter Manager
        mParameterManager = new TGC_TParameterManager();
        // The locker is attached to the method options button.
        mParameterManager.addLocker(methodOptionsButton, new MethodOptionsLocker());
        // The validator checks the service combo and reports on the service row's label.
        mParameterManager.addValidator(serviceContainer.getLabel(), new TGC_TComboBoxValidator(mWebService.getCombo()));
        
        // Output context
        ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
    }
    
    /**
     * Refreshes the service choices from the config tree. It runs at initialization and whenever
     * the event handler sees a matching change.
     */
    @SuppressWarnings("unchecked")
    private void updateWebServices()
    {
        String[] services = null;
        
        try
        {
            // Any failure, such as a missing node or a failed proxy lookup, is printed and leaves
            // services null. The combo then gets an empty list and shows its empty-list text.
            services = ((BG_TTree) getConfigServerProxy().Get(CFS_SERVICES_KEY)).GetChildrenList();
        }
        catch (Exception e) { e.printStackTrace(); }

        // Prepare list
        String[] available = new String[0];
        
        if (services != null && services.length > 0)
        {
            // Arrays.asList wraps the array itself, so this sorts services in place, ignoring
            // case. For example, children "b", "A", "c" become "A", "b", "c".
            Collections.sort(Arrays.asList(services), String.CASE_INSENSITIVE_ORDER);
            
            available = new String[services.length];
            System.arraycopy(services, 0, available, 0, services.length);
        }
        
        // The sorted names serve as both the values and the display strings.
        Vector<String> service = new Vector<>(Arrays.asList(available));
        mWebService.setChoices(service, available);
        // Re-reads the SERVICE option so the current selection is shown against the new list.
        mWebService.update();
    }

    private CFS_TProxy getConfigServerProxy() throws Exception
    {
        // Looks up the proxy by class from the model's proxy provider. Exceptions reach the
        // caller, which catches them in updateWebServices().
        return (CFS_TProxy)getModel().GetProxyProvider().getResource(CFS_TProxy.class);
    }
    
    private TGF_TTransactionalOptionsAdapter getTransactionalModel()
    {
        // Lazily wraps getModel(). Later calls return the same adapter, so both dialogs and the
        // panels inside them share its transaction state.
        if(mTransactionalModel == null)
        {
            mTransactionalModel = new TGF_TTransactionalOptionsAdapter(getModel());
        }
        return mTransactionalModel;
    }
    
    // -------------------------------------------------------------------------
    //
    // INNER CLASSES
    //
    // -------------------------------------------------------------------------
    
    private class MethodOptionsLocker implements TGC_ILocker
    {
        /**
         * Locked only when METHOD equals "GET". For example, "GET" gives true, while "POST" or an
         * unset (null) method gives false.
         */
        public boolean isLocked()
        {
            Object method = getModel().getOption("METHOD"); //$NON-NLS-1$
            if (method == null)
            {
                return false;
            }
            
            return method.equals("GET"); //$NON-NLS-1$
        }
    }
    /**
     * Receives event broker notifications while the panel is attached (see
     * addNotify/removeNotify).
     */
    private class EventBrokerHandler implements EB_IHandler
    {
        public void HandleEvent(Hashtable<?,?> hashtable)
        {
            // Reacts only to "CFS" events whose Key is a String starting with CFS_SERVICES_KEY.
            // For example, a key "/Resources/Internet/Servers/orders" triggers a reload, while
            // other keys and non-String keys are ignored.
            if ("CFS".equals(hashtable.get("Type"))) //$NON-NLS-1$
            {
                Object key = hashtable.get("Key"); //$NON-NLS-1$
                if (key instanceof String)
                {
                    if (((String) key).startsWith(CFS_SERVICES_KEY))
                    {
                        updateWebServices();
                    }
                }
            }
        }
    }
    
    private class ConfigureAction extends AbstractAction
    {
        public ConfigureAction()
        {
            super(Loc.translate("webservicespanel.button.CONFIGURE")); //$NON-NLS-1$
        }

        /**
         * Opens the config editor named by the class string, passing the currently selected
         * SERVICE, which may be null when nothing is selected.
         */
        public void actionPerformed(ActionEvent evt)
        {
            Window window = SwingUtilities.getWindowAncestor(WebServicesOptionsPanel.this);
            
            CFS_TManager.getInstance().openConfig(window, "com.dorviza.server.webservices.cfsedt.CFS_TWebServices",
                    (String) getModel().getOption("SERVICE"));
        }
        
    }
    
    private class MethodOptionsAction extends AbstractAction
    {
        public MethodOptionsAction()
        {
            putValue(NAME, Loc.translate("webservicespanel.button.OPTIONS")); //$NON-NLS-1$
        }

        /**
         * Begins the transaction before building the content, because MethodOptionsPanel reads and
         * binds to the transactional adapter. The dialog is modal, so setVisible blocks until it
         * closes. Yes commits the edits to the model; any other result rolls them back.
         */
        public void actionPerformed(ActionEvent evt)
        {
            Window window = SwingUtilities.getWindowAncestor(WebServicesOptionsPanel.this);
            
            getTransactionalModel().beginTransaction();
            BG_TOptionDialog dlg = new BG_TOptionDialog(window);
            dlg.setModal(true);
            dlg.setTitle(Loc.translate("webservicespanel.title.OPTIONS")); //$NON-NLS-1$
            // A new panel is built for each opening, so it reflects the METHOD value current at
            // that moment.
            dlg.setContent(new MethodOptionsPanel());
            dlg.getYesButton().setVisible(true);
            dlg.getCancelButton().setVisible(true);
            
            dlg.setResizable(false);
            dlg.pack();
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
            
            if (BG_TOptionPane.Option.YES.equals(dlg.getOption()))
            {
                getTransactionalModel().commit();
            }
            else
            {
                getTransactionalModel().rollback();
            }
        }
    }
    
    private class AdvancedAction extends AbstractAction
    {
        public AdvancedAction()
        {
            putValue(NAME, Loc.translate("webservicespanel.button.ADVANCED")); //$NON-NLS-1$
        }

        /**
         * Same transaction flow as MethodOptionsAction: begin, show the modal dialog, then commit
         * on Yes or roll back on any other result.
         */
        public void actionPerformed(ActionEvent evt)
        {
            Window window = SwingUtilities.getWindowAncestor(WebServicesOptionsPanel.this);
            
            getTransactionalModel().beginTransaction();
            BG_TOptionDialog dlg = new BG_TOptionDialog(window);
            dlg.setModal(true);
            dlg.setTitle(Loc.translate("webservicespanel.title.ADVANCED")); //$NON-NLS-1$
            dlg.setContent(new AdvancedPanel());
            dlg.getYesButton().setVisible(true);
            dlg.getCancelButton().setVisible(true);
            
            dlg.setResizable(false);
            dlg.pack();
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
            
            if (BG_TOptionPane.Option.YES.equals(dlg.getOption()))
            {
                getTransactionalModel().commit();
            }
            else
            {
                getTransactionalModel().rollback();
            }
        }
    }

    /**
     * Check boxes for the method-specific options. Both are bound to the transactional adapter, so
     * their edits only reach the model when the surrounding dialog commits.
     */
    private class MethodOptionsPanel extends JPanel
    {
        private TGC_TCheckBox mAttachInputFiles;
        private TGC_TCheckBox mChunckedEncoding;
        
        public MethodOptionsPanel()
        {
            // For PUT, the attach-input-files box is bound to a local table holding TRUE and is
            // disabled. It shows as checked, and the stored ATTACH_INPUT_FILES option is not
            // changed.
            if("PUT".equals(getTransactionalModel().getOption("METHOD"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                Hashtable<String, Object> ht = new Hashtable<String, Object>();
                ht.put("ATTACH_INPUT_FILES",Boolean.TRUE); //$NON-NLS-1$
                mAttachInputFiles = new TGC_TCheckBox(new TGF_TOptionsAdapter(ht), Loc.translate("webservicespanel.checkbox.ATTACH_INPUT_FILES"), "ATTACH_INPUT_FILES");
                mAttachInputFiles.setEnabled(false);
            }
            else
            {
                mAttachInputFiles = new TGC_TCheckBox(getTransactionalModel(), Loc.translate("webservicespanel.checkbox.ATTACH_INPUT_FILES"), "ATTACH_INPUT_FILES"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Bound to the option key "CHUNCKED_ENCODING" as spelled here, so any code reading
            // this option has to use the same key.
            mChunckedEncoding = new TGC_TCheckBox(getTransactionalModel(), Loc.translate("webservicespanel.checkbox.CHUNKED_ENCODING"), "CHUNCKED_ENCODING"); //$NON-NLS-1$ //$NON-NLS-2$
            
            TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            
            setLayout(new BG_TPageBoxLayout());
            add(new TGC_TParameterContainer(group, mAttachInputFiles));
            add(new TGC_TParameterContainer(group, mChunckedEncoding));
            // The 350-unit strut, converted with BG_TSwingUtilities.toPixels, sets a minimum width
            // for the dialog.
            add(Box.createHorizontalStrut(BG_TSwingUtilities.toPixels(350)));
            
            // Loads the current values into both boxes before the dialog is packed and shown.
            update();
        }
        
        private void update()
        {
            mAttachInputFiles.update();
            mChunckedEncoding.update();
        }
    }

    /**
     * Check boxes for RETAIN_AUTHORIZATION_HEADER and SAVE_RESPONSE_HEADER, bound to the
     * transactional adapter. Turning SAVE_RESPONSE_HEADER on or off is later picked up by
     * OptionChangeHandler.
     */
    private class AdvancedPanel extends JPanel
    {
        private TGC_TCheckBox mRetainAuthorizationHeader;
        private TGC_TCheckBox mSaveResponseHeader;
        
        public AdvancedPanel()
        {
            mRetainAuthorizationHeader = new TGC_TCheckBox(getTransactionalModel(), Loc.translate("webservicespanel.checkbox.RETAIN_AUTHORIZATION_HEADER"), "RETAIN_AUTHORIZATION_HEADER"); //$NON-NLS-1$ //$NON-NLS-2$
            mSaveResponseHeader = new TGC_TCheckBox(getTransactionalModel(), Loc.translate("webservicespanel.checkbox.SAVE_RESPONSE_HEADER"), "SAVE_RESPONSE_HEADER"); //$NON-NLS-1$ //$NON-NLS-2$
            
            TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            
            setLayout(new BG_TPageBoxLayout());
            add(new TGC_TParameterContainer(group, mRetainAuthorizationHeader));
            add(new TGC_TParameterContainer(group, mSaveResponseHeader));
            add(Box.createHorizontalStrut(BG_TSwingUtilities.toPixels(350)));
            
            update();
        }
        
        private void update()
        {
            mRetainAuthorizationHeader.update();
            mSaveResponseHeader.update();
        }
    }
    
    private class ParameterEditor implements TGC_TListTable.Editor
    {

        /**
         * Shows the modal dialog and blocks until it closes. The result is null when the user
         * cancels, and otherwise the table the dialog edited. aValue is null when a new row is
         * being added.
         */
        public Hashtable<String, Object> editValue(Window aParent, Hashtable<String, Object> aValue)
        {
            ParameterDialog dialog = new ParameterDialog(aParent, aValue);
            
            dialog.setModal(true);
            dialog.setVisible(true);
            
            return dialog.getValue();
        }

    }
    
    /**
     * Modal editor for one KEY/VALUE row, used by both list tables.
     */
    private class ParameterDialog extends BG_TOptionDialog
    {
        
        /**
         * Holds the row being edited. It is set to null on cancel, which is how the caller tells a
         * cancel from a confirm.
         */
        private Hashtable<String, Object> mValue;

        private TGC_TTemplateTextField mParameterKey;

        private TGC_TTemplateTextField mParameterValue;

        public ParameterDialog(Window aParent, Hashtable<String, Object> aValue)
        {
            super(aParent);
            initialize(aValue);
        }

        @Override
        public void cancel()
        {
            // Clears the value before the base class closes the dialog, so getValue() returns null
            // after a cancel.
            mValue = null;
            super.cancel();
        }

        private void initialize(Hashtable<String, Object> aValue)
        {
            setModal(true);
            setTitle(Loc.translate("webservicespanel.title.PARAMETER")); //$NON-NLS-1$

            mValue = aValue;
            // A new row starts with empty KEY and VALUE strings, so both fields have a value to
            // bind to.
            if (mValue == null)
            {
                mValue = new Hashtable<String, Object>();
                mValue.put("KEY", ""); //$NON-NLS-1$ //$NON-NLS-2$
                mValue.put("VALUE", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Both fields bind to mValue through this adapter, and getValue() hands back mValue
            // itself.
            TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);

            mParameterKey = new TGC_TTemplateTextField(adapter, "KEY", mTemplateModel); //$NON-NLS-1$
            mParameterKey.setColumns(25);

            mParameterValue = new TGC_TTemplateTextField(adapter, "VALUE", mTemplateModel); //$NON-NLS-1$
            // Only the value field accepts the "pwd:" scheme and gets a credential editor; the key
            // field gets neither.
            mParameterValue.setSupportedSchemes(new String[] { "pwd:" });
            mParameterValue.installCredentialEditor();
            mParameterValue.setColumns(25);
            
            TGC_TParameterGroup group = new TGC_TParameterGroup(true);

            JPanel panel = new JPanel(true);
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

            panel.add(new TGC_TParameterContainer(group, mParameterKey.getScrollPane(), Loc.translate("webservicespanel.label.KEY"), true)); //$NON-NLS-1$
            panel.add(new TGC_TParameterContainer(group, mParameterValue.getScrollPane(), Loc.translate("webservicespanel.label.VALUE"), true)); //$NON-NLS-1$
            panel.add(Box.createVerticalGlue());

            setContent(panel);
            // Loads the KEY and VALUE entries into the fields before packing, so the packed size
            // fits the content.
            update();

            // A null input means a new row, so the confirm button is relabeled to the translated
            // "Add" caption.
            if (aValue == null)
            {
                getYesButton().setText(Loc.translate("applications.caption.ADD")); //$NON-NLS-1$
            }

            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);

            pack();
            // Uses the packed size as the minimum size, so the dialog cannot shrink below it.
            setMinimumSize(getSize());
            
            setLocationRelativeTo(null);
        }
        
        private Hashtable<String, Object> getValue()
        {
            return mValue;
        }

        private void update()
        {
            mParameterKey.update();
            mParameterValue.update();
        }
    }
    
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {

        /**
         * Every option change refreshes the lockers and validators, for example re-locking the
         * method options button when METHOD becomes "GET". A SAVE_RESPONSE_HEADER change also adds
         * or removes the "ResponseHeader" output context of type "OK".
         */
        public void optionChange(TGF_TOptionChangeEvent anEvent)
        {
            mParameterManager.update();
            if(anEvent.getOptionName().equals("SAVE_RESPONSE_HEADER")) //$NON-NLS-1$
            {
                if((Boolean)anEvent.getNewValue())
                {
                    ((OptionsModel) getModel()).ensureOutputContext("ResponseHeader", //$NON-NLS-1$
                            Loc.translate("webservicespanel.outputcontext.responseheader"), //$NON-NLS-1$
                            Loc.translate("webservicespanel.outputcontext.responseheader.descr"), //$NON-NLS-1$
                            "OK"); //$NON-NLS-1$
                }
                else
                {
                    ((OptionsModel) getModel()).removeOutputContext("ResponseHeader"); //$NON-NLS-1$
                }
            }
        }
        
    }
    
    /**
     * Model used by this panel. iOutputs mirrors the ticket's output context ids in order and is
     * written back through SetOutputContextDefinitions on every add or remove.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        
        /**
         * Ordered output context ids, reloaded from the ticket in update() and changed by
         * ensureOutputContext/removeOutputContext.
         */
        private Vector<String> iOutputs = new Vector<String>();

        public OptionsModel() {
            // Turns public parameters on for this model.
            setAllowPublicParameters(true);
        }
    
        /**
         * Returns a new list with two entries on each call: HTTP_RESPONSE_CODE and
         * HTTP_RESPONSE_MESSAGE, each with its translated name and tooltip.
         */
        protected Collection<? extends TGF_TAbstractOptionsModel.OutputParameter> getOutputParameters() {
            List<TGF_TAbstractOptionsModel.OutputParameter> parameters = new ArrayList<TGF_TAbstractOptionsModel.OutputParameter>();
            parameters.add(new TGF_TAbstractOptionsModel.OutputParameter("HTTP_RESPONSE_CODE", Loc.translate("webservicespanel.parameter.name.HTTP_RESPONSE_CODE"), Loc.translate("webservicespanel.parameter.tooltip.HTTP_RESPONSE_CODE"))); //$NON-NLS-1$ //$NON-NLS-2$
            parameters.add(new TGF_TAbstractOptionsModel.OutputParameter("HTTP_RESPONSE_MESSAGE", Loc.translate("webservicespanel.parameter.name.HTTP_RESPONSE_MESSAGE"), Loc.translate("webservicespanel.parameter.tooltip.HTTP_RESPONSE_MESSAGE"))); //$NON-NLS-1$ //$NON-NLS-2$
            return parameters;
        }
        
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inputFiles,
                AT_TTicket parentTicket, TGFS_ITaskLaunchOptionsModel launchOptions)
        {
            // Delegates straight to GroupedLaunching with the same arguments.
            return GroupedLaunching(inputFiles, parentTicket, launchOptions);
        }
        
        public String[] getOutputContextDefinitions()
        {
            return ((AT_TTicket) M1()).GetOutputContextDefinitions();
        }
       
        public Object getOutputContextDefinitionInfo(String anId)
        {
            return ((AT_TTicket) M1()).GetOutputContextDefinitionInfo(anId);
        }
        
        public void updateOutputContext()
        {
            // Copies iOutputs into an array in the same order and stores it as the output context
            // definitions. An empty vector stores an empty array.
            String[] output = new String[this.iOutputs.size()];

            for (int i = 0; i < this.iOutputs.size(); i++)
            {
                output[i] = this.iOutputs.get(i);
            }

            SetOutputContextDefinitions(output);
        }
        
        public void ensureOutputContext(String anId, String aName, String aDescription, String aType)
        {
            // An id that is already present is a no-op, and its definition info is left unchanged.
            if (this.iOutputs.contains(anId))
            {
                return;
            }

            // keep the "Error" context as the last entry
            boolean append = true;
            // If the last id is "Error", the new id goes just before it; otherwise, or when the
            // list is empty, it is appended. For example, ["OK","Error"] plus "ResponseHeader"
            // becomes ["OK","ResponseHeader","Error"], while ["OK"] becomes
            // ["OK","ResponseHeader"].
            if (this.iOutputs.size() > 0)
            {
                String lastItem = this.iOutputs.lastElement();
                append = !lastItem.equals("Error"); //$NON-NLS-1$
            }

            if (append)
            {
                this.iOutputs.add(anId);
            }
            else
            {
                this.iOutputs.insertElementAt(anId, this.iOutputs.size() - 1);
            }
            updateOutputContext();

            // Stores the name, description and type for the new id after the id list has been
            // written.
            Hashtable<String, Object> ht = new Hashtable<String, Object>();
            ht.put("Name", aName); //$NON-NLS-1$
            ht.put("Description", aDescription); //$NON-NLS-1$
            ht.put("Type", aType); //$NON-NLS-1$
            SetOutputContextDefinitionInfo(anId, ht);
        }

        public void removeOutputContext(String anId)
        {
            // Removing an absent id changes nothing.
            if (!this.iOutputs.contains(anId))
            {
                return;
            }

            this.iOutputs.removeElement(anId);
            updateOutputContext();

            // After the id is dropped from the list, its definition info is set to null.
            SetOutputContextDefinitionInfo(anId, null);
        }
        
        @Override
        public void update()
        {
            // Rebuilds iOutputs from the ticket's current definitions before the base update, so
            // later ensure/remove calls start from the stored order.
            String[] outContexts = getOutputContextDefinitions();

            this.iOutputs.clear();
            for (int i = 0; i < outContexts.length; i++)
            {
                this.iOutputs.add(outContexts[i]);
            }

            super.update();
        }
    }
}
