/*
 * Adds a config-editor tree plug-in that lists, creates, edits, renames and deletes web-service
 * connection entries stored under one config-server branch. The root node loads one child per
 * stored entry the first time its child count is queried, skipping entries flagged as system
 * config. All children share the root's card-layout panel, whose single ServerPanel is pointed at
 * the selected child by update. Panel edits mark that child dirty, commit copies the widget values
 * into its attribute tree, and Consolidate compares the tree with the stored one and saves it
 * after confirmation. Passwords pass through secdc: they are encrypted on commit and decrypted on
 * update.
 */
package com.dorviza.server.webservices.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TUtl;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TComboBox;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TLabel;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.barco.bg.core.server.ui.general.predicate.BG_TStringBrowser;
import com.dorviza.utl.crypto.secdc;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class CFS_TWebServices extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable {
    /**
     * Each entry is stored at CFS_PATH + "/" + its name, so a child node's user object doubles as
     * its storage key.
     */
    private static final String CFS_PATH = "/Resources/Internet/Servers";

    static {
        // A failure to register the localization database is only printed, so the class still
        // loads.
        try {
            Loc.addDatabase("cfswebservices");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including an unset branch, is printed and yields null, which
     * createHttpServerNodes treats as having no entries.
     */
    private static BG_TTree fetchInstances(CFS_TProxy configServer) {
        BG_TTree instances = null;
        try {
            instances = (BG_TTree) configServer.Get(CFS_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instances;
    }

    /**
     * Gives null both for an entry that was never stored (silently) and for any other error
     * (printed), and callers such as CreateChild and renameInstance take null to mean the name is
     * free.
     */
    private static BG_TTree fetchInstance(CFS_TProxy configServer, String name) {
        BG_TTree instance = null;
        try {
            instance = (BG_TTree) configServer.Get(CFS_PATH + "/" + name);
        } catch (CFS_TProxy.CFS_EValueNotSet e) {
            // not stored yet
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Writes the whole tree at the entry key; errors are printed and turned into false, which
     * Consolidate reports as a failed save.
     */
    private static boolean saveInstance(CFS_TProxy configServer, String name, BG_TTree instance) {
        boolean saved = false;
        try {
            configServer.SetAt(CFS_PATH + "/" + name, instance);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Starts as true so that deleting an entry that was never stored still counts as success.
     */
    private static boolean removeInstance(CFS_TProxy configServer, String name) {
        boolean removed = true;
        try {
            configServer.Delete(CFS_PATH + "/" + name);
        } catch (BG_EException e) {
            // An unset entry is recognised by its subclass name, so only other BG_EException kinds
            // make the result false.
            if (!"CFS_EValueNotSet".equals(e.GetSubClassName())) {
                removed = false;
                e.printStackTrace();
            }
        } catch (Exception e) {
            removed = false;
            e.printStackTrace();
        }
        return removed;
    }

    /**
     * A target name that is already stored is refused with a localized exception before anything
     * changes. Otherwise the old key is deleted, and only if that delete threw nothing is the data
     * written under the new key. Example: renaming "WebService_1" to "Proxy" stores the tree at
     * CFS_PATH + "/Proxy".
     */
    private static boolean renameInstance(CFS_TProxy configServer, String name, String rename, BG_TTree instance)
            throws Exception {

        if (fetchInstance(configServer, rename) != null) {
            throw new Exception(Loc.translate("cfsedt.message.NAMEINUSE", rename));            
        }

        // If Delete throws, for example because the old name was never stored, nothing is written
        // and false is returned.
        boolean moved = true;
        try {
            configServer.Delete(CFS_PATH + "/" + name);
        } catch (Exception e) {
            moved = false;
        }
        if (moved) {
            // The branch is created at the new key first, and the tree is then written at that
            // same key.
            String key = CFS_PATH + "/" + rename;
            configServer.BranchAt(key);
            configServer.SetAt(key, instance);
        }
        return moved;
    }

    /**
     * Scans only the direct children of the card panel, and returns null if no ServerPanel is
     * found, in which case callers skip their panel work.
     */
    private static ServerPanel getServerPanel(JPanel panel) {
        for (Component component : panel.getComponents()) {
            if (component instanceof ServerPanel) {
                return (ServerPanel) component;
            }
        }
        return null;
    }

    /**
     * Each attribute is a child node: a missing child is created holding the value, while an
     * existing one has its data replaced; errors are printed and leave the attribute unchanged.
     */
    private static void updateAttribute(BG_TTree instance, String attr, Object value) {
        try {
            BG_TTree child = instance.GetChild(attr, 47);
            if (child == null) {
                child = new BG_TTree(value);
                instance.Add(attr, child);
            } else {
                child.SetData(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives null for a missing attribute or a failed lookup; callers cast the result to String or
     * Boolean, so the stored types must match those casts.
     */
    private static Object getAttribute(BG_TTree instance, String attr) {
        Object value = null;
        try {
            BG_TTree child = instance.GetChild(attr, 47);
            if (child == null) {
                return null;
            } else {
                value = child.GetData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static boolean isSystemConfig(BG_TTree instance) {
        // Boolean.TRUE.equals makes a missing or non-Boolean value count as false.
        return (Boolean.TRUE.equals(getAttribute(instance, KEY_SYSTEM_CONFIG)));
    }

    /**
     * True only when at least one of the two license flags is present and the system property
     * bgm.usetunnel is exactly "1". Example: a license flag is present but the property is "true"
     * or unset, so the result is false.
     */
    private static boolean isSaasRestricted() {
        if (!BG_TPerm.FlexInfo("aesaas") && !BG_TPerm.FlexInfo("aeps2")) {
            return false;
        }
        if (!"1".equals(System.getProperty("bgm.usetunnel"))) {
            return false;
        }
        return true;
    }

    /**
     * An entry is managed only in restricted mode and only when it stores true for
     * AllowUnverifiedSSLCertificate or AllowHttp; ServerPanel.update then locks its URL and agent
     * fields.
     */
    private static boolean isSaasManaged(BG_TTree instance) {
        if (!isSaasRestricted()) {
            return false;
        }

        Boolean unverified = (Boolean) getAttribute(instance, KEY_UNVERIFIED_SSL_CERTIFICATE_ALLOWED);
        if (Boolean.TRUE.equals(unverified)) {
            return true;
        }

        Boolean http = (Boolean) getAttribute(instance, KEY_HTTP_ALLOWED);
        if (Boolean.TRUE.equals(http)) {
            return true;
        }

        return false;
    }

    /**
     * mRoot marks the one node that owns children and the shared panel, and mInitialized keeps the
     * lazy load from running twice.
     */
    private boolean mRoot = false;
    private boolean mInitialized = false;
    /**
     * mData holds this entry's attribute tree, either fetched from the config server or built by
     * commit; mDirty means the panel may hold edits that are not yet saved.
     */
    private BG_TTree mData;
    private boolean mDirty = false;
    /**
     * Only the root creates mPanel; children reach it through getParent.
     */
    private JPanel mPanel;
    private Icon mIcon;

    public CFS_TWebServices() {
        this(Loc.translate("cfswebservices.caption.webservices"), true);
    }

    /**
     * The root flag serves both as DefaultMutableTreeNode's allowsChildren and as mRoot. The user
     * object is the caption for the root and the storage name for a child.
     */
    public CFS_TWebServices(Object o, boolean root) {
        super(o, root);
        mRoot = root;
        mIcon = new BG_TImageIcon("Config_External-Web-Service");
    }

    /**
     * The root loads stored entries on the first count query, so expanding it in the tree causes
     * the config-server read. The flag is set before loading, so a load that fails is not retried.
     */
    public int getChildCount() {
        if (mRoot && !mInitialized) {
            mInitialized = true;
            /**
             * create child nodes here
             */
            createHttpServerNodes();
        }
        return super.getChildCount();
    }

    public String GetLicense() {
        return "aeintwebser";
    }

    public AccessLevel GetAccessLevel() {
        return AccessLevel.ADMIN;
    }

    public Icon GetIcon() {
        return mIcon;
    }

    /**
     * A child walks up to its parent, so the whole tree shares one panel. That panel has two
     * cards: a root info page and one ServerPanel that update points at whichever child is shown.
     */
    public JPanel GetConfigPanel() {
        if (!mRoot) {
            CFS_TWebServices p = (CFS_TWebServices) getParent();
            return p.GetConfigPanel();
        }
        if (mPanel == null) {
            mPanel = new JPanel(new CardLayout());
            mPanel.setOpaque(false);
            mPanel.add("rootPanel", CFS_TUtl.CreateDefaultInfoPanel((String) getUserObject()));
            mPanel.add("serverPanel", new ServerPanel());
        }
        return mPanel;
    }

    /**
     * A child's data is reloaded into the shared ServerPanel before its card is shown, so the card
     * never keeps the previous node's values.
     */
    public void RecallConfigPanel(JPanel panel) {
        CardLayout layout = (CardLayout) panel.getLayout();
        if (mRoot) {
            layout.show(panel, "rootPanel");
        } else {
            update();
            layout.show(panel, "serverPanel");
        }
    }

    /**
     * For a dirty child node, the panel is copied into mData and compared with the stored entry.
     * The user is asked only if they differ, and a dialog result of 1 counts as declining. If a
     * never-stored node is declined, it is removed from the tree. The dirty flag is cleared in
     * every case but a failed save, which returns its message.
     */
    public String Consolidate() throws Exception {
        // The root has no entry of its own, so there is nothing to save.
        if (mRoot) {
            return null;
        }

        if (isDirty()) {
            // Commits first so the comparison and the save use what the panel currently shows.
            commit();
            String name = (String) getUserObject();
            BG_TTree instance = fetchInstance(Finder.getConfigServer(), name);
            boolean changed = !CFS_TUtl.IsSimpleSame(mData, instance);
            if (changed) {
                boolean okay = Msg.yesno(GetConfigPanel(), Loc.translate("cfsedt.msg.Confirm_save")) != 1;
                if (okay) {
                    if (!saveInstance(Finder.getConfigServer(), name, mData)) {
                        // kept dirty: the editor shows the message and stays, OK tries again
                        return Loc.translate("cfswebservices.message.failedtosave");
                    }
                } else if (instance == null) {
                    // remove node from tree
                    CFS_TUtl.RemoveNodeAndSignal(this);
                }
            }
            setDirty(false);
        }
        return null;
    }

    /**
     * Calling getChildCount also triggers the lazy load. Example: with 3 children the new node is
     * named "WebService_4", or the next number that no stored entry (hidden ones included) has,
     * and inserted last. Under a SaaS license, AllowHttp starts explicitly false. The node is
     * marked dirty and nothing is stored until Consolidate saves it.
     */
    public CFS_IPlugIn CreateChild() throws Exception {
        if (!mRoot) {
            return null;
        }
        int count = getChildCount();
        int number = count + 1;
        while (fetchInstance(Finder.getConfigServer(), "WebService_" + number) != null) {
            number++;
        }
        String name = "WebService_" + number;
        CFS_TWebServices server = new CFS_TWebServices(name, false);
        BG_TTree data = new BG_TTree();
        if (BG_TPerm.FlexInfo("aesaas") || BG_TPerm.FlexInfo("aeps2")) {
            updateAttribute(data, KEY_HTTP_ALLOWED, Boolean.FALSE);
        }
        server.setData(data);
        server.setDirty(true);
        insert(server, count);
        return server;
    }

    /**
     * Detaches the node before deleting the stored entry. The result reflects only the storage
     * delete, and an entry that was never stored counts as success.
     */
    public boolean RemoveFromParent() throws Exception {
        if (mRoot) {
            return false;
        }
        removeFromParent();
        String name = (String) getUserObject();
        return removeInstance(Finder.getConfigServer(), name);
    }

    /**
     * An empty name is refused, and an unchanged name succeeds without touching storage. Panel
     * edits are committed first so they are written under the new name. If renameInstance throws
     * because the name is in use, setUserObject is skipped and the node keeps its old name.
     */
    public boolean Rename(String rename) throws Exception {
        if (mRoot) {
            return false;
        }
        if (rename.length() <= 0) {
            return false;
        }		
        String name = (String) getUserObject();
        if (name.equals(rename)) {
            return true;
        }
        commit();
        renameInstance(Finder.getConfigServer(), name, rename, mData);
        setUserObject(rename);
        return true;
    }

    /**
     * Copy is not supported: CopyTo gives null, and PasteFrom below always gives false.
     */
    public Object CopyTo() throws Exception {
        return null;
    }

    public boolean PasteFrom(Object data) throws Exception {
        return false;
    }

    /**
     * Holds no resources to release.
     */
    public void BGFree() {
    }

    /**
     * Sorting the Arrays.asList view sorts the children array in place, case-insensitively; for
     * example "beta" and "Alpha" become "Alpha", "beta". count is the insert position and stays
     * apart from i because skipped system entries get no node. A failing entry is printed and the
     * rest still load.
     */
    private void createHttpServerNodes() {
        BG_TTree instances = fetchInstances(Finder.getConfigServer());
        if (instances != null) {
            String[] children = instances.GetChildrenList();
            Collections.sort(Arrays.asList(children), String.CASE_INSENSITIVE_ORDER);
            int count = 0;
            for (int i = 0; i < children.length; i++) {
                try {
                    BG_TTree instance = instances.GetChild(children[i]);
                    if (isSystemConfig(instance)) {
                        // do not add instances used for internal purposes
                        continue;
                    }
                    CFS_TWebServices server = new CFS_TWebServices(children[i], false);
                    server.setData(instance);
                    insert(server, count);
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setData(BG_TTree data) {
        mData = data;
    }

    private void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    private boolean isDirty() {
        return mDirty;
    }

    /**
     * When an entry is stored, its tree replaces mData; otherwise the in-memory mData, such as a
     * new child's defaults, is kept and the node is marked dirty so Consolidate will offer to save
     * it. setNode comes before panel.update because the setText calls fire document listeners that
     * dirty mNode. The final setDirty then clears those flags for a stored entry.
     */
    private void update() {
        if (mRoot) {
            return;
        }
        BG_TTree instance = null;
        String name = (String) getUserObject();
        BG_TTree fetchedInstance = fetchInstance(Finder.getConfigServer(), name);
        if (fetchedInstance != null) {
            instance = fetchedInstance;
            mData = instance;
        }
        ServerPanel panel = getServerPanel(GetConfigPanel());
        if (panel != null) {
            panel.setNode(this);
            panel.update(mData);
        }
        setDirty(instance == null);
    }

    /**
     * Creates an empty tree on the first commit of a never-loaded node so the panel always has a
     * target, and writes the widget values into mData in place.
     */
    private void commit() {
        if (mData == null) {
            mData = new BG_TTree();
        }
        ServerPanel panel = getServerPanel(GetConfigPanel());
        if (panel != null) {
            panel.commit(mData);
        }
    }

    /**
     * These keys are the stored format under each entry: renaming one makes existing entries read
     * back as unset.
     */
    private static final String KEY_AUTHENTICATION = "Authentication";

    private static final String KEY_URL = "URL";

    private static final String KEY_USERNAME = "UserName";

    private static final String KEY_PASSWORD = "Password";

    private static final String KEY_UNVERIFIED_SSL_CERTIFICATE_ALLOWED = "AllowUnverifiedSSLCertificate";

    private static final String KEY_HTTP_ALLOWED = "AllowHttp";

    private static final String KEY_SYSTEM_CONFIG = "SystemConfig";

    private static final String KEY_AGENT = "Agent";

    /**
     * One instance is shared by every child of a root, and mNode decides which child an edit
     * dirties. mManaged, mAllowHttp, mAgentName and mAgentLabel are created only under the license
     * flags and stay null otherwise, which is why they are null-checked throughout.
     */
    private static class ServerPanel extends BG_TPageBox {
        private CFS_TWebServices mNode;
        private BG_TInfoTextArea mManaged;
        private BG_TTextField mUrl;
        private BG_TTextField mAgentName;
        private BG_TLabel mAgentLabel;
        private BG_TCheckBox mAllowUnverifiedSslCertificate;
        private BG_TCheckBox mAllowHttp;
        /**
         * mAuthentications holds the stored values in the same order as the translated combo
         * entries, so a combo index maps straight to a stored value.
         */
        private String[] mAuthentications;
        /**
         * Holds the user-name and password rows that setAuthentication turns on or off.
         */
        private List<Component> mAuthenticationComponents;
        private BG_TComboBox<String> mAuthentication;
        private BG_TTextField mUserName;
        private BG_TPasswordField mPassword;
        
        // Agents are the same for all nodes, so we store them once for all nodes once queried
        private Collection<String> mAgents;

        public ServerPanel() {
            add(createWebServicePanel(), "Both");
        }

        public void setNode(CFS_TWebServices node) {
            mNode = node;
        }

        /**
         * Missing booleans show as unchecked. A missing or unknown authentication value falls back
         * to index 0 ("None"); for example a stored "Digest" gives -1 and then 0, which disables
         * the credential rows. If decryption fails, the password field is shown empty.
         */
        public void update(BG_TTree data) {
            boolean restricted = isSaasRestricted();
            boolean managed = isSaasManaged(data);
            String url = (String) getAttribute(data, KEY_URL);
            String agent = (String) getAttribute(data, KEY_AGENT);
            String authentication = (String) getAttribute(data, KEY_AUTHENTICATION);
            String userName = (String) getAttribute(data, KEY_USERNAME);
            String password = (String) getAttribute(data, KEY_PASSWORD);
            Boolean unverified = (Boolean) getAttribute(data, KEY_UNVERIFIED_SSL_CERTIFICATE_ALLOWED);
            if (unverified == null) {
                unverified = Boolean.FALSE;
            }
            Boolean http = (Boolean) getAttribute(data, KEY_HTTP_ALLOWED);
            if (http == null) {
                http = Boolean.FALSE;
            }
            
            try {
                if (password != null) {
                    password = secdc.str_decrypt(password, secdc.str_ecdckey());
                } 
            } catch (Exception e) {
                e.printStackTrace();
                password = "";
            }
            
            mUrl.setText(url);
            if (mAgentName != null) {
                mAgentName.setText(agent);
            }
            mAllowUnverifiedSslCertificate.setSelected(unverified);
            if (mAllowHttp != null) {
                mAllowHttp.setSelected(http);
            }
            int index = Arrays.asList(mAuthentications).indexOf(authentication);
            if (index == -1) {
                // if not found, default to the first one in the list
                index = 0;
            }
            mAuthentication.setSelectedIndex(index);
            mUserName.setText(userName);
            mPassword.setText(password);
            // Turns the credential rows on or off to match the selected authentication type.
            setAuthentication(mAuthentications[index]);
            
            // Managed entries lock the URL and the agent; the checkboxes are handled separately by
            // restriction alone.
            if (managed) {
                mUrl.setEnabled(false);
                if (mAgentName != null) {
                    mAgentName.setEnabled(false);
                }
            } else {
                mUrl.setEnabled(true);
                if (mAgentName != null) {
                    mAgentName.setEnabled(true);
                }
            }
            // In restricted mode both checkboxes are disabled for every entry, managed or not.
            updateAllowableParams(restricted);
        }

        /**
         * The parameter carries the restricted flag, so true disables the checkboxes.
         */
        private void updateAllowableParams(boolean enabled) {
            mAllowUnverifiedSslCertificate.setEnabled(!enabled);
            if (mAllowHttp != null) {
                mAllowHttp.setEnabled(!enabled);
            }
        }

        /**
         * Reads every widget back into data, the reverse of update. The password is always
         * re-encrypted, and a failed encryption stores an empty string. Agent and AllowHttp are
         * written only when their widgets exist, so without the license flags any stored values
         * for them are left as they are.
         */
        public void commit(BG_TTree data) {
            String url = mUrl.getText();
            String agent = (mAgentName == null) ? null : mAgentName.getText();
            Boolean unverified = mAllowUnverifiedSslCertificate.isSelected();
            Boolean http = (mAllowHttp) == null ? null : mAllowHttp.isSelected();
            String authentication = mAuthentications[mAuthentication.getSelectedIndex()];
            String userName = mUserName.getText();
            String password = new String(mPassword.getPassword());
            try {
                password = secdc.str_encrypt(password, secdc.str_ecdckey());
            } catch (Exception e) {
                e.printStackTrace();
                password = "";
            }
            updateAttribute(data, KEY_URL, url);
            if (mAgentName != null) {
                updateAttribute(data, KEY_AGENT, agent);
            }
            updateAttribute(data, KEY_UNVERIFIED_SSL_CERTIFICATE_ALLOWED, unverified);
            if (http != null) {
                updateAttribute(data, KEY_HTTP_ALLOWED, http);
            }
            updateAttribute(data, KEY_AUTHENTICATION, authentication);
            updateAttribute(data, KEY_USERNAME, userName);
            updateAttribute(data, KEY_PASSWORD, password);
        }

        /**
         * Runs once, from the constructor. Widgets that depend on the license are created only
         * when a flag is present, and the managed notice only in restricted mode. The order of the
         * add calls sets the row order. Listeners are attached last, after the initial
         * setSelectedIndex(0), because mNode is still null at this point.
         */
        private JPanel createWebServicePanel() {
            boolean hasSaas = BG_TPerm.FlexInfo("aesaas") || BG_TPerm.FlexInfo("aeps2");

            mUrl = new BG_TTextField();
            mAllowUnverifiedSslCertificate = new BG_TCheckBox(Loc.translate("cfswebservices.checkbox.allowunverifiedsslcertificate"));
            
            if(hasSaas) {
                if (isSaasRestricted()) {
                    mManaged = new BG_TInfoTextArea(Loc.translate("cfswebservices.info.managed"));
                    mManaged.setBorder(new EmptyBorder(0, 0, 24, 0));
                }
                mAllowHttp = new BG_TCheckBox(Loc.translate("cfswebservices.checkbox.allowhttp"));
            }

            mAuthenticationComponents = new ArrayList<>();
            mAuthentications = new String[] {"None", "Basic", "WebCenter"};
            mAuthentication = new BG_TComboBox<>(new String[] {
                    Loc.translate("cfswebservices.none"),
                    Loc.translate("cfswebservices.basic"),
                    Loc.translate("cfswebservices.webcenter")});
            mAuthentication.setSelectedIndex(0);
            mUserName = new BG_TTextField();
            mPassword = new BG_TPasswordField();

            BG_TParameterGroup labelGroup = new BG_TParameterGroup(true);
            BG_TParameterContainer userNameContainer = new BG_TParameterContainer(labelGroup, mUserName,
                    new JLabel(Loc.translate("cfswebservices.label.username")),
                    1);
            BG_TParameterContainer passwordContainer = new BG_TParameterContainer(labelGroup, mPassword,
                    new JLabel(Loc.translate("cfswebservices.label.password")),
                    1);

            BG_TPageBox result = new BG_TPageBox();
            if (mManaged != null) {
                result.add(mManaged, "Horizontal");
            }
            result.add(new BG_TParameterContainer(labelGroup, mUrl,
                    new JLabel(Loc.translate("cfswebservices.label.url")),
                    1));

            if(hasSaas) {
                // delay-init so only available when required
                mAgentName = new BG_TTextField();
                mAgentLabel = new BG_TLabel(Loc.translate("cfswebservices.label.AGENT"));
                mAgentLabel.setWarningToolTipText(Loc.translate("devices.message.AGENT_NOT_ACCESSIBLE"));                
                BG_TButton button = new BG_TButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
                button.setBorderPainted(false);
                button.setBorder(BorderFactory.createEmptyBorder());
                button.setContentAreaFilled(false);
                button.setFocusable(false);
                button.addActionListener(new SelectAgentNameActionHandler());
                BG_TTextFieldPane agentContainer = new BG_TTextFieldPane(mAgentName);
                agentContainer.addButton(button);
                result.add(new BG_TParameterContainer(labelGroup, agentContainer, mAgentLabel,
                    1));
            }            
            
            result.add(new BG_TParameterContainer(labelGroup, mAllowUnverifiedSslCertificate));
            if (mAllowHttp != null) {
                result.add(new BG_TParameterContainer(labelGroup, mAllowHttp));
            }
            result.add(Box.createVerticalStrut(13));
            result.add(new BG_TParameterContainer(labelGroup, mAuthentication,
                    new JLabel(Loc.translate("cfswebservices.label.authentication"))));
            result.add(userNameContainer);
            result.add(passwordContainer);
            if(hasSaas) {
                result.add(Box.createGlue());
                result.add(new BG_TInfoTextArea(Loc.translate("cfswebservices.info.saas")),
                        "Horizontal");
            }

            // Only these two rows follow the authentication choice; the combo itself stays
            // enabled.
            mAuthenticationComponents.add(userNameContainer);
            mAuthenticationComponents.add(passwordContainer);

            // One listener serves the URL, user-name and password fields; the agent field gets a
            // subclass that also refreshes its warning.
            DocumentHandler documentHandler = new DocumentHandler();
            mUrl.getDocument().addDocumentListener(documentHandler);
            mUserName.getDocument().addDocumentListener(documentHandler);
            mPassword.getDocument().addDocumentListener(documentHandler);
            if (mAgentName != null) {
                mAgentName.getDocument().addDocumentListener(new AgentDocumentHandler());            
            }
            mAllowUnverifiedSslCertificate.addActionListener(new UnverifiedSslCertificateChangedHandler());
            if (mAllowHttp != null) {
                mAllowHttp.addActionListener(new AllowHttpChangedHandler());
            }
            mAuthentication.addActionListener(new AuthenticationChangedHandler());
            
            return result;
        }

        /**
         * The agent list is cached once it is non-null; a failed query leaves it null, so the next
         * call queries again.
         */
        private Collection<String> getAgents() {
            if (mAgents == null) {
                try {
                    // Queried once only to list the agents
                    mAgents = (Finder.getDevicesProxy()).listAgents();    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            return mAgents;
        }
        
        /**
         * If the agent list could not be fetched, every name counts as not accessible, so its
         * warning shows.
         */
        private boolean isAgentAccessible(String agentName) {
            Collection<String> agents = getAgents();
            if (agents != null) {
                return agents.contains(agentName);
            }            
            return false;            
        }

        /**
         * The warning shows only for a non-blank trimmed name missing from the agent list; for
         * example "  " hides it.
         */
        private void updateAgentStatusIcon() {
            if (mAgentName != null) {
                String agentName = mAgentName.getText().trim();
                if (agentName == null || agentName.isEmpty()) {
                    mAgentLabel.setWarningVisible(false); 
                } else {
                    mAgentLabel.setWarningVisible(!isAgentAccessible(agentName));  
                }
            }
        }

        /**
         * Any type other than "None" enables the credential rows.
         */
        private void setAuthentication(String authentication) {
            boolean enabled = (!"None".equals(authentication));
            for (Component component : mAuthenticationComponents) {
                component.setEnabled(enabled);
            }
        }

        /**
         * Any insert, remove or attribute change marks the current node dirty, and update is
         * protected so subclasses can add to it.
         */
        private class DocumentHandler implements DocumentListener {
            public void insertUpdate(DocumentEvent event) {
                update();
            }

            public void removeUpdate(DocumentEvent event) {
                update();
            }

            public void changedUpdate(DocumentEvent event) {
                update();
            }

            protected void update() {
                mNode.setDirty(true);
            }
        }
        
        private class AgentDocumentHandler extends DocumentHandler {
            protected void update() {
                super.update();
                updateAgentStatusIcon();
            }
        }

        /**
         * Toggling the checkbox only marks the node dirty; its value is read later by commit.
         */
        private class UnverifiedSslCertificateChangedHandler implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                mNode.setDirty(true);
            }
        }

        private class AllowHttpChangedHandler implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                mNode.setDirty(true);
            } 
        }

        /**
         * Maps the combo index to its stored value to set the credential rows. It also fires
         * during ServerPanel.update, whose caller then resets the dirty flag.
         */
        private class AuthenticationChangedHandler implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                String authentication = mAuthentications[mAuthentication.getSelectedIndex()];
                setAuthentication(authentication);
                mNode.setDirty(true);
            }
        }
        
        /**
         * Shows a single-selection browser of known agents, using its result only when exactly one
         * agent is picked.
         */
        private class SelectAgentNameActionHandler implements ActionListener {

            public void actionPerformed(ActionEvent anEvent) {
                Component comp = (Component)anEvent.getSource();
                
                Window owner = SwingUtilities.getWindowAncestor(comp);                
                List<String> agents = new ArrayList<String>();
                
                try {         
                    // The busy indicator is turned off in finally, so it clears even if the agent
                    // query throws.
                    BGUtilities.setGlobalBusyOn(comp);
                    Collection<String> list = getAgents();
                    if (list != null) {
                        agents.addAll(list);
                        // Collator orders names by the default locale's rules rather than by raw
                        // character codes.
                        Collections.sort(agents, Collator.getInstance());                    
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    BGUtilities.setGlobalBusyOff(comp);
                }
     
                // Always Show a BG_TStringBrowser, maybe with an empty list
                BG_TStringBrowser browser = new BG_TStringBrowser(
                        owner, 
                        Loc.translate("cfshis.title.SELECT_AGENT"),
                        Loc.translate("cfshis.header.AGENT"),
                        agents.toArray(new String[agents.size()]));
                browser.setTitle(Loc.translate("applications.caption.SELECT"));
                browser.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                browser.setVisible(true);
                
                // The selection is read once setVisible returns. setText also fires the agent
                // listener, and the refresh and dirty flag follow here as well.
                String[] selection = browser.getStrings();
                if (selection != null && selection.length == 1) {
                    mAgentName.setText(selection[0]);
                    updateAgentStatusIcon();
                    mNode.setDirty(true);
                }                
            }     
        }                
    }
    
}
