/*
 * Shows a scrollable grid of launch panels, each a drop zone with a combo box of public tickets,
 * and submits the files dropped on a panel, or picked through the launch action, as a task for
 * that panel's ticket. setProxyProvider attaches a ticket monitor whose events rebuild every
 * panel's combo list, and the drop, upload and submit path in onFilesDropped relies on that
 * provider. Ticket change listeners receive a selected ticket only while exactly one panel exists,
 * which is what enables the launch action. Adding and removing panels is animated by temporarily
 * swapping the canvas layout for absolute positioning. BGFree detaches the monitor and all
 * per-panel listeners.
 */
package com.dorviza.server.shuttle.pilot;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.containerserver.server.CW_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TComboBox;
import com.barco.bg.core.server.ui.general.BG_TFileUploader;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TScrollablePanel;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TWrapLayout;
import com.barco.bg.core.server.ui.general.animation.BG_TAbstractAnimator;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.borders.BG_TDropZoneBorder;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TFocusColor;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgf.TGFS_IDataInputProvider;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TActions;
import com.barco.bg.core.server.ui.tgf.TGFS_TFavorites;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketFilterModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGF_TApplication;
import com.dorviza.core.predicate.BG_IDictionary;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_IRuleEvaluator;
import com.dorviza.core.predicate.BG_TChoiceRule;
import com.dorviza.core.predicate.BG_TPredicateEvaluator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.EventListenerList;

public class SH_TLaunchPanel extends JPanel implements BG_IFreeable {
	/**
	 * Action command of the launch action; LaunchAction.actionPerformed does nothing unless the
	 * event carries this command.
	 */
	private static final String sAcShLaunch = "L";

	/**
	 * Configuration path read from the config server to get the upload destination when no job
	 * context is set.
	 */
	private static final String sShuttleSpoolFolder = "/Resources/Shuttle/Server/SpoolFolder";

	/**
	 * Static, so the folder of the last file chosen in the chooser is shared by all instances and
	 * reopened next time.
	 */
	private static File sPrevDir;

	private LaunchCanvas iLaunchCanvas;

	/**
	 * Built lazily by getToolMenus and cleared again by BGFree.
	 */
	private JMenu iMenus[]; // everything for the tool initially null

	private Object iToolbarItems[]; // initially null

	/**
	 * Created lazily on the first lookup in GetActionForMenuItem and keyed by menu item id.
	 */
	private Hashtable<String, Action> iActions; // actions by menu string id

	/**
	 * Enabled only while a change event carries a non-null ticket; see TicketChangeHandler.
	 */
	private LaunchAction iAcShLaunch;

	private PL_TProxyProvider iProxyProvider;

	/**
	 * Holds TicketChangeListener registrations in the class/listener pair layout that
	 * fireTicketChangeEvent walks.
	 */
	private EventListenerList iListeners = new EventListenerList();

	/**
	 * When set, dropped files go to this job's URL unless already inside it, and its name, URL, id
	 * and wrapper become the submitted task's job context.
	 */
	private J_TJobWrapper iJob = null;

	/**
	 * Monitor registered for the current proxy provider; swapped in setProxyProvider and nulled in
	 * BGFree.
	 */
	private TGFS_TTicketMonitor iTicketMonitor;

	private TicketHandler iTicketHandler;

	/**
	 * Its selected state is the edit mode: while selected, every launch panel shows its remove
	 * button.
	 */
	private JToggleButton iRemoveButton;

	/**
	 * A single handler shared by all remove buttons, so disposeLaunchPanel can detach it from any
	 * panel by identity.
	 */
	private RemoveLaunchPanelHandler iRemoveLaunchPanelHandler = new RemoveLaunchPanelHandler();

	static {
		// Runs once when the class loads, so the translations used by the constructor's
		// Loc.translate calls are available.
		Loc.addDatabase("shuttleplugin");
	}

