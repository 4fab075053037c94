/*
 * Manages script assistants in the configuration editor tree. The root node lazily creates one
 * child per entry stored under BASE_KEY on the config server, and each child holds an address tree
 * that the user edits through one NodePanel owned by the root. RecallConfigPanel switches the
 * root's CardLayout panel to the right card and loads stored data into it, while Consolidate,
 * Rename and RemoveFromParent write edits back or delete them. Test connection on a child asks one
 * runner for its remote and central script lists and caches them on that node. The root's download
 * action asks every stored assistant, lets the user keep or drop scripts that shadow central ones,
 * and downloads the rest in a SwingWorker behind a modal progress dialog.
 */
package com.dorviza.server.runscript.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TUtl;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TAlertDialog;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TDecimalRangeFormat;
import com.barco.bg.core.server.ui.general.BG_TFormattedTextField;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TLabel;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TMatcher;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextArea;
import com.barco.bg.core.server.ui.general.BG_TTextComparator;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.predicate.BG_TStringBrowser;
import com.dorviza.server.runscript.task.RunScriptTaskProxy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.math.RoundingMode;
import java.net.URI;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One class plays two roles, the root and each stored assistant, and mRoot selects the role; most
 * plug-in methods branch on it. Children are always built with pTop false, so they never hold
 * children and never trigger the lazy load in getChildCount.
 */
public class ScriptAssistantConfig extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable {

    /**
     * Used both as the root's display name and as the map key for the list of downloadable scripts
     * in listAllRemoteScripts.
     */
    private static final String SCRIPTS = "Scripts";
    private static final String ADDRESS = "Address";
    /**
     * Each assistant is stored at this prefix followed by its node name, so renaming a node also
     * moves its stored entry.
     */
    private static final String BASE_KEY = "/Resources/ScriptAssistants/";
    private Icon mIcon;
    // true -- root level 
    private boolean mRoot = false;
    // true - model tree was created
    private boolean mInitialized = false;
    /**
     * Set by edits in the panel and by CreateChild, and cleared by RecallConfigPanel and by
     * Consolidate. Consolidate writes back only while the flag is set.
     */
    private boolean mDirty = false;
    // defined at root level and reused
    private JPanel mPanel;
    /**
     * Address tree of a child node; for the root it stays null. model2Gui replaces it with the
     * stored copy whenever the config server has one.
     */
    private BG_TTree mData;
    // Scripts available on the Runner.
    private Collection<ScriptWrapper> mScripts;
    /**
     * Central scripts from the last test connection. Like mScripts, the download action sets it to
     * null on every child so the tables go back to asking for a new test.
     */
    private Collection<ScriptWrapper> mCentralScripts;
    // The host currently checked for scripts. Can be null if no test connection
    // was made. 
    private String mVerifiedHost;

    /**
     * Initialize an empty Script Assistant (=SA) representation with no data but a
     * basic GUI (panel) as defined below.
     */
    public ScriptAssistantConfig() {
        // The root is named SCRIPTS and is the only node created with pTop true.
        this(SCRIPTS, true);
    }

    /**
     * Initialize a SA representation
     *
     * @param pUserObject
     *            used
     * @param pTop
     *            true at root level
     */
    private ScriptAssistantConfig(Object pUserObject, boolean pTop) {
        // The second argument is the allowsChildren flag of DefaultMutableTreeNode, so child nodes
        // built with false cannot hold children.
        super(pUserObject, pTop);
        mRoot = pTop;
        mIcon = new BG_TImageIcon("Config_Scripts");
    }

    /**
     * Overload tree search for optional elements creation
     */
    @Override
    public int getChildCount() {
        // Loading waits for the first child count query, so stored assistants are read only when
        // the tree actually asks for the root's children. The flag is set before loading, so a
        // failed or empty load is not retried on later calls.
        if (mRoot && !mInitialized) {
            mInitialized = true;
            createScriptAssistantNodes();
        }
        return super.getChildCount();
    }

    /**
     * Returns a fixed licence key string that the editor checks before offering this plug-in.
     */
    public String GetLicense() {
        return "aerunscript";
    }

    public Icon GetIcon() {
        return mIcon;
    }

    public CFS_IPlugIn.AccessLevel GetAccessLevel() {
        return AccessLevel.ADMIN;
    }

    /**
     * Return JPanel for viewing selected Node data. This method could create and
     * populate a JPanel and return it, or redirect and return the similar call from
     * one of its children.
     */
    public JPanel GetConfigPanel() {
        // There is only one panel for the whole subtree. Children ask their parent for it, so
        // every node returns the same root-owned CardLayout panel. Its card names must match the
        // ones RecallConfigPanel shows.
        JPanel lPanel;
        if (mRoot) {
            // The panel is built once and kept until BGFree clears it; the next call then builds a
            // fresh one.
            if (mPanel == null) {
                // root panel created when required
                BG_TButton lDownloadScriptsButton = new BG_TButton(new DownloadScriptsAction());
                lDownloadScriptsButton.setText(Loc.translate("runscript.button.DOWNLOAD_SCRIPTS"));

                Box lButtonsPanel = Box.createHorizontalBox();
                lButtonsPanel.add(Box.createHorizontalGlue());
                lButtonsPanel.add(lDownloadScriptsButton);

                BG_TTextArea lInfoText = new BG_TTextArea();
                lInfoText.setLineWrap(true);
                lInfoText.setWrapStyleWord(true);
                lInfoText.setEditable(false);
                lInfoText.setOpaque(false);
                lInfoText.setText(Loc.translate("runscript.info.DOWNLOAD_SCRIPTS"));

                BG_TPageBox lRootPanel = new BG_TPageBox();
                lRootPanel.add(CFS_TUtl.CreateDefaultInfoPanel((String) getUserObject()), "Horizontal");
                lRootPanel.add(Box.createVerticalGlue());
                lRootPanel.add(lInfoText, "Horizontal");
                lRootPanel.add(Box.createVerticalStrut(8));
                lRootPanel.add(lButtonsPanel);

                // One NodePanel serves all children. model2Gui binds it to the shown node with
                // setNode before filling its fields, so its listeners mark the correct node dirty.
                NodePanel lNodePanel = new NodePanel();

                mPanel = new JPanel(new CardLayout());
                mPanel.setOpaque(false);
                mPanel.add("rootPanel", lRootPanel);
                mPanel.add("instPanel", lNodePanel);
            }
            lPanel = mPanel;
        } else {
            // Requires the node to still be attached to a ScriptAssistantConfig parent, which is
            // the root for every child this class creates.
            lPanel = ((ScriptAssistantConfig) getParent()).GetConfigPanel();
        }
        return lPanel;
    }

