// Stand-in for the platform's base config-editor page (CFS_TDefaultDummyPlugIn): a leaf tree node with a caption and icon; no children, no copy/paste, no rename.
package com.barco.bg.core.server.ui.cfsedt;

import com.barco.bg.core.server.ui.general.BG_IFreeable;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class CFS_TDefaultDummyPlugIn extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable
{
    private Icon iIcon;

    public CFS_TDefaultDummyPlugIn(String pCaption)
    {
        this(pCaption, null);
    }

    public CFS_TDefaultDummyPlugIn(String pCaption, Icon pIcon)
    {
        super(pCaption, false);
        iIcon = pIcon;
    }

    public String GetLicense()
    {
        return null;
    }

    public Icon GetIcon()
    {
        return iIcon;
    }

    public JPanel GetConfigPanel()
    {
        return new JPanel();
    }

    public void RecallConfigPanel(JPanel pPanel)
    {
    }

    public String Consolidate() throws Exception
    {
        return null;
    }

    /** Called by the manager with the key it was opened on, before the page is shown. */
    public void SelectData(Object pKey)
    {
    }

    public CFS_IPlugIn CreateChild() throws Exception
    {
        return null;
    }

    public Object CopyTo() throws Exception
    {
        return null;
    }

    public boolean PasteFrom(Object pCopy) throws Exception
    {
        return false;
    }

    public boolean RemoveFromParent() throws Exception
    {
        return false;
    }

    public boolean Rename(String pNewName) throws Exception
    {
        return false;
    }

    public void BGFree()
    {
    }
}