	public SH_TLaunchPanel() {
		super(new BorderLayout());

		setOpaque(true);
		setBackground(new Color(255, 255, 255));

		// The action starts disabled; it is enabled once TicketChangeHandler, registered below,
		// receives an event with a ticket.
		iAcShLaunch = new LaunchAction(Loc.translate("sh.ac.launch"), null, sAcShLaunch);
		// The accelerator is L with the platform's menu shortcut modifier.
		iAcShLaunch.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));

		iAcShLaunch.setEnabled(false);

		// The canvas starts with one panel; before setProxyProvider there is no monitor, so its
		// combo box is empty.
		iLaunchCanvas = new LaunchCanvas();
		LaunchPanel panel = createLaunchPanel();
		iLaunchCanvas.addLaunchPanel(panel);

		iTicketHandler = new TicketHandler();

		JButton addButton = new JButton(new BG_TImageIcon("round_add_button"));
		addButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		addButton.setBorderPainted(false);
		addButton.setContentAreaFilled(false);
		addButton.setFocusable(false);

		iRemoveButton = new JToggleButton(new BG_TImageIcon("round_remove_button"));
		iRemoveButton.setSelectedIcon(new BG_TImageIcon("round_remove_button_selected"));
		iRemoveButton.setBorderPainted(false);
		iRemoveButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		iRemoveButton.setContentAreaFilled(false);
		iRemoveButton.setFocusable(false);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(7, 7, 7, 7));
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createHorizontalStrut(4));
		buttonPanel.add(iRemoveButton);
		buttonPanel.add(Box.createHorizontalGlue());

		iLaunchCanvas.setBorder(new EmptyBorder(7, 7, 0, 7));
		BG_TScrollPane scrollPane = new BG_TScrollPane(iLaunchCanvas,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// This layout shows a bottom border only while the vertical scrollbar is visible.
		scrollPane.setLayout(new BG_TBottomBorderScrollPaneLayout(scrollPane));
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		add(scrollPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// With the single starting panel this makes the whole outer panel the drop target for it.
		updateDropTargets();

		addTicketChangeListener(new TicketChangeHandler());

		addButton.addActionListener(new AddLaunchPanelHandler());
		iRemoveButton.addActionListener(new ToggleEditModeHandler());

		// Escape anywhere in the focused window leaves edit mode.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "leave-edit-mode");
		getActionMap().put("leave-edit-mode", new DeactivateEditModeAction());

	}

	// //////////////////////////////////////// PUBLIC METHODS /////////////////////////////////////////

	public void setProxyProvider(PL_TProxyProvider aProxyProvider) {
		// Detach from the previous monitor first so the handler does not receive events from two
		// monitors.
		if (iTicketMonitor != null) {
			iTicketMonitor.removeTicketListener(iTicketHandler);
		}

		iProxyProvider = aProxyProvider;
		iTicketMonitor = TGFS_TTicketMonitor.getRegisteredInstance(aProxyProvider);
		// The result is discarded here; getPublicTickets queries the global tickets again below.
		iTicketMonitor.getGlobalTickets();
		iTicketMonitor.addTicketListener(iTicketHandler);

		// Every panel gets a freshly sorted model, and the event then brings the launch action's
		// enabled state in line with the new selection.
		initializePublicTickets();
		fireTicketChangeEvent(new TicketChangeEvent(this, getSelectedTicket()));
	}

	/**
	 * Sets the current Job context for this pilot
	 * 
	 * @param aJob job context, could be null
	 */
	public void setJob(J_TJobWrapper aJob) {
		// A null job makes onFilesDropped fall back to the spool folder and pass an all-null job
		// context.
		iJob = aJob;
	}

	/**
	 * Sets the new filtering criterion
	 * 
	 * @param predicate the new predicate
	 */
	public void setPredicate(BG_IPredicate predicate) {
		// The canvas re-adds only panels matching this predicate; a null predicate shows all
		// panels.
		iLaunchCanvas.setPredicate(predicate);
	}

	/**
	 * Returns the menu entries for this tool. The first element of the return array returns the
	 * first menu, etc. It is guaranteed that the return value is never null; if the tool does not
	 * have a menu, it should return an empty array.
	 */
	public JMenu[] getToolMenus() {
		// The menu is created once; later calls return the same array until BGFree clears it.
		if (iMenus == null) {
			JMenu menu = new JMenu(Loc.translate("sh.m.FILE"));

			iMenus = new JMenu[1];
			iMenus[0] = menu;
		}

		return iMenus;
	}

	/**
	 * Returns the toolbar items for this tool. It is guaranteed that the return value is never null
	 * (an empty array of objects is acceptable).
	 */
	public Object[] getToolbarItems() {
		if (iToolbarItems == null)
			iToolbarItems = new Object[0];

		// no toolbar items

		return iToolbarItems;
	}

	/**
	 * For a menu item, return its associated action. Only necessary for items that aren't created
	 * in <CODE>getToolMenus</CODE>.
	 */
	public Action GetActionForMenuItem(String aMenuItemId) {
		if (iActions == null) {
			iActions = new Hashtable<String, Action>(5);
		}

		return (iActions.get(aMenuItemId));
	}

	/** Gets the preferences from this tool. */
	public Object GetUserPreferences() {
		// Produces {"launchPanels": Vector of Hashtable}, one entry per panel in canvas order,
		// each holding "ticket" mapped to the selected ticket id only when one is selected;
		// SetUserPreferences reads this shape back.
		Hashtable hashtable = new Hashtable(3);

		Vector v = new Vector();

		for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
			Hashtable h = new Hashtable(2);

			if (panel.getSelectedTicket() != null) {
				h.put("ticket", panel.getSelectedTicket());
			} else {
				h.remove("ticket");
			}

			v.add(h);
		}

		hashtable.put("launchPanels", v);

		return hashtable;
	}

	/**
	 * Sets the preferences for this tool. Objects that are not a Hashtable are ignored.
	 */
	public void SetUserPreferences(Object o) {
		// A value of an unexpected shape throws a ClassCastException that is caught and printed;
		// the drop target update and the event below still run.
		try {
			if (o instanceof Hashtable) {
				Hashtable hashtable = (Hashtable) o;

				Vector vector = (Vector) hashtable.get("launchPanels");
				if (vector != null) {
					ArrayList panels = new ArrayList();

					for (int i = 0; i < vector.size(); i++) {
						Hashtable h = (Hashtable) vector.get(i);
						String ticket = (String) h.get("ticket");

						// Each restored panel gets the current public tickets, so a saved id no
						// longer among them leaves that panel with no selection.
						LaunchPanel panel = createLaunchPanel();
						panel.setSelectedTicket(ticket);

						panels.add(panel);
					}

					// Replaces the canvas list and adds only panels matching the current
					// predicate.
					iLaunchCanvas.setLaunchPanels(panels);
					iLaunchCanvas.revalidate();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The panel count may have changed, so drop targets and the single-panel selection are
		// recomputed.
		updateDropTargets();
		fireTicketChangeEvent(new TicketChangeEvent(this, getSelectedTicket()));
	}

	/**
	 * Reports a ticket only when exactly one launch panel exists: with two panels this returns
	 * null even if both have a selection.
	 */
	public String getSelectedTicket() {
		ArrayList panels = iLaunchCanvas.getLaunchPanels();
		if (panels.size() == 1) {
			return ((LaunchPanel) panels.get(0)).getSelectedTicket();
		}

		return null;
	}

	public Action getLaunchAction() {
		return iAcShLaunch;
	}

	public void addTicketChangeListener(TicketChangeListener listener) {
		iListeners.add(TicketChangeListener.class, listener);
	}

	public void removeTicketChangeListener(TicketChangeListener listener) {
		iListeners.remove(TicketChangeListener.class, listener);
	}

	////////////////////////////////////////// END: PUBLIC METHODS /////////////////////////////////////////

	/**
	 * Releases the listeners and resources held by this panel.
	 */
	@Override
	public void BGFree() {
		// Stops ticket events from reaching this panel and lets the monitor reference go.
		if (iTicketMonitor != null) {
			iTicketMonitor.removeTicketListener(iTicketHandler);
			iTicketMonitor = null;
		}

		if (iLaunchCanvas != null) {
			// Each panel is freed and its remove button loses the shared remove handler.
			for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
				BG_TFree.BGFree(panel);
				disposeLaunchPanel(panel);
			}
		}

		if (iMenus != null) {
			for (int i = 0; i < iMenus.length; i++) {
				iMenus[i].removeAll();
			}
		}

		iMenus = null;
		iToolbarItems = null;
		iActions = null;
		iAcShLaunch = null;
	}

	private ArrayList<TGFS_ITicketProxy> getPublicTickets() {
		// Stays empty while no monitor is set, for example during construction.
		ArrayList<TGFS_ITicketProxy> public_tickets = new ArrayList<TGFS_ITicketProxy>();

		if (iTicketMonitor != null) {
			Collection<TGFS_ITicketProxy> tickets = iTicketMonitor.getGlobalTickets();
			for (TGFS_ITicketProxy ticket : tickets) {
				if (ticket.isPublic()) {
					public_tickets.add(ticket);
				}
			}

			// Sorted by name with the locale collator, so combo entries appear alphabetically.
			Collections.sort(public_tickets, new TicketProxyComparator());
		}

		return public_tickets;
	}

	private void initializePublicTickets() {
		// Unlike updatePublicTickets, this does not restore earlier selections; a new model
		// selects its first ticket.
		ArrayList tickets = getPublicTickets();

		for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
			panel.setComboBoxModel(new TicketProxyComboBoxModel(tickets));
		}
	}

	private void updatePublicTickets() {
		// One list is shared by all new models; each model copies it into its own Vector.
		ArrayList tickets = getPublicTickets();

		for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
			// The selection is kept by ticket id across the model swap; if that id is gone the
			// panel ends up with no selection.
			String oldSelection = panel.getSelectedTicket();
			panel.setComboBoxModel(new TicketProxyComboBoxModel(tickets));
			panel.setSelectedTicket(oldSelection);
		}
	}

	/**
	 * Launches the selected ticket of the given panel on the given files: drops folders, decides
	 * from the first file's folder whether files are used in place or uploaded, turns the
	 * resulting URLs into file info, asks the user when some failed, then submits a task.
	 */
	private void onFilesDropped(File files[], LaunchPanel panel) {
		// Nothing was dropped or chosen, so nothing happens and no message is shown.
		if (files == null || files.length <= 0) {
			return;
		}

		Window okparent = SwingUtilities.windowForComponent(this);

		String ticket = panel.getSelectedTicket();

		// A panel without a ticket gets the "no workflow selected" warning in the else branch.
		if (ticket != null && ticket.length() > 0) {
			ArrayList<File> filesToProcess = new ArrayList<File>(files.length + 1);

			// Folders are skipped one by one; if every entry is a folder the user is warned and
			// nothing is submitted.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (!file.isDirectory()) {
					filesToProcess.add(files[i]);
				} else {
					System.out.println("Ignoring folder " + file);
				}
			}

			if (filesToProcess.isEmpty()) {
				Msg.warning(
						okparent,
						"shuttle.warning.uploadingfoldersnotsupported.message",
						new Object[]{/* No args */});
				return;
			}

			// With a job, the destination is the job URL and injob holds; without one,
			// destinationfolder stays null until the spool fallback.
			BG_TURL destinationfolder = iJob != null ? iJob.getUrl() : null;
			boolean upload = true;
			boolean injob = destinationfolder != null;

			File file1 = filesToProcess.get(0);
			// Only the first remaining file's parent folder decides whether all files are used in
			// place or uploaded.
			File parent = file1.getParentFile();

			BG_TURL parentURL = null;
			if (injob) // is job
			{
				// Within a job, files whose folder already lies inside the selected job are used
				// in place; any failure is printed and leaves upload true.
				try {
					// Test if the file is already in the selected job

					if (InsideSelectedJob(parent, iJob.getJID())) {
						upload = false;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}

			}

			else {
				// Without a job, files already inside a job container are used in place; any
				// failure is printed and leaves upload true.
				try {
					parentURL = File2URL(parent);

					if (parentURL != null) {
						boolean inside = getCWProxy().InJobContainer(parentURL);
						if (inside) {
							upload = false;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			// The spool folder is consulted only when an upload is needed and no job URL exists.
			if (upload && destinationfolder == null) {
				destinationfolder = getShuttleServerSpoolFolder();
			}

			if (upload && destinationfolder == null) {
				Msg.warning(
						okparent,
						"shuttle.warning.uploadfoldernotdefined.message",
						new Object[]{/* No args */});
				return;
			}

			ArrayList<BG_TURL> urls = new ArrayList<BG_TURL>(filesToProcess.size());

			if (!upload) {
				// In-place files are converted to URLs directly; a file that fails to convert is
				// printed and skipped, so fewer URLs than files can result.
				Iterator<File> iter = filesToProcess.iterator();
				while (iter.hasNext()) {
					try {
						parent = iter.next();
						BG_TURL url = File2URL(parent);
						urls.add(url);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}

			else {
				// The uploader targets the proxy provider's host and closes its window when
				// finished.
				BG_TFileUploader uploader = new BG_TFileUploader(okparent, iProxyProvider.GetHost());
				uploader.setDestinationFolder(destinationfolder);
				uploader.setCloseWhenDone(true);

				File[] filesToUpload;
				// The original array is passed when no folders were dropped, otherwise a copy
				// holding only the files.
				if (filesToProcess.size() == files.length) {
					filesToUpload = files;
				} else {
					filesToUpload = new File[filesToProcess.size()];
					filesToProcess.toArray(filesToUpload);
				}

				File properyuploadfiles[] = uploader.uploadFiles(filesToUpload);

				// A null result means the user cancelled the upload, so the method stops without a
				// message.
				if (properyuploadfiles == null) {
					// THE USER CANCELED THE UPLOAD
					return;
				}

				if (properyuploadfiles != null && properyuploadfiles.length > 0) {
					File uf = null;

					for (int i = 0; i < properyuploadfiles.length; i++) {
						uf = properyuploadfiles[i];
						try {
							// Each uploaded file is addressed as its own name inside the
							// destination folder.
							BG_TURL url = new BG_TURL(destinationfolder, uf.getName());
							urls.add(url);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}

				}

			}

			// URLs whose info query fails are dropped; with no URLs the result is null.
			ArrayList<BG_TFileInfo> properties = URLArr2FileInfoArr(urls);

			// No file info at all gives an error; fewer infos than files asks whether to launch
			// anyway. For example, 3 files with 2 infos gives failedCount 1 and the single-failure
			// wording.
			if (properties == null || properties.isEmpty()) {
				Msg.err(okparent, Loc.translate("shuttle.warning.uploadfailed.message"),
						Loc.translate("shuttle.warning.alluploadsfailed.info"));
			} else if (properties.size() < filesToProcess.size()) {
				int failedCount = filesToProcess.size() - properties.size();

				boolean proceed = true;

				if (failedCount == 1) {
					int r = Msg.yesc(okparent,
							Loc.translate("shuttle.warning.uploadfailed.message"),
							Loc.translate("shuttle.warning.oneuploadfailed.info"),
							Loc.translate("shuttle.button.launchanyway"), null, true);

					// Any answer other than 2 continues with the files that succeeded.
					proceed = (r != 2);
				} else {
					int r = Msg.yesc(okparent,
							Loc.translate("shuttle.warning.uploadfailed.message"),
							Loc.translate("shuttle.warning.multipleuploadsfailed.info",
									failedCount), Loc.translate("shuttle.button.launchanyway"),
							null, true);

					proceed = (r != 2);
				}

				if (!proceed) {
					return;
				}
			}

			// Only the files that resolved to file info reach the task.
			if (properties != null && properties.size() > 0) {
				BG_TFileInfo fi[] = new BG_TFileInfo[properties.size()];

				properties.toArray(fi);

				DataInputProvider p = new DataInputProvider();
				TGFS_TFavorites window = new TGFS_TFavorites(TGFS_TTicketFilterModel
						.GetInstance(), true, iProxyProvider);

				// Five slots for name, URL, reference type, job id and wrapper; all stay null
				// without a job.
				Object jobContext[] = new Object[] { null, null, null, null, null };

				if (iJob != null) {
					jobContext[0] = iJob.getName();
					jobContext[1] = iJob.getUrl();
					jobContext[2] = BG_TJFRef.sTypeJF;
					jobContext[3] = iJob.getJID();
					jobContext[4] = iJob;
				}

				BG_TJFRef jobRef = new BG_TJFRef(jobContext);

				p.setData(fi);

				window.setDataInputProvider(p);
				window.SetParentJComponent(this);
				window.SetUser(UserInfo.Who().toString2());
				window.SetJobEnabled(
						BG_TPerm.FlexInfo("fljobenabled"));
				window.SetJobContext(jobRef);
				// Creates the submit action for "ticket:" plus the selected id and runs it at once
				// with a null event.
				window.CreateNewTaskAction(TGFS_TFavorites.Operation.Submit, "ticket:" + ticket)
						.actionPerformed(null);
			}
		}

		else {
			Msg.warning(okparent, "shuttle.warning.noworkflowselected.message", new Object[] { /* No args */
			});
		}
	}

	private BG_TURL getShuttleServerSpoolFolder() {
		BG_TURL destinationfolder = null;

		Object objvalue = null;

		// Any failure, including a stored value that is not a BG_TURL, is printed and yields null,
		// which leads to the "upload folder not defined" warning.
		try {
			objvalue = iProxyProvider.GetConfigServerProxy().Get(sShuttleSpoolFolder);
			destinationfolder = (BG_TURL) objvalue;

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return destinationfolder;
	}

	private ArrayList<BG_TFileInfo> URLArr2FileInfoArr(ArrayList<BG_TURL> urls) {
		ArrayList<BG_TFileInfo> fiArr = null;

		if (urls != null && urls.size() > 0) {
			fiArr = new ArrayList<BG_TFileInfo>(urls.size());

			Iterator<BG_TURL> iter = urls.iterator();
			while (iter.hasNext()) {
				try {
					BG_TURL url = iter.next();
					BG_TFileInfo fi = URL2FileInfo(url);

					if (fi != null) {
						fiArr.add(fi);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		return fiArr;
	}

	private BG_TFileInfo URL2FileInfo(BG_TURL url) throws Exception {
		BG_TFileInfo fi = null;

		Object objvalue = null;

		// Asks the file server for the single "Info" attribute of the URL.
		Hashtable attrs = new Hashtable(2);
		attrs.put("Info", BG_TAnyNull.sInstance);

		Hashtable values = iProxyProvider.GetFileServerProxy().Query(url, attrs);

		objvalue = values.get("Info");

		// Any other kind of answer gives null, which URLArr2FileInfoArr skips.
		if (objvalue instanceof BG_TFileInfo) {
			fi = (BG_TFileInfo) objvalue;
		}

		return fi;
	}

	private boolean InsideSelectedJob(File file, final String selectedJID) throws Exception {
		boolean inside = false;

		BG_TURL parentURL = null;

		parentURL = File2URL(file);

		// Element 0 is Boolean.TRUE when the folder lies inside a job, and element 2 is then
		// compared with the selected job id.
		Vector v = iProxyProvider.GetJobProxy().InsideJob(parentURL, true);
		if (Boolean.TRUE.equals(v.elementAt(0))) {
			Object jid = v.elementAt(2);

			if (selectedJID.equals(jid)) {
				inside = true;
			}
		}

		return inside;
	}

	private CW_TProxy getCWProxy() {
		try {
			// A failed lookup is printed and returns null.
			return (CW_TProxy) iProxyProvider.getResource(CW_TProxy.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static BG_TURL File2URL(File file) throws Exception {
		// The canonical path is used, so relative segments are resolved before conversion; it can
		// throw IOException.
		String str = file.getCanonicalPath();
		return BG_TURL.LocalToBG_TURL(str);
	}

	private void fireTicketChangeEvent(TicketChangeEvent event) {
		// The list alternates class and listener; walking pairs from the end notifies listeners in
		// reverse registration order, e.g. length 4 visits index 2 and then 0.
		Object listeners[] = iListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TicketChangeListener.class) {
				((TicketChangeListener) listeners[i + 1]).ticketChanged(event);
			}
		}
	}

	private LaunchPanel createLaunchPanel() {
		ArrayList tickets = getPublicTickets();

		LaunchPanel panel = new LaunchPanel();
		// Its selection starts on the first sorted ticket, as DefaultComboBoxModel selects its
		// first element.
		panel.setComboBoxModel(new TicketProxyComboBoxModel(tickets));

		// Each panel gets its own drop target bound to a handler for that panel; a fresh
		// DropTarget has no listener, so the exception branch only prints.
		DropTarget dropTarget = new DropTarget();
		try {
			dropTarget.addDropTargetListener(new DropTargetHandler(panel));
		} catch (TooManyListenersException ex) {
			ex.printStackTrace();
		}

		panel.setDropTarget(dropTarget);
		// Attaches the shared remove handler; disposeLaunchPanel detaches it again.
		panel.iDropZonePanel.getRemoveButton().addActionListener(iRemoveLaunchPanelHandler);

		return panel;
	}

	private void updateDropTargets() {
		ArrayList panels = iLaunchCanvas.getLaunchPanels();

		// With exactly one panel its own target is switched off and the whole outer panel forwards
		// drops to it, so drops outside the drop zone still count.
		if (panels.size() == 1) {
			LaunchPanel panel = (LaunchPanel) panels.get(0);
			panel.getDropTarget().setActive(false);
			setDropTarget(new DropTarget(this, new DropTargetHandler(panel)));
		} else {
			// With zero or several panels the outer target is removed and each panel accepts drops
			// only for itself; with zero panels nothing accepts drops.
			setDropTarget(null);

			for (Iterator i = panels.iterator(); i.hasNext();) {
				LaunchPanel panel = (LaunchPanel) i.next();
				panel.getDropTarget().setActive(true);
			}
		}
	}

	private void setEditable(boolean editable) {
		// Shows or hides every panel's remove button and keeps the toggle button's state in step.
		for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
			panel.iDropZonePanel.getRemoveButton().setVisible(editable);
		}

		iRemoveButton.setSelected(editable);
	}

	private boolean isEditable() {
		return iRemoveButton.isSelected();
	}

	private void disposeLaunchPanel(LaunchPanel panel) {
		// Must be called for each removed panel, or the shared handler stays attached to its
		// button.
		panel.iDropZonePanel.getRemoveButton().removeActionListener(iRemoveLaunchPanelHandler);
	}

	////////////////////////////////////////// INNER CLASSES /////////////////////////////////////////

	private class LaunchAction extends AbstractAction {

		/**
		 * The key becomes the action command that actionPerformed checks.
		 */
		public LaunchAction(String aText, Icon aIcon, String key) {
			super(aText);

			if (aIcon != null) {
				putValue(SMALL_ICON, aIcon);
			}

			putValue(ACTION_COMMAND_KEY, key);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The command comes from the event, so the action reacts only when it carries the
			// launch key.
			String key = e.getActionCommand();

			if (sAcShLaunch.equals(key)) {
				LaunchPanel panel = null;
				ArrayList launchPanels = iLaunchCanvas.getLaunchPanels();
				if (!launchPanels.isEmpty()) {
					// The chosen files always go to the first panel in the list, even when several
					// exist.
					panel = (LaunchPanel) launchPanels.get(0);
				}

				if (panel == null) {
					return;
				}

				// The event source is expected to be a component, such as a button or menu item.
				Window parentWindow = SwingUtilities.windowForComponent((Component) e.getSource());

				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setApproveButtonText(Loc.translate("sh.btn.choose").toString());
				// Only files can be chosen, matching onFilesDropped, which ignores folders.
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setMultiSelectionEnabled(true);
				fileChooser.setDialogTitle(Loc.translate("sh.dlg.sel").toString());

				if (sPrevDir != null) {
					fileChooser.setCurrentDirectory(sPrevDir);
				}

				returnFromChooser(fileChooser, parentWindow, panel);
			}
		}

		// Shows the chooser and launches the chosen files on the given launch panel.
		private void returnFromChooser(JFileChooser chooser, Component parentComp, LaunchPanel panel) {
			// The dialog blocks until the user approves or cancels; on cancel files stays null and
			// nothing is launched.
			int result = chooser.showOpenDialog(parentComp);
			File files[] = null;

			if (result == JFileChooser.APPROVE_OPTION) {
				files = chooser.getSelectedFiles();

				if (files != null && files.length > 0) {
					// Remembers the first chosen file's folder in the static field.
					sPrevDir = files[0].getParentFile(); // start in the parent next time
				}
			}

			if (files != null) {
				onFilesDropped(files, panel);
			}
		}
	}

	private class TicketHandler implements TGFS_TTicketMonitor.TicketListener {
		@Override
		public void ticketAdded(TGFS_TTicketMonitor.TicketEvent event) {
			// Non-public tickets never appear in the combo boxes, so their arrival is ignored.
			if (event.getTicket().isPublic()) {
				addTicket(event.getTicket());
			}
		}

		@Override
		public void ticketUpdated(TGFS_TTicketMonitor.TicketEvent event) {
			// Only a change of the public flag matters here; other updates of a ticket leave the
			// lists as they are.
			if (event.getOldTicket().isPublic() != event.getTicket().isPublic()) {
				if (event.getTicket().isPublic()) {
					addTicket(event.getTicket());
				} else {
					removeTicket(event.getTicket());
				}
			}
		}

		@Override
		public void ticketRemoved(TGFS_TTicketMonitor.TicketEvent event) {
			if (event.getTicket().isPublic()) {
				removeTicket(event.getTicket());
			}
		}

		private void addTicket(TGFS_ITicketProxy ticket) {
			// The argument is not used: every panel's list is rebuilt, and updatePublicTickets
			// restores each selection by id, so adding never changes a selection.
			updatePublicTickets();
		}

		private void removeTicket(TGFS_ITicketProxy ticket) {
			// If the removed ticket was the single panel's selection, the rebuilt model has no
			// match and the selection becomes null; the check below then fires an event that
			// disables the launch action.
			String selectionBefore = getSelectedTicket();
			updatePublicTickets();

			if (iLaunchCanvas.getLaunchPanels().size() == 1) {
				String selectionAfter = getSelectedTicket();

				// Fires when the single panel's selection went from a value to another value or
				// null, or from null to a value.
				if (selectionBefore != null && !selectionBefore.equals(selectionAfter)
						|| selectionBefore == null && selectionAfter != null) {
					fireTicketChangeEvent(new TicketChangeEvent(this, selectionAfter));
				}
			}
		}
	}

	private class TicketChangeHandler implements TicketChangeListener {
		@Override
		public void ticketChanged(TicketChangeEvent evt) {
			// A null ticket, from zero, several or no-selection panels, disables the launch
			// action.
			getLaunchAction().setEnabled(evt.getSelectedTicket() != null);
		}
	}

	public interface TicketChangeListener extends EventListener {
		void ticketChanged(TicketChangeEvent event);
	}

	/**
	 * Carries the single panel's selected ticket id, or null.
	 */
	public static class TicketChangeEvent extends EventObject {
		private String iSelectedTicket;

		public TicketChangeEvent(Object source, String selectedTicket) {
			super(source);
			iSelectedTicket = selectedTicket;
		}

		public String getSelectedTicket() {
			return iSelectedTicket;
		}
	}

	private class DeactivateEditModeAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Bound to Escape, so edit mode ends without clicking the toggle.
			setEditable(false);
		}
	}

	private class ToggleEditModeHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The toggle has already flipped its own state, so this only pushes the new state to
			// the panels' remove buttons.
			setEditable(isEditable());
		}
	}

	private class AddLaunchPanelHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Leaves edit mode first, so all remove buttons, the new panel's hidden one included,
			// agree.
			setEditable(false);
			iLaunchCanvas.addLaunchPanelAnimated(createLaunchPanel());
			updateDropTargets();

			int size = iLaunchCanvas.getLaunchPanels().size();
			// Only the counts 1 and 2 change getSelectedTicket's answer: going 0 to 1 reports the
			// new panel's ticket, going 1 to 2 reports null.
			if (size == 1 || size == 2) {
				fireTicketChangeEvent(new TicketChangeEvent(this, getSelectedTicket()));
			}
		}
	}

	private class RemoveLaunchPanelHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The source is the remove button of one panel, found by identity below.
			JButton removeButton = (JButton) e.getSource();

			LaunchPanel toRemove = null;
			for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
				if (panel.iDropZonePanel.getRemoveButton() == removeButton) {
					toRemove = panel;
				}
			}

			if (toRemove != null) {
				iLaunchCanvas.removeLaunchPanelAnimated(toRemove);
				disposeLaunchPanel(toRemove);
				updateDropTargets();

				int size = iLaunchCanvas.getLaunchPanels().size();
				// Going 1 to 0 reports null, and going 2 to 1 reports the remaining panel's
				// ticket; other counts keep null.
				if (size == 0 || size == 1) {
					fireTicketChangeEvent(new TicketChangeEvent(this, getSelectedTicket()));
				}
			}
		}
	}

	private class DropTargetHandler extends DropTargetAdapter {
		private LaunchPanel iLaunchPanel;

		public DropTargetHandler(LaunchPanel panel) {
			iLaunchPanel = panel;
		}

		@Override
		public void dragOver(DropTargetDragEvent e) {
			// Only file lists are accepted; anything else is rejected and the hover highlight is
			// cleared.
			if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				e.rejectDrag();

				iLaunchPanel.iDropZonePanel.setHovered(false);
				return;
			}

			iLaunchPanel.iDropZonePanel.setHovered(true);
			// Accepts as a copy, so the drag source keeps its files.
			e.acceptDrag(DnDConstants.ACTION_COPY);
		}

		@Override
		public void dragExit(DropTargetEvent dte) {
			iLaunchPanel.iDropZonePanel.setHovered(false);
		}

		@Override
		public void drop(DropTargetDropEvent ev) {
			// The hover highlight is cleared before the checks, so it goes away even for rejected
			// drops.
			iLaunchPanel.iDropZonePanel.setHovered(false);

			// First check to see if the data flavor is OK:
			if (!ev.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				ev.rejectDrop();
				return;
			} else {
				// The drop must be accepted before its transfer data is read.
				ev.acceptDrop(DnDConstants.ACTION_COPY);
			}

			File[] filelist = null;

			Transferable transferable = ev.getTransferable();
			try {
				List transferFList = (List) transferable
						.getTransferData(DataFlavor.javaFileListFlavor);

				if (transferFList != null) {
					// The array is sized from the list, so each element is filled by the loop.
					filelist = new File[transferFList.size()];
					int size = 0;

					for (Iterator iter = transferFList.iterator(); iter.hasNext();) {
						File file = (File) iter.next();
						filelist[size++] = file;
					}
				}
			} catch (UnsupportedFlavorException ufe) {
				// A failed transfer leaves filelist null, which onFilesDropped treats as nothing
				// dropped.
				ufe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			// Runs inside the drop handler and can show dialogs and upload files before the drop
			// is marked complete.
			onFilesDropped(filelist, iLaunchPanel);

			ev.dropComplete(true);
		}
	}

	private static class TicketProxyComparator implements Comparator<TGFS_ITicketProxy> {
		@Override
		public int compare(TGFS_ITicketProxy o1, TGFS_ITicketProxy o2) {
			// The collator follows the default locale's ordering of names rather than plain
			// character order.
			Collator collator = Collator.getInstance();
			return collator.compare(o1.getName(), o2.getName());
		}
	}

	private static class TicketProxyComboBoxModel extends DefaultComboBoxModel {
		public TicketProxyComboBoxModel(Collection<TGFS_ITicketProxy> tickets) {
			// The tickets are copied into a Vector, so later changes to the source list do not
			// reach the model.
			super(new Vector(tickets));
		}

		public TGFS_ITicketProxy getSelectedTicketProxy() {
			return (TGFS_ITicketProxy) getSelectedItem();
		}

		public String getSelectedTicket() {
			TGFS_ITicketProxy proxy = (TGFS_ITicketProxy) getSelectedItem();
			// Returns the ticket id, not the name, so selections survive model swaps as long as
			// the id exists.
			return (proxy != null) ? proxy.getID() : null;
		}

		public void setSelectedTicket(String ticketID) {
			Object item = null;

			if (ticketID != null) {
				// Linear search by id that stops at the first match; a null id or no match clears
				// the selection.
				for (int i = 0; item == null && i < getSize(); i++) {
					Object obj = getElementAt(i);

					if (obj != null) {
						if (((TGFS_ITicketProxy) obj).getID().equals(ticketID)) {
							item = obj;
						}
					}
				}
			}

			setSelectedItem(item);
		}
	}

	private static class DataInputProvider implements TGFS_IDataInputProvider {
		/**
		 * File info handed to the favorites window for the submitted task.
		 */
		private BG_TFileInfo iData[];

		DataInputProvider() {

		}

		void setData(BG_TFileInfo[] aFileInfos) {
			iData = aFileInfos;
		}

		@Override
		public BG_TFileInfo[] getData() {
			return iData;
		}
	}

	private class DropZonePanel extends JPanel {
		private JButton mRemoveButton;

		private boolean mHovered = false;

		private BG_TImageIcon mImage;

		public DropZonePanel() {
			setOpaque(false);

			// Arrow icon painted by the drop zone border.
			mImage = new BG_TImageIcon("dropzone-arrow");

			mRemoveButton = new JButton();

			mRemoveButton.setIcon(new BG_TImageIcon("round_close_button"));
			mRemoveButton.setPressedIcon(new BG_TImageIcon("round_close_button_pressed"));
			mRemoveButton.setBorder(new EmptyBorder(0, 0, 0, 0));
			mRemoveButton.setBorderPainted(false);
			mRemoveButton.setContentAreaFilled(false);
			// Hidden until edit mode shows it through setEditable.
			mRemoveButton.setVisible(false);
			mRemoveButton.setFocusable(false);

			// Both variants use a transparent emphasis color; only this one also sets a fill
			// color.
			if (BG_TSystem.MAC_OS_X) {
				BG_TDropZoneBorder border = new BG_TDropZoneBorder();
				border.setStrokeColor(new Color(154, 154, 154));
				border.setFillColor(new Color(247, 247, 247));
				border.setEmphasisColor(new Color(0, 0, 0, 0));
				border.setIcon(mImage);

				// The outer selection border paints the hover highlight around the inner dashed
				// drop zone border.
				setBorder(new CompoundBorder(new SelectionBorder(), border));
			} else {
				BG_TDropZoneBorder border = new BG_TDropZoneBorder();
				border.setStrokeColor(new Color(217, 217, 217));
				border.setEmphasisColor(new Color(0, 0, 0, 0));
				border.setIcon(mImage);

				setBorder(new CompoundBorder(new SelectionBorder(), border));
			}

			// Fixed at 150 by 150, so the drop zone keeps its size in the wrap layout.
			setPreferredSize(new Dimension(150, 150));
			setMaximumSize(new Dimension(150, 150));

			// No layout manager; layout() places the remove button itself.
			setLayout(null);
			add(mRemoveButton);
		}

		@Override
		public void layout() {
			super.layout();

			Dimension size = mRemoveButton.getPreferredSize();
			// The remove button sits 4 pixels from the top left corner at its preferred size.
			mRemoveButton.setBounds(4, 4, size.width, size.height);
		}

		public void setHovered(boolean value) {
			mHovered = value;
			// Repaints so the selection border shows or hides the highlight at once.
			repaint();
		}

		public JButton getRemoveButton() {
			return mRemoveButton;
		}

		private class SelectionBorder extends AbstractBorder {
			/**
			 * 14 pixels on each side leave room for the highlight drawn around the inner border.
			 */
			private Insets mBorderInsets = new Insets(14, 14, 14, 14);

			@Override
			public Insets getBorderInsets(Component c) {
				// A copy is returned so a caller changing the Insets cannot alter this border's.
				return (Insets) mBorderInsets.clone();
			}

			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				// Draws only while a drag hovers over the drop zone.
				if (mHovered) {
					Graphics2D g2 = (Graphics2D) g.create();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					if (BG_TSystem.QUARTZ_RENDERING) {
						// Shifts by half a pixel when the renderer is Quartz.
						g2.translate(-0.5, -0.5);
					}

					g2.setColor(BG_TFocusColor.getInactiveSelectionBackground());
					// Arc size is left plus top inset, 14 + 14 = 28.
					int arcSize = mBorderInsets.left + mBorderInsets.top;
					g2.fillRoundRect(x, y, width, height, arcSize, arcSize);

					// The graphics copy from create() is disposed, so the hint and translation
					// never reach the caller's graphics.
					g2.dispose();
				}
			}
		}
	}

	private class LaunchPanel extends JPanel {
		private JComboBox iTicketComboBox;

		private DropZonePanel iDropZonePanel;

		public LaunchPanel() {
			super(new BorderLayout());
			setOpaque(false);

			iTicketComboBox = new TicketComboBox();
			// Wraps the default renderer so the list shows ticket names instead of proxy objects.
			iTicketComboBox.setRenderer(new TicketComboBoxRenderer(iTicketComboBox.getRenderer()));
			iTicketComboBox.addActionListener(new TicketComboBoxHandler());

			iDropZonePanel = new DropZonePanel();

			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(iDropZonePanel);
			panel.add(Box.createVerticalStrut(2));
			panel.add(iTicketComboBox);

			// Replaces the BorderLayout given to super; weight y 1 with no fill centers the column
			// vertically in its cell.
			setLayout(new GridBagLayout());
			add(panel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		@Override
		public Dimension getMinimumSize() {
			// Reports the preferred size as the minimum, so the panel is never shrunk below it.
			return super.getPreferredSize();
		}

		public void setComboBoxModel(ComboBoxModel model) {
			// Any ComboBoxModel is accepted, but the getters below cast to
			// TicketProxyComboBoxModel, so only that type may be set.
			iTicketComboBox.setModel(model);
		}

		public String getSelectedTicket() {
			return ((TicketProxyComboBoxModel) iTicketComboBox.getModel()).getSelectedTicket();
		}

		public void setSelectedTicket(String ticket) {
			((TicketProxyComboBoxModel) iTicketComboBox.getModel()).setSelectedTicket(ticket);
		}

		public TGFS_ITicketProxy getSelectedTicketProxy() {
			return ((TicketProxyComboBoxModel) iTicketComboBox.getModel()).getSelectedTicketProxy();
		}

		private class TicketComboBox extends BG_TComboBox {
			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}

			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				// Width is fixed at 250 while height comes from the look and feel; minimum and
				// maximum repeat this size.
				size.width = 250;
				return size;
			}

			@Override
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		}

		private class TicketComboBoxHandler implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With several panels the reported ticket is always null, so only a single panel's
				// change is forwarded.
				if (iLaunchCanvas.getLaunchPanels().size() == 1) {
					fireTicketChangeEvent(new TicketChangeEvent(this, getSelectedTicket()));
				}
			}
		}

		private class TicketComboBoxRenderer implements ListCellRenderer {
			private ListCellRenderer iDelegate;

			TicketComboBoxRenderer(ListCellRenderer delegate) {
				iDelegate = delegate;
			}

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// A null value, such as an empty selection, is passed on as a null name.
				String name = (value != null) ? ((TGFS_ITicketProxy) value).getName() : null;
				return iDelegate.getListCellRendererComponent(list, name, index, isSelected,
						cellHasFocus);
			}
		}
	}

	private class AddLaunchPanelAnimator extends BG_TAbstractAnimator {
		private Hashtable<LaunchPanel, Point> mInitialLocations;

		private Hashtable<LaunchPanel, Point> mDestinationLocations;

		private LaunchPanel mLaunchPanel;

		private LayoutManager mLayoutManager;

		/**
		 * Records current and destination positions of the existing panels, measured by laying out
		 * the canvas with the new panel added for a moment.
		 */
		public AddLaunchPanelAnimator(LaunchPanel launchPanel) {
			mInitialLocations = new Hashtable<LaunchPanel, Point>(iLaunchCanvas.getComponentCount());

			for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
				// The new panel is already in the canvas list, so it is excluded from the panels
				// being moved.
				if (panel != launchPanel) {
					Point location = panel.getLocation();
					mInitialLocations.put(panel, location);
				}
			}

			iLaunchCanvas.add(launchPanel);
			iLaunchCanvas.doLayout();

			// The preferred size is taken with the new panel included, so the canvas already has
			// its final size during the animation.
			Dimension size = iLaunchCanvas.getPreferredSize();
			iLaunchCanvas.remove(launchPanel);
			mDestinationLocations = new Hashtable<LaunchPanel, Point>(iLaunchCanvas
					.getComponentCount());

			for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
				if (panel != launchPanel) {
					Point location = panel.getLocation();
					mDestinationLocations.put(panel, location);
				}
			}

			mLayoutManager = iLaunchCanvas.getLayout();
			iLaunchCanvas.setPreferredSize(size);
			// A null layout lets tick place panels freely; stop restores the saved manager.
			iLaunchCanvas.setLayout(null);

			mLaunchPanel = launchPanel;
		}

		@Override
		protected void tick() {
			for (Iterator i = mInitialLocations.keySet().iterator(); i.hasNext();) {
				LaunchPanel panel = (LaunchPanel) i.next();

				Point start = mInitialLocations.get(panel);
				Point dest = mDestinationLocations.get(panel);

				// Position is dest + (start - dest) * (1 - progress): with start x 0, dest x 160
				// and progress 0.25, x is 160 - 120 = 40.
				panel.setLocation((int) (dest.x + (start.x - dest.x) * (1 - getProgress())),
						(int) (dest.y + (start.y - dest.y) * (1 - getProgress())));
			}

			iLaunchCanvas.repaint();
		}

		@Override
		public synchronized void stop() {
			iLaunchCanvas.setPreferredSize(null);
			iLaunchCanvas.setLayout(mLayoutManager);
			// The new panel is only added here, so it appears when the other panels have reached
			// their places.
			iLaunchCanvas.add(mLaunchPanel);
			iLaunchCanvas.revalidate();
			iLaunchCanvas.repaint();

			super.stop();
		}
	}

	private class RemoveLaunchPanelAnimator extends BG_TAbstractAnimator {

		private Hashtable<LaunchPanel, Point> mInitialLocations;

		private Hashtable<LaunchPanel, Point> mDestinationLocations;

		private LayoutManager mLayoutManager;

		/**
		 * The removed panel is already out of the canvas list, so it disappears at once while the
		 * others slide into its gap.
		 */
		public RemoveLaunchPanelAnimator(LaunchPanel launchPanel) {
			mInitialLocations = new Hashtable<LaunchPanel, Point>(iLaunchCanvas.getComponentCount());

			for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
				Point location = panel.getLocation();
				mInitialLocations.put(panel, location);
			}

			// Size is measured before removal, so the canvas keeps its old size until stop.
			Dimension size = iLaunchCanvas.getPreferredSize();
			iLaunchCanvas.remove(launchPanel);
			iLaunchCanvas.doLayout();

			mDestinationLocations = new Hashtable<LaunchPanel, Point>(iLaunchCanvas
					.getComponentCount());

			for (LaunchPanel panel : iLaunchCanvas.getLaunchPanels()) {
				Point location = panel.getLocation();
				mDestinationLocations.put(panel, location);
			}

			mLayoutManager = iLaunchCanvas.getLayout();
			iLaunchCanvas.setPreferredSize(size);
			iLaunchCanvas.setLayout(null);
		}

		@Override
		protected void tick() {
			for (Iterator i = mInitialLocations.keySet().iterator(); i.hasNext();) {
				LaunchPanel panel = (LaunchPanel) i.next();

				Point start = mInitialLocations.get(panel);
				Point dest = mDestinationLocations.get(panel);

				panel.setLocation((int) (dest.x + (start.x - dest.x) * (1 - getProgress())),
						(int) (dest.y + (start.y - dest.y) * (1 - getProgress())));
			}

			iLaunchCanvas.repaint();
		}

		@Override
		public synchronized void stop() {
			// Clearing the fixed preferred size lets the restored layout compute the new size.
			iLaunchCanvas.setPreferredSize(null);
			iLaunchCanvas.setLayout(mLayoutManager);
			iLaunchCanvas.revalidate();
			iLaunchCanvas.repaint();

			super.stop();
		}
	}

	private class LaunchCanvas extends BG_TScrollablePanel {
		/**
		 * Holds every panel, including those hidden by the predicate; only matching panels are
		 * children of the canvas.
		 */
		private ArrayList<LaunchPanel> iLaunchPanels = new ArrayList<LaunchPanel>();

		private BG_TAbstractAnimator iAnimator;

		private BG_IPredicate iPredicate;

		private BG_TPredicateEvaluator<LaunchPanel> iPredicateEvaluator;

		public LaunchCanvas() {
			setOpaque(false);
			setLayout(new BG_TWrapLayout());

			setFillsViewportHeight(true);

			iPredicateEvaluator = new BG_TPredicateEvaluator<LaunchPanel>();
			iPredicateEvaluator.setDictionary(new LaunchPanelDictionary());
			// Rules on the "FileType" attribute are decided by FileTypeEvaluator; other keys are
			// read through LaunchPanelDictionary.
			iPredicateEvaluator.setRuleEvaluator("FileType", new FileTypeEvaluator());
		}

		public void setPredicate(BG_IPredicate predicate) {
			iPredicate = predicate;
			updateVisibleLaunchPanels();
		}

		public void addLaunchPanel(LaunchPanel panel) {
			iLaunchPanels.add(panel);
			// Adds without checking the predicate or animating.
			add(panel);
		}

		public void addLaunchPanelAnimated(LaunchPanel panel) {
			iLaunchPanels.add(panel);

			// A running animator is stopped first so it restores the canvas layout before the next
			// one takes over.
			if (iAnimator != null && iAnimator.isRunning()) {
				iAnimator.stop();
			}

			iAnimator = new AddLaunchPanelAnimator(panel);
			// The add animation runs for 120 units of the animator; removal uses 200.
			iAnimator.start(120);
		}

		public void removeLaunchPanelAnimated(LaunchPanel panel) {
			iLaunchPanels.remove(panel);

			if (iAnimator != null && iAnimator.isRunning()) {
				iAnimator.stop();
			}

			iAnimator = new RemoveLaunchPanelAnimator(panel);
			iAnimator.start(200);
		}

		public void setLaunchPanels(ArrayList<LaunchPanel> panels) {
			// Copies the list, so later changes to the argument do not reach the canvas.
			iLaunchPanels = new ArrayList<LaunchPanel>(panels);
			removeAll();

			for (LaunchPanel panel : panels) {
				if (iPredicate == null || iPredicateEvaluator.evaluate(panel, iPredicate)) {
					add(panel);
				}
			}
		}

		public ArrayList<LaunchPanel> getLaunchPanels() {
			// Returns a copy, so callers can iterate while panels are added or removed.
			return new ArrayList<LaunchPanel>(iLaunchPanels);
		}

		private void updateVisibleLaunchPanels() {
			// Stops an animation first, since setLaunchPanels rebuilds the children while the
			// canvas has no layout manager during one.
			if (iAnimator != null && iAnimator.isRunning()) {
				iAnimator.stop();
			}

			setLaunchPanels(iLaunchPanels);
			revalidate();
			repaint();
		}
	}

	private static class FileTypeEvaluator implements BG_IRuleEvaluator<LaunchPanel> {
		@Override
		public boolean evaluate(LaunchPanel context, BG_IRule rule, String attribute,
				BG_IDictionary<? super LaunchPanel> dict) {
			// Only choice rules are understood; any other rule type fails to match.
			if (!((Object) rule instanceof BG_TChoiceRule)) {
				return false;
			}

			String extension = ((String) ((BG_TChoiceRule) (Object) rule).getChoice());
			// A rule without a chosen extension matches every panel.
			if (extension == null) {
				return true;
			}

			String taskID = (String) dict.get(context, "TaskID");
			TGF_TApplication app = TGFS_TActions.GetApplication(taskID);
			// A ticket whose task has no known application never matches.
			if (app == null) {
				return false;
			}

			return include(app.getInputTypes(), extension);
		}

		private boolean include(String buf[], String aString) {
			int l = buf.length;

			for (int i = 0; i < l; i++) {
				String bs = buf[i];

				// A "*" input type accepts any extension: {"pdf", "*"} with "tif" is true.
				if ("*".equals(bs)) {
					return true;
				}

				// Otherwise the match is exact and case sensitive.
				if (bs.equals(aString)) {
					return true;
				}

			}

			return false;
		}
	}

	private static class LaunchPanelDictionary implements BG_IDictionary<LaunchPanel> {
		@Override
		public Object get(LaunchPanel context, String key) {
			TGFS_ITicketProxy proxy = context.getSelectedTicketProxy();
			// A panel without a selected ticket yields null for every key.
			if (proxy == null) {
				return null;
			}

			if ("TaskType".equals(key)) {
				return proxy.getTask().getName();
			}

			if ("TicketName".equals(key)) {
				return proxy.getName();
			}

			if ("Description".equals(key)) {
				return "";
			}

			if ("Public".equals(key)) {
				return proxy.isPublic();
			}

			if ("Default".equals(key)) {
				return proxy.isDefault();
			}

			if ("Scope".equals(key)) {
				// Non-global tickets are reported as "job".
				return proxy.isGlobal() ? "global" : "job";
			}

			if ("TaskID".equals(key)) {
				return proxy.getTask().getID();
			}

			// Unknown keys yield null.
			return null;
		}
	}

	private static class BG_TBottomBorderScrollPaneLayout extends ScrollPaneLayout {
		private BG_TScrollPane iParent;

		private boolean iBottomBorderVisible = false;

		public BG_TBottomBorderScrollPaneLayout(BG_TScrollPane parent) {
			iParent = parent;
		}

		@Override
		public void layoutContainer(Container parent) {
			super.layoutContainer(parent);

			// After the normal layout, the bottom border tracks the vertical scrollbar's
			// visibility.
			if (vsb != null && vsb.isVisible()) {
				setBottomBorderVisible(true);
			} else {
				setBottomBorderVisible(false);
			}
		}

		private void setBottomBorderVisible(boolean visible) {
			// The flag keeps the border from being reset on every layout pass, since setting a
			// border can trigger another layout.
			if (iBottomBorderVisible == visible) {
				return;
			}

			if (visible) {
				if (BG_TSystem.MAC_OS_X) {
					Border border = BG_TBorderFactory.createBottomShadowBorder();
					iParent.setOverlayBorder(border);
					// The shadow is drawn as an overlay, and an empty border with the same insets
					// reserves its space.
					iParent.setBorder(new EmptyBorder(border.getBorderInsets(iParent)));
				} else {
					// Elsewhere a one-pixel gray line marks the bottom edge.
					iParent.setBorder(new MatteBorder(0, 0, 1, 0, new Color(217, 217, 217)));
				}
			} else {
				iParent.setOverlayBorder(null);
				iParent.setBorder(BorderFactory.createEmptyBorder());
			}

			iBottomBorderVisible = visible;
		}
	}

}
