/*
 * Provides the page view: it builds one PGV_MainPanel on first request, wires it to the current
 * job and the plugin's status line, and collects the toolbar and menu entries the frame shows for
 * this view. init makes the drag-and-drop page assigner before it creates the panel, because the
 * panel constructor receives that assigner. A job listener then keeps the assigner pointed at
 * whichever job the manager reports. A property listener forwards the panel's "status" changes.
 * The toolbar array and the dedicated menu are built once and cached; the extra menu table is
 * fetched from the task launcher on every call.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TActionAdapter;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_JobListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_PLPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class PGV_PLPlugin extends BV_PLPlugin {
    // dragNdrop page assigner
    private PGV_DNDPageAssigner iDnDPageAssigner = null;

    /**
     * Filled on the first getToolbarItems call and returned unchanged afterwards, so items that
     * appear later are not picked up.
     */
    private Object[] iToolbarItems = null;
    private JMenu iDedicatedMenu = null;

///////////////////////////// PUBLIC instance-methods /////////////////////////////

    public void init(PL_IFrameContext context) {
        super.init(context);
        // Must come before getPanel, otherwise the panel would be built with a null assigner and
        // never see a later one.
        iDnDPageAssigner = new PGV_DNDPageAssigner();

        getPanel();
    }

    /**
     * Passed to the task launcher so it returns the page-view menus; the plate view passes 2
     * instead.
     */
    public int getViewType() {
        return 0;
    }

    /**
     * Synchronized lazy creation, so the job and status listeners are registered only once, when
     * the panel is first built.
     */
    public synchronized JPanel getPanel() {
        if (iViewPanel == null) {
            JM_Log.debug("initialization of panel");
            iViewPanel = new PGV_MainPanel(iDnDPageAssigner);

            ((PGV_MainPanel) iViewPanel).setShowImposeTableSlots(ISP_PageListTypeModel.getInstance().isSlotViewTable());

            JM_Manager.getInstance().addJobListener(new JobHandler());
            iViewPanel.addPropertyChangeListener(new StatusChangeHandler());
        }
        return iViewPanel;
    }

    /**
     * Needs the panel to exist already (init creates it); with a null panel the cast-and-call
     * throws NullPointerException.
     */
    public Object GetUserPreferences()
    {
        return ((PGV_MainPanel)iViewPanel).getUserPreferences();
    }

    public void SetUserPreferences(Object aPrefs)
    {
        ((PGV_MainPanel)iViewPanel).setUserPreferences(aPrefs);
    }

    public Object[] getToolbarItems() {
        if (iToolbarItems == null) {
            ArrayList list = new ArrayList();


            BG_TActionAdapter iAddImposeButton = new BG_TActionAdapter(getTaskLauncherClient().getOperationAction("CreateImposition"), Loc.translate("ft_task.add.imposition.toolbaritem.label"), BG_TImageIcon.LoadImageFor("imposition_new_button"));
            list.add(iAddImposeButton);

            BG_TActionAdapter iAddBookButton = new BG_TActionAdapter(getTaskLauncherClient().getOperationAction("CreateBook"), Loc.translate("ft_task.add.pagelist.toolbaritem.label"), BG_TImageIcon.LoadImageFor("book_new_button"));
            list.add(iAddBookButton);
            // A null entry is kept between the two creation buttons and the launcher's items.
            list.add(null);
            
            list.addAll(Arrays.asList(getTaskLauncherClient().getToolBarItems()));

            // Slot-view items go last, and on Mac OS X they are pushed to the right by a
            // horizontal glue placed in front of them.
            ISP_PageListTypePanel panel = getPageViewPanel().getSlotViewPanel();
            if (panel != null) {
                if (BG_TSystem.MAC_OS_X) {
                   list.add(Box.createHorizontalGlue());//pushes the following toolbar items to the right on Mac
                }
                list.addAll(Arrays.asList(panel.getToolbarItems()));
            }
            
            iToolbarItems = new Object[list.size()];
            list.toArray(iToolbarItems);
        }
        return iToolbarItems;
    }

    public JMenu GetDedicatedMenu() {
        if (iDedicatedMenu == null) {
            iDedicatedMenu = getTaskLauncherClient().getDedicatedMenu("ft_task.menu.pageview", getViewType());
        }
        return iDedicatedMenu;
    }

    /**
     * Each ViewMenu entry is an Object[] of {Integer position, menu item}; if the launcher's table
     * already holds a ViewMenu list, it is returned untouched.
     */
    public Hashtable GetExtraMenuItems() {
        Hashtable items = getTaskLauncherClient().getExtraMenuItems(getViewType());
        ArrayList list;

            if ((list = (ArrayList) items.get("ViewMenu")) == null) {
            // Only the details item takes a counted position, which is 3; the separator and both
            // radio items use position 0.
            int i = 3;
            list = new ArrayList();
            JMenuItem menuItem;
            JRadioButtonMenuItem radioMenuItem;


                if ((menuItem = ((PGV_MainPanel) getPanel()).getMenuItemViewDetails()) != null) {
                    list.add(new Object[]{new Integer(i++), menuItem});
                }
                list.add(new Object[]{new Integer(0), new JPopupMenu.Separator()});

                if ((radioMenuItem = ((PGV_MainPanel) getPanel()).getMenuItemSlotViewTable()) != null) {
                    list.add(new Object[]{new Integer(0), radioMenuItem});
                }
                if ((radioMenuItem = ((PGV_MainPanel) getPanel()).getMenuItemSlotViewThumbs()) != null) {
                    list.add(new Object[]{new Integer(0), radioMenuItem});
                }

            items.put("ViewMenu", list);
        }

        return items;
    }

    public PGV_MainPanel getPageViewPanel() {
        return (PGV_MainPanel) getPanel();
    }

///////////////////////////// INNER CLASSES /////////////////////////////

    private class StatusChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // The new value is cast to String, so any "status" event must carry a String or null.
            if (evt.getPropertyName().equals("status")) { // TODO: replace with constant
                setStatus((String) evt.getNewValue());
            }
        }
    }

    private class JobHandler implements JM_JobListener {
        public void jobChanged(PL_TFrame frame, JM_Client oldJob, JM_Client newJob, boolean added) {
            // The assigner follows the new job, or gets null when no job is current.
            iDnDPageAssigner.setJobModel(newJob == null ? null : newJob);
        }
    }

}
