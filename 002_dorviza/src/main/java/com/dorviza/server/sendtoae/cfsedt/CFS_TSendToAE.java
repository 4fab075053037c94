/*
 * Presents stored entries under one config-server branch as nodes of a configuration editor tree
 * and edits each entry's Address attribute. The root node loads one child per stored entry the
 * first time its children are counted, sorted case-insensitively. The root also owns a card panel
 * that every child uses: an info card for the root and a single ServerPanel for whichever child is
 * selected. Selecting a child reloads its stored tree and binds the ServerPanel to it. Typing
 * marks that child dirty, and Consolidate then writes the field back and may save it. Rename and
 * removal write to the config server at once, and the test button asks a remote proxy to test the
 * address.
 */
package com.dorviza.server.sendtoae.cfsedt;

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
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.server.sendtoae.clt.Send2AE_TProxy;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class CFS_TSendToAE extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable {
    private static final String CFS_PATH = "/Resources/WFS/AE";
    private static final String KEY_ADDRESS = "Address";
    /**
     * Set the first time the root's children are counted, so the stored entries are loaded into
     * the tree at most once per root.
     */
    private boolean mInitialized = false;
    /**
     * True only for the node made by the public constructor; children come from the private
     * constructor with false, and most public methods branch on this flag.
     */
    private boolean mRoot = false;
    /**
     * Built lazily and only on the root; children never fill it and reach the root's panel through
     * their parent instead.
     */
    private JPanel mPanel;
    /**
     * Set by CreateChild, by typing in the address field, and by update when nothing is stored;
     * cleared by update when a stored tree exists and by Consolidate.
     */
    private boolean mDirty = false;
    /**
     * Attribute tree of this entry; update replaces it with the stored copy when one exists, and
     * commit creates an empty one if it is still null.
     */
    private BG_TTree mData;
    private Icon mIcon;

    static {
        // Registers the localization database so the "cfswfae" keys can be translated; a failure
        // is only printed and the class still loads.
        try {
            Loc.addDatabase("cfswfae");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public CFS_TSendToAE() {
        // The second argument is the allowsChildren flag of DefaultMutableTreeNode, so the root
        // accepts children and entries built with false do not.
        this("AE", true);
    }

    private CFS_TSendToAE(Object userObject, boolean root) {
        super(userObject, root);
        this.mRoot = root;
        this.mIcon = new BG_TImageIcon("Config_Automation-Engine");
    }

    /**
     * Reads the whole branch; any failure is printed and yields null, which createNodes treats as
     * having no entries.
     */
    private static BG_TTree fetchInstances(CFS_TProxy proxy) {
        BG_TTree tree = null;
        try {
            tree = (BG_TTree)proxy.Get("/Resources/WFS/AE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tree;
    }

    /**
     * Null means either that the entry is not stored, which is silent, or that the read failed,
     * which is printed; callers treat both as "not stored".
     */
    private static BG_TTree fetchInstance(CFS_TProxy proxy, String name) {
        BG_TTree tree = null;

        try {
            tree = (BG_TTree)proxy.Get("/Resources/WFS/AE/" + name);
        } catch (CFS_TProxy.CFS_EValueNotSet notSet) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tree;
    }

    /**
     * Overwrites the stored entry with the given tree; true only when SetAt returned without
     * throwing.
     */
    private static boolean saveInstance(CFS_TProxy proxy, String name, BG_TTree tree) {
        boolean saved = false;

        try {
            proxy.SetAt("/Resources/WFS/AE/" + name, tree);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Stays true unless a failure other than a missing value occurs, so removing an entry that was
     * never saved still reports success.
     */
    private static boolean removeInstance(CFS_TProxy proxy, String name) {
        boolean removed = true;

        try {
            proxy.Delete("/Resources/WFS/AE/" + name);
        } catch (BG_EException e) {
            // a value that was never stored counts as removed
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
     * Refuses a name that is already stored by throwing a translated message. The old entry is
     * deleted before the new one is written, and a failed delete writes nothing and returns false.
     * BranchAt prepares the new path before SetAt stores the tree there.
     */
    private static boolean renameInstance(CFS_TProxy proxy, String oldName, String newName, BG_TTree tree) throws Exception {
        if (fetchInstance(proxy, newName) != null) {
            throw new Exception(Loc.translate("cfsedt.message.NAMEINUSE", new Object[]{newName}));
        } else {
            boolean deleted = true;

            try {
                proxy.Delete("/Resources/WFS/AE/" + oldName);
            } catch (Exception e) {
                deleted = false;
            }

            if (deleted) {
                String path = "/Resources/WFS/AE/" + newName;
                proxy.BranchAt(path);
                proxy.SetAt(path, tree);
            }

            return deleted;
        }
    }

    /**
     * Null when the key is absent or the lookup throws, so callers must accept a null value.
     */
    private static Object getAttribute(BG_TTree tree, String key) {
        try {
            BG_TTree child = tree.GetChild(key, 47);
            if(child == null) {
                return null;
            } else {
                return child.GetData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds a child for a new key or overwrites the data of an existing one; failures are printed
     * and leave the tree unchanged.
     */
    private static void updateAttribute(BG_TTree tree, String key, Object value) {
        try {
            BG_TTree child = tree.GetChild(key, 47);
            if(child == null) {
                tree.Add(key, new BG_TTree(value));
            } else {
                child.SetData(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setData(BG_TTree data) {
        this.mData = data;
    }

    private void setDirty(boolean dirty) {
        this.mDirty = dirty;
    }

    private boolean isDirty() {
        return this.mDirty;
    }

    /**
     * The busy indicator covers the shared panel while a new proxy to the Finder host tests the
     * address. The number it returns is shown in an info message. The finally block cancels the
     * connection and clears the busy state, whether the test succeeded or threw.
     */
    private void testConnection(String server) {
        Send2AE_TProxy proxy = null;
        JPanel panel = this.GetConfigPanel();

        try {
            BGUtilities.setGlobalBusyOn(panel);
            proxy = new Send2AE_TProxy(Finder.getHost());
            int result = proxy.TestConnection(server);
            Msg.info(panel, "cfswfae.info.tst", new Object[]{server, result});
        } catch (Exception e) {
            e.printStackTrace();
            Msg.error(panel, "cfswfae.exc.tst", server, e);
        } finally {
            if(proxy != null) {
                proxy.CancelConnection();
            }

            BGUtilities.setGlobalBusyOff(panel);
        }

    }

    /**
     * Does nothing on the root. An entry that is not stored, such as one just made by CreateChild,
     * keeps its in-memory tree so its unsaved edits are shown.
     */
    private void update() {
        if(!this.mRoot) {
            String name = (String)this.getUserObject();
            BG_TTree stored = fetchInstance(Finder.getConfigServer(), name);
            if(stored != null) {
                this.mData = stored;
            }

            // setNode must come before serverPanel.update, because setText fires document events
            // that mark the bound node dirty; binding first keeps those events off the previously
            // shown entry.
            ServerPanel serverPanel = getServerPanel(this.GetConfigPanel());
            if(serverPanel != null) {
                serverPanel.setNode(this);
                serverPanel.update(this.mData);
            }

            // nothing stored yet means the entry still has to be saved
            if(stored == null) {
                this.setDirty(true);
            } else {
                this.setDirty(false);
            }
        }

    }

    /**
     * Relies on the root's card panel holding a ServerPanel; the trimmed field text is written
     * into mData under Address.
     */
    private void commit() {
        if(this.mData == null) {
            this.mData = new BG_TTree();
        }

        ServerPanel serverPanel = getServerPanel(this.GetConfigPanel());
        serverPanel.commit(this.mData);
    }

    /**
     * Scans only the direct components; on the root's card panel this finds the one ServerPanel
     * added in GetConfigPanel.
     */
    private static ServerPanel getServerPanel(JPanel panel) {
        Component[] components = panel.getComponents();

        for(int i = 0; i < components.length; ++i) {
            Component component = components[i];
            if(component instanceof ServerPanel) {
                return (ServerPanel)component;
            }
        }

        return null;
    }

    public String GetLicense() {
        return "bssendtoae";
    }

    public Icon GetIcon() {
        return this.mIcon;
    }

    /**
     * A child asks its parent, and children are only ever inserted under the root, so one step
     * reaches the panel that owns both cards.
     */
    public JPanel GetConfigPanel() {
        Object panel = null;
        // all nodes share the root's card panel
        if(this.mRoot) {
            if(this.mPanel == null) {
                this.mPanel = new JPanel(new CardLayout());
                this.mPanel.setOpaque(false);
                this.mPanel.add("rootPanel", CFS_TUtl.CreateDefaultInfoPanel((String)this.getUserObject()));
                this.mPanel.add("serverPanel", new ServerPanel());
            }

            panel = this.mPanel;
        } else {
            panel = ((CFS_TSendToAE)this.getParent()).GetConfigPanel();
        }

        return (JPanel)panel;
    }

    /**
     * A child reloads and rebinds the shared ServerPanel before its card is shown, so the field
     * always shows the selected entry.
     */
    public void RecallConfigPanel(JPanel panel) {
        CardLayout layout = (CardLayout)panel.getLayout();
        if(this.mRoot) {
            layout.show(panel, "rootPanel");
        } else {
            this.update();
            layout.show(panel, "serverPanel");
        }

    }

    public int getChildCount() {
        // children are loaded lazily from the config server
        if(this.mRoot && !this.mInitialized) {
            this.mInitialized = true;
            this.createNodes();
        }

        return super.getChildCount();
    }

    /**
     * Only the root makes children. The new entry is inserted after the existing ones but is not
     * written to the config server; it is marked dirty so that Consolidate offers to save it.
     */
    public CFS_IPlugIn CreateChild() throws Exception {
        if(!this.mRoot) {
            return null;
        } else {
            int childCount = this.getChildCount();
            // With 2 children the new entry is named "AEServer_3", or the next number that no
            // stored entry has.
            int number = childCount + 1;
            while(fetchInstance(Finder.getConfigServer(), "AEServer_" + number) != null) {
                ++number;
            }
            String name = "AEServer_" + number;
            CFS_TSendToAE child = new CFS_TSendToAE(name, false);
            child.setData(new BG_TTree());
            child.setDirty(true);
            this.insert(child, childCount);
            return child;
        }
    }

    /**
     * The node is detached from the tree before the stored entry is deleted, so the result only
     * reflects the deletion on the config server.
     */
    public boolean RemoveFromParent() throws Exception {
        if(this.mRoot) {
            return false;
        } else {
            this.removeFromParent();
            String name = (String)this.getUserObject();
            return removeInstance(Finder.getConfigServer(), name);
        }
    }

    /**
     * An empty name is refused and an unchanged name succeeds without writing anything. Otherwise
     * onRename may copy the new name into an empty address field before commit, so the renamed
     * entry is stored with that address, and the tree label changes only after renameInstance
     * returns.
     */
    public boolean Rename(String newName) throws Exception {
        if(this.mRoot) {
            return false;
        } else if(newName.length() <= 0) {
            return false;
        } else {
            String oldName = (String)this.getUserObject();
            if(oldName.equals(newName)) {
                return true;
            } else {
                ServerPanel serverPanel = getServerPanel(this.GetConfigPanel());
                serverPanel.onRename(newName);
                this.commit();
                renameInstance(Finder.getConfigServer(), oldName, newName, this.mData);
                this.setUserObject(newName);
                return true;
            }
        }
    }

    /**
     * Returns null when there is nothing to report, or a translated message when saving fails. The
     * edited tree is compared with the stored one, and if they match, nothing is asked or written.
     */
    public String Consolidate() throws Exception {
        if(this.mRoot) {
            return null;
        } else {
            if(this.isDirty()) {
                this.commit();
                String name = (String)this.getUserObject();
                BG_TTree stored = fetchInstance(Finder.getConfigServer(), name);
                boolean changed = !CFS_TUtl.IsSimpleSame(this.mData, stored);
                if(changed) {
                    // An answer other than 1 saves the tree; an answer of 1 removes the node when
                    // the entry was never stored, and leaves any stored entry untouched.
                    if(Msg.yesno(this.GetConfigPanel(), Loc.translate("cfsedt.msg.Confirm_save")) != 1) {
                        if(!saveInstance(Finder.getConfigServer(), name, this.mData)) {
                            // kept dirty: the editor shows the message and stays, OK tries again
                            return Loc.translate("cfswfae.message.failedtosave");
                        }
                    } else if(stored == null) {
                        CFS_TUtl.RemoveNodeAndSignal(this);
                    }
                }

                // The flag is cleared whatever the answer (but a failed save), so the same edits
                // are not offered for saving again.
                this.setDirty(false);
            }

            return null;
        }
    }

    public Object CopyTo() throws Exception {
        return null;
    }

    public boolean PasteFrom(Object source) throws Exception {
        return false;
    }

    public void BGFree() {
    }

    /**
     * Sorting the list returned by Arrays.asList reorders the names array itself, because that
     * list is backed by the array. index counts only the children actually inserted, so an entry
     * that fails to load leaves no gap; for names "b", "A", "c" the order is A, b, c.
     */
    private void createNodes() {
        BG_TTree instances = fetchInstances(Finder.getConfigServer());
        if(instances != null) {
            String[] names = instances.GetChildrenList();
            Collections.sort(Arrays.asList(names), String.CASE_INSENSITIVE_ORDER);
            int index = 0;
            int i = 0;

            for(int count = names.length; i < count; ++i) {
                try {
                    BG_TTree data = instances.GetChild(names[i]);
                    CFS_TSendToAE child = new CFS_TSendToAE(names[i], false);
                    child.setData(data);
                    this.insert(child, index++);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static class RootPanel extends JPanel {
        public RootPanel() {
            this.setOpaque(false);
        }
    }

    /**
     * A single instance serves every child node; mNode is the entry whose data the field currently
     * shows and whose dirty flag the field's edits set.
     */
    private static class ServerPanel extends BG_TPageBox {
        private CFS_TSendToAE mNode;
        private BG_TTextField mServer;

        public ServerPanel() {
            JPanel panel = this.createSendToAEPanel();
            this.add(panel, "Both");
        }

        public void setNode(CFS_TSendToAE node) {
            this.mNode = node;
        }

        public void update(BG_TTree data) {
            String address = (String)CFS_TSendToAE.getAttribute(data, "Address");
            // addresses stored as ae:// URIs are shown by host only
            if(address != null && address.startsWith("ae://")) {
                try {
                    address = (new URI(address)).getHost();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    address = "";
                }
            }

            this.mServer.setText(address);
        }

        /**
         * The field text is stored as typed and trimmed, so an address once shown by host alone is
         * saved as that host after the next commit.
         */
        public void commit(BG_TTree data) {
            CFS_TSendToAE.updateAttribute(data, "Address", this.mServer.getText().trim());
        }

        /**
         * Only fills an empty field, so an address the user has already entered survives the
         * rename.
         */
        public void onRename(String name) {
            if(this.mServer.getText().isEmpty()) {
                this.mServer.setText(name);
            }
        }

        /**
         * Builds the address row and the test button, then attaches the listener that marks the
         * bound node dirty on every text change.
         */
        private JPanel createSendToAEPanel() {
            JPanel panel = null;
            this.mServer = new BG_TTextField();
            BG_TButton testButton = new BG_TButton(Loc.translate("cfswfae.lab.tst"));
            BG_TLineBox buttonBox = new BG_TLineBox();
            buttonBox.add(Box.createHorizontalGlue());
            buttonBox.add(testButton);
            BG_TParameterGroup group = new BG_TParameterGroup(true);
            BG_TPageBox pageBox = new BG_TPageBox();
            pageBox.add(new BG_TParameterContainer(group, this.mServer, new JLabel(Loc.translate("cfswfae.label.server")), 1));
            pageBox.add(Box.createVerticalStrut(24));
            pageBox.add(buttonBox);
            panel = pageBox;
            CFS_TSendToAE.ServerPanel.DocumentHandler handler = this.new DocumentHandler();
            this.mServer.getDocument().addDocumentListener(handler);
            testButton.addActionListener(this::onTestConnection);
            return panel;
        }

        /**
         * Does nothing until a node has been bound through setNode; the trimmed field text is what
         * gets tested.
         */
        private void onTestConnection(ActionEvent event) {
            if(this.mNode != null) {
                this.mNode.testConnection(this.mServer.getText().trim());
            }

        }

        /**
         * Every insert, removal or attribute change marks the bound node dirty, including the
         * changes made by setText in update.
         */
        private class DocumentHandler implements DocumentListener {
            private DocumentHandler() {
            }

            public void insertUpdate(DocumentEvent event) {
                this.update();
            }

            public void removeUpdate(DocumentEvent event) {
                this.update();
            }

            public void changedUpdate(DocumentEvent event) {
                this.update();
            }

            private void update() {
                ServerPanel.this.mNode.setDirty(true);
            }
        }
    }
}