    /**
     * Consolidate any discrepancy between dirtiness and data values.
     */
    public String Consolidate() throws Exception {
        // The root has nothing of its own to save, so only a dirty child goes through the
        // compare-and-ask steps.
        if (!mRoot) {
            if (isDirty()) {
                // The panel contents are copied into mData before the comparison, otherwise edits
                // not yet moved into the tree would be missed.
                gui2Model();
                String lKeyName = (String) getUserObject();
                BG_TTree lStored = fetchInstance(Finder.getConfigServer(), lKeyName);
                // If the edited tree matches the stored one, for example after typing a change and
                // undoing it, no prompt is shown and the node is just marked clean.
                boolean lChanged = !CFS_TUtl.IsSimpleSame(mData, lStored);
                if (lChanged) {
                    // Any answer other than 1 saves mData under the node's name. Answer 1
                    // declines; if nothing was ever stored, as for a new node from CreateChild,
                    // the node is also removed from the tree so no unsaved entry stays visible.
                    int lOption = Msg.yesno(GetConfigPanel(), Loc.translate("cfsedt.msg.Confirm_save"));
                    if (lOption != 1) {
                        if (!saveInstance(Finder.getConfigServer(), lKeyName, mData)) {
                            // kept dirty: the editor shows the message and stays, OK tries again
                            return Loc.translate("runscript.error.SAVE_FAILED");
                        }
                    } else if (lStored == null) {
                        CFS_TUtl.RemoveNodeAndSignal(this);
                    }
                }
                // The node is marked clean whatever the answer (but a failed save), so it is not
                // asked about again.
                setDirty(false);
            }
        }
        return null;
    }

    /**
     * Copy and paste are not supported: CopyTo returns null and PasteFrom returns false.
     */
    public Object CopyTo() throws Exception {
        return null;
    }

    public CFS_IPlugIn CreateChild() throws Exception {
        if (!mRoot) {
            return null;
        }
        // getChildCount first triggers the lazy load of stored assistants. The default name
        // therefore counts them: with 2 stored, the new node is "Hostname_3" at index 2. The number
        // is raised until the name differs from every existing child.
        int lCount = getChildCount();
        int lSuffix = lCount + 1;
        while (hasChildNamed("Hostname_" + lSuffix)) {
            ++lSuffix;
        }
        String lName = "Hostname_" + lSuffix;
        // The new child starts with an empty tree and is marked dirty, so it exists only in the
        // tree until the first Consolidate asks whether to store it.
        ScriptAssistantConfig lChild = new ScriptAssistantConfig(lName, false);
        lChild.setData(new BG_TTree());
        lChild.setDirty(true);
        // lCount is the index just past the last loaded child, so new nodes are appended after the
        // sorted stored ones.
        insert(lChild, lCount);
        return lChild;
    }

    public boolean PasteFrom(Object pCopy) throws Exception {
        return false;
    }

    public void RecallConfigPanel(JPanel pMainPanel) {
        // pMainPanel must be the CardLayout panel returned by GetConfigPanel; the card names match
        // the ones added there.
        CardLayout lCard = (CardLayout) pMainPanel.getLayout();
        if (mRoot) {
            lCard.show(pMainPanel, "rootPanel");
        } else {
            // Loads the stored tree into the shared panel before showing its card. A node that was
            // never stored keeps its in-memory tree instead.
            model2Gui();
            lCard.show(pMainPanel, "instPanel");
        }
        // Filling the fields fires the document listeners, which set dirty. Clearing the flag
        // afterwards means that only viewing a node does not count as an edit.
        setDirty(false);
    }

    public boolean RemoveFromParent() throws Exception {
        if (mRoot) {
            return false;
        } else {
            // The node is detached from the tree before the stored entry is deleted. The return
            // value reflects only the delete, so the node leaves the tree even when the delete
            // fails.
            removeFromParent();
            String lKeyName = (String) getUserObject();
            return removeInstance(Finder.getConfigServer(), lKeyName);
        }
    }

    public boolean Rename(String pNewName) throws Exception {
        if (mRoot) {
            return false;
        }
        // An empty name is rejected. An unchanged name succeeds without any call to the config
        // server.
        if (pNewName.length() <= 0) {
            return false;
        }
        String lOldName = (String) getUserObject();
        if (lOldName.equals(pNewName)) {
            return true;
        }
        // If the host field is empty it is filled with the new name first, so gui2Model stores
        // that name as the host. For example, renaming a fresh node to "build01" with no host
        // typed yields host "build01".
        notifyNewNameProposed(pNewName);
        gui2Model();
        // If the new name is already stored, this throws before anything is deleted, setUserObject
        // is skipped and the node keeps its old name.
        renameInstance(Finder.getConfigServer(), lOldName, pNewName, mData);
        setUserObject(pNewName);
        return true;
    }

    @Override
    public void BGFree() {
        // Drops the shared panel. The root rebuilds it, with a new NodePanel, on the next
        // GetConfigPanel call.
        mPanel = null;
    }

    void setData(BG_TTree pData) {
        mData = pData;
    }

    void setDirty(boolean pDirty) {
        mDirty = pDirty;
    }

    boolean isDirty() {
        return mDirty;
    }

    void setScripts(Collection<ScriptWrapper> scripts) {
        // Stores a copy, so later changes to the caller's collection, such as the table model's
        // own list, do not alter the cached result. Null means no test connection result is held.
        mScripts = scripts != null
                ? new ArrayList<>(scripts)
                : null;
    }

    Collection<ScriptWrapper> getScripts() {
        // Callers get a read-only view of the cached list, or null when no test connection result
        // is held.
        return mScripts != null
                ? Collections.unmodifiableCollection(mScripts)
                : null;
    }

    void setCentralScripts(Collection<ScriptWrapper> centralScripts) {
        mCentralScripts = centralScripts != null
                ? new ArrayList<>(centralScripts)
                : null;
    }

    Collection<ScriptWrapper> getCentralScripts() {
        return mCentralScripts != null
                ? Collections.unmodifiableCollection(mCentralScripts)
                : null;
    }

    void setVerifiedHost(String verifiedHost) {
        mVerifiedHost = verifiedHost;
    }

    String getVerifiedHost() {
        return mVerifiedHost;
    }

    /**
     * Linear scan comparing user objects. Going through getChildCount also triggers the lazy load
     * if it has not happened yet.
     */
    private boolean hasChildNamed(String pName) {
        for (int i = 0; i < getChildCount(); i++) {
            if (pName.equals(((DefaultMutableTreeNode) getChildAt(i)).getUserObject())) {
                return true;
            }
        }
        return false;
    }

