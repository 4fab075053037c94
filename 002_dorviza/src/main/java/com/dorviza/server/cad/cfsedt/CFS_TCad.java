package com.dorviza.server.cad.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TUtl;
import com.barco.bg.core.server.ui.general.BG_IFreeable;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Config editor of the CAD servers the CAD task panels offer. One class serves as the "CAD" root
 * and as each server under it; a server is the branch /Resources/CAD/Servers/<name> with its Type
 * ("Conventional" or "Enterprise"), which the panels read to choose how a design is given.
 */
public class CFS_TCad extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable {
    private static final String CFS_PATH = "/Resources/CAD/Servers/";
    private static final String KEY_TYPE = "Type";
    private static final String[] TYPES = {"Conventional", "Enterprise"};
    private boolean mRoot;
    private boolean mInitialized = false;
    private JPanel mPanel;
    private JComboBox<String> mType;

    static {
        Loc.addDatabase("cfscad");
    }

    public CFS_TCad() {
        this("CAD", true);
    }

    private CFS_TCad(Object userObject, boolean root) {
        super(userObject, root);
        this.mRoot = root;
    }

    /** The stored server of that name (all servers for ""), or null when none is stored. */
    private static BG_TTree fetchServer(String name) {
        try {
            return (BG_TTree)Finder.getConfigServer().Get(CFS_PATH + name);
        } catch (Exception e) {
            return null;
        }
    }

    private CFS_TCad getServersRoot() {
        return this.mRoot ? this : (CFS_TCad)this.getParent();
    }

    public String GetLicense() {
        return null;
    }

    public JPanel GetConfigPanel() {
        CFS_TCad root = this.getServersRoot();
        // all nodes share the root's card panel
        if(root.mPanel == null) {
            root.mType = new JComboBox<String>(TYPES);
            JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            serverPanel.setOpaque(false);
            serverPanel.add(new JLabel(Loc.translate("cfscad.label.type")));
            serverPanel.add(root.mType);
            root.mPanel = new JPanel(new CardLayout());
            root.mPanel.setOpaque(false);
            root.mPanel.add("rootPanel", CFS_TUtl.CreateDefaultInfoPanel((String)root.getUserObject()));
            root.mPanel.add("serverPanel", serverPanel);
        }
        return root.mPanel;
    }

    public void RecallConfigPanel(JPanel panel) {
        if(!this.mRoot) {
            BG_TTree stored = fetchServer((String)this.getUserObject());
            Object type = stored == null ? null : stored.GetDataOfChild(KEY_TYPE);
            this.getServersRoot().mType.setSelectedItem(type != null ? type : TYPES[0]);
        }
        ((CardLayout)panel.getLayout()).show(panel, this.mRoot ? "rootPanel" : "serverPanel");
    }

    /** Stores the server with the type shown when it is new or its type changed. */
    public String Consolidate() throws Exception {
        if(!this.mRoot) {
            String name = (String)this.getUserObject();
            String type = (String)this.getServersRoot().mType.getSelectedItem();
            BG_TTree stored = fetchServer(name);
            if(stored == null || !type.equals(stored.GetDataOfChild(KEY_TYPE))) {
                Finder.getConfigServer().SetAt(CFS_PATH + name + "/" + KEY_TYPE, type);
            }
        }
        return null;
    }

    public int getChildCount() {
        // the servers are loaded from the config server when the root is first expanded
        if(this.mRoot && !this.mInitialized) {
            this.mInitialized = true;
            BG_TTree servers = fetchServer("");
            String[] names = servers == null ? new String[0] : servers.GetChildrenList();
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            for(String name : names) {
                this.add(new CFS_TCad(name, false));
            }
        }
        return super.getChildCount();
    }

    public CFS_IPlugIn CreateChild() throws Exception {
        if(!this.mRoot) {
            return null;
        }
        // stored on Consolidate, under the name it has by then; the number after the child count,
        // or the next one that no stored server has
        int number = this.getChildCount() + 1;
        while(fetchServer("CADServer_" + number) != null) {
            ++number;
        }
        CFS_TCad child = new CFS_TCad("CADServer_" + number, false);
        this.add(child);
        return child;
    }

    public boolean RemoveFromParent() throws Exception {
        if(this.mRoot) {
            return false;
        }
        this.removeFromParent();
        try {
            Finder.getConfigServer().Delete(CFS_PATH + this.getUserObject());
        } catch (CFS_TProxy.CFS_EValueNotSet notStored) {
            // a server never stored leaves nothing to delete
        }
        return true;
    }

    /** A stored server moves to the new name; a name already stored is refused. */
    public boolean Rename(String newName) throws Exception {
        String oldName = (String)this.getUserObject();
        if(this.mRoot || newName.length() <= 0) {
            return false;
        }
        if(oldName.equals(newName)) {
            return true;
        }
        if(fetchServer(newName) != null) {
            throw new Exception(Loc.translate("cfsedt.message.NAMEINUSE", new Object[]{newName}));
        }
        BG_TTree stored = fetchServer(oldName);
        if(stored != null) {
            Finder.getConfigServer().Delete(CFS_PATH + oldName);
            Finder.getConfigServer().SetAt(CFS_PATH + newName, stored);
        }
        this.setUserObject(newName);
        return true;
    }

    public Object CopyTo() throws Exception {
        return null;
    }

    public boolean PasteFrom(Object source) throws Exception {
        return false;
    }

    public void BGFree() {
    }
}
