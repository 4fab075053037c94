/*
 * Opens files selected in the job, either all at once through a single Open action or, for plate
 * selections, one file at a time through generated Open and Open With submenus. selectionChanged
 * rebuilds those submenus on every call. Each Open entry carries its file URL as the action
 * command, which actionPerformedImpl turns back into a BG_TURL and opens through the file server.
 * The class is also the file selector of the shared Open With menu, supplying the selected URLs
 * through GetFiles.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TOpenWithMenu;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class FT_OpenFileOperation extends FT_FileOperation implements ActionListener, BG_TOpenWithMenu.BG_IFileSelector {
	/**
	 * Built once at construction with this object as selector, so it acts on whatever GetFiles
	 * returns for the selection current at that moment.
	 */
	private JMenu iMenuItemParentOpenWith = BG_TOpenWithMenu.GetOpenWithMenu(this);
	private JMenu iMenuItemOpen = null;
	private JMenu iMenuItemOpenWith = null;

	public FT_OpenFileOperation(FT_Selection selection) {
		super(selection);
	}

	public FT_MenuAction getAction() {
		if (iAction == null) {
			iAction = new FT_MenuAction(Loc.translate("ft_task.open"), "open", this);
		}

		return iAction;
	}

	/**
	 * Falls back to the plain action item unless the current selection produced a per-file
	 * submenu.
	 */
	public JMenuItem getPopupMenuItem() {
		if (iMenuItemOpen != null) {
			return iMenuItemOpen;
		}
		else {
			return super.getPopupMenuItem();
		}
	}

	public JMenuItem getMenuItemOpenWith() {
		if (iMenuItemOpenWith == null) {
			return iMenuItemParentOpenWith;
		}
		else {
			return iMenuItemOpenWith;
		}
	}

	public void selectionChanged(boolean aSaveParams) {
		getAction().setEnabled(isUrlSelection());
		iMenuItemParentOpenWith.setEnabled(getAction().isEnabled());

		// Cleared on every change, so submenus built for an earlier plate selection are never
		// shown for a new one.
		iMenuItemOpen = null;
		iMenuItemOpenWith = null;

		// Per-file submenus are built only when the selection is of the single type Plate.
		if (getAction().isEnabled() && isSingleTypeSelectionOfType("Plate")) {
			iMenuItemOpen = new JMenu(Loc.translate("ft_task.open"));
			iMenuItemOpenWith = new JMenu(Loc.translate("ft_task.openwith"));

			for (Iterator jt = getSelectedElements("Plate").iterator(); jt.hasNext(); ) {
				Plate plate = (Plate)jt.next();

				for (Enumeration lt = PlateLib.getPlateFiles(getJobModel(), plate).elements(); lt.hasMoreElements(); ) {
					// Each entry from PlateLib.getPlateFiles is an array holding the URL at index
					// 0, a date at 2 and a plate id at 3; entries without a URL are skipped.
					Object [] url = (Object[])lt.nextElement();
					BG_TURL turl = (BG_TURL)url[0];
					if (turl == null) {
						continue;
					}

					Date date = (Date)url[2];
					String plateId = (String)url[3];
					String menuText = null;
					// One of four label keys is chosen by which optional parts exist. For example,
					// a file with a plate id but no date uses the urlpid key with the file name
					// and plate id.
					if (plateId != null) {
						if (date != null) {
							menuText = Loc.translate("ft_task.open.plate.urldatepid", new Object [] { turl.FileName(), date, plateId } );
						}
						else {
							menuText = Loc.translate("ft_task.open.plate.urlpid", turl.FileName(), plateId);
						}
					}
					else {
						if (date != null) {
							menuText = Loc.translate("ft_task.open.plate.urldate", turl.FileName(), date);
						}
						else {
							menuText = Loc.translate("ft_task.open.plate.url", turl.FileName());
						}
					}

					// The URL string doubles as the action command, which actionPerformedImpl
					// parses back into a BG_TURL.
					iMenuItemOpen.add(new FT_MenuAction(menuText, turl.toString(), this));

					// Each Open With entry gets its own selector, so it acts on this one file
					// rather than on the whole selection.
					JMenuItem item = BG_TOpenWithMenu.GetOpenWithMenu(new SingleFileSelector(turl));
					item.setText(menuText);
					iMenuItemOpenWith.add(item);

				}
			}
		}
	}

	public boolean isEnabled() {
		return getAction().isEnabled();
	}

	public void actionPerformedImpl(ActionEvent aEvent) throws Exception {
		// The generic open command opens every selected URL; a null collection means there is
		// nothing to open.
		if ("open".equals(aEvent.getActionCommand())) {
			Collection urls = getSelectedUrls();
			if (urls != null) {
				for (Iterator it = urls.iterator(); it.hasNext(); ) {
					BG_TURL turl = (BG_TURL)it.next();
					BGUtilities.OpenURL(turl, Finder.getFileServer());
				}
			}
		}
		else {
			BGUtilities.OpenURL(new BG_TURL(aEvent.getActionCommand()), Finder.getFileServer());
		}
	}

	/*** BG_IFileSelector methods ***/

	public BG_TURL[] GetFiles() {
		// Returns an empty array when no URLs are selected, whether the collection is null or
		// empty.
		Collection urls = getSelectedUrls();
		if (urls != null && !urls.isEmpty()) {
			BG_TURL [] ret = new BG_TURL[urls.size()];
			urls.toArray(ret);

			return ret;
		}
		else {
			return new BG_TURL[0];
		}
	}

	private static class SingleFileSelector implements BG_TOpenWithMenu.BG_IFileSelector {
		private BG_TURL iUrl = null;

		private SingleFileSelector(BG_TURL aUrl) {
			iUrl = aUrl;
		}

		public BG_TURL[] GetFiles() {
			return new BG_TURL[] { iUrl };
		}
	}
}
