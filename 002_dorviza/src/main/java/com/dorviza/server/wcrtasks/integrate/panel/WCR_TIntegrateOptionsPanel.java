/*
 * Builds and drives a Swing options panel for an integrate task. The user picks a remote approval
 * site, an action and a method taken from that site's WADL description, and authentication
 * settings, and edits per-action parameters in a modal dialog. update() calls initialize() once,
 * which lays out controls bound to option keys on an OptionsModel and registers
 * OptionChangedHandler. That handler sends SITE, ACTION and METHOD changes to siteChanged,
 * actionChanged and methodChanged, which reload the WADL, refill the action and method combos and
 * rebuild the parameter list. The parsed Application, its WCR_TLoc and the Resolver filled during
 * unmarshalling are shared state read by the action, method, parameter, help and output-parameter
 * lookups, while an event broker listener refreshes the site list on configuration changes.
 */
package com.dorviza.server.wcrtasks.integrate.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TBottomBorderScrollPane;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.BG_TKeyboardBindings;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TScrollablePanel;
import com.barco.bg.core.server.ui.general.BG_TSoftLabel;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.borders.BG_TEmptyBorder;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TCredentialsDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TEncryptedPasswordField;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;
import com.dorviza.server.wcrtasks.integrate.wadl.Choice;
import com.dorviza.utl.crypto.secdc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.helpers.DefaultValidationEventHandler;

import org.apache.commons.lang.StringUtils;
import org.jvnet.ws.wadl.Application;
import org.jvnet.ws.wadl.Doc;
import org.jvnet.ws.wadl.Method;
import org.jvnet.ws.wadl.ObjectFactory;
import org.jvnet.ws.wadl.Param;
import org.jvnet.ws.wadl.Representation;
import org.jvnet.ws.wadl.Request;
import org.jvnet.ws.wadl.Resource;
import org.jvnet.ws.wadl.Resources;
import org.jvnet.ws.wadl.Response;

/**
 * Panel to select the options for the WebCenter integrate operation.
 */
@SuppressWarnings("serial")
public class WCR_TIntegrateOptionsPanel extends TGF_TAbstractOptionsPanel {
    /**
     * Configuration server key whose tree children are the selectable sites. EventBrokerHandler
     * matches change keys against this same string as a prefix, so both uses move together if it
     * changes.
     */
    private static final String CFS_REMOTE_APPROVAL_SITES_KEY = "Remote Approval Sites/Instances";
    
    /**
     * Guards the one-time layout in update(). Every control field below stays null until
     * initialize() has run, so update() must be the first call that touches them.
     */
    private boolean mInitialized = false;

    /**
     * Built from the model's template names in initialize() and shared by the user name field, the
     * template password field and the parameter builder.
     */
    private SN_TModel mTemplateModel;
    private TGC_TComboBox mRemoteApprovalSite;
    private TGC_TComboBox mAuthenticationMode;
    private TGC_TSmartCombo mCredentials;
    private TGC_TTemplateTextField mUserName;
    private TGC_TRadioGroup2 mPasswordMode;
    private TGC_TEncryptedPasswordField mEncryptedPassword;
    private TGC_TTemplateTextField mSmartNamePassword;

    private TGC_TComboBox mWebCenterAction;

    private TGC_TComboBox mWebCenterMethod;

    /**
     * Transactional view over the ACTION_PARAMETERS option. It is recreated on each parameter
     * rebuild and opened, committed or rolled back around the options dialog. It stays null until
     * a non-empty action has produced parameters.
     */
    private TGF_TTransactionalOptionsAdapter mWebCenterOptionsAdapter;

    /**
     * Parameters built for the current action and method. Null entries stand for separators:
     * createContent turns them into gradient separators and clearParameters skips them.
     */
    private ArrayList<WCR_TParameter> mWebCenterParameters = new ArrayList<WCR_TParameter>();
    /**
     * Manager handed to the parameter builder and to the options dialog. createWebCenterParameters
     * replaces it and clearParameters sets it to null.
     */
    private TGC_TParameterManager mWebCenterParametersManager = new TGC_TParameterManager();

    /**
     * Manager for the main panel's revealers, locker and validators. Its update() re-evaluates
     * them against the current option values.
     */
    private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

    /**
     * Same object as getModel(), kept with its concrete type so the application and locale
     * accessors can be reached without casting each time.
     */
    private OptionsModel mOptionsModel;
    /**
     * Holds the id maps collected while the current WADL was unmarshalled. Parameter, choice and
     * media-type lookups follow href references through it, so it has to belong to the application
     * now in the model.
     */
    private Resolver mResolver;

    /**
     * Created eagerly for the first addNotify. removeNotify clears it and addNotify creates a new
     * one, so the panel can be detached and attached again.
     */
    private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();

    static {
        // Runs once when the class loads, so the wcrintegratepanel keys translated below are
        // registered before any instance asks for them.
        Loc.addDatabase("wcrintegratepanel");
    }

    /**
     * Constructor.
     */
    public WCR_TIntegrateOptionsPanel() {
        // The model has to be handed to the superclass constructor, so it is created inline. The
        // cast on the next line relies on getModel() returning that same instance.
        super(new OptionsModel());
        mOptionsModel = (OptionsModel) getModel();
    }

