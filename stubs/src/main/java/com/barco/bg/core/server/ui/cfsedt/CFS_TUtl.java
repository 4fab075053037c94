// Stand-in for the platform's config editor helpers (CFS_TUtl): default info panel, comparison of stored and edited data, removal of a node from its tree.
package com.barco.bg.core.server.ui.cfsedt;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public final class CFS_TUtl
{
    private CFS_TUtl() { }

    /** The panel shown for a group node: its caption, centred. */
    public static JPanel CreateDefaultInfoPanel(String pCaption)
    {
        JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        p.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JLabel l = new JLabel(pCaption, SwingConstants.CENTER);
        l.setFont(l.getFont().deriveFont(l.getFont().getSize2D() * 1.5f));
        p.add(l, BorderLayout.NORTH);
        return p;
    }

    /** True when both are absent, or both hold the same values. */
    public static boolean IsSimpleSame(Object pA, Object pB)
    {
        if (pA == null || pB == null) {
            return pA == pB;
        }
        return pA.equals(pB) || String.valueOf(pA).equals(String.valueOf(pB));
    }

    /** Removes the node from its tree and tells the tree's listeners. */
    public static void RemoveNodeAndSignal(DefaultMutableTreeNode pNode)
    {
        TreeNode root = pNode.getRoot();
        Object model = root instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)root).getUserObject() : null;
        if (model instanceof CFS_TTreeModel && pNode.getParent() != null) {
            ((CFS_TTreeModel)model).removeNodeFromParent(pNode);
        } else {
            pNode.removeFromParent();
        }
    }
}
