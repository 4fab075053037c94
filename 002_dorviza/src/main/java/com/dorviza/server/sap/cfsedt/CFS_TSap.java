package com.dorviza.server.sap.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TUtl;
import com.barco.bg.core.server.ui.general.BG_IFreeable;

import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Config editor of the SAP servers the SAP connector panel offers. One class serves as the "SAP"
 * root and as each server under it; a server is the branch /Resources/SAP/Servers/<name>, named
 * in the tree.
 */
public class CFS_TSap extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable {
    private static final String CFS_PATH = "/Resources/SAP/Servers/";
    private boolean mRoot;
    private boolean mInitialized = false;

    public CFS_TSap() {
        this("SAP", true);
    }

    private CFS_TSap(Object userObject, boolean root) {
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

    public String GetLicense() {
        return null;
    }

    public JPanel GetConfigPanel() {
        return CFS_TUtl.CreateDefaultInfoPanel((String)this.getUserObject());
    }

    public void RecallConfigPanel(JPanel panel) {
    }

    /** Stores a new server under the name it has by then. */
    public String Consolidate() throws Exception {
        if(!this.mRoot && fetchServer((String)this.getUserObject()) == null) {
            Finder.getConfigServer().BranchAt(CFS_PATH + this.getUserObject());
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
                this.add(new CFS_TSap(name, false));
            }
        }
        return super.getChildCount();
    }

    public CFS_IPlugIn CreateChild() throws Exception {
        if(!this.mRoot) {
            return null;
        }
        // the number after the child count, or the next one that no stored server has
        int number = this.getChildCount() + 1;
        while(fetchServer("SAPServer_" + number) != null) {
            ++number;
        }
        CFS_TSap child = new CFS_TSap("SAPServer_" + number, false);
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
