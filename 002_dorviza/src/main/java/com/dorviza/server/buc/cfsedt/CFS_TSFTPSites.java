/*
 * Presents the SFTP upload sites as a tree of configuration nodes: one root node that lazily loads
 * every site whose protocol column equals SFTP, sorted by name, and one leaf per site holding its
 * BUC_TSite. The root and its leaves share a single card-layout panel owned by the root, which
 * shows an info card for the root and a ServerPanel form for a leaf. Selecting a leaf fills the
 * form from its site and clears the dirty flag. Edits, key browsing or key clearing then mark that
 * leaf dirty through the form's node reference. Consolidate asks whether to save, copies the form
 * back into the site and creates or updates it through the proxy.
 */
package com.dorviza.server.buc.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TUtl;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.server.buc.clt.BUC_TProxy;
import com.dorviza.server.buc.clt.BUC_TSite;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class CFS_TSFTPSites extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable {
    /**
     * Only built on the root; leaves reach it through their parent in GetConfigPanel.
     */
    private JPanel              mPanel;
    private Icon                mIcon;
    /**
     * Taken from the constructor's allowChildren flag, which is true only through the public
     * constructor, so the root allows children and each site leaf does not.
     */
    private boolean             mRoot        = false;
    /**
     * Guards the one-time lazy load in getChildCount.
     */
    private boolean             mInitialized = false;
    /**
     * Set by edits in the form, by CreateChild and by Rename; cleared when the leaf is shown by
     * update and after Consolidate.
     */
    private boolean             mIsDirty     = false;
    /**
     * Null on the root; on a leaf it is the site shown in and saved from the shared form.
     */
    private BUC_TSite           mSite;

    static {
        try {
            Loc.addDatabase("cfsupl");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Searches only the direct children of the shared panel for the ServerPanel card, returning
     * null if none is present.
     */
    private static ServerPanel getServerPanel(JPanel panel) {
        for (Component c : panel.getComponents()) {
            if (c instanceof ServerPanel) {
                return (ServerPanel) c;
            }
        }
        return null;
    }

    /**
     * Creates the root node with the localized caption; leaves come only from the private
     * constructor.
     */
    public CFS_TSFTPSites() {
        this(Loc.translate("cfsupl.caption.sftpsites"), true);
    }

    private CFS_TSFTPSites(Object userObject, boolean allowChildren) {
        super(userObject, allowChildren);
        this.mRoot = allowChildren;
        this.mIcon = new BG_TImageIcon("Config_SFTP");
    }

    /**
     * The first time the tree asks the root for its size, the site leaves are loaded, so the query
     * runs on first demand rather than at construction.
     */
    @Override
    public int getChildCount() {
        if (this.mRoot && !this.mInitialized) {
            // The flag is set before loading; a failed query clears it so a later call retries,
            // while a partial load is not retried.
            this.mInitialized = true;
            createSftpSiteNodes();
        }
        return super.getChildCount();
    }

    /**
     * Returns a fixed string of two comma-separated license names.
     */
    public String GetLicense() {
        return "aesftpupp,flftp";
    }

    public CFS_IPlugIn.AccessLevel GetAccessLevel() {
        return AccessLevel.ADMIN;
    }

    public Icon GetIcon() {
        return this.mIcon;
    }

    /**
     * Lazily builds the shared card panel on the root with two cards, "rootPanel" and "instPanel";
     * a leaf delegates to its parent, so every leaf edits in the same ServerPanel instance.
     */
    public JPanel GetConfigPanel() {
        JPanel pnl = null;
        if (this.mRoot) {
            if (this.mPanel == null) {
                this.mPanel = new JPanel(new CardLayout());
                this.mPanel.setOpaque(false);
                this.mPanel.add("rootPanel", CFS_TUtl.CreateDefaultInfoPanel((String) getUserObject()));
                this.mPanel.add("instPanel", new ServerPanel());
            }
            pnl = this.mPanel;
        } else {
            pnl = ((CFS_TSFTPSites) getParent()).GetConfigPanel();
        }
        return pnl;
    }

    /**
     * For a leaf, the form is filled with this leaf's site before its card is shown.
     */
    public void RecallConfigPanel(JPanel panel) {
        CardLayout lay = (CardLayout) panel.getLayout();
        if (this.mRoot) {
            lay.show(panel, "rootPanel");
        } else {
            update();
            lay.show(panel, "instPanel");
        }
    }

    /**
     * Only a dirty leaf does anything here; the root and clean leaves fall straight through, and
     * every path returns null.
     */
    public String Consolidate() throws Exception {
        if (!this.mRoot) {
            if (this.isDirty()) {
                // The form is copied into mSite only after a save answer, so on a "no" answer the
                // in-memory site keeps its stored values.
                int ret = Msg.yesno(this.GetConfigPanel(), Loc.translate("cfsedt.msg.Confirm_save"), new Object[0]);
                // A null id marks a site created by CreateChild that has never been stored.
                String key = this.mSite.getId();
                // 1 is the "no" answer; anything else saves the site
                if (ret != 1) {
                    // Relies on the shared form still showing this leaf's values, as update placed
                    // them there when the leaf was selected.
                    commit();
                    if (key == null) {
                        this.mSite.setCreationDate(new Date());
                        // The id returned by CreateSite is kept on the site, so a later save of
                        // this node takes the update branch.
                        key = getBUCProxy().CreateSite(this.mSite);
                        this.mSite.setId(key);
                    } else {
                        getBUCProxy().UpdateSite(key, this.mSite);
                    }
                } else if (key == null) {
                    // Declining to save a never-stored site removes its node instead of keeping an
                    // unsaved entry in the tree.
                    CFS_TUtl.RemoveNodeAndSignal(this);
                }
                // Cleared after either answer, so the question is not asked again until the next
                // edit.
                this.setDirty(false);
            }
        }
        return null;
    }

    /**
     * On the root, appends a new unsaved SFTP site named after the current count plus one; for
     * example, with three leaves the new one is SFTP_Site_4, inserted at index 3. Calling
     * getChildCount first also triggers the lazy load. Leaves return null.
     */
    public CFS_IPlugIn CreateChild() throws Exception {
        CFS_TSFTPSites node = null;
        if (this.mRoot) {
            int count = getChildCount();
            String name = "SFTP_Site_" + (count + 1);
            BUC_TSite newSftpSite = new BUC_TSite();
            newSftpSite.setProtocol("SFTP");
            newSftpSite.setName(name);
            node = new CFS_TSFTPSites(name, false);
            node.setData(newSftpSite);
            // Marked dirty so that Consolidate offers to save it and, because its id is null,
            // creates it.
            node.setDirty(true);
            insert(node, count);
        }
        return node;
    }

    public Object CopyTo() throws Exception {
        return null;
    }

    public boolean PasteFrom(Object data) throws Exception {
        return false;
    }

    /**
     * The root cannot be removed. A leaf is detached from the tree before the delete call, and the
     * method returns true only when the proxy reports a count above zero.
     */
    public boolean RemoveFromParent() throws Exception {
        if (this.mRoot) {
            return false;
        }
        this.removeFromParent();
        return getBUCProxy().DeleteSite(mSite.getId()) > 0;
    }

    /**
     * Refuses the root and empty labels, and an unchanged label returns true without marking the
     * node dirty. A new label goes into both the site's name and the node caption, and is stored
     * only by a later Consolidate.
     */
    public boolean Rename(String newLabel) throws Exception {
        if (this.mRoot) {
            return false;
        }
        if (newLabel.length() <= 0) {
            return false;
        }
        String currName = (String) this.getUserObject();
        if (currName.equals(newLabel)) {
            return true;
        }
        mSite.setName(newLabel);
        this.setDirty(true);
        this.setUserObject(newLabel);
        return true;
    }

    public void BGFree() {
    }

    /**
     * Filters on the proxy's column for index 1 equal to SFTP, passes Integer.MAX_VALUE as the
     * limit, sorts the result by name and inserts one leaf per site.
     */
    private void createSftpSiteNodes() {
        DB_TFilterSet fsFilter = new DB_TFilterSet();
        fsFilter.Add(new DB_TFilter(BUC_TProxy.UplSiteColumnName((short) 1), " = ", "SFTP"));
        try {
            Vector<?> vcSites = getBUCProxy().QuerySiteAll(fsFilter, null, Integer.MAX_VALUE);
            Collections.sort(vcSites, new SiteComparator());
            int i = 0;
            for (Object o : vcSites) {
                try {
                    BUC_TSite site = (BUC_TSite) o;
                    String name = site.getName();
                    CFS_TSFTPSites node = new CFS_TSFTPSites(name, false);
                    node.setData(site);
                    // i counts only the sites inserted successfully, so a site that fails the cast
                    // is skipped without leaving a gap in the indexes.
                    this.insert(node, i);
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            this.mInitialized = false;
            e.printStackTrace();
        }
    }

    private void setData(BUC_TSite site) {
        this.mSite = site;
    }

    private void setDirty(boolean dirty) {
        this.mIsDirty = dirty;
    }

    private boolean isDirty() {
        return this.mIsDirty;
    }

    private void update() {
        // The root has no site to show.
        if (this.mRoot) {
            return;
        }
        ServerPanel serverPanel = getServerPanel(GetConfigPanel());
        if (serverPanel != null) {
            // The node is set before the text is filled, so the document listeners fired by
            // setText mark this node and not a previously shown one.
            serverPanel.setNode(this);
            serverPanel.update(mSite);
        }
        // Filling the form fires the listeners, which mark this node dirty; resetting the flag
        // here means that merely showing a site never counts as an edit.
        this.setDirty(false);
    }

    private void commit() {
        // Expects the ServerPanel card to exist, which GetConfigPanel provides by building it on
        // the root.
        ServerPanel servers = getServerPanel(GetConfigPanel());
        servers.commit(mSite);
    }

    /**
     * Looks up the shared proxy from the resource container on each call, and any lookup failure
     * propagates to the caller.
     */
    private BUC_TProxy getBUCProxy() throws Exception {
        return (BUC_TProxy) BG_TResourceContainer.getInstance().getResource(BUC_TProxy.class);
    }

    /**
     * A form for one site at a time: mNode is the leaf it currently edits and receives the dirty
     * marks, and mPrivateKey holds the key bytes until commit copies them into a site.
     */
    private class ServerPanel extends BG_TPageBox {
        private CFS_TSFTPSites mNode;
        private byte[]         mPrivateKey;
        private BG_TTextField  mURL         = new BG_TTextField();
        private BG_TTextField  mUserName    = new BG_TTextField();
        private BG_TPasswordField mPassword = new BG_TPasswordField();
        private JLabel         mPrivateKeyName;
        private BG_TButton     mClearPrivateKeyButton;
        private BG_TPasswordField mPassphrase;

        /**
         * Lays out server, user, password, a key row and the passphrase in one parameter group,
         * with the clear-key button hidden until a key is present.
         */
        public ServerPanel() {
            BG_TButton selectPrivateKeyButton = new BG_TButton(new BrowsePrivateKeyAction());
            mClearPrivateKeyButton = new BG_TButton(new ClearPrivateKeyAction());
            mClearPrivateKeyButton.setVisible(false);
            mPrivateKeyName = new JLabel(Loc.translate("cfsupl.message.noprivatekeyselected"));
            mPassphrase = new BG_TPasswordField();

            BG_TParameterBox privateKeyBox = new BG_TParameterBox();
            privateKeyBox.add(mPrivateKeyName, "Horizontal");
            privateKeyBox.add(mClearPrivateKeyButton, "None");
            privateKeyBox.add(selectPrivateKeyButton, "None");

            BG_TParameterBox testConnectionBox = new BG_TParameterBox();
            testConnectionBox.add(Box.createHorizontalGlue());
            testConnectionBox.add(new BG_TButton(new TestConnectionAction()));

            BG_TParameterGroup group = new BG_TParameterGroup(true);
            add(new BG_TParameterContainer(group, mURL,
                    new JLabel(Loc.translate("cfsupl.label.server")), 1));
            add(new BG_TParameterContainer(group, mUserName,
                    new JLabel(Loc.translate("cfsupl.label.username")), 1));
            add(Box.createVerticalStrut(13));
            add(new BG_TParameterContainer(group, mPassword, new JLabel(Loc.translate("cfsupl.label.password")), 1));
            add(Box.createVerticalStrut(13));
            add(new BG_TParameterContainer(group, privateKeyBox, new JLabel(Loc.translate("cfsupl.label.privatekey")), 1));
            add(new BG_TParameterContainer(group, mPassphrase, new JLabel(Loc.translate("cfsupl.label.passphrase")), 1));
            add(Box.createVerticalStrut(23));
            add(new BG_TParameterContainer(group, testConnectionBox, null, 1));

            // The extra info text is added only when the aesaas license check passes.
            if (BG_TPerm.FlexInfo("aesaas")) {
                add(Box.createGlue());
                add(new BG_TInfoTextArea(Loc.translate("cfsupl.info.saas")), "Horizontal");
            }
            // One listener on all four text fields marks the current node dirty, so setNode must
            // have been called before any of these fields change.
            DocumentHandler docListener = new DocumentHandler();
            mURL.getDocument().addDocumentListener(docListener);
            mUserName.getDocument().addDocumentListener(docListener);
            mPassword.getDocument().addDocumentListener(docListener);
            mPassphrase.getDocument().addDocumentListener(docListener);
        }

        public void setNode(CFS_TSFTPSites node) {
            this.mNode = node;
        }

        /**
         * The key label comes from the site's description and is replaced by the no-key message
         * when the site has no key bytes. The clear button is shown only when a key exists.
         */
        public void update(BUC_TSite site) {
            String url = site.getHost();
            String username = site.getUser();
            String password = site.getPassword();
            String privateKeyName = site.getDescription();
            if (site.getPrivKey() == null) {
                privateKeyName = Loc.translate(Loc
                        .translate("cfsupl.message.noprivatekeyselected"));
            }
            String passPhrase = site.getPassPhrase();
            this.mPrivateKey = site.getPrivKey();
            this.mURL.setText(url);
            this.mUserName.setText(username);
            this.mPassword.setText(password);
            this.mPrivateKeyName.setText(privateKeyName);
            this.mPassphrase.setText(passPhrase);
            this.mClearPrivateKeyButton.setVisible(this.mPrivateKey != null);
        }

        /**
         * Always forces the protocol to SFTP. When no key is loaded, the description is stored
         * empty rather than as the no-key message text shown in the label.
         */
        public void commit(BUC_TSite site) {
            String url = this.mURL.getText();
            String username = this.mUserName.getText();
            String password = new String(this.mPassword.getPassword());
            String passPhrase = new String(this.mPassphrase.getPassword());
            String privateKeyName = this.mPrivateKeyName.getText();
            if (this.mPrivateKey == null) {
                privateKeyName = "";
            }
            site.setProtocol("SFTP");
            site.setHost(url);
            site.setUser(username);
            site.setPassword(password);
            site.setPrivKey(this.mPrivateKey);
            site.setDescription(privateKeyName);
            site.setPassPhrase(passPhrase);
        }

        private class ClearPrivateKeyAction extends AbstractAction {
            public ClearPrivateKeyAction() {
                putValue(Action.NAME, Loc.translate("cfsupl.button.clearprivatekey"));
            }

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Drops the loaded key bytes and restores the no-key label; the node becomes dirty
                // so that the removal is saved on Consolidate.
                ServerPanel.this.mPrivateKey = null;
                ServerPanel.this.mPrivateKeyName.setText(Loc.translate("cfsupl.message.noprivatekeyselected"));
                ServerPanel.this.mNode.setDirty(true);
                ServerPanel.this.mClearPrivateKeyButton.setVisible(false);
            }
        }

        private class BrowsePrivateKeyAction extends AbstractAction {
            public BrowsePrivateKeyAction() {
                putValue(Action.NAME, Loc.translate("cfsupl.button.selectprivatekey"));
            }

            public void actionPerformed(ActionEvent evt) {
                FileDialog browser = null;
                // The AWT FileDialog needs a Frame or Dialog owner, chosen from the window that
                // holds this panel.
                Window aw = SwingUtilities.getWindowAncestor(ServerPanel.this);
                if (aw instanceof Frame) {
                    browser = new FileDialog((Frame) aw, Loc.translate("cfsupl.title.selectprivatekey"));
                } else {
                    browser = new FileDialog((Dialog) aw, Loc.translate("cfsupl.title.selectprivatekey"));
                }
                // FileDialog is modal, so this returns only after the user chooses a file or
                // cancels; a cancel leaves the directory or file null, and the action returns.
                browser.setVisible(true);
                String dirName = browser.getDirectory();
                if (dirName == null) {
                    return;
                }
                String fileName = browser.getFile();
                if (fileName == null) {
                    return;
                }
                try {
                    File f = new File(dirName, fileName);
                    byte[] data;
                    // Files over 100000 bytes are rejected with an error before reading, which
                    // also keeps the int cast of the length in range.
                    if (f.length() > 100000L) {
                        Msg.err(ServerPanel.this,
                                Loc.translate("cfsupl.message.privatekeycouldnotbeimported"),
                                "");
                        return;
                    } else {
                        data = new byte[(int) f.length()];
                    }
                    // readFully fills the whole array or throws, so a file that shrinks after its
                    // length was read ends in the IOException message.
                    try (DataInputStream stream = new DataInputStream(new FileInputStream(f))) {
                        stream.readFully(data);
                    }
                    // The key is replaced only after a complete read, so on any error the previous
                    // key and label stay as they were.
                    ServerPanel.this.mPrivateKeyName.setText(f.getName());
                    ServerPanel.this.mPrivateKey = data;
                    ServerPanel.this.mNode.setDirty(true);
                    ServerPanel.this.mClearPrivateKeyButton.setVisible(true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Msg.err(ServerPanel.this,
                            Loc.translate("cfsupl.message.privatekeycouldnotbeimported"),
                            "");
                } catch (IOException e2) {
                    e2.printStackTrace();
                    Msg.err(ServerPanel.this,
                            Loc.translate("cfsupl.message.privatekeycouldnotbeimported"),
                            "");
                }
            }
        }

        private class TestConnectionAction extends AbstractAction {
            public TestConnectionAction() {
                super('T' + "est Connection");
            }

            /**
             * Commits the form into a throwaway site so the node's stored site is untouched. It
             * then checks that host and user are not blank before asking the proxy to validate,
             * and reports each outcome in a message box.
             */
            public void actionPerformed(ActionEvent evt) {
                BUC_TSite site = new BUC_TSite();
                commit(site);
                String host = site.getHost();
                if (host != null && !host.trim().isEmpty()) {
                    String username = site.getUser();
                    if (username != null && !username.trim().isEmpty()) {
                        try {
                            if (getBUCProxy().validateSite(site)) {
                                Msg.inf(ServerPanel.this,
                                        Loc.translate("cfsupl.message.succeededtoconnectsftpserver",
                                                site.getHost()), null);
                            } else {
                                Msg.err(ServerPanel.this, Loc.translate("cfsupl.message.failedtoconnectsftpserver",
                                        site.getHost()),
                                        Loc.translate("cfsupl.info.failedtoconnectsftpserver"));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Msg.exerr(ServerPanel.this,
                                    Loc.translate("cfsupl.message.failedtoconnectsftpserver",
                                            site.getHost()),
                                    Loc.translate("cfsupl.info.failedtoconnectsftpserver"),
                                    e1);
                        }
                    } else {
                        Msg.err(ServerPanel.this,
                                Loc.translate("cfsupl.message.completeusername", site.getHost()),
                                Loc.translate("cfsupl.info.comppleteusername"));
                    }
                } else {
                    Msg.err(ServerPanel.this,
                            Loc.translate("cfsupl.message.completeservername", site.getHost()),
                            Loc.translate("cfsupl.info.comppleteservername"));
                }
            }
        }

        /**
         * Treats every insert, remove or attribute change in a watched field as an edit of the
         * node currently shown.
         */
        private class DocumentHandler implements DocumentListener {
            DocumentHandler() {
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }

            private void update() {
                ServerPanel.this.mNode.setDirty(true);
            }
        }
    }

    /**
     * Orders sites by name with String.compareTo, which is case-sensitive, and is used to sort the
     * query result before the leaves are inserted.
     */
    private static class SiteComparator implements Comparator<Object> {
        SiteComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            String name1 = ((BUC_TSite) o1).getName();
            String name2 = ((BUC_TSite) o2).getName();
            return name1.compareTo(name2);
        }
    }
}
