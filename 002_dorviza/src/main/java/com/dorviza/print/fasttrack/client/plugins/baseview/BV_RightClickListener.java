/*
 * Shows a context menu on the platform's popup trigger, but only while the clicked component owns
 * keyboard focus, so focus is requested first when needed. On each press a subclass adjusts the
 * selection, and then both press and release check for the trigger. Menu entries come from two
 * sources found by walking up the component tree: the task launcher client of the enclosing
 * PL_TFrame and the enclosing BV_MainPanel. The two lists are merged with a null slot between them
 * that callers draw as a separator. Two nested subclasses adapt this to a thumbnail view and to a
 * table.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.SelectionSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public abstract class BV_RightClickListener extends MouseAdapter {

    protected abstract void doPopup(MouseEvent e);

	protected abstract void adjustSelection(MouseEvent e);

    /**
     * If the source already owns focus the popup shows at once. Otherwise a one-shot focus
     * listener shows it on the next focus gain, and a background thread asks for focus. The
     * listener is removed when focus arrives, when the request is refused, or after a one-second
     * wait, so a focus gain after that shows no menu.
     */
    protected final void doFocusAndPopup(MouseEvent e) {
        final Component comp = (Component) e.getSource();
        // don't show the popup menu unless it has the focus
        if (comp.isFocusOwner()) {
            doPopup(e);
        }
        else {
            final FocusListener focus = new FocusListener() {
                public void focusGained(FocusEvent event) {
                    // we have the focus, do the popup and remove the listener
                    doPopup(e);
                    comp.removeFocusListener(this);
                }

                public void focusLost(FocusEvent event) {
                    // ignore
                }
            };
            comp.addFocusListener(focus);
            new Thread() {
                @Override
                public void run() {
                    // another component has the focus, request it
                    if (!comp.requestFocusInWindow()) {
                        JM_Log.error("couldn't get focus, popup menu can't be displayed");
                        comp.removeFocusListener(focus);
                    }
                    else {
                        // wait and see if we get the focus
                        try {
                            // This gives the focus event one second to arrive; after that the
                            // listener is dropped whether or not it fired.
                            Thread.sleep(1000);
                        }
                        catch (Exception e) {
                            // ignore
                        }
                        comp.removeFocusListener(focus);
                    }
                }
            }.start();
        }
	}

    /**
     * Finds the nearest BV_MainPanel ancestor and then the nearest PL_TFrame above it, and asks
     * both for items while the root pane is marked busy. It returns null when neither gives items,
     * for example with no main panel, no frame, or an exception. Otherwise it returns one array in
     * which a null entry marks a separator.
     */
    protected JMenuItem[] getPopupMenuItems(JComponent comp) {
        // get the main panel
        Container mainPanel = comp.getParent();
        while (mainPanel != null && !(mainPanel instanceof BV_MainPanel)) {
            mainPanel = mainPanel.getParent();
        }
        JMenuItem[] menuItems1 = null, menuItems2 = null;
        if (mainPanel != null) {
            // let the user know we are doing something
            BGUtilities.setGlobalBusyOn(comp.getRootPane());

            // get the enclosing PL_TFrame
            Container tframe = mainPanel.getParent();
            while (tframe != null && !(tframe instanceof PL_TFrame)) {
                tframe = tframe.getParent();
            }
            if (tframe != null) {
                try {
                    // comp must implement SelectionSource; if this line throws, the main panel's
                    // items are never requested and both arrays stay null.
                    menuItems1 = JM_Manager.getInstance().getTaskLauncherClient((PL_TFrame) tframe).getPopupMenuItems((SelectionSource) comp);
                    menuItems2 = ((BV_MainPanel) mainPanel).getPopupMenuItems(comp);
                } catch (Exception e) {
                    JM_Log.error(e.getMessage(), e);
                }
            }
            // The exception is caught inside the try, so the busy state is always cleared here.
            BGUtilities.setGlobalBusyOff(comp.getRootPane());
        }
        if (menuItems1 == null && menuItems2 == null)
        	return null;
        JMenuItem[] menuItems = null;
        if (menuItems1 != null && menuItems2 != null) {
        	// The extra slot holds the separator; for example 3 task items and 2 panel items give
        	// 6 slots: indices 0 to 2 are task items, 3 is null, and 4 to 5 are panel items.
        	menuItems = new JMenuItem[menuItems1.length + menuItems2.length + 1];
        }
        int menuItemIndex = 0;
        if (menuItems1 != null) {
        	if (menuItems == null)
        		menuItems = new JMenuItem[menuItems1.length];
        	for (JMenuItem menuItem : menuItems1) {
        		menuItems[menuItemIndex++] = menuItem;
        	}
        }
        if (menuItems2 != null) {
        	if (menuItems == null) {
        		menuItems = new JMenuItem[menuItems2.length];
        	}
        	else {
        		// This is reached only when both groups exist, and it writes the null separator
        		// right after the first group.
        		menuItems[menuItemIndex++] = null;
        	}
        	for (JMenuItem menuItem : menuItems2) {
        		menuItems[menuItemIndex++] = menuItem;
        	}
        }
        return menuItems;
    }

	/**
	 * Platforms differ on whether the popup trigger comes with the press or the release, so both
	 * events are checked.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			doFocusAndPopup(e);
	}

	public void mouseClicked(MouseEvent e) {
		// popups are handled on press and release
	}

	public void mousePressed(MouseEvent e) {
		// Selection is adjusted before the trigger check so the menu acts on what lies under the
		// pointer.
		adjustSelection(e);
		if (e.isPopupTrigger())
			doFocusAndPopup(e);
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	/**
	 * Popup handling for a BV_Thumbs view; any failure, including a source of another type, is
	 * swallowed and no menu appears.
	 */
	public static class ListListener extends BV_RightClickListener {
		@Override
		protected void doPopup(MouseEvent e) {
            try {
                // check if the mouse pointer is above a thumbnail, clear selection if that's not the case
                BV_Thumbs thumbs = (BV_Thumbs) e.getSource();
                Point point = e.getPoint();
                BV_Thumb thumb = thumbs.getThumbnailAt(point.x, point.y);
                // With no thumb under the pointer the selection is left unchanged and the menu
                // still opens.
                if (thumb != null) {
                    Rectangle bounds = thumb.getBounds();
                    // Shifts the point into the thumb's own coordinates so the test below checks
                    // whether it lies inside the thumb, edges included.
                    point.x -= bounds.x;
                    point.y -= bounds.y;
                    int index = thumbs.getModel().getIndexOfThumb(thumb);
                    if (point.x < 0 || point.x > bounds.width || point.y < 0 || point.y > bounds.height) {
                        thumbs.getSelectionModel().clearSelection();
                    }
                    else {
                        // the pointer is inside the thumb, select it (if it isn't already done)
                        if (!thumbs.getSelectionModel().isSelectedIndex(index)) {
                            // A thumb that is already selected keeps the whole multi-selection, so
                            // the menu can act on several thumbs.
                            thumbs.getSelectionModel().setSelectionInterval(index, index);
                        }
                    }
                }

                JMenuItem[] menuItems = getPopupMenuItems(thumbs);
                if (menuItems == null)
                    return;

                JPopupMenu popup = new JPopupMenu();
                if (menuItems != null) {
                    for (int i = 0; i < menuItems.length; i++) {
                        if (menuItems[i] != null)
                            popup.add(menuItems[i]);
                        else
                            popup.addSeparator();
                    }
                }
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
            catch (Exception ex) {
                // ignore
            }
		}

		protected void adjustSelection(MouseEvent e) {
			BV_Thumbs thumbs = (BV_Thumbs) e.getSource();

			// The anchor is where shift ranges start, and 0 is used when there is none; its
			// selected state decides whether a shortcut+shift click adds or removes a range.
			int index = thumbs.getSelectionModel().getAnchorSelectionIndex();
			boolean isSelected = false;
			if (index == -1) {
				index = 0;
			}
			else {
				isSelected = thumbs.getSelectionModel().isSelectedIndex(index);
			}

			Point point = new Point(e.getX(), e.getY());
			BV_Thumb thumb = thumbs.getThumbnailAt(point.x, point.y);
			// A press away from any thumb clears the selection and consumes the event.
			if (thumb == null) {
				thumbs.getSelectionModel().clearSelection();
				e.consume();
			}
			else {
				Rectangle bounds = thumb.getBounds();
	            point.x -= bounds.x;
	            point.y -= bounds.y;
				int selectionIndex = thumbs.getModel().getIndexOfThumb(thumb);
				if (point.x < 0 || point.x > bounds.width || point.y < 0 || point.y > bounds.height) {
					thumbs.getSelectionModel().clearSelection();
					e.consume();
					return;
				}
				else {
		            // Only left clicks change the selection; a right click inside a thumb leaves
		            // it for doPopup.
		            if (SwingUtilities.isLeftMouseButton(e)) {
		            	int menuShortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		                // This is the menu shortcut mask, such as Ctrl or Command. With shift, a
		                // range from the anchor is added or removed, so with anchor 2 selected a
		                // click on 5 adds 2 to 5, and with it unselected 2 to 5 are removed.
		                // Without shift the clicked thumb is toggled.
		                if ((e.getModifiers() & menuShortcutKey) != 0) {
		                    if (e.isShiftDown()) {
		                        if (isSelected) {
		                            thumbs.getSelectionModel().addSelectionInterval(index, selectionIndex);
		                        }
		                        else {
		                            thumbs.getSelectionModel().removeSelectionInterval(index, selectionIndex);
		                        }
		                    }
		                    else {
		                    	if (thumbs.getSelectionModel().isSelectedIndex(selectionIndex)) {
		                    		thumbs.getSelectionModel().removeSelectionInterval(selectionIndex, selectionIndex);
		                    	}
		                    	else {
		                    		thumbs.getSelectionModel().addSelectionInterval(selectionIndex, selectionIndex);
		                    	}
		                    }
		                }
		                else if (e.isShiftDown()) {
		                	// Plain shift replaces the selection with the range from the anchor to
		                	// the clicked thumb; for example anchor 2 and a click on 5 select 2
		                	// through 5.
		                	thumbs.getSelectionModel().setSelectionInterval(index, selectionIndex);
		                }
		                else {
		                	thumbs.getSelectionModel().setSelectionInterval(selectionIndex, selectionIndex);
		                }
		            }
		            
		            // Any press inside a thumb requests focus, so doFocusAndPopup may find the
		            // component already focused.
		            thumbs.requestFocus();
				}
			}
		}
	}

	/**
	 * Popup handling for a table; doPopup casts the source to JTable and adjustSelection to
	 * BV_Table.
	 */
	public static class TableListener extends BV_RightClickListener {
		@Override
		protected void doPopup(MouseEvent e) {
            try {
                JTable table = (JTable) e.getSource();

                JMenuItem[] menuItems = getPopupMenuItems(table);
                if (menuItems == null)
                    return;

                JPopupMenu popup = new JPopupMenu();
                if (menuItems != null) {
                    for (int i = 0; i < menuItems.length; i++) {
                        if (menuItems[i] != null)
                            popup.add(menuItems[i]);
                        else
                            popup.addSeparator();
                    }
                }
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
            catch (Exception ex) {
                // ignore
            }
		}

		protected void adjustSelection(MouseEvent e) {
			BV_Table table = (BV_Table) e.getSource();
			Point p = e.getPoint();
			int row = table.rowAtPoint(p);
			int col = table.columnAtPoint(p);

			// For a cell the table reports as not selectable the selection stays untouched, but
			// mousePressed still checks the popup trigger afterwards.
			if (!table.isSelectable(row, col))
				return;

			// A press on a forced-background spot clears the selection unless that row is already
			// selected.
			if (table.isForcedBackground(row, col, p)) {
				if(!table.isRowSelected(row)) table.clearSelection();
			}
			else if (row >= 0 && col >= 0) {
				// An already selected row keeps a multi-row selection intact; otherwise the
				// pressed cell's row and column become the only selection. Points outside any cell
				// (index -1) change nothing.
				if(!table.isRowSelected(row)) {
					table.setColumnSelectionInterval(col, col);
					table.setRowSelectionInterval(row, row);
				}
			}
		}

	}
}
