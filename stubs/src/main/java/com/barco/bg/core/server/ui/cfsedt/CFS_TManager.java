// Stand-in for the platform's config editor (CFS_TManager): opens a plug-in class by name in a modal dialog with its tree of nodes, shows each node's page and consolidates it when left or on OK; a node edited in the tree is renamed through its plug-in.
package com.barco.bg.core.server.ui.cfsedt;

import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CFS_TManager
{
    private static CFS_TManager sInstance;

    public static synchronized CFS_TManager getInstance()
    {
        if (sInstance == null) {
            sInstance = new CFS_TManager();
        }
        return sInstance;
    }

    public void openConfig(Window pOwner, String pPlugInClass)
    {
        openConfig(pOwner, pPlugInClass, null, null);
    }

    public void openConfig(Window pOwner, String pPlugInClass, String pKey)
    {
        openConfig(pOwner, pPlugInClass, pKey, null);
    }

    /**
     * pKey names the child node to select; pSelection (or else pKey) is handed to a page's
     * SelectData.
     */
    public void openConfig(Window pOwner, String pPlugInClass, String pKey, Object pSelection)
    {
        CFS_IPlugIn plugIn;
        try {
            plugIn = (CFS_IPlugIn)Class.forName(pPlugInClass).getDeclaredConstructor().newInstance();
        } catch (Throwable ex) {
            JOptionPane.showMessageDialog(pOwner, "Cannot open configuration " + pPlugInClass + ": " + ex,
                    "Configuration", JOptionPane.ERROR_MESSAGE);
            return;
        }
        new TDialog(pOwner, plugIn, pKey, pSelection != null ? pSelection : pKey).setVisible(true);
    }

    private static class TDialog extends JDialog
    {
        private CFS_TTreeModel iModel = new CFS_TTreeModel(new PL_TProxyProvider())
        {
            @Override
            public void valueForPathChanged(TreePath pPath, Object pName)
            {
                rename((CFS_IPlugIn)pPath.getLastPathComponent(), String.valueOf(pName));
            }
        };
        private JTree iTree = new JTree(iModel);
        private JPanel iPage = new JPanel(new CardLayout());
        private CFS_IPlugIn iCurrent;
        private CFS_IPlugIn iTop;

        TDialog(Window pOwner, CFS_IPlugIn pPlugIn, String pKey, Object pSelection)
        {
            super(pOwner, "Configuration", ModalityType.APPLICATION_MODAL);
            iTop = pPlugIn;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)iModel.getRoot();
            DefaultMutableTreeNode top = (DefaultMutableTreeNode)pPlugIn;
            root.add(top);
            iModel.nodeStructureChanged(root);
            iTree.setRootVisible(false);
            iTree.setShowsRootHandles(true);
            iTree.setEditable(true);
            iTree.addTreeSelectionListener(e -> show(e.getNewLeadSelectionPath()));

            JButton add = new JButton("New");
            JButton remove = new JButton("Delete");
            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            add.addActionListener(e -> createChild());
            remove.addActionListener(e -> removeSelected());
            ok.addActionListener(e -> { if (consolidate()) close(); });
            cancel.addActionListener(e -> close());
            JPanel buttons = new JPanel();
            buttons.add(add);
            buttons.add(remove);
            buttons.add(ok);
            buttons.add(cancel);

            JScrollPane treePane = new JScrollPane(iTree);
            treePane.setPreferredSize(new Dimension(220, 400));
            iPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, iPage);
            getContentPane().add(split, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            TreePath path = new TreePath(top.getPath());
            iTree.expandPath(path);
            if (pKey != null) {
                for (Enumeration<?> en = top.children(); en.hasMoreElements();) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)en.nextElement();
                    if (pKey.equals(String.valueOf(child.getUserObject()))) {
                        path = new TreePath(child.getPath());
                    }
                }
            }
            if (pSelection != null && pPlugIn instanceof CFS_TDefaultDummyPlugIn) {
                ((CFS_TDefaultDummyPlugIn)pPlugIn).SelectData(pSelection);
            }
            iTree.setSelectionPath(path);
            pack();
            setSize(Math.max(getWidth(), 900), Math.max(getHeight(), 600));
            setLocationRelativeTo(pOwner);
        }

        private void show(TreePath pPath)
        {
            if (iCurrent != null && !consolidate()) {
                return;
            }
            iPage.removeAll();
            iCurrent = pPath != null && pPath.getLastPathComponent() instanceof CFS_IPlugIn
                ? (CFS_IPlugIn)pPath.getLastPathComponent() : null;
            if (iCurrent != null) {
                String licence = iCurrent.GetLicense();
                if (licence != null) {
                    // licence checks of the stand-in platform always answer "not licensed"
                    iPage.add(new JLabel("Not licensed: " + licence, SwingConstants.CENTER), "page");
                    iCurrent = null;
                } else {
                    JPanel panel = iCurrent.GetConfigPanel();
                    iPage.add(panel, "page");
                    iCurrent.RecallConfigPanel(panel);
                }
            }
            iPage.revalidate();
            iPage.repaint();
        }

        /** Stores the current page; false (after telling the user) when it refuses. */
        private boolean consolidate()
        {
            if (iCurrent == null) {
                return true;
            }
            try {
                String error = iCurrent.Consolidate();
                if (error != null) {
                    JOptionPane.showMessageDialog(this, error, "Configuration", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, String.valueOf(ex.getMessage()), "Configuration", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        private void createChild()
        {
            TreePath path = iTree.getSelectionPath();
            CFS_IPlugIn parent = path != null && path.getLastPathComponent() instanceof CFS_IPlugIn
                ? (CFS_IPlugIn)path.getLastPathComponent() : iTop;
            try {
                CFS_IPlugIn child = parent.CreateChild();
                if (child == null) {
                    return;
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)child;
                if (node.getParent() == null) {
                    ((DefaultMutableTreeNode)parent).add(node);
                }
                iModel.nodeStructureChanged((DefaultMutableTreeNode)parent);
                iTree.setSelectionPath(new TreePath(node.getPath()));
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, String.valueOf(ex.getMessage()), "Configuration", JOptionPane.ERROR_MESSAGE);
            }
        }

        /** The plug-in renames itself (and its stored entry); a refused name is told to the user. */
        private void rename(CFS_IPlugIn pNode, String pName)
        {
            try {
                if (!pNode.Rename(pName)) {
                    JOptionPane.showMessageDialog(this, "The name \"" + pName + "\" is refused.", "Configuration", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, String.valueOf(ex.getMessage()), "Configuration", JOptionPane.ERROR_MESSAGE);
            }
            iModel.nodeChanged((DefaultMutableTreeNode)pNode);
        }

        private void removeSelected()
        {
            TreePath path = iTree.getSelectionPath();
            if (path == null || !(path.getLastPathComponent() instanceof CFS_IPlugIn)) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            try {
                iCurrent = null;
                if (((CFS_IPlugIn)node).RemoveFromParent()) {
                    iModel.nodeStructureChanged(parent);
                    iTree.setSelectionPath(new TreePath(parent.getPath()));
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, String.valueOf(ex.getMessage()), "Configuration", JOptionPane.ERROR_MESSAGE);
            }
        }

        private void close()
        {
            freeAll((DefaultMutableTreeNode)iModel.getRoot());
            dispose();
        }

        private static void freeAll(DefaultMutableTreeNode pNode)
        {
            for (Enumeration<?> en = pNode.children(); en.hasMoreElements();) {
                freeAll((DefaultMutableTreeNode)en.nextElement());
            }
            if (pNode instanceof BG_IFreeable) {
                ((BG_IFreeable)pNode).BGFree();
            }
        }
    }
}