    private static String getAgentFromURI(URI pURI) {
        String lResult = pURI.getPath();
        if (lResult != null && !lResult.isEmpty() && lResult.charAt(0) == '/') {
            lResult = lResult.substring(1);
        }
        return lResult;
    }

    /**
     * Reloads the trees from the config server.
     */
    private void createScriptAssistantNodes() {
        // A null tree means the read failed. The root then stays without children, and because
        // mInitialized is already set, the load is not tried again.
        BG_TTree lTree = fetchInstances(Finder.getConfigServer());
        if (lTree == null) {
            return;
        }

        String[] lKeys = lTree.GetChildrenList();
        // Sorting makes the children appear in name order, independent of the order the config
        // server lists them.
        Arrays.sort(lKeys);

        for (int i = 0; i < lKeys.length; i++) {
            try {
                // A failing entry is skipped and printed, and the remaining entries still load.
                BG_TTree lEntry = lTree.GetChild(lKeys[i]);
                ScriptAssistantConfig lChild = new ScriptAssistantConfig(lKeys[i], false);
                lChild.setData(lEntry);
                // super.getChildCount is used here instead of the overriding method so the insert
                // position does not go back through the lazy-load check.
                insert(lChild, super.getChildCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void model2Gui() {
        String lKeyName = (String) getUserObject();
        // The stored copy wins over the in-memory tree. A node that was never stored keeps the
        // tree it was created with.
        BG_TTree lData = fetchInstance(Finder.getConfigServer(), lKeyName);
        if (lData != null) {
            mData = lData;
        }

        NodePanel lPanel = getNodePanel(GetConfigPanel());
        if (lPanel != null) {
            lPanel.setNode(this);
            lPanel.tree2Gui(mData);
            // The tables show this node's cached test results only if they belong to the current
            // host text; otherwise they are cleared.
            lPanel.updateScripts();
            lPanel.updateCentralScripts();
        }
    }

    /**
     * Ensures there is a tree for the panel to write into, even for a node that had no data.
     */
    private void gui2Model() {
        if (mData == null) {
            mData = new BG_TTree();
        }

        NodePanel lPanel = getNodePanel(GetConfigPanel());
        if (lPanel != null) {
            lPanel.gui2Tree(mData);
        }
    }

    private void notifyNewNameProposed(String pName) {
        NodePanel lPanel = getNodePanel(GetConfigPanel());
        if (lPanel != null) {
            lPanel.notifyNewNameProposed(pName);
        }
    }

    /**
     * Reads the whole assistants branch. Returns null and prints the error if the read fails.
     */
    private static BG_TTree fetchInstances(CFS_TProxy pProxy) {
        BG_TTree lResult = null;
        try {
            lResult = (BG_TTree) pProxy.Get(BASE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lResult;
    }

    /**
     * Returns null both when the entry is missing and when the read fails, without printing
     * anything. Callers treat null as "not stored".
     */
    private static BG_TTree fetchInstance(CFS_TProxy pProxy, String pName) {
        BG_TTree lResult = null;
        try {
            StringBuilder lKeyName = new StringBuilder(BASE_KEY);
            lKeyName.append(pName);
            lResult = (BG_TTree) pProxy.Get(lKeyName.toString());
        } catch (Exception e) {
        }
        return lResult;
    }

    /**
     * Returns true only if SetAt did not throw; a failure is printed and reported as false.
     */
    private static boolean saveInstance(CFS_TProxy pProxy, String pName, BG_TTree pData) {
        boolean lResult = false;
        try {
            StringBuilder lKeyName = new StringBuilder(BASE_KEY);
            lKeyName.append(pName);
            pProxy.SetAt(lKeyName.toString(), pData);
            lResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lResult;
    }

    /**
     * The steps run in order: check that the new name is free, delete the old entry, then create
     * the new branch and store pData. If the name is taken, the method throws before anything
     * changes. If the delete fails, it returns false and nothing is written under the new name.
     */
    private static boolean renameInstance(CFS_TProxy pProxy, String pOldName, String pNewName, BG_TTree pData)
            throws Exception {
        if (fetchInstance(pProxy, pNewName) != null) {
            throw new Exception(Loc.translate("cfsedt.message.NAMEINUSE", pNewName));
        }

        // now delete old one
        boolean lResult = true;
        try {
            StringBuilder lKeyName = new StringBuilder(BASE_KEY);
            lKeyName.append(pOldName);
            pProxy.Delete(lKeyName.toString());
        } catch (Exception e) {
            lResult = false;
        }

        if (lResult) {
            // make sure branch created
            StringBuilder lKeyName = new StringBuilder(BASE_KEY);
            lKeyName.append(pNewName);

            pProxy.BranchAt(lKeyName.toString());
            // BranchAt makes sure the path exists before SetAt writes the data. Exceptions from
            // either call propagate to Rename.
            pProxy.SetAt(lKeyName.toString(), pData);
        }
        return lResult;
    }

    private static boolean removeInstance(CFS_TProxy pProxy, String pName) {
        boolean lResult = true;
        try {
            StringBuilder lKeyName = new StringBuilder(BASE_KEY);
            lKeyName.append(pName);
            pProxy.Delete(lKeyName.toString());
        } catch (BG_EException e) {
            // A delete that fails only because no value was set counts as success, since the entry
            // is gone either way. Any other error returns false.
            if (!"CFS_EValueNotSet".equals(e.GetSubClassName())) {
                lResult = false;
                e.printStackTrace();
            }
        } catch (Exception e) {
            lResult = false;
            e.printStackTrace();
        }
        return lResult;
    }

    /**
     * Finds the first NodePanel among the direct children of the card panel. Returns null if the
     * panel has none.
     */
    private static NodePanel getNodePanel(JPanel pPanel) {
        NodePanel lResult = null;
        for (Component lComp : pPanel.getComponents()) {
            if (lComp instanceof NodePanel) {
                lResult = (NodePanel) lComp;
                break;
            }
        }
        return lResult;
    }

    /**
     * Goes through the stored assistants in name order, parses each Address URI and asks the
     * runner for its script lists. Any exception, such as a missing address, a bad URI or an
     * unreachable runner, puts that assistant in the unavailable list. PossibleOverwrites holds
     * the same wrapper objects as the script list, so the caller can remove them by identity. For
     * example, if assistant A reports type t with remote [x, y] and central [y], the scripts are x
     * and y, and y is also a possible overwrite.
     */
    private static Map<String, Object> listAllRemoteScripts(RunScriptTaskProxy proxy) {
        Map<String, Object> result = new HashMap<>();
        List<ScriptWrapper> scripts = new ArrayList<>();
        List<ScriptWrapper> possibleOverwrites = new ArrayList<>();
        List<String> unavailableAssistants = new ArrayList<>();
        List<String> availableAssistants = new ArrayList<>();

        BG_TTree lTree = fetchInstances(Finder.getConfigServer());
        if (lTree != null) {
            String[] lKeys = lTree.GetChildrenList();
            Arrays.sort(lKeys);

            for (int i = 0; i < lKeys.length; i++) {
                Map<?, ?> info = null;

                try {
                    BG_TTree lAddress = lTree.GetChild(lKeys[i]).GetChild(ADDRESS, 47);
                    URI lURI = new URI((String) lAddress.GetData());
                    String lAgent = getAgentFromURI(lURI);
                    info = proxy.getInfo(lURI.getHost(), lURI.getPort(), lAgent);
                } catch (Exception e) {
                    unavailableAssistants.add(lKeys[i]);
                }

                if (info != null) {
                    availableAssistants.add(lKeys[i]);

                    // Get all script files from the Runner first.
                    List<String> types = (List<String>) info.get("ScriptTypes");
                    Map<String, List<String>> scriptFiles = (Map<String, List<String>>) info.get("RemoteScriptFiles");
                    Map<String, List<String>> centralFiles = (Map<String, List<String>>) info.get("CentralScriptFiles");

                    // Each type listed in ScriptTypes is expected to have a list in both
                    // RemoteScriptFiles and CentralScriptFiles.
                    for (int j = 0; j < types.size(); j++) {
                        String type = types.get(j);
                        List<String> remoteScriptFiles = scriptFiles.get(type);
                        List<String> centralScriptFiles = centralFiles.get(type);

                        for (int k = 0; k < remoteScriptFiles.size(); k++) {
                            // List which scripts will shadow central ones.
                            ScriptWrapper scriptWrapper = new ScriptWrapper(remoteScriptFiles.get(k), type, lKeys[i]);
                            scripts.add(scriptWrapper);
                            if (centralScriptFiles.contains(remoteScriptFiles.get(k))) {
                                possibleOverwrites.add(scriptWrapper);
                            }
                        }
                    }
                }
            }
        }

        result.put(SCRIPTS, scripts);
        result.put("PossibleOverwrites", possibleOverwrites);
        result.put("UnavailableAssistants", unavailableAssistants);
        result.put("AvailableAssistants", availableAssistants);
        return result;
    }

    private class DownloadScriptsAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The proxy stays open for the whole action, including the background download, and is
            // closed when this block ends. That is why a cancelled download is waited for below.
            try (RunScriptTaskProxy proxy = new RunScriptTaskProxy(Finder.getHost())) {
                List<ScriptWrapper> scripts = null;
                List<ScriptWrapper> possibleOverwrites = null;

                try {
                    // The busy indicator covers only the query and the questions about unavailable
                    // runners. The finally block turns it off even when the method returns early.
                    BGUtilities.setGlobalBusyOn((Component) e.getSource());
                    Map<String, Object> result = listAllRemoteScripts(proxy);
                    scripts = new ArrayList<>((Collection<ScriptWrapper>) result.get(SCRIPTS));
                    possibleOverwrites = (List<ScriptWrapper>) result.get("PossibleOverwrites");
                    List<String> unavailableAssistants = (List<String>) result.get("UnavailableAssistants");
                    List<String> availableAssistants = (List<String>) result.get("AvailableAssistants");

                    // If no runner answered, the action shows an error and stops. If some did not
                    // answer, the user is asked; answer 2 aborts, and any other answer continues
                    // with the runners that did answer.
                    if (availableAssistants.isEmpty()) {
                        Msg.err((Component) e.getSource(), Loc.translate("runscript.error.NO_SCRIPT_RUNNERS_AVAILABLE"),
                                Loc.translate("runscript.error.info.NO_SCRIPT_RUNNERS_AVAILABLE"));
                        return;
                    } else if (!unavailableAssistants.isEmpty()) {
                        int answer;
                        if (unavailableAssistants.size() == 1) {
                            answer = Msg.yesc((Component) e.getSource(),
                                    Loc.translate("runscript.yesc.SCRIPT_RUNNER_UNAVAILABLE", unavailableAssistants.get(0)),
                                    Loc.translate("runscript.yesc.info.SCRIPT_RUNNERS_UNAVAILABLE"),
                                    Loc.translate("runscript.yesc.CONTINUE"));
                        } else {
                            answer = Msg.yesc((Component) e.getSource(),
                                    Loc.translate("runscript.yesc.SCRIPT_RUNNERS_UNAVAILABLE", unavailableAssistants.toString()),
                                    Loc.translate("runscript.yesc.info.SCRIPT_RUNNERS_UNAVAILABLE"),
                                    Loc.translate("runscript.yesc.CONTINUE"));
                        }
                        if (answer == 2) {
                            return;
                        }
                    }
                } finally {
                    BGUtilities.setGlobalBusyOff((Component) e.getSource());
                }

                // Each shadowing script gets its own question. Answer 2 cancels the whole
                // download, answer 1 leaves the script out, and any other answer keeps it. With
                // the checkbox ticked, the answer also applies to all remaining scripts. For
                // example, with 3 overwrites, answering 1 with the box ticked on the first one
                // removes all 3.
                for (int i = 0; i < possibleOverwrites.size(); ++i) {
                    ScriptWrapper script = possibleOverwrites.get(i);
                    BG_TCheckBox remindCheckbox = new BG_TCheckBox(Loc.translate("runscript.chb.APPLY_TO_ALL"));
                    int answer = Msg.yesnocancel((Component) e.getSource(),
                            Loc.translate("runscript.yesnoc.SCRIPT_ALREADY_EXISTS", script.getName(),
                                    script.getAssistant()), "",
                            Loc.translate("applications.caption.REPLACE"),
                            Loc.translate("runscript.button.DONT_REPLACE"), remindCheckbox);
                    if (answer == 2) {
                        return;
                    }
                    // Not replacing: keep the existing script out of the download.
                    if (answer == 1) {
                        // ScriptWrapper does not override equals, so removal is by identity. This
                        // works because possibleOverwrites holds the very objects that are in
                        // scripts.
                        scripts.remove(script);
                    }
                    if (!remindCheckbox.isSelected()) {
                        continue;
                    }

                    if (answer == 1) {
                        for (int j = i + 1; j < possibleOverwrites.size(); ++j) {
                            scripts.remove(possibleOverwrites.get(j));
                        }
                    }
                    break;
                }

                // The dialog needs a Dialog or Frame owner; without either, nothing is downloaded.
                Window ancestor = SwingUtilities.getWindowAncestor((Component) e.getSource());
                DownloadScriptsDialog dialog;
                if (ancestor instanceof Dialog) {
                    dialog = new DownloadScriptsDialog(ancestor, scripts);
                } else if (ancestor instanceof Frame) {
                    dialog = new DownloadScriptsDialog(ancestor, scripts);
                } else {
                    // Weird situation, just abort.
                    return;
                }

                // The worker starts before setVisible because the modal dialog blocks this thread
                // until it is closed.
                DownloadScriptsWorker worker = new DownloadScriptsWorker(proxy, scripts, dialog);
                worker.execute();
                dialog.setVisible(true);
                BG_TOptionPane.Option option = dialog.getOption();
                // cancel(false) does not interrupt the worker, so the loop stops only after its
                // current download. Taking mRunLock blocks until doInBackground has left its
                // synchronized block, and only then is the proxy closed.
                if (!worker.isDone() && option == BG_TOptionPane.Option.CANCEL) {
                    worker.cancel(false);
                    // Wait for the running download to end before the proxy is closed.
                    synchronized (worker.mRunLock) {
                        worker.isCancelled();
                    }
                }

                // Clears the cached test results on every child, so the tables go back to asking
                // for a new test connection.
                for (int i = 0; i < getChildCount(); ++i) {
                    ScriptAssistantConfig config = (ScriptAssistantConfig) getChildAt(i);
                    config.setScripts(null);
                    config.setCentralScripts(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Edits the address of whichever child was last bound through setNode. Every text change in
     * the host, port or agent field marks that node dirty and checks again whether its cached
     * script lists still apply.
     */
    private static class NodePanel extends JPanel {

        private static final String RUNSCRIPT_INFO_NO_SCRIPTS_AVAILABLE = "runscript.info.NO_SCRIPTS_AVAILABLE";
        private static final String RUNSCRIPT_INFO_CLICK_TEST_CONNECTION = "runscript.info.CLICK_TEST_CONNECTION";
        private ScriptAssistantConfig mNode;
        private BG_TTextField mHostField;
        private BG_TFormattedTextField mPortField;
        private BG_TTextField mAgentName;
        private BG_TLabel mAgentLabel;
        private BG_TTextFieldPane mAgentNamePane;
        private JLabel mScriptTableCaption;
        private ScriptTableModel mScriptTableModel;
        private BG_TListTable<ScriptWrapper> mScriptTable;
        private ScriptTableModel mCentralScriptTableModel;
        private BG_TListTable<ScriptWrapper> mCentralScriptTable;
        /**
         * The agent list is fetched once and cached. A failed fetch leaves it null, so the next
         * call tries again.
         */
        private Collection<String> mAgents;

        public NodePanel() {
            super(new GridBagLayout());
            setOpaque(false);

            build();

            DocumentHandler lDocumentHandler = new DocumentHandler();
            mHostField.getDocument().addDocumentListener(lDocumentHandler);
            mPortField.getDocument().addDocumentListener(lDocumentHandler);
            // The agent field exists only when build found one of the two licences, so every use
            // of it checks for null.
            if (mAgentName != null) {
                mAgentName.getDocument().addDocumentListener(new AgentDocumentHandler());
            }
        }

        void tree2Gui(BG_TTree pData) {
            // default address
            String lHost = "";
            // These defaults are used when no Address is stored: an empty host and port 1983.
            int lPort = 1983;
            String lAgent = null;
            URI lAddress = null;
            try {
                BG_TTree lNode = pData.GetChild(ADDRESS, 47);
                if (lNode != null) {
                    lAddress = new URI((String) lNode.GetData());
                    lHost = lAddress.getHost();
                    lPort = lAddress.getPort();
                    lAgent = getAgentFromURI(lAddress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mHostField.setText(lHost);
            mPortField.setValue(lPort);
            if (mAgentName != null) {
                mAgentName.setText(lAgent);
            }
        }

        void gui2Tree(BG_TTree pData) {
            String lHost = mHostField.getText();
            // The formatted port field is expected to hold a Number. Its format accepts only whole
            // numbers of at least 1.
            int lPort = ((Number) mPortField.getValue()).intValue();
            String lAgent = mAgentName == null ? null : mAgentName.getText();
            // The agent name is stored as the URI path.
            String lPath = lAgent == null ? null : ("/" + lAgent);
            try {
                String lValue = new URI("aescript", null, lHost, lPort, lPath, null, null).toString();

                BG_TTree lNode = pData.GetChild(ADDRESS, 47);
                if (lNode == null) {
                    pData.Add(ADDRESS, new BG_TTree(lValue));
                } else {
                    lNode.SetData(lValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void setNode(ScriptAssistantConfig pNode) {
            mNode = pNode;
        }

        void updateScripts() {
            Collection<ScriptWrapper> scripts = mNode.getScripts();

            // Cached scripts are shown only while the host field still matches the host that was
            // tested. Changing the host hides them, and typing the same host back shows them
            // again, because the listeners call this method on every edit.
            if (scripts != null
                    && mNode.getVerifiedHost() != null
                    && mNode.getVerifiedHost().equals(mHostField.getText())) {
                // Test connection was performed for the current target Host.
                mScriptTableModel.setScripts(scripts);
                mScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_NO_SCRIPTS_AVAILABLE));
                mScriptTableCaption.setText(Loc.translate("runscript.label.AVAILABLE_SCRIPTS_ON", mNode.getVerifiedHost()));
            } else {
                // No Test connection or host was changed since Test connection.
                mScriptTableModel.clear();
                mScriptTableCaption.setText(Loc.translate("runscript.label.AVAILABLE_SCRIPTS"));
                mScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_CLICK_TEST_CONNECTION));
            }
        }

        void updateCentralScripts() {
            Collection<ScriptWrapper> scripts = mNode.getCentralScripts();

            if (scripts != null
                    && mNode.getVerifiedHost() != null
                    && mNode.getVerifiedHost().equals(mHostField.getText())) {
                // Test connection was performed for the current target Host.
                mCentralScriptTableModel.setScripts(scripts);
                mCentralScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_NO_SCRIPTS_AVAILABLE));
            } else {
                // No Test connection or host was changed since Test connection.
                mCentralScriptTableModel.clear();
                mCentralScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_CLICK_TEST_CONNECTION));
            }
        }

        /**
         * Fetched once through the devices proxy and cached; on failure this returns null and the
         * next call tries again.
         */
        private Collection<String> getAgents() {
            if (mAgents == null) {
                try {
                    mAgents = Finder.getDevicesProxy().listAgents();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return mAgents;
        }

        private boolean isAgentAccessible(String agentName) {
            boolean result = false;
            Collection<String> accessibleAgents = getAgents();

            if (accessibleAgents != null) {
                result = accessibleAgents.contains(agentName);
            }

            return result;
        }

        /**
         * A blank agent name hides the warning. Any other name shows the warning unless it is in
         * the agent list, and it is also shown when that list cannot be fetched.
         */
        private void updateAgentStatusIcon() {
            if (mAgentName != null) {
                String agentName = mAgentName.getText().trim();

                if (agentName == null || agentName.isEmpty()) {
                    // No warning icon if no agent.
                    mAgentLabel.setWarningVisible(false);
                } else {
                    boolean available = isAgentAccessible(agentName);
                    mAgentLabel.setWarningVisible(!available);
                }
            }
        }

        private void build() {
            mHostField = new BG_TTextField(30);

            BG_TDecimalRangeFormat lFormat = new BG_TDecimalRangeFormat();
            // The port field accepts only whole numbers of at least 1, rounding down.
            lFormat.setRoundingMode(RoundingMode.DOWN);
            lFormat.setMinimumValue(1);
            lFormat.setParseIntegerOnly(true);
            mPortField = new BG_TFormattedTextField(5, lFormat);
            mHostField.setMinimumSize(mHostField.getPreferredSize());
            mPortField.setMinimumSize(mPortField.getPreferredSize());

            // Only show the agent field when one of these licences is present.
            boolean isProSuite = BG_TPerm.FlexInfo("aesaas") || BG_TPerm.FlexInfo("aeps2");
            if (isProSuite) {
                mAgentName = new BG_TTextField();
                mAgentName.setMinimumSize(mAgentName.getPreferredSize());
                mAgentLabel = new BG_TLabel(Loc.translate("runscript.label.AGENT"));
                mAgentLabel.setWarningToolTipText(Loc.translate("devices.message.AGENT_NOT_ACCESSIBLE"));
                mAgentLabel.setWarningVisible(false);

                // Single button integrated into the same panel.
                BG_TButton listAgentsButton = new BG_TButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
                listAgentsButton.setBorderPainted(false);
                listAgentsButton.setBorder(BorderFactory.createEmptyBorder());
                listAgentsButton.setContentAreaFilled(false);
                listAgentsButton.setFocusable(false);

                listAgentsButton.addActionListener(this::onAgentNameClicked);

                mAgentNamePane = new BG_TTextFieldPane(mAgentName);
                mAgentNamePane.addButton(listAgentsButton);
            }

            mScriptTableModel = new ScriptTableModel();
            mScriptTable = new BG_TListTable<>(mScriptTableModel);
            // Both columns show the same ScriptWrapper row object, and each column's formatter
            // picks the field to display.
            mScriptTable.setColumnCount(2);
            mScriptTable.selectColumnHeader(0);
            mScriptTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            mScriptTable.setColumnName(0, Loc.translate("runscript.column.TYPE"));
            mScriptTable.setColumnName(1, Loc.translate("runscript.column.NAME"));

            // The same formatters feed the renderer, the comparator and the matcher, so sorting
            // and filtering use exactly the text that is shown. The type column shows the
            // translation of "runscript." followed by the type.
            BG_IFormatter typeFormatter = (Object object) -> {
                ScriptWrapper wrapper = (ScriptWrapper) object;
                return wrapper == null ? "" : Loc.translate("runscript." + wrapper.getType());
            };
            BG_IFormatter nameFormatter = (Object object) -> {
                ScriptWrapper wrapper = (ScriptWrapper) object;
                return wrapper == null ? "" : wrapper.getName();
            };
            mScriptTable.getColumnModel().getColumn(0).setCellRenderer(new BG_TTextTableRenderer(typeFormatter));
            mScriptTable.getColumnModel().getColumn(1).setCellRenderer(new BG_TTextTableRenderer(nameFormatter));
            mScriptTable.setComparator(0, new BG_TTextComparator(typeFormatter));
            mScriptTable.setComparator(1, new BG_TTextComparator(nameFormatter));
            mScriptTable.setMatcher(0, new BG_TMatcher(typeFormatter));
            mScriptTable.setMatcher(1, new BG_TMatcher(nameFormatter));
            mScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_CLICK_TEST_CONNECTION));

            // Similar script table for central scripts
            mCentralScriptTableModel = new ScriptTableModel();
            mCentralScriptTable = new BG_TListTable<>(mCentralScriptTableModel);
            mCentralScriptTable.setColumnCount(2);
            mCentralScriptTable.selectColumnHeader(0);
            mCentralScriptTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            mCentralScriptTable.setColumnName(0, Loc.translate("runscript.column.TYPE"));
            mCentralScriptTable.setColumnName(1, Loc.translate("runscript.column.NAME"));
            mCentralScriptTable.getColumnModel().getColumn(0).setCellRenderer(new BG_TTextTableRenderer(typeFormatter));
            mCentralScriptTable.getColumnModel().getColumn(1).setCellRenderer(new BG_TTextTableRenderer(nameFormatter));
            mCentralScriptTable.setComparator(0, new BG_TTextComparator(typeFormatter));
            mCentralScriptTable.setComparator(1, new BG_TTextComparator(nameFormatter));
            mCentralScriptTable.setMatcher(0, new BG_TMatcher(typeFormatter));
            mCentralScriptTable.setMatcher(1, new BG_TMatcher(nameFormatter));
            mCentralScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_CLICK_TEST_CONNECTION));

            BG_TScrollPane lSRScrollPane = new BG_TScrollPane(mScriptTable);
            BG_TScrollPane lAEScrollPane = new BG_TScrollPane(mCentralScriptTable);
            mScriptTableCaption = new JLabel(Loc.translate("runscript.label.AVAILABLE_SCRIPTS"));

            // build the layout
            GridBagConstraints lLabel = new GridBagConstraints();
            // Labels sit right-aligned at the end of their cell, and entries take the rest of the
            // row, so each label and field pair forms one row.
            lLabel.anchor = GridBagConstraints.LINE_END;
            lLabel.insets.bottom = 5;
            lLabel.insets.right = 3;

            GridBagConstraints lEntry = new GridBagConstraints();
            lEntry.anchor = GridBagConstraints.LINE_START;
            lEntry.gridwidth = GridBagConstraints.REMAINDER;
            lEntry.insets.bottom = lLabel.insets.bottom;

            GridBagConstraints lFill = (GridBagConstraints) lEntry.clone();
            lFill.fill = GridBagConstraints.HORIZONTAL;

            GridBagConstraints lNocompact = new GridBagConstraints();
            lNocompact.gridwidth = GridBagConstraints.REMAINDER;

            GridBagConstraints lGrow = new GridBagConstraints();
            lGrow.gridwidth = GridBagConstraints.REMAINDER;
            lGrow.weightx = 1;
            lGrow.weighty = 1;
            lGrow.fill = GridBagConstraints.BOTH;

            JPanel lGrid = new JPanel();
            lGrid.setLayout(new GridBagLayout());
            lGrid.setOpaque(false);

            lGrid.add(new JLabel(Loc.translate("runscript.label.HOST")), lLabel);
            lGrid.add(mHostField, lEntry);

            lGrid.add(new JLabel(Loc.translate("runscript.label.PORT")), lLabel);
            lGrid.add(mPortField, lEntry);

            if (mAgentName != null) {
                lGrid.add(mAgentLabel, lLabel);
                lGrid.add(mAgentNamePane, lFill);
            }

            GridBagConstraints lButtonPos = (GridBagConstraints) lEntry.clone();
            lButtonPos.anchor = GridBagConstraints.LINE_END;
            lButtonPos.fill = GridBagConstraints.NONE;

            // The test connection button sits below the fields, right-aligned in its own row.
            BG_TButton lTestConnectionButton = new BG_TButton(new TestConnectionAction());
            lGrid.add(lTestConnectionButton, lButtonPos);

            // The address grid keeps its natural size, while both script tables take all extra
            // space through lGrow.
            add(lGrid, lNocompact);
            add(Box.createRigidArea(new Dimension(10, 10)), lEntry);

            GridBagConstraints lName = new GridBagConstraints();
            lName.anchor = GridBagConstraints.LAST_LINE_START;
            lName.insets.bottom = 3;
            lName.gridwidth = GridBagConstraints.REMAINDER;

            add(mScriptTableCaption, lName);
            add(lSRScrollPane, lGrow);

            // Second TableView for central scripts
            add(Box.createRigidArea(new Dimension(10, 10)), lEntry);
            String mCentralScriptTableCaption = Loc.translate("runscript.label.AVAILABLE_SCRIPTS_ON_AE");
            add(new JLabel(mCentralScriptTableCaption), lName);
            add(lAEScrollPane, lGrow);
        }

        /**
         * Only an empty host is filled, so renaming seeds the host of a new node without
         * overwriting one the user typed.
         */
        private void notifyNewNameProposed(String pName) {
            if (mHostField.getText().length() <= 0) {
                mHostField.setText(pName);
            }
        }

        /**
         * Shows a busy indicator while the agent list is fetched, sorts it with the locale's
         * Collator and opens a single-selection browser. Setting the text also fires the agent
         * listener, which refreshes the warning and marks the node dirty.
         */
        private void onAgentNameClicked(ActionEvent e) {
            Component source = (Component) e.getSource();
            Window parent = SwingUtilities.getWindowAncestor(source);
            List<String> trimmedAgents = new ArrayList<>();

            try {
                BGUtilities.setGlobalBusyOn(source);
                Collection<String> agents = getAgents();

                if (agents != null) {
                    trimmedAgents.addAll(agents);
                    Collections.sort(trimmedAgents, Collator.getInstance());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                BGUtilities.setGlobalBusyOff(source);
            }

            BG_TStringBrowser browser = new BG_TStringBrowser(parent,
                    Loc.translate("cfshis.title.SELECT_AGENT"),
                    Loc.translate("cfshis.header.AGENT"),
                    trimmedAgents.toArray(new String[trimmedAgents.size()]));

            browser.setTitle(Loc.translate("applications.caption.SELECT"));
            browser.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            browser.setVisible(true);

            String[] selection = browser.getStrings();
            // A cancelled browser or a selection of anything other than one entry leaves the field
            // unchanged.
            if (selection != null && selection.length == 1) {
                // if selection then constrain to one entry
                mAgentName.setText(selection[0]);
                updateAgentStatusIcon();
                mNode.setDirty(true);
            }
        }

        private class DocumentHandler implements DocumentListener {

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

            /**
             * Any change in these fields, including the ones made by tree2Gui, marks the bound
             * node dirty and checks again whether the cached script lists still match the host.
             */
            protected void update() {
                mNode.setDirty(true);
                updateScripts();
                updateCentralScripts();
            }
        }

        /**
         * The agent field also refreshes the inaccessible-agent warning after the common update.
         */
        private class AgentDocumentHandler extends DocumentHandler {

            @Override
            protected void update() {
                super.update();
                updateAgentStatusIcon();
            }
        }

        private class TestConnectionAction extends AbstractAction {

            public TestConnectionAction() {
                putValue(NAME, Loc.translate("runscript.button.TEST_CONNECTION"));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the current, unsaved field values rather than mData, so a connection can be
                // tested before saving.
                String host = mHostField.getText();
                int port = ((Number) mPortField.getValue()).intValue();
                String agent = mAgentName == null ? null : mAgentName.getText();

                try (RunScriptTaskProxy proxy = new RunScriptTaskProxy(Finder.getHost())) {
                    BGUtilities.setGlobalBusyOn(NodePanel.this);
                    try {
                        Map<?, ?> info = proxy.getInfo(host, port, agent);
                        List<String> types = (List<String>) info.get("ScriptTypes");
                        Map<String, List<String>> scriptFiles = (Map<String, List<String>>) info.get("RemoteScriptFiles");
                        mScriptTableModel.update(types, scriptFiles);

                        Map<String, List<String>> centralFiles = (Map<String, List<String>>) info.get("CentralScriptFiles");
                        mCentralScriptTableModel.update(types, centralFiles);

                        // The node stores copies of both lists and records the tested host, so
                        // updateScripts keeps showing them while the host field is unchanged.
                        mNode.setScripts(mScriptTableModel.mScripts);
                        mNode.setCentralScripts(mCentralScriptTableModel.mScripts);
                        mNode.setVerifiedHost(host);

                        mScriptTableCaption.setText(Loc.translate("runscript.label.AVAILABLE_SCRIPTS_ON", host));
                        mScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_NO_SCRIPTS_AVAILABLE));
                        mCentralScriptTable.setPlaceholderText(Loc.translate(RUNSCRIPT_INFO_NO_SCRIPTS_AVAILABLE));
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        // The error dialog names the tested host and port along with the
                        // exception.
                        String message = Loc.translate("runscript.error.CONNECTION_FAILED", host, String.valueOf(port));
                        Msg.error(NodePanel.this, message, ex);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    BGUtilities.setGlobalBusyOff(NodePanel.this);
                }
            }
        }
    }

    /**
     * Holds ScriptWrapper rows; getValueAt returns the whole row object whatever the column, and
     * the table's formatters pick the field to show.
     */
    private static class ScriptTableModel extends AbstractTableModel {

        private ArrayList<ScriptWrapper> mScripts = new ArrayList<>();

        public ScriptTableModel() {
        }

        @Override
        public int getRowCount() {
            return mScripts.size();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return mScripts.get(row);
        }

        /**
         * Rebuilds the rows in ScriptTypes order, and within each type in file order. Every type
         * is expected to have a list in scriptFiles.
         */
        void update(List<?> types, Map<?, ?> scriptFiles) {
            mScripts.clear();
            for (String type : (List<String>) types) {
                for (String name : (List<String>) scriptFiles.get(type)) {
                    mScripts.add(new ScriptWrapper(name, type));
                }
            }
            fireTableDataChanged();
        }

        void clear() {
            mScripts.clear();
            fireTableDataChanged();
        }

        void setScripts(Collection<ScriptWrapper> scripts) {
            // Copy source list because it will be mutated.
            mScripts = new ArrayList<>(scripts);
            fireTableDataChanged();
        }
    }

    /**
     * A plain holder without equals or hashCode, so lists compare and remove these objects by
     * identity.
     */
    private static final class ScriptWrapper {

        private final String mName;
        private final String mType;
        private final String mAssistant;

        /**
         * Used for test connection results, which carry no assistant name. The download uses the
         * three-argument form so it knows which runner to ask.
         */
        public ScriptWrapper(String name, String type) {
            this(name, type, null);
        }

        public ScriptWrapper(String name, String type, String assistant) {
            mName = name;
            mType = type;
            mAssistant = assistant;
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }

        public String getAssistant() {
            return mAssistant;
        }
    }

    private static class DownloadScriptsDialog extends BG_TAlertDialog {

        private JProgressBar mProgressBar;
        private JLabel mProgressLabel;

        public DownloadScriptsDialog(Window parent, List<ScriptWrapper> scripts) {
            super(parent);
            initialize(scripts);
        }

        private void initialize(List<ScriptWrapper> scripts) {
            // The dialog is modal, so setVisible in the download action blocks until the user
            // closes or cancels it.
            setModal(true);
            setTitle(Loc.translate("runscript.title.DOWNLOAD_SCRIPTS"));
            setResizable(false);
            setMessage(Loc.translate("runscript.message.DOWNLOADING_SCRIPTS"));
            if (!BG_TSystem.MAC_OS_X) {
                setIcon(null);
            }

            // The maximum equals the number of scripts. With no scripts, the worker's first
            // setProgress(0) already equals the maximum, so the dialog shows success right away.
            mProgressBar = new JProgressBar(0, scripts.size());
            mProgressBar.setValue(0);
            mProgressLabel = new JLabel(Loc.translate("runscript.info.DOWNLOADING_SCRIPTS", 0, scripts.size()));
            mProgressLabel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
            mProgressLabel.putClientProperty("JComponent.sizeVariant", "small");

            JPanel optionalContent = new JPanel(new BorderLayout());
            optionalContent.add(mProgressBar, BorderLayout.PAGE_START);
            optionalContent.add(mProgressLabel, BorderLayout.PAGE_END);
            setOptionalContent(optionalContent);
            getCancelButton().setVisible(true);

            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        private int getProgress() {
            return mProgressBar.getValue();
        }

        private void setProgress(int progress) {
            mProgressBar.setValue(progress);
            // The label shows progress against the maximum, for example 3 of 10.
            mProgressLabel.setText(Loc.translate("runscript.info.DOWNLOADING_SCRIPTS", progress, mProgressBar.getMaximum()));
            // Show "Close" when download is finished.
            if (progress == mProgressBar.getMaximum()) {
                setMessage(Loc.translate("runscript.message.DOWNLOAD_SUCCESSFUL"));
                getCancelButton().setText(Loc.translate("applications.caption.CLOSE"));
            }
        }
    }

    /**
     * Downloads the scripts one by one and reports each finished one through publish, so the
     * dialog's progress bar moves on the event thread.
     */
    private static class DownloadScriptsWorker extends SwingWorker<Void, ScriptWrapper> {

        private RunScriptTaskProxy mProxy;
        private List<ScriptWrapper> mScripts;
        private DownloadScriptsDialog mDialog;
        /**
         * Held for the whole download loop. The event thread takes it after a cancel to wait until
         * the loop has ended.
         */
        private final Object mRunLock = new Object();

        public DownloadScriptsWorker(RunScriptTaskProxy proxy, List<ScriptWrapper> scripts,
                DownloadScriptsDialog dialog) {
            mProxy = proxy;
            mScripts = scripts;
            mDialog = dialog;
        }

        @Override
        protected Void doInBackground() throws Exception {
            synchronized (mRunLock) {
                mDialog.setProgress(0);

                // Cancellation is checked before each script, so a download already in progress
                // always finishes first.
                for (int i = 0; !isCancelled() && i < mScripts.size(); ++i) {
                    ScriptWrapper script = mScripts.get(i);
                    mProxy.downloadScript(script.getName(), script.getType(), script.getAssistant());
                    // Calls to publish can be merged into one batch, so process adds the size of
                    // the batch instead of one.
                    publish(script);
                }

                return null;
            }
        }

        @Override
        protected void process(List<ScriptWrapper> scripts) {
            int progress = mDialog.getProgress();
            // For example, progress 3 with a batch of 2 scripts becomes 5.
            mDialog.setProgress(progress + scripts.size());
        }

        @Override
        protected void done() {
            // get rethrows a download failure as an ExecutionException, which is shown to the
            // user. A cancelled worker raises CancellationException, which is ignored.
            try {
                get();
            } catch (ExecutionException ex) {
                ex.printStackTrace();
                Msg.error(mDialog, Loc.translate("runscript.title.DOWNLOAD_SCRIPTS"), ex);
            } catch (InterruptedException | CancellationException ex) {
                // Nothing to report when the download was cancelled.
            }
        }
    }
}
