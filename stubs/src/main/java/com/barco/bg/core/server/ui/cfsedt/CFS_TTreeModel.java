// Stand-in for the platform's config editor tree model (CFS_TTreeModel): the tree of plug-in nodes, held as the root's user object, with the proxy provider of the host edited.
package com.barco.bg.core.server.ui.cfsedt;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class CFS_TTreeModel extends DefaultTreeModel
{
    private Object iProxyProvider;

    public CFS_TTreeModel(Object pProxyProvider)
    {
        super(new DefaultMutableTreeNode());
        iProxyProvider = pProxyProvider;
        ((DefaultMutableTreeNode)getRoot()).setUserObject(this);
    }

    public Object getProxyProvider()
    {
        return iProxyProvider;
    }

    @Override
    public String toString()
    {
        return "Configuration";
    }
}
