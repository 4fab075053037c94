/*
 * Provides the plate view: it builds one PLV_MainPanel on first request and exposes the panel's
 * hidden-plates and hidden-separations controls through the toolbar and the View menu. It adds
 * them after the task launcher's own entries. The toolbar array and the dedicated menu are built
 * once and cached. The extra menu table is fetched from the launcher on every call, and a ViewMenu
 * list is added only when the launcher supplies none.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_PLPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PLV_PLPlugin extends BV_PLPlugin {

    /**
     * Built on the first getToolbarItems call and returned unchanged afterwards.
     */
    private Object[] iToolbarItems;
    private JMenu iDedicatedMenu;

///////////////////////////// PUBLIC instance-methods /////////////////////////////

    public void init(PL_IFrameContext context) {
        super.init(context);

        getPanel();
    }

    /**
     * Passed to the task launcher so it returns plate-view menus and items.
     */
    public int getViewType() {
        return 2;
    }

    /**
     * Needs the panel to exist already (init creates it); with a null panel the cast-and-call
     * throws NullPointerException.
     */
    public Object GetUserPreferences()
    {
        return ((PLV_MainPanel)iViewPanel).getUserPreferences();
    }

    public void SetUserPreferences(Object aPrefs)
    {
        ((PLV_MainPanel)iViewPanel).setUserPreferences(aPrefs);
    }

    /**
     * Synchronized lazy creation, so only one panel is ever built even if several threads ask at
     * once.
     */
    public synchronized JPanel getPanel() {
        if (iViewPanel == null) {
            JM_Log.debug("initialization of panel");

            iViewPanel = new PLV_MainPanel();
        }
        return iViewPanel;
    }

    public PLV_MainPanel getPlateFlatsPanel() {
        return (PLV_MainPanel) getPanel();
    }

    public Object[] getToolbarItems() {
        if (iToolbarItems == null) {
            ArrayList list = new ArrayList();
            
            // A null server array is treated like an empty one.
            Object[] serverItems = getTaskLauncherClient().getToolBarItems();
            if ( (serverItems != null) ) {
                list.addAll(Arrays.asList(serverItems));
            }

            JCheckBox checkBoxMenuItem = getPlateFlatsPanel().getCheckBoxHiddenPlates();
            if (checkBoxMenuItem != null) {
                // The null entry goes in only when the hidden-plates checkbox exists, directly
                // before it.
                list.add(null);
                list.add(checkBoxMenuItem);
            }

            checkBoxMenuItem = getPlateFlatsPanel().getCheckBoxHiddenSeparations();
            if (checkBoxMenuItem != null) {
                list.add(checkBoxMenuItem);
            }

            iToolbarItems = new Object[list.size()];
            list.toArray(iToolbarItems);
        }
        return iToolbarItems;
    }

    public JMenu GetDedicatedMenu() {
        if (iDedicatedMenu == null) {
            iDedicatedMenu = getTaskLauncherClient().getDedicatedMenu("ft_task.menu.plateview", getViewType());
        }
        return iDedicatedMenu;
    }

    public Hashtable GetExtraMenuItems() {
        Hashtable items = getTaskLauncherClient().getExtraMenuItems(getViewType());
        ArrayList list;

        if ((list = (ArrayList) items.get("ViewMenu")) == null) {
            // Positions count up from 3 in the order items are added. With the details item
            // present: details 3, separator 4, hidden plates 5, hidden separations 6. Without it,
            // hidden plates takes 3.
            int i = 3;
            list = new ArrayList();
            // The list is stored before it is filled; the same reference is kept, so the items
            // added below still show up in the table.
            items.put("ViewMenu", list);

            JMenuItem menuItem;
            menuItem = getPlateFlatsPanel().getMenuItemViewDetails();

            if (menuItem != null) {
                list.add(new Object[]{new Integer(i++), menuItem});
                list.add(new Object[]{new Integer(i++), new JPopupMenu.Separator()});
            }

            JCheckBoxMenuItem checkBoxMenuItem;

            checkBoxMenuItem = getPlateFlatsPanel().getMenuItemHiddenPlates();
            if (checkBoxMenuItem != null) {
                list.add(new Object[]{new Integer(i++), checkBoxMenuItem});
            }

            checkBoxMenuItem = getPlateFlatsPanel().getMenuItemHiddenSeparations();
            if (checkBoxMenuItem != null) {
                list.add(new Object[]{new Integer(i++), checkBoxMenuItem});
            }

        }

        return items;
    }

}