    /**
     * Override to increase window width
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Keeps the width at no less than 640 pixels and leaves the height alone. For example, a
        // computed width of 500 becomes 640, while 800 stays 800.
        size.width = Math.max(size.width, 640);
        return size;
    }

    public boolean isPackable() {
        return true;
    }

    public void update() {
        // Layout is deferred to the first update() call. Without it the control updates below
        // would run on null fields.
        if (mInitialized == false) {
            initialize();
            mInitialized = true;
        }
        
        // Refreshes each bound control from the model first. The manager runs last so that
        // revealers and validators see the refreshed values.
        mRemoteApprovalSite.update();
        mWebCenterAction.update();
        mWebCenterMethod.update();
        mPasswordMode.update();
        mAuthenticationMode.update();
        mCredentials.update();
        
        mUserName.update();
        mEncryptedPassword.update();
        mSmartNamePassword.update();

        mParameterManager.update();
    }
    
    /**
     * Override to register event broker listener.
     */
    @Override
    public void addNotify() {
        // removeNotify sets the handler to null, so a panel that is added again after being
        // removed needs a new handler before it registers.
        if (mEventBrokerHandler == null) {
            mEventBrokerHandler = new EventBrokerHandler();
        }
        try {
            // A registration failure is only printed. super.addNotify() still runs, so the panel
            // shows, but site list updates from the event broker will not arrive.
            BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        super.addNotify();
    }
    
    /**
     * Override to unregister event broker listener.
     */
    @Override
    public void removeNotify() {
        // Unregisters after the superclass has detached the component. The field is then set to
        // null, so a second removeNotify skips the broker call.
        super.removeNotify();
        
        if (mEventBrokerHandler != null) {
            try {
                BG_TEBListener.GetInstance().RemoveEBListener(mEventBrokerHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            mEventBrokerHandler = null;
        }
    }    

    /**
     * Builds every control, stacks them top to bottom and wires revealers, locker and validators.
     * It runs once from update(). siteChanged() comes before createWebCenterParameters() because
     * the parameter lookups need the parsed application. OptionChangedHandler is registered last,
     * so option writes made here, such as the AUTH_MODE default or the METHOD reset in
     * updateMethods, do not reach the change handlers.
     */
    private void initialize() {
    	setOpaque(false);
    	setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // Writes BASIC only when AUTH_MODE has no stored value, so a saved CREDENTIALS choice
        // survives reopening.
        mOptionsModel.setOptionIfAbsent("AUTH_MODE", "BASIC");

        T_TName templateNames = getModel().getTemplateNames();
        mTemplateModel = new SN_TModel(templateNames);

        // Remote Approval Site
        mRemoteApprovalSite = new TGC_TComboBox(getModel(), "SITE",
                new Vector<String>(), new String[0]);
        // A stored site that is no longer configured may stay selected, and nothing is picked
        // automatically. The choices themselves are filled by updateRemoteApprovalSites a few
        // lines below.
        mRemoteApprovalSite.setUnavailableChoiceAllowed(true);
        mRemoteApprovalSite.setAutoSelectAllowed(false);
        mRemoteApprovalSite.setDisplayName(Loc
                .translate("wcrintegratepanel.publishable.SITE"));
        mRemoteApprovalSite.setPlaceholderText(Loc
                .translate("wcrintegratepanel.mi.NO_SITE_SELECTED"));
        mRemoteApprovalSite.setEmptyListText(Loc
                .translate("wcrintegratepanel.mi.NO_SITES_CONFIGURED"));
        mRemoteApprovalSite.setMaximumRowCount(30);
        updateRemoteApprovalSites();

        // The refresh action reloads the selected site's description with a forced update through
        // siteChanged(true). Its button starts hidden.
        RefreshAction refreshAction = new RefreshAction();
        BG_TButton refreshActionButton = new BG_TButton(refreshAction);
        refreshActionButton.setVisible(false);

        // Holding the Alt key reveals the refresh button
        new BG_TKeyboardBindings(getInputMap(WHEN_IN_FOCUSED_WINDOW), getActionMap()).put(KeyEvent.VK_ALT, 512, new RefreshButtonRevealer(refreshActionButton, true), new RefreshButtonRevealer(refreshActionButton, false));

        BG_TButton configureSiteButton = new BG_TButton(
                new ConfigureSiteAction());

        BG_TParameterBox siteComboBoxParameterBox = new BG_TParameterBox();
        siteComboBoxParameterBox.add(refreshActionButton);
        siteComboBoxParameterBox.add(configureSiteButton);
        TGC_TParameterBox siteParameterBox = new TGC_TParameterBox();
        siteParameterBox.add(mRemoteApprovalSite, "None");
        siteParameterBox.add(Box.createHorizontalGlue());
        siteParameterBox.add(siteComboBoxParameterBox);

        // Authentication mode
        Vector<String> authenticationModeItems = new Vector<String>();
        // Values and labels are parallel arrays: index 0 is CREDENTIALS and index 1 is BASIC.
        // These are the same strings the AUTH_MODE revealers compare against further down.
        authenticationModeItems
                .add("CREDENTIALS");
        authenticationModeItems.add("BASIC");
        String[] authenticationModeLabels = {
                Loc.translate("wcrintegratepanel.authmode.CREDENTIALS"),
                Loc.translate("wcrintegratepanel.authmode.BASIC") };
        mAuthenticationMode = new TGC_TComboBox(getModel(), "AUTH_MODE",
                authenticationModeItems, authenticationModeLabels);
        mAuthenticationMode.setDisplayName(Loc
                .translate("wcrintegratepanel.publishable.AUTH_MODE"));

        // Credentials
        mCredentials = new TGC_TSmartCombo(getModel(), "CREDENTIALS",
                new TGC_TCredentialsDataProvider(), mTemplateModel.GetTName());
        // Entries come from TGC_TCredentialsDataProvider. The combo is not editable, so only
        // listed entries can be stored, and a stored entry that has since disappeared may remain
        // selected.
        mCredentials.setDisplayName(Loc
                .translate("wcrintegratepanel.publishable.CREDENTIALS"));
        mCredentials.setEditable(false);
        mCredentials.setEmptyListText(Loc
                .translate("wcrintegratepanel.menuitem.NO_CREDENTIALS_CONFIGURED"));
        mCredentials.setPlaceholderText(Loc
                .translate("wcrintegratepanel.menuitem.NO_CREDENTIALS_SELECTED"));
        mCredentials.setAutoSelectAllowed(false);
        mCredentials.setUnavailableChoiceAllowed(true);

        BG_TLineBox credentialsBox = new BG_TLineBox();
        credentialsBox.add(mCredentials, "None");
        credentialsBox.add(new JLabel(" "));
        credentialsBox.add(Box.createHorizontalGlue());
        BG_TButton configureCredentialsButton = new BG_TButton(
                new ConfigureCredentialAction());
        credentialsBox.add(configureCredentialsButton);

        // Password/Username
        mUserName = new TGC_TTemplateTextField(getModel(), "USER_NAME",
                mTemplateModel);
        mUserName.setDisplayName(Loc
                .translate("wcrintegratepanel.publishable.USER_NAME"));

        // The stored values ENCRYPTED and SMARTNAME must match the two PASSWORD_MODE revealers
        // registered later, which show either the password field or the template text field.
        Object[] radioButtonItems = new Object[] {
                "ENCRYPTED",
                "SMARTNAME" };
        String[] radioButtonLabels = {
                Loc.translate("wcrintegratepanel.radiobutton.ENCRYPTED"),
                Loc.translate("wcrintegratepanel.radiobutton.SMARTNAME") };

        mPasswordMode = new TGC_TRadioGroup2(getModel(), "PASSWORD_MODE",
                radioButtonItems, radioButtonLabels);

        mPasswordMode.setDisplayName(Loc
                .translate("wcrintegratepanel.publishable.PASSWORD_MODE"));
        TGC_TParameterBox radioButtonsParameterBox = new TGC_TParameterBox();

        // The group's radio buttons are placed one by one into their own box, so they line up in a
        // single parameter row under the PASSWORD label.
        JRadioButton[] radioButtons = mPasswordMode.GetRadioButtons();
        for (JRadioButton radioButton : radioButtons) {
            radioButtonsParameterBox.add(radioButton);
        }

        mEncryptedPassword = new TGC_TEncryptedPasswordField(getModel(),
                "ENCRYPTED_PASSWORD");
        mEncryptedPassword
                .setDisplayName(Loc
                        .translate("wcrintegratepanel.publishable.ENCRYPTED_PASSWORD"));

        mSmartNamePassword = new TGC_TTemplateTextField(getModel(),
                "SMARTNAME_PASSWORD", mTemplateModel);
        mSmartNamePassword
                .setDisplayName(Loc
                        .translate("wcrintegratepanel.publishable.SMARTNAME_PASSWORD"));

        // WebCenter Action and Method
        mWebCenterAction = new TGC_TComboBox(getModel(), "ACTION",
                new Vector<String>(), new String[0]);
        // Action and method combos start without choices. updateActions and updateMethods fill
        // them from the parsed WADL, and public parameter support is turned off for both.
        mWebCenterAction.setAllowPublicParameterSupport(false);

        mWebCenterMethod = new TGC_TComboBox(getModel(), "METHOD",
                new Vector<String>(), new String[0]);
        mWebCenterMethod.setAllowPublicParameterSupport(false);
        
        // Opens the per-action parameter dialog through EditOptionsHandler, which is attached at
        // the end of initialize.
        BG_TButton editWebCenterOptionsButton = new BG_TButton(
                Loc.translate("wcrintegratepanel.button.OPTIONS"));

        TGC_TParameterBox actionZone = new TGC_TParameterBox(
                BG_TSystem.MAC_OS_X ? 0
                        : 4);
        actionZone.add(mWebCenterAction, "None");
        actionZone.add(Box.createHorizontalGlue());
        actionZone.add(editWebCenterOptionsButton);

        // Initialize action/method parameters
        siteChanged();

        // Builds the parameter list for the stored ACTION and METHOD. It returns at once when no
        // action is stored.
        createWebCenterParameters();

        TGC_TParameterGroup group;

        // One group is shared by all the main panel's containers.
        group = new TGC_TParameterGroup(true);
        TGC_TParameterContainer methodContainer = new TGC_TParameterContainer(
                group, mWebCenterMethod, null);
        // The method container gets its own panel so that WebCenterMethodRevealer can hide the
        // whole row when no method choices exist.
        JPanel methodContainerPanel = new JPanel();
        methodContainerPanel.setOpaque(false);
        methodContainerPanel
                .setLayout(new BG_TOverlayLayout(false));
        methodContainerPanel.add(methodContainer);

        // Groups
        TGC_TParameterContainer encryptedPasswordContainer = new TGC_TParameterContainer(
                group, mEncryptedPassword, "", true);
        TGC_TParameterContainer siteSelectionContainer = new TGC_TParameterContainer(
                group, siteParameterBox, Loc
                        .translate("wcrintegratepanel.label.SITE"), true);
        TGC_TParameterContainer smartNamePasswordContainer = new TGC_TParameterContainer(
                group, mSmartNamePassword.getScrollPane(), "", true);
        TGC_TParameterContainer credentialsContainer = new TGC_TParameterContainer(
                group, credentialsBox, Loc
                        .translate("wcrintegratepanel.label.CREDENTIALS"), true);
        BG_TPageBox credentialsGroup = new BG_TPageBox();
        credentialsGroup.add(credentialsContainer);

        // Groups
        BG_TPageBox basicCredentialsGroup = new BG_TPageBox();
        basicCredentialsGroup.add(new TGC_TParameterContainer(group,
                mUserName.getScrollPane(), Loc
                        .translate("wcrintegratepanel.label.USER_NAME"), true));
        basicCredentialsGroup.add(new TGC_TParameterContainer(group,
                radioButtonsParameterBox, Loc
                        .translate("wcrintegratepanel.label.PASSWORD")));
        basicCredentialsGroup.add(encryptedPasswordContainer);
        basicCredentialsGroup.add(smartNamePasswordContainer);

        // Both authentication groups go into one panel. The AUTH_MODE revealers make only the
        // group that matches the stored mode visible.
        BG_TInsetablePanel authenticationGroup = new BG_TInsetablePanel();
        authenticationGroup.setOpaque(false);
    	authenticationGroup.setLayout(new BG_TOverlayLayout());
        authenticationGroup.add(credentialsGroup);
        authenticationGroup.add(basicCredentialsGroup);

        // Site Selection Container
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(siteSelectionContainer);
        add(TGC_TParameterSeparator.createGradientSeparator());
        TGC_TParameterContainer actionContainer = new TGC_TParameterContainer(
                group, actionZone, Loc
                        .translate("wcrintegratepanel.label.ACTION"), true);
        add(actionContainer);
        add(methodContainerPanel);
        add(TGC_TParameterSeparator.createGradientSeparator());
        TGC_TParameterContainer authenticationContainer = new TGC_TParameterContainer(
                group, mAuthenticationMode, Loc
                        .translate("wcrintegratepanel.label.AUTHENTICATION"));
        add(authenticationContainer);
        add(authenticationGroup);

        // The method row is shown only while the method combo has at least one label.
        mParameterManager.addRevealer(methodContainer,
                new WebCenterMethodRevealer());
        mParameterManager.addRevealer(encryptedPasswordContainer,
                new TGC_TParameterRevealer(getModel(), "PASSWORD_MODE",
                        "ENCRYPTED"));
        mParameterManager.addRevealer(smartNamePasswordContainer,
                new TGC_TParameterRevealer(getModel(), "PASSWORD_MODE",
                        "SMARTNAME"));
        // Binds the options button to a TGC_TParameterLocker on ACTION with the empty value. The
        // empty value is what the leading none entry of the action combo stores.
        mParameterManager.addLocker(editWebCenterOptionsButton,
                new TGC_TParameterLocker(getModel(), "ACTION", ""));
        // The site label and the credentials label each get a combo validator for their own combo,
        // so each label reflects its own selection.
        mParameterManager.addValidator(siteSelectionContainer.getLabel(),
                new TGC_TComboBoxValidator(mRemoteApprovalSite));

        mParameterManager.addRevealer(credentialsGroup,
                new TGC_TParameterRevealer(getModel(), "AUTH_MODE",
                        "CREDENTIALS"));
        mParameterManager.addRevealer(basicCredentialsGroup,
                new TGC_TParameterRevealer(getModel(), "AUTH_MODE",
                        "BASIC"));
        mParameterManager.addValidator(credentialsContainer.getLabel(),
                new TGC_TComboBoxValidator(mCredentials.getCombo()));

        ((TGF_TDefaultOptionsModel) getModel())
                .addOptionChangeListener(new OptionChangedHandler());

        // The handler reads mWebCenterParameters and mWebCenterOptionsAdapter when clicked, so the
        // dialog always shows the list built for the action and method current at that moment.
        editWebCenterOptionsButton.addActionListener(new EditOptionsHandler());
    }

    /**
     * Fetches the configuration server proxy from the model's proxy provider. Callers catch the
     * exception.
     */
    private CFS_TProxy getConfigServerProxy() throws Exception {
        return (CFS_TProxy) getModel().GetProxyProvider().getResource(
                CFS_TProxy.class);
    }

    /**
     * Reads the child names of the sites tree, sorts them case-insensitively and uses them as both
     * values and labels. Any failure is printed and leaves an empty list, which shows the
     * empty-list text. For example, children beta and Alpha come out as Alpha, beta.
     */
    private void updateRemoteApprovalSites() {
        String[] sites = null;
        try {
            BG_TTree approvalSitesTree = (BG_TTree) getConfigServerProxy().Get(
                            CFS_REMOTE_APPROVAL_SITES_KEY);
            sites = approvalSitesTree.GetChildrenList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sites == null || sites.length <= 0) {
            sites = new String[0];
        }

        // Sort the list for easier access
        Collections.sort(Arrays.asList(sites), String.CASE_INSENSITIVE_ORDER);
        // Arrays.asList writes through to sites, so the sort above also orders the labels array
        // passed to SetChoices.
        Vector<String> optionValues = new Vector<String>(Arrays.asList(sites));

        mRemoteApprovalSite.SetChoices(optionValues, sites);
        mRemoteApprovalSite.update();
    }

    /**
     * Empties ACTION_PARAMETERS and drops the dialog manager. For each built parameter whose
     * component is freeable, it clears its public parameter entry before freeing the component.
     * Other components only get a message on standard error. Finally the list is emptied, which
     * createWebCenterParameters relies on because it appends.
     */
    private void clearParameters() {
        getModel().setOption("ACTION_PARAMETERS", new Hashtable<String, String>());

        mWebCenterParametersManager = null;

        for (WCR_TParameter parameter : mWebCenterParameters) {
            if (parameter == null) {
                continue;
            }
            Component component = parameter.getComponent();
            if (component instanceof BG_IFreeable) {
                // The public parameter entry is cleared while the component is still live, before
                // BGFree releases it.
                mWebCenterOptionsAdapter.getPublicParametersModel()
                        .setPublicParameter(parameter.getOptionName(), null); // Detaches
                ((BG_IFreeable) component).BGFree();
            } else {
                System.err
                        .println("Unable to deactivate public parameter for "
                                + parameter.getOptionName());
            }
        }
        mWebCenterParameters.clear();
    }

    /**
     * Refills the methods for the new action and asks for a relayout, then clears and rebuilds the
     * parameters. When the action is null or empty, no parameters are built and ACTION_PARAMETERS
     * ends as a fresh empty Hashtable.
     */
    private void actionChanged() {
        String actionPath = (String) getModel().getOption("ACTION");
        
        updateMethods(mOptionsModel.getWebCenterApplication(), mOptionsModel.getWebCenterLoc(), actionPath);
        
        this.invalidate();
        this.requestResize();
        
        clearParameters();
        
        if (actionPath != null && actionPath.isEmpty() == false) {
            createWebCenterParameters();
        } else {
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            getModel().setOption("ACTION_PARAMETERS", parameters);
        }
    }

    /**
     * A METHOD change leaves the action and its method list alone and only rebuilds the
     * parameters.
     */
    private void methodChanged() {
        clearParameters();
        createWebCenterParameters();
    }

    /**
     * Creates a new adapter and manager, collects the params and choices for the action and
     * method, and appends the built parameters to mWebCenterParameters. It returns without
     * touching anything when ACTION is null or empty. The lookups it calls read the parsed
     * application and the Resolver, so a site must have been loaded first.
     */
    private void createWebCenterParameters() {
        String action = (String) getModel().getOption("ACTION");
        String method = (String) getModel().getOption("METHOD");

        if (action == null || action.isEmpty()) {
            return;
        }
        
        mWebCenterOptionsAdapter = createOptionsAdapter(getModel());

        mWebCenterParametersManager = new TGC_TParameterManager();

        WCR_TParameterBuilder parameterbuilder = new WCR_TParameterBuilder(
                mOptionsModel.getWebCenterLoc(), mWebCenterOptionsAdapter,
                mTemplateModel, mWebCenterParametersManager);
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        // Parameters
        List<Param> parameters = getParameters(mOptionsModel.getWebCenterApplication(), action, method);

        // Choices
        List<Choice> choices = getChoices(mOptionsModel.getWebCenterApplication(), action, method);

        mWebCenterParameters.addAll(parameterbuilder.createParameters(parameters, choices, group));
   }

    private void siteChanged() {
    	// No forced refresh
        siteChanged(false);
    }
    
    /**
     * Loads the selected site's WADL, parses it into the model together with a locale helper, and
     * then refills the action combo, which in turn refills the method combo. An empty or missing
     * SITE clears the parsed state instead.
     */
    private void siteChanged(boolean forceUpdate) {
        String site = (String) getModel().getOption("SITE");
        if (site != null && site.isEmpty() == false) {
            // Load the site wadl
            String wadl = null;
            WCR_TProxy proxy = null;
            try {
                proxy = new WCR_TProxy(getModel().GetHost());
                // forceUpdate is passed straight through: the refresh button passes true, while
                // option changes and initialize pass false.
                wadl = proxy.GetWebCenterAPI(site, forceUpdate);

                // A new Resolver is created for each load, before unmarshalling, because it
                // gathers ids as the unmarshaller's listener.
                mResolver = new Resolver();

                // The JAXB context spans the standard WADL package and the local wadl package and
                // uses the standard factory's class loader, so elements from both packages can be
                // bound.
                ClassLoader classloader = org.jvnet.ws.wadl.ObjectFactory.class
                        .getClassLoader();
                Unmarshaller unmarshal = JAXBContext
                        .newInstance(
                                "org.jvnet.ws.wadl:"
                                        + com.dorviza.server.wcrtasks.integrate.wadl.ObjectFactory.class
                                                .getPackage().getName(),
                                classloader).createUnmarshaller();

                // Use extended bindings
                unmarshal
                        .setProperty("com.sun.xml.bind.ObjectFactory",
                                new com.dorviza.server.wcrtasks.integrate.wadl.ObjectFactory());
                // As each Param and Representation is unmarshalled, the Resolver records those
                // that have ids. DefaultValidationEventHandler stops unmarshalling on errors and
                // fatal errors, which lands in the generic catch below.
                unmarshal.setListener(mResolver);
                unmarshal.setEventHandler(new DefaultValidationEventHandler());

                // The application and locale are replaced only when the whole load succeeds. On
                // any exception they keep their previous values.
                mOptionsModel.setWebCenterApplication((Application) unmarshal
                        .unmarshal(new StringReader(wadl)));
                mOptionsModel.setWebCenterLoc(new WCR_TLoc(getLocale()));
            } catch (SocketException ex) {
                // A SocketException gets the load-error message. Every other failure, including
                // parse errors, gets the no-actions message. Both paths also print the trace.
                Msg.exerr(this, Loc.translate(
                        "wcrintegratepanel.message.ERROR_LOAD_ACTIONS", site),
                        Loc.translate("wcrintegratepanel.info.ERROR_LOAD_ACTIONS",
                                site), ex);
                ex.printStackTrace();
            } catch (Exception ex) {
                Msg.exerr(this, Loc.translate(
                        "wcrintegratepanel.message.ERROR_NO_ACTIONS", site),
                        Loc.translate("wcrintegratepanel.info.ERROR_NO_ACTIONS",
                                site), ex);
                ex.printStackTrace();
            } finally {
                // Once the proxy exists, its connection is cancelled on success and on failure
                // alike.
                if (proxy != null) {
                    proxy.CancelConnection();
                }
            }
        } else {
            // With no site, the application, resolver and locale are all cleared, so updateActions
            // offers only the none entry.
            mOptionsModel.setWebCenterApplication(null);
            mResolver = null;
            
            mOptionsModel.setWebCenterLoc(null);
        }
        // Display the new actions
        updateActions(mOptionsModel.getWebCenterApplication(),
                mOptionsModel.getWebCenterLoc());
    }

    /**
     * A resource counts as interactive only if every one of its methods is: a single
     * non-interactive method makes it false, and a resource with no methods stays true.
     * updateActions lists a resource only when this returns false.
     */
    private boolean isInteractive(Resource resource) {
        boolean interactive = true;

        for (Object o : resource.getMethodOrResource()) {
            if (o instanceof Method) {
                Method method = (Method) o;
                if (isInteractive(method) == false) {
                    interactive = false;
                }
            }
        }
        
        return interactive;
    }
    
    /**
     * Looks only at responses whose status list includes 200. It returns false at the first such
     * representation whose resolved media type is not text/html. It returns true only when at
     * least one representation was seen and all of them were text/html. For example, a 200
     * response with text/html and application/xml gives false, and a method with no 200 response
     * also gives false.
     */
    private boolean isInteractive(Method method) {
        boolean interactive = false;
        
        List<Response> responses = method.getResponse();
        for (Response response : responses) {
            if (!response.getStatus().contains(200L)) {
                continue;
            }

            List<Representation> representations = response.getRepresentation();
            for (Representation representation : representations) {

                // Only html responses make this an interactive session
                if ("text/html".equals(mResolver
                                .resolve(representation).getMediaType()) == false) {
                    return false;
                }

                interactive = true;
            }
        }
        
        return interactive;
    }

    /**
     * Maps each listed resource's localized title to its path, then offers the titles sorted after
     * a leading none entry whose value is empty. Titles are map keys, so two resources with the
     * same title leave only the later one. Without an application or locale, only the none entry
     * is offered.
     */
    private void updateActions(Application application, WCR_TLoc loc) {
        Map<String,String> actionsMap = new HashMap<String,String>();
        
        if (application != null && loc != null) {
            for (Resources resources : application.getResources()) {
                List<Resource> resourceList = resources.getResource();
                for (Resource path : resourceList) {
                    String actionTitle = loc.getTitle(path.getDoc());
                    String actionClass = path.getPath();

                    if (isInteractive(path) == false) {
                        actionsMap.put(actionTitle, actionClass);
                    }
                }
            }
        }

        Vector<String> optionValues = new Vector<String>(1+actionsMap.size());
        Vector<String> optionLabels = new Vector<String>(1+actionsMap.size());

        optionLabels.add(Loc.translate("wcrintegratepanel.NONE"));
        optionValues.add("");

        // Sort the list of actions for easier access
        Set<String> keys = new TreeSet<String>(actionsMap.keySet());
        // The TreeSet orders titles by plain string comparison, which is case-sensitive. For
        // example, Zip sorts before archive.
        String key;
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            optionLabels.add(key);
            optionValues.add(actionsMap.get(key));
        }

   		// Values and labels stay parallel, with the none entry at index 0 in both.
   		mWebCenterAction.SetChoices(optionValues, optionLabels.toArray(new String[optionLabels.size()]));
        mWebCenterAction.update();

        // Also update the methods
        updateMethods(application, loc, (String) getModel().getOption("ACTION"));
    }
    
    /**
     * For the resource whose path equals the action, collects the id and localized title of each
     * non-interactive method that has a non-empty id. When none qualify, METHOD is reset to empty.
     * The method finishes by re-evaluating the main manager, so the method row hides when no
     * labels remain, and by requesting a relayout. A null action gives an empty list.
     */
    private void updateMethods(Application application, WCR_TLoc loc, String action) {
        Vector<String> methodLabels = new Vector<String>(3);
        Vector<String> methodValues = new Vector<String>(3);

        // If no action is specified, do not list the methods
        if (application != null && loc != null && action != null) {
            for (Resources resources : application.getResources()) {
                List<Resource> resourceList = resources.getResource();
                for (Resource resource : resourceList) {
                    List<Object> methodsAndResources = resource.getMethodOrResource();
                    for (Object obj : methodsAndResources) {
                        if (obj instanceof Method) {
                            Method method = (Method) obj;

                            // Do not list interactive sessions
                            if (isInteractive(method) == true) { 
                                continue;
                            }

                            // Only list the methods for the action
                            if (action.equals(resource.getPath()) == false) {
                                continue;
                            }

                            // Only include this method if it has a specific name
                            if (method.getId() != null && "".equals(method.getId()) == false) {
                                methodLabels.add(loc.getTitle(method.getDoc()));
                                methodValues.add(method.getId());
                            }
                        }
                    }
                }
            }
        }

        String[] labels = methodLabels.toArray(new String[methodLabels.size()]);
        mWebCenterMethod.SetChoices(methodValues, labels);
        mWebCenterMethod.update();

        // If no methods are found, make sure the method is reset
        if (methodValues.isEmpty()) {
            getModel().setOption("METHOD", "");
        }

        mParameterManager.update();

        // Check for new state
        this.invalidate();
        this.requestResize();
    }

    /**
     * Takes the first method of the resource at the action path whose id equals method, or simply
     * the first method when method is empty. It gathers the resource params, then the request
     * params, then the params of the first request representation. Resolution keeps only the first
     * occurrence of each id, so earlier sources win. For example, two entries that both resolve to
     * id site appear once, from the resource.
     */
    private List<Param> getParameters(Application application, String action,
            String method) {
        List<Param> parameterList = new ArrayList<Param>();

        Method webMethod = null;

        List<Resources> resources = application.getResources();
        for (Resources resources2 : resources) {
            List<Resource> resourceList = resources2.getResource();
            for (Resource resource : resourceList) {
                if (resource.getPath().equals(action)) {
                    List<Object> methods = resource.getMethodOrResource();
                    for (Object obj : methods) {
                        if (obj instanceof Method) {
                            Method method2 = (Method) obj;
                            if (method.equals("")
                                    || method.equals(method2.getId())) {
                                webMethod = method2;
                                parameterList.addAll(resource.getParam());
                                // break leaves only the loop over methods. Any later resource with
                                // the same path is still searched and can replace webMethod.
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (webMethod != null) {
            Request request = webMethod.getRequest();
            parameterList.addAll(request.getParam());

            List<Representation> representations = request.getRepresentation();
            if (representations.isEmpty() == false) {
                parameterList.addAll(representations.get(0).getParam());
            }
        }

        // Returns the resolved, de-duplicated list built from the collected entries, not the
        // collected list itself.
        return mResolver.resolve(parameterList);
    }

    /**
     * Uses the same method lookup as getParameters but gathers Choice elements from the extension
     * content of the first request representation. Each choice's param list is then replaced in
     * place with its resolved form, so the parsed model itself is changed.
     */
    private List<Choice> getChoices(Application application, String action,
            String method) {
        List<Choice> choiceList = new ArrayList<Choice>();

        Method webMethod = null;

        List<Resources> resources = application.getResources();
        for (Resources resources2 : resources) {
            List<Resource> resourceList = resources2.getResource();
            for (Resource resource : resourceList) {
                if (resource.getPath().equals(action)) {
                    List<Object> methods = resource.getMethodOrResource();
                    for (Object obj : methods) {
                        if (obj instanceof Method) {
                            Method method2 = (Method) obj;
                            if (method.equals("")
                                    || method.equals(method2.getId())) {
                                webMethod = method2;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (webMethod != null) {
            Request request = webMethod.getRequest();
            List<Representation> representations = request.getRepresentation();

            if (representations.isEmpty() == false) {
                for (Object obj : representations.get(0).getAny()) {
                    if (obj instanceof Choice) {
                        choiceList.add((Choice) obj);
                    }
                }
            }
        }

        // Resolve reference parameters in choices
        for (Choice choice : choiceList) {
            List<Param> params = choice.getParam();
            // The resolved list is built before params is cleared, because resolve reads from
            // params while building it.
            List<Param> resolvedParams = mResolver.resolve(params);
            params.clear();
            params.addAll(resolvedParams);
        }

        return choiceList;
    }

    /**
     * The adapter wraps the ACTION_PARAMETERS option of the given model, so dialog edits stay
     * inside that one option until committed.
     */
    private TGF_TTransactionalOptionsAdapter createOptionsAdapter(
            TGF_IOptions model) {
        return new TGF_TTransactionalOptionsAdapter(model, "ACTION_PARAMETERS");
    }

    /**
     * Resolves the help page against the base address of the first resources element, adding
     * help=1 and the locale string as language. When an action is given, it appends the action as
     * an anchor with ? and = turned into underscores. For example, action job?type=x gives the
     * anchor #job_type_x. It returns null when there are no resources or the address is malformed.
     */
    private static String getHelpURL(Application application, String action,
            WCR_TLoc loc) {
        Resources resources = null;
        if (application.getResources().isEmpty() == false) {
            resources = application.getResources().get(0);
        }

        if (resources == null) {
            return null;
        }

        try {
            String helpURL = new URL(new URL(resources.getBase()),
                    "GetWebCenterAPI.jsp?help=1&language="
                            + loc.getLocale().toString()).toString();

            // Point to the action within the help page
            if (StringUtils.isNotEmpty(action)) {
                helpURL = helpURL + "#"
                        + StringUtils.replaceChars(action, "?=", "__");
            }

            return helpURL;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A listener to handle the resolving of WADL references
     * 
     */
    private static class Resolver extends Unmarshaller.Listener {
        /**
         * Ids are map keys, so a later element with the same id replaces an earlier one.
         */
        private Map<String, Param> mParamMap = new HashMap<String, Param>();
        private Map<String, Representation> mRepresentationMap = new HashMap<String, Representation>();

        /**
         * JAXB calls this after each element is unmarshalled. Only Param and Representation
         * instances with a non-empty id are recorded, and every other element is ignored.
         */
        @Override
        public void afterUnmarshal(Object target, Object parent) {
            String index;

            if (target instanceof Param) {
                Param param = (Param) target;
                index = param.getId();
                if (index != null && index.isEmpty() == false) {
                    mParamMap.put(index, param);
                }
            } else if (target instanceof Representation) {
                Representation representation = (Representation) target;
                index = representation.getId();
                if (index != null && index.isEmpty() == false) {
                    mRepresentationMap.put(index, representation);
                }
            }
        }

        /**
         * When the href contains #, returns the recorded representation for the text after it. For
         * example, types.wadl#xml looks up xml, and an unknown id gives null. An empty href, or
         * one without #, returns the argument unchanged.
         */
        public Representation resolve(Representation representation) {
            String reference = representation.getHref();
            if (reference != null && reference.isEmpty() == false) {
                int index = reference.indexOf('#');
                if (index >= 0) {
                    representation = mRepresentationMap.get(reference
                            .substring(index + 1));
                }
            }

            return representation;
        }

        /**
         * Resolves each param in order and keeps only the first one per id, while params without
         * an id are always kept. When a reference points to an unknown id, the referencing param
         * itself is kept in its place.
         */
        public List<Param> resolve(List<Param> parameters) {
            Set<String> parameterNames = new HashSet<String>();

            List<Param> resolvedParameters = new ArrayList<Param>(
                    parameters.size());
            for (Param param : parameters) {
                Param resolvedParameter = resolve(param);

                // Skip any parameter that is already listed
                if (resolvedParameter != null) {
                    if (resolvedParameter.getId() == null
                            || parameterNames.contains(resolvedParameter
                                    .getId()) == false) {
                        resolvedParameters.add(resolvedParameter);

                        // Keep track of parameter ids
                        if (resolvedParameter.getId() != null) {
                            parameterNames.add(resolvedParameter.getId());
                        }
                    }
                } else {
                    resolvedParameters.add(param);
                }
            }

            return resolvedParameters;
        }

        /**
         * Follows a # reference to the recorded param. It prepends the referencing param's docs to
         * that param's doc list, so the referring text comes first when titles are read, and
         * returns the recorded param, or null if none matches. Anything without a # reference
         * comes back unchanged.
         */
        private Param resolve(Param param) {
            String reference = param.getHref();
            if (reference != null && reference.isEmpty() == false) {
                int index = reference.indexOf('#');
                if (index >= 0) {
                    Param original = mParamMap.get(reference
                            .substring(index + 1));

                    List<Doc> doc = param.getDoc();
                    if (original != null && doc != null && doc.isEmpty() == false) {
                        original.getDoc().addAll(0, doc);
                    }

                    param = original;
                }
            }

            return param;
        }
    }

    /**
     * Modal dialog that lists the per-action parameters bound to a transactional adapter. The
     * caller begins the transaction before constructing it and commits or rolls back after it
     * closes, based on getOption(). While it is open, each option change re-evaluates the given
     * manager through a listener that dispose removes.
     */
    private static class WebCenterOptionsDialog extends BG_TOptionDialog {
        private TGF_TTransactionalOptionsAdapter mModelAdapter;
        /**
         * Added to the adapter in initialize and removed in dispose, so the adapter holds it only
         * while the dialog lives.
         */
        private WebCenterOptionChangedHandler mWebCenterOptionChangedHandler = new WebCenterOptionChangedHandler();
        private TGC_TParameterManager mParameterManager;

        public WebCenterOptionsDialog(Window owner, List<WCR_TParameter> parameters,
                TGF_TTransactionalOptionsAdapter modelAdapter,
                TGC_TParameterManager parameterManager, String helpURL) {
            // Packing happens after initialize so the window is sized around the finished content.
            super(owner);

            initialize(parameters, modelAdapter, parameterManager, helpURL);

            BG_TSwingUtilities.packScrollableWindow(this);
        }

        @Override
        public void yes() {
            // Commits pending edits in the window's fields before super.yes records the choice, so
            // values typed but not yet confirmed reach the adapter.
            BGUtilities.commitWindow(this);
            super.yes();
        }

        @Override
        public void dispose() {
            // On Mac OS X, clears the Frame.active client property across the content pane and
            // empties the root pane before disposing. Errors there are printed and do not stop
            // disposal.
            if (BG_TSystem.MAC_OS_X) {
                try {
                    BGUtilities.putClientPropertyRecursive(getContentPane(),
                            "Frame." + "active", null);
                    getRootPane().removeAll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Null only when initialize never reached the assignment. Otherwise the listener is
            // removed so the adapter no longer calls into this dialog.
            if (mModelAdapter != null) {
                mModelAdapter
                        .removeOptionChangeListener(mWebCenterOptionChangedHandler);
            }

            super.dispose();
        }

        private void initialize(List<WCR_TParameter> parameters,
                TGF_TTransactionalOptionsAdapter modelAdapter,
                TGC_TParameterManager parameterManager, String helpURL) {
            setModal(true);
            setTitle(Loc
                    .translate("wcrintegratepanel.title.ACTION_PARAMETERS"));

            mModelAdapter = modelAdapter;
            mParameterManager = parameterManager;

            BG_TScrollablePanel content = createContent(parameters);
            // A panel with no parameters gets a soft message label and a fixed empty border.
            // Otherwise the content uses the dialog's default content insets.
            if (content.getComponentCount() == 0) {
                // Show a message if there are no parameters
                content.add(new BG_TSoftLabel(Loc
                        .translate("wcrintegratepanel.message.NO_PARAMETERS")));
                content.setBorder(new BG_TEmptyBorder(23, 23, 42, 23));
            } else {
                content.setBorder(new BG_TEmptyBorder(
                        getDefaultContentInsets()));
            }

            // The dialog's own insets drop to zero because the border on the scrolled content
            // provides the spacing.
            setContentInsets(new Insets(0, 0, 0, 0));

            BG_TBottomBorderScrollPane scrollPane = new BG_TBottomBorderScrollPane(
                    content);
            scrollPane
                    .setBottomContentBorder(BG_TBorderFactory
                            .createDefaultBottomContentBorder());
            // Only vertical scrolling is offered.
            scrollPane
                    .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane
                    .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

            if (BG_TSystem.MAC_OS_X) {
                content.setOpaque(false);
            }

            setContent(scrollPane);

            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);

            // Evaluates revealers and lockers once before showing, so the initial visibility
            // matches the stored values.
            mParameterManager.update();

            modelAdapter.addOptionChangeListener(mWebCenterOptionChangedHandler);

            // The help button appears only when a help address could be built.
            if (helpURL != null) {
                getHelpButton().setVisible(true);
                getHelpButton().addActionListener(new HelpActionHandler(helpURL));
            }
        }

        /**
         * First adds each parameter's container, or a separator for a null entry. Only after every
         * component is in place does it call each component's public no-argument update method
         * through reflection. When a component has no such method, getMethod throws; the exception
         * is printed and the loop continues.
         */
        private BG_TScrollablePanel createContent(
                List<WCR_TParameter> parameters) {
            BG_TScrollablePanel contentPanel;

            contentPanel = new BG_TScrollablePanel();
            contentPanel.setFillsViewportHeight(true);
            contentPanel.setLayout(new BG_TPageBoxLayout());

            // Add the containers first
            for (WCR_TParameter parameter : parameters) {
                Component component = null;
                if (parameter != null) {
                    component = parameter.getContainer();
                } else {
                    component = TGC_TParameterSeparator
                            .createGradientSeparator();
                }

                contentPanel.add(component);
            }

            // Update the components afterwards
            for (WCR_TParameter parameter : parameters) {
                if (parameter == null) {
                    continue;
                }
                Component component = parameter.getComponent();
                try {
                    java.lang.reflect.Method updateMethod = component.getClass().getMethod(
                            "update");
                    if (updateMethod != null) {
                        updateMethod.invoke(component);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return contentPanel;
        }

        private class WebCenterOptionChangedHandler implements
                TGF_IOptionChangeListener {
            /**
             * Any option change in the adapter re-evaluates the dialog's revealers and lockers.
             */
            public void optionChange(TGF_TOptionChangeEvent event) {
                mParameterManager.update();
            }
        }
        
        private static class HelpActionHandler implements ActionListener {
			private String mUrl;
			
			public HelpActionHandler(String url) {
				mUrl = url;
			}

			/**
			 * Opens the stored help address, and only prints the error if that fails.
			 */
			public void actionPerformed(ActionEvent ev) {
				try {
					BGUtilities.OpenURL(mUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}        	
        }
    }

    private class RefreshAction extends AbstractAction {
		public RefreshAction() {
			super(Loc.translate("wcrintegratepanel.button.REFRESH_SDK"));
		}

		/**
		 * Reloads the current site's description with a forced update instead of the normal load.
		 */
		public void actionPerformed(ActionEvent ev) {
			siteChanged(true);
		}
    }

    private class ConfigureSiteAction extends AbstractAction {
        public ConfigureSiteAction() {
            super(Loc.translate("wcrintegratepanel.button.CONFIGURE"));
        }

        /**
         * Opens the configuration editor for the named site class, preselecting the stored SITE
         * value.
         */
        public void actionPerformed(ActionEvent ev) {
            Window parentTopLevelWindow = SwingUtilities
                    .getWindowAncestor(WCR_TIntegrateOptionsPanel.this);

            CFS_TManager configManager = CFS_TManager.getInstance();
            configManager
                    .openConfig(
                            parentTopLevelWindow,
                            "com.barco.bg.print.publish.webcenter.cfsedt.CFS_TWebCenterSite",
                            (String) getModel().getOption("SITE"));
        }
    }

    private class ConfigureCredentialAction extends AbstractAction {

        public ConfigureCredentialAction() {
            super(Loc.translate("wcrintegratepanel.button.CONFIGURE"));
        }

        /**
         * Opens the credentials configuration editor with no entry preselected.
         */
        public void actionPerformed(ActionEvent e) {
            Window parentTopLevelWindow = SwingUtilities
                    .getWindowAncestor(WCR_TIntegrateOptionsPanel.this);

            CFS_TManager configManager = CFS_TManager.getInstance();
            configManager.openConfig(parentTopLevelWindow,
                    "com.dorviza.server.auth.cfsedt.CFS_TCredentials", null);
        }

    }

    private class EditOptionsHandler implements ActionListener {

        /**
         * Begins a transaction and shows the modal dialog. setVisible blocks until the dialog
         * closes. YES commits, and any other result, such as cancel or closing the window, rolls
         * back. The help address is built for the stored action. mWebCenterOptionsAdapter must be
         * non-null, which holds once an action has produced parameters.
         */
        public void actionPerformed(ActionEvent ae) {
            Window topLevelWindow = SwingUtilities
                    .getWindowAncestor(WCR_TIntegrateOptionsPanel.this);

            mWebCenterOptionsAdapter.beginTransaction();
            WebCenterOptionsDialog dlg = new WebCenterOptionsDialog(
                    topLevelWindow, mWebCenterParameters,
                    mWebCenterOptionsAdapter, mWebCenterParametersManager,
                    getHelpURL(mOptionsModel.getWebCenterApplication(),
                                    (String) getModel().getOption("ACTION"),
                                    mOptionsModel.getWebCenterLoc()));

            // Passing null centres the dialog on the screen instead of on the panel.
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);

            if (BG_TOptionPane.Option.YES.equals(dlg.getOption()) == true) {
                mWebCenterOptionsAdapter.commit();
            } else {
                mWebCenterOptionsAdapter.rollback();
            }
        }
    }
    
    private class EventBrokerHandler implements EB_IHandler {
		/**
		 * Only CFS events whose Key starts with the sites key reload the list. For example, the
		 * key Remote Approval Sites/Instances/Site A matches. All other events are ignored.
		 */
		public void HandleEvent(Hashtable<?, ?> ebinfo) {
			// Check if this is a CFS change
			if ("CFS".equals(ebinfo.get("Type"))) {
				Object o = ebinfo.get("Key");
				if (o instanceof String && ((String)o).startsWith(CFS_REMOTE_APPROVAL_SITES_KEY)) {
					updateRemoteApprovalSites();
				}
			}
		}	
    }

    /**
     * Watch for option changes that would impact the details in the method
     * combo box
     * 
     */
    private class OptionChangedHandler implements TGF_IOptionChangeListener {
        /**
         * Sends SITE, ACTION and METHOD changes to their handlers. After any option change,
         * including unrelated ones, the main manager re-evaluates revealers, locker and
         * validators.
         */
        public void optionChange(TGF_TOptionChangeEvent event) {
            if ("SITE".equals(event.getOptionName())) {
                siteChanged();
            } else if ("ACTION".equals(event.getOptionName())) {
                actionChanged();
            } else if ("METHOD".equals(event.getOptionName())) {
                methodChanged();
            }
            mParameterManager.update();
        }

    }

    /**
     * Options model that carries the parsed application and its locale helper alongside the stored
     * options. Public parameters are allowed on it.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        private Application mWebCenterApplication;
        private WCR_TLoc mWebCenterLoc;

        public OptionsModel() {
            setAllowPublicParameters(true);
            mWebCenterApplication = null;
            mWebCenterLoc = null;
        }

        /**
         * Replaces a plain String ENCRYPTED_PASSWORD, where a missing value counts as empty, with
         * a BG_TDataBlock holding secdc.encrypt's result. Values that are already not Strings are
         * left as they are, so a second call changes nothing.
         */
        public void update() {
            Object value = getOption("ENCRYPTED_PASSWORD");
            if (value == null) {
                value = "";
            }

            if (value instanceof String) {
                setOption("ENCRYPTED_PASSWORD", new BG_TDataBlock(
                        secdc.encrypt((String) value)));
            }
        }

        public Application getWebCenterApplication() {
            return mWebCenterApplication;
        }

        public void setWebCenterApplication(Application application) {
            mWebCenterApplication = application;
        }

        public WCR_TLoc getWebCenterLoc() {
            return mWebCenterLoc;
        }

        public void setWebCenterLoc(WCR_TLoc loc) {
            mWebCenterLoc = loc;
        }

        /**
         * Returns null until both the application and the locale are loaded. Otherwise it lists
         * output parameters for the stored ACTION and METHOD.
         */
        protected Collection<? extends OutputParameter> getOutputParameters() {
            if (mWebCenterApplication != null && mWebCenterLoc != null) {
                String action = (String) getOption("ACTION");
                String method = (String) getOption("METHOD");

                return getOutputParameters(mWebCenterApplication, mWebCenterLoc, action, method);
            }

            return null;
        }

        /**
         * Returns the first method, among resources whose path equals the action, whose id matches
         * the name, or the first method of that resource when the name is empty. It returns null
         * when nothing matches.
         */
        private Method findMethod(Application application, String action, String methodName) {
            List<Resources> resources = application.getResources();
            for (Resources resources2 : resources) {
                List<Resource> resourceList = resources2.getResource();
                for (Resource resource : resourceList) {
                    if (resource.getPath().equals(action)) {
                        List<Object> methods = resource.getMethodOrResource();
                        for (Object obj : methods) {
                            if (obj instanceof Method) {
                                Method method = (Method) obj;
                                if (methodName.equals("") || methodName.equals(method.getId())) {
                                    return method;
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Lists the params of application/xml representations in 200 responses. A title falls back
         * to the param name, so a param jobId with no title doc gets the title jobId. The error
         * code entry is appended every time, even when no method is found.
         */
        private List<OutputParameter> getOutputParameters(Application application, WCR_TLoc loc, String action, String method) {
            List<OutputParameter> list = new ArrayList<OutputParameter>();
            
            Method webMethod = findMethod(application, action, method);
            if (webMethod != null) {
                List<Response> desc = webMethod.getResponse();
                for (Response response : desc) {
                    if (!response.getStatus().contains(200L)) {
                        continue;
                    }

                    List<Representation> representations = response.getRepresentation();
                    for (Representation representation : representations) {

                        // Only xml responses provide output parameters
                        if ("application/xml".equals(representation.getMediaType())) {
                            List<Param> params = representation.getParam();
                            for (Param param : params) {
                                String name = param.getName();
                                String title = loc.getTitle(param.getDoc());
                                if (title == null || title.isEmpty()) {
                                    title = name;
                                }
    
                                String description = loc.getDescription(param.getDoc());
    
                                list.add(new OutputParameter(name, title,
                                        description));
                            }
                        }
                    }
                }
            }
            
            list.add(new OutputParameter("WEBCENTER_ERROR_CODE",
                    "Error Code",
                    "Error code returned by WebCenter"));
                
            return list;
        }
    }

    /**
     * Visible only when the method combo has at least one label. The second element of
     * GetChoices() holds the labels as a String array.
     */
    private class WebCenterMethodRevealer implements TGC_IRevealer {

        public boolean isVisible() {
            return (mWebCenterMethod != null && ((String[]) mWebCenterMethod.GetChoices()[1]).length > 0);
        }

    }
    
    /**
     * Refresh Button Revealer  
     *
     */
    private class RefreshButtonRevealer extends AbstractAction {
    	/**
    	 * Two instances are bound to the Alt key, one built to show the button and one to hide it.
    	 */
    	private JButton mRefreshButton;
    	private boolean mShowWhenCalled;
    	
    	public RefreshButtonRevealer(JButton refreshButton, boolean showWhenCalled) {
    		mRefreshButton = refreshButton;
    		mShowWhenCalled = showWhenCalled;
    	}

		public void actionPerformed(ActionEvent ev) {
			if (mShowWhenCalled) {
				mRefreshButton.setVisible(true);
			} else {
				mRefreshButton.setVisible(false);
			}
		}
    }
}
