/*
 * Builds an administrator page that lists the stored cloud storage accounts from a server proxy
 * and lets the user add, edit, re-authenticate and remove them. Up to 500 accounts are loaded into
 * a single-column table. Selecting a row swaps in a details panel whose unsaved edits are saved,
 * discarded or kept through a save-changes prompt, both when the selection moves and when the
 * plug-in is consolidated. Adding opens a provider picker and then a modal dialog chosen by
 * protocol code. Code-based dialogs open an auth context, validate a pasted code or key pair and
 * create or update the account. The O4B and GDv3 dialogs instead sign in on a background worker
 * and keep a linked app-auth record whose id sits in the account's User field. The protocol codes
 * ODRIVE, O4B, GDRIVE, GDv3, BOX and S3 select the icon, name and dialog, and any other code makes
 * the icon and name lookups throw.
 */
package com.dorviza.server.buc.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IIconProvider;
import com.barco.bg.core.server.ui.general.BG_TAddRemovePane;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TFormattedTitledTableCellRenderer;
import com.barco.bg.core.server.ui.general.BG_THelpButton;
import com.barco.bg.core.server.ui.general.BG_TIconButtonUI;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.BG_TLabel;
import com.barco.bg.core.server.ui.general.BG_TListSelectionDialog;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TSaveChangesAlertDialog;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTableSelectionDialog;
import com.barco.bg.core.server.ui.general.BG_TTextAreaScrollPane;
import com.barco.bg.core.server.ui.general.BG_TTextComparator;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.BG_TThickSplitPaneUI;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.help.BG_THelpManager;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterSeparator;
import com.dorviza.server.buc.clt.BUC_TAppAuth;
import com.dorviza.server.buc.clt.BUC_TAuth;
import com.dorviza.server.buc.clt.BUC_TProxy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Plug-in entry point. GetConfigPanel builds the page lazily, and SelectData and Consolidate both
 * work on that page, so GetConfigPanel has to run before either of them is used.
 */
public class CFS_TCloudStorageServices extends CFS_TDefaultDummyPlugIn {
	/**
	 * The single page instance; null until the first GetConfigPanel call, then reused for the
	 * lifetime of this plug-in object.
	 */
	private ConfigPanel iPanel;

	static {
		// Registers the "cfsupl" localization database when the class loads, before any
		// constructor translates a "cfsupl." key such as the caption below; a failure is only
		// printed, so the class still loads.
		try {
			Loc.addDatabase("cfsupl");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public CFS_TCloudStorageServices() {
		// The base plug-in receives the translated caption and the image resource used as this
		// page's icon.
		super(Loc.translate("cfsupl.caption.cloudstorageservices"), new BG_TImageIcon("Config_Cloud-Storage-Services"));
	}

	@Override
	public JPanel GetConfigPanel() {
		// Built on first request and returned on every later call, so all callers share one table
		// model and one details panel.
		if (iPanel == null) {
			iPanel = new ConfigPanel();
		}

		return iPanel;
	}

	@Override
	public String Consolidate() throws Exception {
		// Passing false hides the Cancel choice, so pending edits can only be saved or discarded
		// here; a failed save is reported by the details panel itself, and null is returned in
		// every case.
		iPanel.commit(false);
		return null;
	}

	@Override
	public String GetLicense() {
		// Returns a fixed license identifier string for this plug-in.
		return "aewebserviceupp";
	}

	@Override
	public CFS_IPlugIn.AccessLevel GetAccessLevel() {
		// The page is restricted to the ADMIN access level.
		return CFS_IPlugIn.AccessLevel.ADMIN;
	}

	@Override
	public void SelectData(Object data) {
		// Only a String is acted on, taken as an account name to select; any other data is
		// ignored. iPanel must already exist, so GetConfigPanel has to have run first.
		if (data instanceof String selection) {
			iPanel.selectAccount(selection);
		}
	}

	private BUC_TProxy getBUCProxy() throws Exception {
		// The proxy is fetched from the shared resource container on each call rather than cached;
		// every server operation in this file goes through here, and any lookup or cast failure
		// surfaces as the declared Exception.
		return (BUC_TProxy)BG_TResourceContainer.getInstance().getResource(BUC_TProxy.class);
	}

	@SuppressWarnings("boxing")
	private Vector<BUC_TAuth> getCloudStorageServices() throws Exception {
		// Queries all accounts with an empty filter set, column selector {0} and a cap of 500
		// rows, so accounts beyond the 500th are not listed on the page.
		int maxRows = 500;
		return getBUCProxy().QueryAuthAll(new DB_TFilterSet(), new short[]{0}, maxRows);
	}

	private static Icon getIconFromProtocol(String protocol) {
		// ODRIVE and O4B share one logo, and GDRIVE and GDv3 share another. Any other code, null
		// included, throws IllegalArgumentException, so every protocol stored on an account must
		// be one of these six codes or rendering its row fails.
		if ("ODRIVE".equals(protocol) || "O4B".equals(protocol)) {
			return new BG_TImageIcon("uplc_logo_onedrive_48x48");
		} else if ("GDRIVE".equals(protocol) || "GDv3".equals(protocol)) {
			return new BG_TImageIcon("uplc_logo_googledrive_48x48");
		} else if ("BOX".equals(protocol)) {
			return new BG_TImageIcon("uplc_logo_box_48x48");
		} else if ("S3".equals(protocol)) {
			return new BG_TImageIcon("uplc_logo_amazons3_48x48");
		}

		throw new IllegalArgumentException("Unknown protocol: " + protocol);
	}

	private static String getNameFromProtocol(String protocol) {
		// ODRIVE gets a translated label while O4B shows the plain "OneDrive" text; GDRIVE and
		// GDv3 both show as "Google Drive". Unknown codes throw just as in getIconFromProtocol,
		// which matters because the table renderer, the dialog titles and the save prompt all call
		// this.
		if ("ODRIVE".equals(protocol)) {
			return Loc.translate("cfsupl.type.onedrive.personal");
		} else if ("O4B".equals(protocol)) {
			return "OneDrive";
		} else if ("GDRIVE".equals(protocol) || "GDv3".equals(protocol)) {
			return "Google Drive";
		} else if ("BOX".equals(protocol)) {
			return "Box";
		} else if ("S3".equals(protocol)) {
			return "Amazon S3";
		}

		throw new IllegalArgumentException("Unknown protocol: " + protocol);
	}

	/**
	 * Split view with the account table on the left and a swappable details panel on the right,
	 * wrapped in an add/remove pane. The table model holds the listed accounts, and a details
	 * panel is rebuilt for each selection and holds the unsaved edits until they are committed or
	 * discarded.
	 */
	private class ConfigPanel extends BG_TPageBox {
		private ServicesTableModel mServicesTableModel;
		private BG_TListTable<BUC_TAuth> mServicesTable;
		private JSplitPane mSplitPane;
		private JPanel mDetailsContainer;
		/**
		 * The panel currently on the right; it is null only until the constructor's first
		 * selection or setService call creates one.
		 */
		private AbstractServiceDetailsPanel mDetailsPanel;
		private BG_TAddRemovePane mAddRemovePane;

		public ConfigPanel() {
			super();

			setOpaque(false);

			/*
			 * Services table.
			 */
			mServicesTableModel = new ServicesTableModel();

			// A load failure is only printed; the model then keeps the empty vector it was created
			// with, so the page opens with no accounts and the no-accounts message.
			try {
				Vector<BUC_TAuth> services = getCloudStorageServices();
				mServicesTableModel.setServices(services);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			mServicesTable = new BG_TListTable<>(mServicesTableModel);
			mServicesTable.putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);
			mServicesTable.setTableHeader(null);
			// For a 48-pixel logo the adapted icon is 48 / 2 + 8 = 32 pixels tall, which fits in
			// this row height with room to spare.
			mServicesTable.setRowHeight(42);
			// Only one row can be selected through the table, which makes the single-row branch in
			// updateService the normal case.
			mServicesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mServicesTable.setFillsViewportHeight(false);
			// The only column renders each BUC_TAuth through the account-name formatter, the
			// cached icon provider and the provider-name formatter, all reading the row object
			// directly.
			mServicesTable.getColumnModel().getColumn(0).setCellRenderer(new BG_TFormattedTitledTableCellRenderer<>(new AccountNameFormatter(), new AccountIconProvider(), new AccountProtocolFormatter()));
			// Sorting compares rows by account name text; because of sorting, view and model
			// indices can differ, and every handler below converts between them.
			mServicesTable.setComparator(0, new BG_TTextComparator<>(new AccountNameFormatter()));
			mServicesTable.selectColumnHeader(0);

			// Sets the starting preferred width of the list side of the split pane.
			BG_TScrollPane servicesScrollPane = new BG_TScrollPane(mServicesTable);
			servicesScrollPane.setPreferredWidth(180);

			/*
			 * Details container.
			 */
			mDetailsContainer = new JPanel();
			// A BorderLayout container lets setService drop each new details panel into CENTER,
			// where it fills the right side of the split.
			mDetailsContainer.setOpaque(false);
			mDetailsContainer.setLayout(new BorderLayout());

			/*
			 * Split pane.
			 */
			mSplitPane = new JSplitPane();
			// Continuous layout redraws both sides while the divider is dragged instead of only
			// when it is released.
			mSplitPane.setUI(new BG_TThickSplitPaneUI());
			mSplitPane.setOpaque(false);
			mSplitPane.setBorder(null);
			mSplitPane.setContinuousLayout(true);
			mSplitPane.setLeftComponent(servicesScrollPane);
			mSplitPane.setRightComponent(mDetailsContainer);

			/*
			 * Add/remove pane.
			 */
			BG_TButton dummyButton = new BG_TButton(" ");
			// An invisible single-space button is placed in the action row ahead of the help
			// button.
			dummyButton.setVisible(false);

			BG_THelpButton helpButton = new BG_THelpButton();
			helpButton.addActionListener(new HelpAction());

			// The add/remove pane wraps the split pane. Add and Remove are wired to this class's
			// handlers, and Remove starts disabled until updateButtons sees a selected row.
			mAddRemovePane = new BG_TAddRemovePane(mSplitPane);
			mAddRemovePane.getAddButton().addActionListener(new AddServiceActionHandler());
			mAddRemovePane.getAddButton().setVisible(true);
			mAddRemovePane.getRemoveButton().addActionListener(new RemoveServiceActionHandler());
			mAddRemovePane.getRemoveButton().setVisible(true);
			mAddRemovePane.getRemoveButton().setEnabled(false);
			mAddRemovePane.addActionButton(dummyButton);
			mAddRemovePane.addActionButton(helpButton);

			add(mAddRemovePane, "Vertical");

			/*
			 * Action handling.
			 */
			mServicesTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler());
			// The Delete key runs an action that clicks the Remove button, so keyboard removal
			// follows the same enabled state and confirmation prompts as the button.
			mServicesTable.getActionMap().put("deleteRows", new RemoveServiceAction());
			mServicesTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteRows");

			/*
			 * Selection.
			 */
			if (mServicesTable.getModel().getRowCount() > 0) {
				// The selection listener was registered just above, so selecting view row 0 here
				// already builds that account's details panel. With an empty table no selection
				// event would fire, so the placeholder panel is set directly instead.
				mServicesTable.getSelectionModel().setSelectionInterval(0, 0);
			} else {
				setService(null);
			}
		}

		/**
		 * Saves or discards pending edits of the shown account. oldService is read before
		 * requestCommit because a successful save replaces the panel's account with an updated
		 * clone. The old object is then found in the model by equals, and its row is swapped for
		 * the new one so the list shows the saved name. If the prompt is cancelled, which is only
		 * possible with allowCancel, nothing changes.
		 */
		public void commit(boolean allowCancel) {
			if (mDetailsPanel != null && mDetailsPanel.isDirty()) {
				BUC_TAuth oldService = mDetailsPanel.getService();
				boolean cancel = !mDetailsPanel.requestCommit(allowCancel);

				if (!cancel) {
					// After No the panel still returns the same object, so the row is simply
					// rewritten with itself.
					int modelIndex = mServicesTableModel.indexOf(oldService);

					if (modelIndex != -1) {
						BUC_TAuth newService = mDetailsPanel.getService();
						mServicesTableModel.setValueAt(newService, modelIndex);
					}
				}
			}
		}

		/**
		 * Picks the first model row whose name matches exactly and converts it to a view index,
		 * since the table may be sorted.
		 */
		private void selectAccount(String accountName) {
			int index = indexOf(mServicesTableModel.getServices(), accountName);

			if (index >= 0) {
				index = mServicesTable.convertToView(index);
			}

			// The selection is cleared in every case, so an unknown name leaves no row selected;
			// the listener then shows the no-account-selected message, unless pending edits first
			// bring up the save prompt.
			mServicesTable.clearSelection();

			// Example: if the account is model row 3 and the table is sorted so that row shows at
			// view row 0, index is 0 here and the first visible row is selected and scrolled into
			// view.
			if (index >= 0) {
				mServicesTable.setRowSelectionInterval(index, index);
				mServicesTable.ensureRowIsVisible(index);
				mServicesTable.requestFocusInWindow();
			}
		}

		/**
		 * Linear scan by name. accountName must not be null because equals is called on it; a null
		 * name in a list entry simply does not match. Returns -1 when nothing matches.
		 */
		private int indexOf(List<BUC_TAuth> services, String accountName) {
			for (int index = 0; index < services.size(); ++index) {
				if (accountName.equals(services.get(index).getName())) {
					return index;
				}
			}

			return -1;
		}

		/**
		 * Replaces the right-hand panel. A real account gets a fresh editable panel; otherwise an
		 * info panel says either that nothing is selected, when rows exist, or that no accounts
		 * exist, when the model is empty.
		 */
		private void setService(BUC_TAuth service) {
			/*
			 * Remove old details panel.
			 */
			if (mDetailsPanel != null) {
				// The old panel is dropped even if it was dirty; callers must have committed or
				// discarded its edits first, as the selection handler does.
				mDetailsContainer.remove(mDetailsPanel);
			}

			/*
			 * Add details panel.
			 */
			if (service != null) {
				// A new panel is built on every call rather than reused, so no state from the
				// previous account carries over.
				mDetailsPanel = getServiceDetailsPanel(service);
			} else if (mServicesTableModel.getRowCount() > 0) {
				mDetailsPanel = new InfoDetailsPanel(Loc.translate("cfsupl.info.noaccountselected"));
			} else {
				mDetailsPanel = new InfoDetailsPanel(Loc.translate("cfsupl.info.noaccountsconfigured"));
			}

			mDetailsContainer.add(mDetailsPanel, BorderLayout.CENTER);

			/*
			 * Refresh container.
			 */
			mDetailsContainer.revalidate();
			// The container was already showing when its child was swapped, so it needs both
			// revalidate and repaint for the new panel to be laid out and drawn.
			mDetailsContainer.repaint();
		}

		/**
		 * Every protocol gets the same panel class; the S3-only region row is shown or hidden
		 * inside it by setService.
		 */
		private AbstractServiceDetailsPanel getServiceDetailsPanel(BUC_TAuth service) {
			DefaultServiceDetailsPanel servicePanel = new DefaultServiceDetailsPanel();
			servicePanel.setService(service);
			return servicePanel;
		}

		private void updateButtons() {
			// Remove is enabled exactly when at least one row is selected; the Delete key action
			// checks this same state.
			int selectedRowCount = mServicesTable.getSelectedRowCount();
			mAddRemovePane.getRemoveButton().setEnabled(selectedRowCount > 0);
		}

		/**
		 * Single-column model whose cell value is the BUC_TAuth itself, so the renderer,
		 * comparator and handlers read the object directly. Rows are kept in model order, and the
		 * table's sorter maps them to view order.
		 */
		private class ServicesTableModel extends AbstractTableModel {
			private Vector<BUC_TAuth> mServices;

			public ServicesTableModel() {
				mServices = new Vector<>();
			}

			/**
			 * Swaps in the list without firing a table event; its only call is in the ConfigPanel
			 * constructor, before the table is created.
			 */
			public void setServices(Vector<BUC_TAuth> services) {
				mServices = services;
			}

			/**
			 * Returns the live vector rather than a copy, so the caller sees later inserts and
			 * removals.
			 */
			public List<BUC_TAuth> getServices() {
				return mServices;
			}

			@Override
			public int getRowCount() {
				return mServices.size();
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			/**
			 * The column index is ignored because the model has exactly one column.
			 */
			@Override
			public Object getValueAt(int row, int column) {
				return mServices.get(row);
			}

			@SuppressWarnings("synthetic-access")
			private void deleteValueAt(int[] rows) {
				// The model indices are sorted ascending in place and removed from the highest
				// down, so earlier removals never shift indices still waiting to be removed.
				// Example: rows {3, 1} become {1, 3}; row 3 is removed first, and index 1 still
				// points at the intended account. Each removal fires its own delete event.
				Arrays.sort(rows);

				for (int index = rows.length - 1; index >= 0; --index) {
					mServices.remove(rows[index]);
					fireTableRowsDeleted(rows[index], rows[index]);
				}
			}

			@SuppressWarnings("synthetic-access")
			private void addValueAt(BUC_TAuth service, int row) {
				mServices.add(row, service);
				fireTableRowsInserted(row, row);
			}

			@SuppressWarnings("synthetic-access")
			private void setValueAt(BUC_TAuth service, int row) {
				mServices.set(row, service);
				fireTableRowsUpdated(row, row);
			}

			@SuppressWarnings("synthetic-access")
			private int indexOf(BUC_TAuth service) {
				return mServices.indexOf(service);
			}
		}

		/**
		 * Supplies row icons and caches one adapted icon per protocol code, so each logo is
		 * wrapped only once for all rows that share it.
		 */
		private class AccountIconProvider implements BG_IIconProvider<BUC_TAuth> {
			/**
			 * Built from the ODRIVE logo and returned by getPrototypeIcon as the representative
			 * icon for this provider.
			 */
			private Icon mPrototypeIcon;
			private Hashtable<String, Icon> mIcons;

			public AccountIconProvider() {
				super();

				mPrototypeIcon = new StorageIconAdapter(getIconFromProtocol("ODRIVE"));
				mIcons = new Hashtable<>();
			}

			/**
			 * A code seen for the first time is wrapped and stored. An unknown code throws from
			 * getIconFromProtocol before anything is cached, so the exception repeats each time
			 * that row is painted.
			 */
			@Override
			public Icon getIcon(BUC_TAuth service) {
				String protocol = service.getProtocol();
				Icon icon = mIcons.get(protocol);

				if (icon == null) {
					icon = new StorageIconAdapter(getIconFromProtocol(protocol));
					mIcons.put(protocol, icon);
				}

				return icon;
			}

			@Override
			public Icon getPrototypeIcon() {
				return mPrototypeIcon;
			}

			/**
			 * Draws the logo at half size on a white rounded tile with a soft shadow. The reported
			 * size is half the logo plus a 4-pixel border on each side: a 48 by 48 logo gives a 32
			 * by 32 icon.
			 */
			private class StorageIconAdapter implements Icon {
				private Icon mDelegate;

				public StorageIconAdapter(Icon delegate) {
					super();

					mDelegate = delegate;
				}

				@Override
				public void paintIcon(Component component, Graphics _graphics, int x, int y) {
					// Drawing uses a copy of the Graphics so the translation, hints and scaling
					// below do not leak to the caller; the finally block disposes that copy even
					// if painting throws.
					Graphics2D graphics = (Graphics2D)_graphics.create();

					try {
						/*
						 * Half-pixel offset for Quartz rendering.
						 */
						if (BG_TSystem.QUARTZ_RENDERING) {
							graphics.translate(-0.5, -0.5);
						}

						/*
						 * Enable anti-aliasing.
						 */
						Object RENDERING_HINT_VALUE = RenderingHints.VALUE_ANTIALIAS_ON;
						graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RENDERING_HINT_VALUE);

						/*
						 * Paint shadow effect.
						 */
						int arc = 13;

						// Three translucent rounded rectangles, each narrower or shorter than the
						// last, build the shadow before the white tile. Trace for a 32 by 32 icon
						// at (x, y): 32x32 with arc 13, then 30x31 with arc 11 from x+1, then
						// 30x30 with arc 9 at a stronger alpha, then the white tile 28x28 with arc
						// 7 at (x+2, y+1).
						int iconWidth = getIconWidth();
						int iconHeight = getIconHeight();

						graphics.setColor(new Color(0, 0, 0, 16));
						graphics.fillRoundRect(x, y, iconWidth, iconHeight, arc, arc);
						++x;
						iconWidth -= 2;
						--iconHeight;
						arc -= 2;

						graphics.setColor(new Color(0, 0, 0, 16));
						graphics.fillRoundRect(x, y, iconWidth, iconHeight, arc, arc);
						--iconHeight;
						arc -= 2;

						graphics.setColor(new Color(0, 0, 0, 64));
						graphics.fillRoundRect(x, y, iconWidth, iconHeight, arc, arc);
						++x;
						++y;
						iconWidth -= 2;
						iconHeight -= 2;
						arc -= 2;

						graphics.setColor(Color.WHITE);
						graphics.fillRoundRect(x, y, iconWidth, iconHeight, arc, arc);

						/*
						 * Paint icon.
						 */
						x += 2;
						// Together with the earlier shifts, the logo origin ends 4 pixels right of
						// and 3 pixels below the original (x, y), which is 2 pixels inside the
						// white tile.
						y += 2;

						// Scaling by 0.5 halves the logo, so its origin is doubled to land at the
						// intended device position after scaling. A 48-pixel logo then covers 24
						// pixels, centred in the 28-pixel tile with 2 pixels on each side.
						graphics.scale(0.5, 0.5);
						mDelegate.paintIcon(component, graphics, 2 * x, 2 * y);
					} finally {
						graphics.dispose();
					}
				}

				/**
				 * Half the logo width plus the 4-pixel border on both sides; integer division
				 * drops the odd pixel of an odd width.
				 */
				@Override
				public int getIconWidth() {
					return mDelegate.getIconWidth() / 2 + 4 + 4;
				}

				@Override
				public int getIconHeight() {
					return mDelegate.getIconHeight() / 2 + 4 + 4;
				}
			}
		}

		/**
		 * Supplies the row title and the sort key used by the table's comparator.
		 */
		private class AccountNameFormatter implements BG_IFormatter<BUC_TAuth> {
			@Override
			public String getString(BUC_TAuth service) {
				return service.getName();
			}
		}

		/**
		 * Shows the provider name under the account; it throws for an unknown protocol code, as
		 * getNameFromProtocol does.
		 */
		private class AccountProtocolFormatter implements BG_IFormatter<BUC_TAuth> {
			@Override
			public String getString(BUC_TAuth service) {
				return getNameFromProtocol(service.getProtocol());
			}
		}

		/**
		 * Contract between ConfigPanel and the right-hand view. isDirty reports unsaved edits,
		 * requestCommit asks the user and returns false when the current account must stay
		 * selected, and getService returns the account as it stands after any save.
		 */
		private abstract class AbstractServiceDetailsPanel extends JPanel {
			public abstract void setService(BUC_TAuth account);

			public abstract BUC_TAuth getService();

			public abstract boolean isDirty();

			public abstract boolean requestCommit(boolean allowCancel);
		}

		/**
		 * Edits the name and description of one account, plus the default region for S3 accounts,
		 * which is stored in the account's User field. Edits stay in the text fields until
		 * requestCommit writes a clone of the account to the server.
		 */
		private class DefaultServiceDetailsPanel extends AbstractServiceDetailsPanel {
			/**
			 * The account last loaded or saved; isDirty compares the text fields against it, and a
			 * successful save replaces it with the updated clone.
			 */
			private BUC_TAuth mService;
			private JLabel mServiceType;
			private BG_TLabel mServiceTypeLabel;
			private JTextField mName;
			@SuppressWarnings("synthetic-access")
			private JTextArea mDescription;
			private JTextField mDefaultRegion;
			private BG_TLabel mDefaultRegionLabel;
			private BG_TButton mAuthenticateButton;
			@SuppressWarnings("synthetic-access")
			private BG_TPageBox mS3OptionsContainer;

			public DefaultServiceDetailsPanel() {
				super();

				setOpaque(false);
				setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

				/*
				 * Create components.
				 */
				mServiceType = new JLabel();

				mServiceTypeLabel = new BG_TLabel(Loc.translate("cfsupl.label.provider"));
				// The provider label starts with a blank warning tooltip; setService replaces it
				// for ODRIVE accounts and then shows the warning.
				mServiceTypeLabel.setWarningToolTipText(" ");

				mName = new BG_TTextField(10);
				mDescription = new JTextArea(5, 10);
				mDescription.setLineWrap(true);
				mDescription.setWrapStyleWord(true);
				mDefaultRegion = new BG_TTextField(10);

				mDefaultRegionLabel = new BG_TLabel(Loc.translate("cfsupl.label.defaultregion"));
				// The warning on the region label appears only when setService finds an S3 account
				// with no stored region.
				mDefaultRegionLabel.setWarningToolTipText(Loc.translate("cfsupl.tooltip.nodefaultregion"));

				mAuthenticateButton = new BG_TButton(new AuthenticateAction());

				BG_TTextAreaScrollPane descriptionScrollPane = new BG_TTextAreaScrollPane(mDescription);

				/*
				 * Layout components.
				 */
				setLayout(new BG_TPageBoxLayout());

				BG_TParameterBox topControlPanel = new BG_TParameterBox();
				topControlPanel.add(Box.createHorizontalGlue());
				topControlPanel.add(mAuthenticateButton);

				BG_TParameterGroup physicalParameters = new BG_TParameterGroup(true);

				// The browse button opens the region picker, which writes the chosen region
				// straight into mDefaultRegion; it is not focusable, so tabbing skips it.
				JButton openRegionChooserButton = new JButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
				openRegionChooserButton.setUI(new BG_TIconButtonUI());
				openRegionChooserButton.setFocusable(false);
				openRegionChooserButton.addActionListener(new SelectRegionAction(mDefaultRegion));
				BG_TTextFieldPane defaultRegionTextFieldPane = new BG_TTextFieldPane(mDefaultRegion);
				defaultRegionTextFieldPane.addButton(openRegionChooserButton);
				
				mS3OptionsContainer = new BG_TPageBox();
				
				mS3OptionsContainer.add(BG_TParameterSeparator.createGradientSeparator());
				mS3OptionsContainer.add(new BG_TParameterContainer(physicalParameters, defaultRegionTextFieldPane, mDefaultRegionLabel, 1));
				// The region row stays hidden until setService is given an S3 account.
				mS3OptionsContainer.setVisible(false);
				
				add(new BG_TParameterContainer(physicalParameters, mServiceType, mServiceTypeLabel, 1));
				add(new BG_TParameterContainer(physicalParameters, mName, new JLabel(Loc.translate("cfsupl.label.accountname")), 1));
				add(new BG_TParameterContainer(physicalParameters, descriptionScrollPane, new JLabel(Loc.translate("cfsupl.label.description")), 1));
				add(mS3OptionsContainer);
				add(Box.createVerticalStrut(23));
				add(topControlPanel);
			}

			/**
			 * Fills the fields from the account; for S3 the User field is shown as the default
			 * region, and the region label warns when it is null or empty.
			 */
			@Override
			public void setService(BUC_TAuth service) {
				if (service != null) {
					mServiceType.setText(getNameFromProtocol(service.getProtocol()));
					mName.setText(service.getName());
					mDescription.setText(service.getDescription());
					
					// Each selection builds a new panel, so the ODRIVE warning set below never has
					// to be cleared for other protocols.
					if ("S3".equals(service.getProtocol())) {
						mDefaultRegion.setText(service.getUser());
						String defaultRegion = service.getUser();
						mDefaultRegionLabel.setWarningVisible(defaultRegion == null || defaultRegion.isEmpty());
					} else if ("ODRIVE".equals(service.getProtocol())) {
						mServiceTypeLabel.setWarningToolTipText(Loc.translate("cfsupl.tooltip.onedrive.personal.outdated"));
						mServiceTypeLabel.setWarningVisible(true);
					}
				}

				// With a null account the fields keep whatever text they had and are only
				// disabled, and the region row is hidden.
				mServiceType.setEnabled(service != null);
				mName.setEnabled(service != null);
				mDescription.setEnabled(service != null);
				mAuthenticateButton.setEnabled(service != null);
				mS3OptionsContainer.setVisible((service != null && "S3".equals(service.getProtocol())));
				// mService is assigned after the fields are filled, so the next isDirty call
				// compares against exactly the values just loaded.
				mService = service;
			}

			@Override
			public BUC_TAuth getService() {
				return mService;
			}

			/**
			 * Returns true straight away when there is nothing to save. Otherwise a modal prompt
			 * offers Yes, No and, if allowCancel is true, Cancel.
			 */
			@Override
			public boolean requestCommit(boolean allowCancel) {
				if (!isDirty()) {
					return true;
				}

				Window parentWindow = SwingUtilities.getWindowAncestor(this);
				BG_TSaveChangesAlertDialog dialog = new BG_TSaveChangesAlertDialog(parentWindow);
				dialog.setModal(true);
				dialog.setMessage(Loc.translate("cfsupl.message.savechanges", mService.getName(), getNameFromProtocol(mService.getProtocol())));
				dialog.setInfo(Loc.translate("cfsupl.info.savechanges"));

				// With allowCancel false the Cancel button is hidden and disabled, leaving Yes or
				// No as the only answers.
				if (!allowCancel) {
					dialog.getCancelButton().setVisible(false);
					dialog.getCancelButton().setEnabled(false);
				}

				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);

				if (BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
					boolean canceled = false;

					// Yes builds a clone carrying the edited fields, so mService keeps the stored
					// values until the server accepts the change; the region is copied only for S3
					// accounts.
					BUC_TAuth service = mService.clone();
					service.setDescription(mDescription.getText());
					service.setName(mName.getText());
					if ("S3".equals(mService.getProtocol())) {
						service.setUser(mDefaultRegion.getText());
					}
					
					BUC_TAuth updatedService = service;

					try {
						// UpdateAuth is keyed by the old name because the name itself may have
						// been edited. Example: renaming "A" to "B" calls UpdateAuth("A", clone
						// named "B"). On failure the error is shown and false keeps the selection
						// on this account.
						getBUCProxy().UpdateAuth(mService.getName(), updatedService, null);
						mService =updatedService;
					} catch (Exception exception) {
						exception.printStackTrace();
						Msg.error(this, Loc.translate("cfsupl.message.updateaccountfailed"), exception);
						canceled = true;
					}

					if (canceled) {
						return false;
					}
				} else if (BG_TOptionPane.Option.NO.equals(dialog.getOption())) {
					// No reloads the fields from the unchanged mService, discarding the edits, and
					// true lets the selection move on.
					setService(mService);
				} else {
					// Cancel, or closing the prompt without an answer, returns false so the caller
					// keeps the current account selected.
					return false;
				}

				return true;
			}

			@Override
			public boolean isDirty() {
				// A null User is compared as an empty string, and the region only counts for S3
				// accounts. Example: an S3 account with User null and an empty region field is not
				// dirty, but typing a region into that field makes it dirty.
				String defaultRegion = mService.getUser();
				if(defaultRegion == null) {
					defaultRegion = "";
				}
				if (mService == null) {
					return false;
				}
				if (!mName.getText().equals(mService.getName())) {
					return true;
				}
				if (!mDescription.getText().equals(mService.getDescription())) {
					return true;
				}
				if(!mDefaultRegion.getText().equals(defaultRegion) && "S3".equals(mService.getProtocol())) {
					return true;
				}

				return false;
			}

			/**
			 * Opens the re-authentication dialog for the shown account by protocol: S3 gets the
			 * key dialog, ODRIVE and O4B the OneDrive dialog, GDv3 the app-auth dialog, and every
			 * other code the code-entry dialog. Each dialog is modal, so setVisible returns only
			 * after it closes.
			 */
			private class AuthenticateAction extends AbstractAction {
				public AuthenticateAction() {
					/*
					 * Setup properties.
					 */
					putValue(Action.NAME, Loc.translate("cfsupl.button.openauthenticatedialog"));
				}

				@SuppressWarnings("synthetic-access")
				@Override
				public void actionPerformed(ActionEvent event) {
					Window parentWindow = SwingUtilities.getWindowAncestor(GetConfigPanel());

					String protocol = mService.getProtocol();
					// Each branch packs the dialog and then uses the packed size as the minimum,
					// so the dialog cannot be shrunk below its laid-out content.
					if ("S3".equals(protocol)) {
						IdAndSecretAuthenticateDialog dialog = new IdAndSecretAuthenticateDialog(parentWindow, mService);
						dialog.pack();
						dialog.setMinimumSize(dialog.getSize());
						dialog.setLocationRelativeTo(null);
						dialog.setVisible(true);
						
						// The key dialog writes the new region into this same account object
						// before its server call, and copying it into the field keeps the field
						// equal to mService, so this step alone does not make the panel dirty.
						if (BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
							mDefaultRegion.setText(dialog.getDefaultRegion());
						}
					} else if ("ODRIVE".equals(protocol) || "O4B".equals(protocol)) {
						OneDriveLoginDialog dialog = new OneDriveLoginDialog(parentWindow, mService);
						dialog.pack();
						dialog.setMinimumSize(dialog.getSize());
						dialog.setLocationRelativeTo(null);
						dialog.setVisible(true);
					} else if ("GDv3".equals(protocol)) {
						GDriveLoginDialog dialog = new GDriveLoginDialog(parentWindow, mService);
						dialog.pack();
						dialog.setMinimumSize(dialog.getSize());
						dialog.setLocationRelativeTo(null);
						dialog.setVisible(true);
					} else {
						DefaultAuthenticateDialog dialog = new DefaultAuthenticateDialog(parentWindow, mService);
						dialog.pack();
						dialog.setMinimumSize(dialog.getSize());
						dialog.setLocationRelativeTo(null);
						dialog.setVisible(true);
					}
				}
			}
		}

		/**
		 * Read-only placeholder showing centred grey text at 1.5 times the default font size. It
		 * holds no account and is never dirty, so commit never reaches its requestCommit, which
		 * refuses.
		 */
		private class InfoDetailsPanel extends AbstractServiceDetailsPanel {
			@SuppressWarnings({
					"synthetic-access",
					"deprecation"
			})
			public InfoDetailsPanel(String message) {
				super();

				setOpaque(false);
				setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

				JTextPane infoTextPane = new JTextPane();
				infoTextPane.setOpaque(false);
				infoTextPane.setForeground(Color.GRAY);
				infoTextPane.setText(message);
				infoTextPane.setFont(infoTextPane.getFont().deriveFont(infoTextPane.getFont().getSize2D() * 1.5f));

				// Centring is applied as a paragraph attribute over the whole document after the
				// text has been set, so the attribute range covers the full message.
				SimpleAttributeSet center = new SimpleAttributeSet();
				StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
				StyledDocument doc = infoTextPane.getStyledDocument();
				doc.setParagraphAttributes(0, doc.getLength(), center, false);

				setLayout(new BG_TPageBoxLayout());
				add(Box.createVerticalGlue());
				add(infoTextPane);
				add(Box.createVerticalGlue());
				add(Box.createVerticalGlue());
			}

			@Override
			public void setService(BUC_TAuth service) {
				// Do nothing
			}

			@Override
			public BUC_TAuth getService() {
				return null;
			}

			@Override
			public boolean isDirty() {
				return false;
			}

			@Override
			public boolean requestCommit(boolean allowCancel) {
				return false;
			}
		}

		/**
		 * Drives the details area from the table selection and protects unsaved edits: when the
		 * current panel is dirty, the switch is put on hold and the save prompt runs later.
		 */
		private class ListSelectionHandler implements ListSelectionListener {
			/**
			 * Set while the handler itself restores the previous row, so that programmatic
			 * selection is not taken for a user change and does not open another prompt.
			 */
			private boolean mIgnoreEvents = false;

			public ListSelectionHandler() {
				super();
			}

			@Override
			public void valueChanged(ListSelectionEvent event) {
				// Intermediate events from a drag or a multi-step change are skipped; only the
				// final selection is handled.
				if (event.getValueIsAdjusting()) {
					return;
				}

				if (mIgnoreEvents) {
					return;
				}

				// The table already shows the new row, but the old panel stays in place until the
				// deferred prompt is answered.
				if (mDetailsPanel != null && mDetailsPanel.isDirty()) {
					requestCommitLater();
					return;
				}

				updateService();
				updateButtons();
			}

			private void updateService() {
				BUC_TAuth service = null;
				int[] rows = mServicesTable.getSelectedRows();

				// Exactly one selected row yields its account; no selection gives null, which
				// setService turns into an info panel.
				if (rows.length == 1) {
					// Selected rows are view indices, so they are converted before the model's
					// getValueAt.
					service = (BUC_TAuth)mServicesTable.getModel().getValueAt(mServicesTable.convertToModel(rows[0]), 0);
				}

				setService(service);
			}

			@SuppressWarnings("synthetic-access")
			private void requestCommitLater() {
				// Captured now so the deferred prompt concerns the panel that actually holds the
				// edits.
				final AbstractServiceDetailsPanel oldDetailsPanel = mDetailsPanel;

				// invokeLater runs the modal prompt only after the current selection event has
				// finished being dispatched.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						BUC_TAuth oldService = oldDetailsPanel.getService();
						boolean cancel = !oldDetailsPanel.requestCommit(true);

						// On Cancel the old account's row is selected again with events ignored,
						// so the old panel and its unsaved edits stay in place. If that account is
						// no longer in the model or has no view row, nothing is reselected.
						if (cancel) {
							int modelIndex = mServicesTableModel.indexOf(oldDetailsPanel.getService());

							if (modelIndex != -1) {
								int viewIndex = mServicesTable.convertToView(modelIndex);

								if (viewIndex != -1) {
									mIgnoreEvents = true;

									try {
										mServicesTable.getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
									} finally {
										mIgnoreEvents = false;
									}
								}
							}
						} else {
							// On Yes or No the old row is rewritten with the panel's current
							// account, which is the saved clone after Yes and the same object
							// after No, and then the newly selected row's details are shown.
							int modelIndex = mServicesTableModel.indexOf(oldService);

							if (modelIndex != -1) {
								BUC_TAuth newService = mDetailsPanel.getService();
								mServicesTableModel.setValueAt(newService, modelIndex);
							}

							updateService();
							updateButtons();
						}
					}
				});
			}
		}

		private class RemoveServiceAction extends AbstractAction {
			public RemoveServiceAction() {
				super();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				JButton removeButton = mAddRemovePane.getRemoveButton();
				// Does nothing unless the Remove button could be clicked, so the Delete key never
				// removes accounts the button would not.
				if (removeButton.isVisible() && removeButton.isEnabled()) {
					removeButton.doClick();
				}
			}
		}

		/**
		 * Confirms, deletes each selected account on the server and then removes the successful
		 * ones from the model. Only a zero result from either confirmation continues; any other
		 * value returns before anything is deleted.
		 */
		private class RemoveServiceActionHandler implements ActionListener {
			public RemoveServiceActionHandler() {
				super();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				int[] selectedRows = mServicesTable.getSelectedRows();

				if (selectedRows.length == 0) {
					return;
				}

				// A single row gets a prompt naming the account; several rows get a generic plural
				// prompt.
				if (selectedRows.length == 1) {
					BUC_TAuth account = (BUC_TAuth)mServicesTable.getModel().getValueAt(mServicesTable.convertToModel(selectedRows[0]), 0);
					int option = Msg.yesc(ConfigPanel.this, Loc.translate("cfsupl.message.confirmremoveaccount", account.getName()), Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE"));
					if (option != 0) {
						return;
					}
				} else {
					int option = Msg.yesc(ConfigPanel.this, Loc.translate("cfsupl.message.confirmremoveaccounts"), Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE"));
					if (option != 0) {
						return;
					}
				}

				int[] rows = new int[selectedRows.length];

				for (int index = 0; index < selectedRows.length; ++index) {
					// The view index is converted for the server lookup on the next lines and for
					// the model deletion below.
					rows[index] = mServicesTable.convertToModel(selectedRows[index]);
					
					try {
						BUC_TAuth service = (BUC_TAuth)mServicesTable.getModel().getValueAt(rows[index], 0);
						// An O4B account's User field holds the id of its linked app-auth record,
						// as set by OneDriveLoginDialog.createAccount; that record is deleted
						// first, and only when the field is non-null.
						if("O4B".equals(service.getProtocol())) {
							String referencedServiceName = service.getUser();
							if(service.getUser() != null) {
								getBUCProxy().deleteAppAuth(referencedServiceName);
							}
						}
						getBUCProxy().DeleteAuth(service.getName());
					} catch (Exception exception) {
						// A failed server delete is reported, and its row stays in the table.
						exception.printStackTrace();
						Msg.error(ConfigPanel.this, exception.getLocalizedMessage(), exception);
						rows[index] = -1;
					}
				}

				// Rows that failed on the server were marked -1 and are filtered out here, so only
				// accounts deleted on the server leave the table.
				mServicesTableModel.deleteValueAt(Arrays.stream(rows).filter(row -> row >= 0).toArray());

				if (mServicesTable.getRowCount() > 0) {
					// Selects the row that moved into the first removed position, clamped to the
					// last row. Example: five rows with view row 4 selected; after deleting it
					// four rows remain, and min(3, 4) selects row 3.
					int index = Math.min(mServicesTable.getRowCount() - 1, selectedRows[0]);
					mServicesTable.ensureRowIsVisible(index);
					mServicesTable.getSelectionModel().setSelectionInterval(index, index);
				}
			}
		}

		/**
		 * Lets the user pick one of four providers, runs the matching modal dialog and puts the
		 * returned account at the top of the model.
		 */
		private class AddServiceActionHandler implements ActionListener {
			public AddServiceActionHandler() {
				super();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				/*
				 * Create dialog.
				 */
				Window parentWindow = SwingUtilities.getWindowAncestor(GetConfigPanel());
				String title = Loc.translate("cfsupl.title.addcloudstorageaccount");
				String type = Loc.translate("cfsupl.title.selectprovider");
				// The id, name and icon arrays are parallel and matched by index; O4B, the first
				// id, is preselected in the picker.
				String[] serviceIds = new String[]{
						"O4B",
						"GDv3",
						"BOX",
						"S3",
				};
				String[] serviceNames = new String[]{
						"OneDrive",
						"Google Drive",
						"Box",
						"Amazon S3",
				};
				Icon[] serviceIcons = new Icon[serviceIds.length];
				for (int index = 0; index < serviceIds.length; ++index) {
					String protocol = serviceIds[index];
					serviceIcons[index] = getIconFromProtocol(protocol);
				}
				// A null result means the picker was dismissed, and the action ends without
				// opening any dialog.
				String protocol = (String)BG_TListSelectionDialog.selectObject(parentWindow, title, type, serviceIds, serviceNames, serviceIcons, serviceIds[0]);
				BUC_TAuth account;

				if (protocol == null) {
					return;
				}

				// S3 gets the key wizard, O4B the OneDrive dialog, GDv3 the app-auth dialog, and
				// BOX falls through to the code-based DefaultLoginDialog.
				if ("S3".equals(protocol)) {
					IdAndSecretLoginDialog dialog = new IdAndSecretLoginDialog(parentWindow, protocol);
					dialog.pack();
					dialog.setMinimumSize(dialog.getSize());
					dialog.setLocationRelativeTo(null);
					dialog.setVisible(true);
					account = dialog.getAccount();
				} else if ("ODRIVE".equals(protocol) || "O4B".equals(protocol)) {
					OneDriveLoginDialog dialog = new OneDriveLoginDialog(parentWindow, protocol);
					dialog.pack();
					dialog.setMinimumSize(dialog.getSize());
					dialog.setLocationRelativeTo(null);
					dialog.setVisible(true);
					account = dialog.getAccount();
				} else if ("GDv3".equals(protocol)) {
					GDriveLoginDialog dialog = new GDriveLoginDialog(parentWindow, protocol);
					dialog.pack();
					dialog.setMinimumSize(dialog.getSize());
					dialog.setLocationRelativeTo(null);
					dialog.setVisible(true);
					account = dialog.getAccount();
				} else {
					DefaultLoginDialog dialog = new DefaultLoginDialog(parentWindow, protocol);
					dialog.pack();
					dialog.setMinimumSize(dialog.getSize());
					dialog.setLocationRelativeTo(null);
					dialog.setVisible(true);
					account = dialog.getAccount();
				}

				// A null account means the dialog was cancelled or creation failed. The new row is
				// model index 0; converting it to a view index selects it under any sort, and that
				// selection opens its details panel.
				if (account != null) {
					int modelIndex = 0;
					mServicesTableModel.addValueAt(account, modelIndex);
					int viewIndex = mServicesTable.convertToView(modelIndex);
					mServicesTable.getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
				}
			}
		}

		private class HelpAction extends AbstractAction {
			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				BG_THelpManager.getInstance().openContextHelp("ConfigCloudStorage");
			}
		}
	}

	/**
	 * Fills a text field with a region picked from the server's list; used by the details panel
	 * and both S3 dialogs.
	 */
	private class SelectRegionAction extends AbstractAction {
		private JTextField mTextField;

		public SelectRegionAction(JTextField textField) {
			super();

			mTextField = textField;
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public void actionPerformed(ActionEvent event) {
			List<String> regions;

			try {
				// A failed list call is printed and replaced by an empty list, so the picker still
				// opens but with no choices.
				regions = getBUCProxy().listAWSRegions();
			} catch (Exception exception) {
				exception.printStackTrace();
				regions = new ArrayList<>();
			}

			Window parentWindow = SwingUtilities.getWindowAncestor(mTextField);
			BG_TTableSelectionDialog selectionDialog = new BG_TTableSelectionDialog(parentWindow, Loc.translate("cfsupl.column.region"), new BG_TDefaultFormatter());
			selectionDialog.setTitle(Loc.translate("applications.title.SELECT"));
			selectionDialog.setMessage(Loc.translate("cfsupl.message.selectregion"));
			selectionDialog.setValues(regions);
			selectionDialog.setVisible(true);

			/*
			 * Process selection.
			 */
			List<String> regionsList = selectionDialog.getSelectedValues();
			// Only a single selected region is copied, after which focus returns to the field;
			// zero or several selections leave the text unchanged.
			if (regionsList != null && regionsList.size() == 1) {
				String region = regionsList.get(0);
				mTextField.setText(region);
				mTextField.requestFocusInWindow();
			}
		}
	}

	/**
	 * Re-authenticates an existing account with a pasted code. The constructor opens an auth
	 * context for the account's protocol, the sign-in button opens the context's URL, and Yes
	 * validates the code before UpdateAuth sends the account together with that context. The
	 * context is freed on both Yes and Cancel.
	 */
	private class DefaultAuthenticateDialog extends BG_TOptionDialog {
		private AuthenticatePanel mAuthenticatePanel;
		/**
		 * Auth context from getAuthCtx; it holds at least the "url" entry read by LoginAction.
		 */
		private Hashtable<String, Object> mSession;
		private BUC_TAuth mAccount;

		public DefaultAuthenticateDialog(Window owner, BUC_TAuth account) {
			super(owner);

			setModal(true);
			setTitle(Loc.translate("cfsupl.title.authenticatecloudstorageaccount"));

			// mAccount must be set before AuthenticatePanel is created, because the panel reads
			// its protocol during construction.
			mAccount = account;

			mAuthenticatePanel = new AuthenticatePanel();
			setContent(mAuthenticatePanel);

			getYesButton().setText(Loc.translate("cfsupl.button.authenticate"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			try {
				String protocol = account.getProtocol();
				// A failed request is only printed and leaves mSession null.
				mSession = CFS_TCloudStorageServices.this.getBUCProxy().getAuthCtx(protocol);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			pack();
		}

		@Override
		public void pack() {
			super.pack();

			/*
			 * double pack
			 */
			super.pack();
		}

		/**
		 * A blank or whitespace-only code is rejected with an error and the dialog stays open. A
		 * code is validated against the server at most once, because the panel caches a success.
		 */
		@Override
		public void yes() {
			String token = mAuthenticatePanel.getToken();

			if (token != null && !token.trim().isEmpty()) {
				boolean canceled = false;

				if (!mAuthenticatePanel.isTokenValidated()) {
					boolean valid = mAuthenticatePanel.validateToken();

					if (!valid) {
						Msg.err(this, Loc.translate("cfsupl.message.codenotvalid"), Loc.translate("cfsupl.info.codenotvalid"));
						canceled = true;
					}
				}

				if (canceled) {
					return;
				}
			} else {
				Msg.err(this, Loc.translate("cfsupl.message.completecodefield"), Loc.translate("cfsupl.info.coderequired"));
				return;
			}

			// Once the code is valid the account is updated with the context; a failure is
			// reported, yet the context is still freed and the dialog still closes through
			// super.yes.
			try {
				CFS_TCloudStorageServices.this.getBUCProxy().UpdateAuth(mAccount.getName(), mAccount, mSession);
			} catch (Exception exception) {
				exception.printStackTrace();
				Msg.exerr(this, Loc.translate("cfsupl.message.updateaccountfailed"), exception.getLocalizedMessage(), exception);
			}

			try {
				CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			super.yes();
		}

		@Override
		public void cancel() {
			// Frees the context only if one was obtained, and clears the field so the same context
			// is not freed twice.
			if (mSession != null) {
				try {
					CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
					mSession = null;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			super.cancel();
		}

		/**
		 * GDRIVE uses the code-only wording; every other protocol gets the wording that also
		 * accepts a URL.
		 */
		private String getAuthenticateMessageFromType(String type) {
			String name = getNameFromProtocol(type);

			if ("GDRIVE".equals(type)) {
				return Loc.translate("cfsupl.message.authenticate.copycode", name);
			} else {
				return Loc.translate("cfsupl.message.authenticate.copycodeorurl", name);
			}
		}

		/**
		 * Same GDRIVE split as the message above, here for the hint shown with the code field.
		 */
		private String getCodeInfoFromType(String type) {
			String name = getNameFromProtocol(type);

			if ("GDRIVE".equals(type)) {
				return Loc.translate("cfsupl.info.entercodehere", name);
			} else {
				return Loc.translate("cfsupl.info.entercodeorurlhere", name);
			}
		}

		/**
		 * Opens the "url" entry of the auth context in the browser; any error, including a missing
		 * context, is only printed.
		 */
		private class LoginAction extends AbstractAction {
			public LoginAction() {
				super(Loc.translate("cfsupl.button.signin"));
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					BGUtilities.OpenURL((String)mSession.get("url"));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

		/**
		 * Code entry page of the dialog; mTokenValidated records that one server validation has
		 * succeeded.
		 */
		private class AuthenticatePanel extends BG_TPageBox {
			private BG_TTextField mToken;
			private boolean mTokenValidated;

			public AuthenticatePanel() {
				super();

				mToken = new BG_TTextField(32);
				mToken.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mTokenValidated = false;

				String protocol = mAccount.getProtocol();

				BG_TParameterBox iconPanel = new BG_TParameterBox();
				iconPanel.add(Box.createHorizontalGlue());
				iconPanel.add(new JLabel(getIconFromProtocol(protocol)));
				iconPanel.add(Box.createHorizontalGlue());

				BG_TInfoPane codePane = new BG_TInfoPane(mToken, getCodeInfoFromType(protocol));

				BG_TButton loginButton = new BG_TButton(new LoginAction());

				BG_TParameterBox buttonPanel = new BG_TParameterBox();
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(loginButton);
				buttonPanel.add(Box.createHorizontalGlue());

				JTextArea welcomeMessage = new JTextArea(getAuthenticateMessageFromType(protocol));
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				BG_TParameterGroup iconParameter = new BG_TParameterGroup(true);
				BG_TParameterGroup codeParameter = new BG_TParameterGroup(true);

				add(new BG_TParameterContainer(iconParameter, iconPanel, null, 1));
				add(new BG_TParameterContainer(iconParameter, welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(iconParameter, buttonPanel, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(codeParameter, codePane, new JLabel(Loc.translate("cfsupl.label.code")), 1));
			}

			public String getToken() {
				return mToken.getText();
			}

			public boolean isTokenValidated() {
				return mTokenValidated;
			}

			/**
			 * Returns true at once after an earlier success. Otherwise success is judged only by
			 * validateAuthCode not throwing; an exception is printed and leaves the flag false.
			 */
			@SuppressWarnings("synthetic-access")
			public boolean validateToken() {
				if (mTokenValidated) {
					return true;
				}

				String token = getToken();

				try {
					CFS_TCloudStorageServices.this.getBUCProxy().validateAuthCode(mSession, token);
					mTokenValidated = true;
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				return mTokenValidated;
			}
		}
	}

	/**
	 * Replaces an S3 account's keys and default region. The constructor opens an auth context for
	 * the protocol. Yes checks the access key id, secret and region, validates them once against
	 * the server, and then writes them into the account object it was given before calling
	 * UpdateAuth.
	 */
	private class IdAndSecretAuthenticateDialog extends BG_TOptionDialog {
		private AuthenticatePanel mAuthenticatePanel;
		private Hashtable<String, Object> mSession;
		private BUC_TAuth mAccount;

		public IdAndSecretAuthenticateDialog(Window owner, BUC_TAuth account) {
			super(owner);

			setModal(true);
			setTitle(Loc.translate("cfsupl.title.authenticatecloudstorageaccount"));

			// mAccount is assigned before the panel is built, and the panel's constructor reads it
			// for the icon.
			mAccount = account;

			mAuthenticatePanel = new AuthenticatePanel(account);
			setContent(mAuthenticatePanel);

			getYesButton().setText(Loc.translate("cfsupl.button.authenticate"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			try {
				String protocol = account.getProtocol();
				mSession = CFS_TCloudStorageServices.this.getBUCProxy().getAuthCtx(protocol);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			pack();
		}
		
		/**
		 * Read by the details panel's AuthenticateAction after Yes to refresh its region field.
		 */
		public String getDefaultRegion() {
			return mAuthenticatePanel.getDefaultRegion();
		}

		@Override
		public void pack() {
			super.pack();

			/*
			 * double pack
			 */
			super.pack();
		}

		/**
		 * Each blank field stops with its own error, checked in the order id, secret, region; trim
		 * makes a whitespace-only value count as blank.
		 */
		@Override
		public void yes() {
			String accessKeyId = mAuthenticatePanel.getClientId();
			String secretAccessKey;
			String defaultRegion;

			if (accessKeyId != null && !accessKeyId.trim().isEmpty()) {
				secretAccessKey = mAuthenticatePanel.getClientSecret();

				if (secretAccessKey != null && !secretAccessKey.trim().isEmpty()) {
					defaultRegion = mAuthenticatePanel.getDefaultRegion();

					if (defaultRegion != null && !defaultRegion.trim().isEmpty()) {
						boolean canceled = false;

						if (!mAuthenticatePanel.isTokenValidated()) {
							boolean valid = mAuthenticatePanel.validateToken();

							if (!valid) {
								Msg.err(this, Loc.translate("cfsupl.message.accesskeysnotvalid"), Loc.translate("cfsupl.info.accesskeysnotvalid"));
								canceled = true;
							}
						}

						if (canceled) {
							return;
						}
					} else {
						Msg.err(this, Loc.translate("cfsupl.message.completeregion"), Loc.translate("cfsupl.info.required"));
						return;
					}
				} else {
					Msg.err(this, Loc.translate("cfsupl.message.completesecretaccesskey"), Loc.translate("cfsupl.info.required"));
					return;
				}
			} else {
				Msg.err(this, Loc.translate("cfsupl.message.completeaccesskeyid"), Loc.translate("cfsupl.info.required"));
				return;
			}
			
			// The keys are stored as one string joined by a semicolon, so id "K1" and secret "s2"
			// give "K1;s2"; the region goes into the User field. Both setters change the caller's
			// account object directly, before the server call.
			String tokenData = accessKeyId + ";" + secretAccessKey;
			mAccount.setTokenData(tokenData);
			mAccount.setUser(defaultRegion);
			
			try {
				CFS_TCloudStorageServices.this.getBUCProxy().UpdateAuth(mAccount.getName(), mAccount, mSession);
			} catch (Exception exception) {
				exception.printStackTrace();
				Msg.exerr(this, Loc.translate("cfsupl.message.updateaccountfailed"), exception.getLocalizedMessage(), exception);
			}

			try {
				CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			super.yes();
		}

		/**
		 * Releases the auth context once and clears the field, as in DefaultAuthenticateDialog.
		 */
		@Override
		public void cancel() {
			if (mSession != null) {
				try {
					CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
					mSession = null;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			super.cancel();
		}

		/**
		 * Key entry page; mValidated caches a successful server check of the id, secret and region
		 * together.
		 */
		private class AuthenticatePanel extends BG_TPageBox {
			private BG_TTextField mClientId;
			private BG_TTextField mClientSecret;
			private BG_TTextField mDefaultRegion;
			private boolean mValidated;

			public AuthenticatePanel(BUC_TAuth account) {
				super();

				mClientId = new BG_TTextField(32);
				mClientId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mClientSecret = new BG_TTextField(32);
				mClientSecret.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mDefaultRegion = new BG_TTextField(32);
				mDefaultRegion.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				
				JButton openRegionChooserButton = new JButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
				openRegionChooserButton.setUI(new BG_TIconButtonUI());
				openRegionChooserButton.setFocusable(false);
				openRegionChooserButton.addActionListener(new SelectRegionAction(mDefaultRegion));
				BG_TTextFieldPane defaultRegionTextFieldPane = new BG_TTextFieldPane(mDefaultRegion);
				defaultRegionTextFieldPane.addButton(openRegionChooserButton);

				mValidated = false;

				String protocol = mAccount.getProtocol();

				BG_TParameterBox iconPanel = new BG_TParameterBox();
				iconPanel.add(Box.createHorizontalGlue());
				iconPanel.add(new JLabel(getIconFromProtocol(protocol)));
				iconPanel.add(Box.createHorizontalGlue());

				JTextArea welcomeMessage = new JTextArea(Loc.translate("cfsupl.message.authenticate.provideidandsecret"));
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				BG_TParameterGroup iconParameter = new BG_TParameterGroup(true);
				BG_TParameterGroup secretsParameter = new BG_TParameterGroup(true);

				add(new BG_TParameterContainer(iconParameter, iconPanel, null, 1));
				add(new BG_TParameterContainer(iconParameter, welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(secretsParameter, mClientId, new JLabel(Loc.translate("cfsupl.label.accesskeyid")), 1));
				add(new BG_TParameterContainer(secretsParameter, mClientSecret, new JLabel(Loc.translate("cfsupl.label.secretaccesskey")), 1));
				add(new BG_TParameterContainer(secretsParameter, defaultRegionTextFieldPane, new JLabel(Loc.translate("cfsupl.label.defaultregion")), 1));
				// The region is prefilled from the account's User field, while the key fields
				// always start empty.
				mDefaultRegion.setText(account.getUser());
			}

			public String getClientId() {
				return mClientId.getText();
			}

			public String getClientSecret() {
				return mClientSecret.getText();
			}
			
			public String getDefaultRegion() {
				return mDefaultRegion.getText();
			}

			public boolean isTokenValidated() {
				return mValidated;
			}

			/**
			 * Builds the same semicolon-joined key string as yes and asks the server; the returned
			 * boolean is stored, and a true result is cached so later calls skip the server. An
			 * exception is printed and counts as invalid.
			 */
			@SuppressWarnings("synthetic-access")
			public boolean validateToken() {
				if (mValidated) {
					return true;
				}
				boolean validated = false;
				try {
					String clientId = getClientId();
					String clientSecret = getClientSecret();
					String tokenData = clientId+";"+clientSecret;
					String defaultRegion = getDefaultRegion();
					validated = CFS_TCloudStorageServices.this.getBUCProxy().validateS3AuthCode(mSession, tokenData, defaultRegion);
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				return (mValidated = validated);
			}
		}
	}

	/**
	 * Two-step creation wizard for code-based providers. The "authenticate" card takes and
	 * validates a code, the "details" card takes a name and description, and Yes either advances
	 * or creates the account depending on which step is done. The auth context from the
	 * constructor goes to CreateAuth and is freed when the dialog closes either way.
	 */
	private class DefaultLoginDialog extends BG_TOptionDialog {
		private String mType;
		private AuthenticatePanel mAuthenticatePanel;
		private DetailsPanel mDetailspDetailsPanel;
		private CardLayout mCardLayout;
		private Hashtable<String, Object> mSession;
		private BUC_TAuth mAccount;

		public DefaultLoginDialog(Window owner, String type) {
			super(owner);

			setModal(true);
			setTitle(getTitleFromType(type));

			// mType must be set before AuthenticatePanel and DetailsPanel are created, since both
			// read it in their constructors.
			mType = type;

			mAuthenticatePanel = new AuthenticatePanel();
			mDetailspDetailsPanel = new DetailsPanel();

			mCardLayout = new CardLayout();
			JPanel wizardPanel = new JPanel();
			wizardPanel.setLayout(mCardLayout);
			// CardLayout shows the first card added, "authenticate", until yes switches it.
			wizardPanel.add(mAuthenticatePanel, "authenticate");
			wizardPanel.add(mDetailspDetailsPanel, "details");

			setContent(wizardPanel);

			getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			try {
				mSession = CFS_TCloudStorageServices.this.getBUCProxy().getAuthCtx(mType);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			pack();
		}

		@Override
		public void pack() {
			super.pack();

			/*
			 * double pack
			 */
			super.pack();
		}

		/**
		 * The first press with a fresh code validates it: success moves to "details" and relabels
		 * the button Create, failure stays on "authenticate", and both return without closing. A
		 * later press finds the code validated and falls through to create the account.
		 */
		@Override
		public void yes() {
			String token = mAuthenticatePanel.getToken();

			if (token != null && !token.trim().isEmpty()) {
				if (!mAuthenticatePanel.isTokenValidated()) {
					boolean valid = mAuthenticatePanel.validateToken();

					if (!valid) {
						Msg.err(this, Loc.translate("cfsupl.message.codenotvalid"), Loc.translate("cfsupl.info.codenotvalid"));
						mCardLayout.show((Container)getContent(), "authenticate");
						getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					} else {
						mCardLayout.show((Container)getContent(), "details");
						getYesButton().setText(Loc.translate("applications.caption.CREATE"));
					}

					return;
				}
			} else {
				Msg.err(this, Loc.translate("cfsupl.message.completecodefield"), Loc.translate("cfsupl.info.coderequired"));
				return;
			}

			// Example: a validated code and the name "Team" lead to CreateAuth; a blank name
			// instead shows an error and keeps the dialog open on the details card.
			String accountName = mDetailspDetailsPanel.getAccountName();

			if (accountName != null && !accountName.trim().isEmpty()) {
				BUC_TAuth account = new BUC_TAuth();
				account.setProtocol(mType);
				account.setCreationDate(new Date());
				account.setName(mDetailspDetailsPanel.getAccountName());
				account.setDescription(mDetailspDetailsPanel.getDescription());

				// On a CreateAuth failure mAccount stays null, so the add handler inserts nothing,
				// yet the context is still freed and the dialog still closes.
				try {
					CFS_TCloudStorageServices.this.getBUCProxy().CreateAuth(account, mSession);
					mAccount = account;
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(this, Loc.translate("cfsupl.message.createaccountfailed"), exception.getLocalizedMessage(), exception);
				}
			} else {
				Msg.err(this, Loc.translate("cfsupl.message.completenamefield"), Loc.translate("cfsupl.info.informationequired"));
				return;
			}

			try {
				CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			super.yes();
		}

		/**
		 * Frees the context only if it exists and clears it, so it is never freed twice.
		 */
		@Override
		public void cancel() {
			if (mSession != null) {
				try {
					CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
					mSession = null;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			super.cancel();
		}

		/**
		 * Null until CreateAuth succeeds; the add handler inserts the account only when this is
		 * non-null.
		 */
		public BUC_TAuth getAccount() {
			return mAccount;
		}

		private String getTitleFromType(String type) {
			String name = getNameFromProtocol(type);
			return Loc.translate("cfsupl.title.addaccount", name);
		}

		/**
		 * GDRIVE uses the code-only sign-in wording; other protocols also allow a URL.
		 */
		private String getSignInMessageFromType(String type) {
			String name = getNameFromProtocol(type);

			if ("GDRIVE".equals(type)) {
				return Loc.translate("cfsupl.message.signin.copycode", name);
			} else {
				return Loc.translate("cfsupl.message.signin.copycodeorurl", name);
			}
		}

		private String getCodeInfoFromType(String type) {
			String name = getNameFromProtocol(type);

			if ("GDRIVE".equals(type)) {
				return Loc.translate("cfsupl.info.entercodehere", name);
			} else {
				return Loc.translate("cfsupl.info.entercodeorurlhere", name);
			}
		}

		private class LoginAction extends AbstractAction {
			public LoginAction() {
				super(Loc.translate("cfsupl.button.signin"));
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					BGUtilities.OpenURL((String)mSession.get("url"));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

		/**
		 * Same code page as in DefaultAuthenticateDialog, but built from mType and using sign-in
		 * wording instead of re-authentication wording.
		 */
		private class AuthenticatePanel extends BG_TPageBox {
			private BG_TTextField mToken;
			private boolean mTokenValidated;

			public AuthenticatePanel() {
				super();

				mToken = new BG_TTextField(32);
				mToken.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mTokenValidated = false;

				BG_TParameterBox iconPanel = new BG_TParameterBox();
				iconPanel.add(Box.createHorizontalGlue());
				iconPanel.add(new JLabel(getIconFromProtocol(mType)));
				iconPanel.add(Box.createHorizontalGlue());

				BG_TInfoPane codePane = new BG_TInfoPane(mToken, getCodeInfoFromType(mType));

				BG_TButton loginButton = new BG_TButton(new LoginAction());

				BG_TParameterBox buttonPanel = new BG_TParameterBox();
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(loginButton);
				buttonPanel.add(Box.createHorizontalGlue());

				JTextArea welcomeMessage = new JTextArea(getSignInMessageFromType(mType));
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				BG_TParameterGroup iconParameter = new BG_TParameterGroup(true);
				BG_TParameterGroup codeParameter = new BG_TParameterGroup(true);

				add(new BG_TParameterContainer(iconParameter, iconPanel, null, 1));
				add(new BG_TParameterContainer(iconParameter, welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(iconParameter, buttonPanel, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(codeParameter, codePane, new JLabel(Loc.translate("cfsupl.label.code")), 1));
			}

			public String getToken() {
				return mToken.getText();
			}

			public boolean isTokenValidated() {
				return mTokenValidated;
			}

			/**
			 * Caches a success so the second press of yes does not call the server again; success
			 * means validateAuthCode did not throw.
			 */
			@SuppressWarnings("synthetic-access")
			public boolean validateToken() {
				if (mTokenValidated) {
					return true;
				}

				String token = getToken();

				try {
					CFS_TCloudStorageServices.this.getBUCProxy().validateAuthCode(mSession, token);
					mTokenValidated = true;
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				return mTokenValidated;
			}
		}

		/**
		 * Collects the new account's name and description once access is granted; yes requires the
		 * name to be non-blank.
		 */
		private class DetailsPanel extends BG_TPageBox {
			private BG_TTextField mName;
			private JTextArea mDescription;

			public DetailsPanel() {
				super();

				mName = new BG_TTextField(25);
				mName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mDescription = new JTextArea(5, 10);
				mDescription.setLineWrap(true);
				mDescription.setWrapStyleWord(true);

				BG_TTextAreaScrollPane descriptionScrollPane = new BG_TTextAreaScrollPane(mDescription);

				BG_TParameterGroup itemParameters = new BG_TParameterGroup(true);

				JTextArea welcomeMessage = new JTextArea(Loc.translate("cfsupl.message.accessgrantedsuccessfully", getNameFromProtocol(mType)));
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				add(new BG_TParameterContainer(new BG_TParameterGroup(true), welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(itemParameters, mName, new JLabel(Loc.translate("cfsupl.label.accountname")), 1));
				add(new BG_TParameterContainer(itemParameters, descriptionScrollPane, new JLabel(Loc.translate("cfsupl.label.description")), 1));
				add(Box.createGlue());
			}

			public String getAccountName() {
				return mName.getText();
			}

			public String getDescription() {
				return mDescription.getText();
			}
		}
	}

	/**
	 * Creation wizard for S3 accounts. The first card takes the access key id, secret and region
	 * and validates them with validateS3AuthCode; the second takes a name and description. Yes
	 * then creates the account with the joined key string as token data and the region as User. A
	 * help button opens the S3 help topic.
	 */
	private class IdAndSecretLoginDialog extends BG_TOptionDialog {
		private String mType;
		private AuthenticatePanel mAuthenticatePanel;
		private DetailsPanel mDetailspDetailsPanel;
		private CardLayout mCardLayout;
		private Hashtable<String, Object> mSession;
		private BUC_TAuth mAccount;

		public IdAndSecretLoginDialog(Window owner, String type) {
			super(owner);

			setModal(true);
			setTitle(getTitleFromType(type));

			// mType must be set before the panels are created, because AuthenticatePanel reads it
			// for the icon and DetailsPanel for the provider name.
			mType = type;

			mAuthenticatePanel = new AuthenticatePanel();
			mDetailspDetailsPanel = new DetailsPanel();

			mCardLayout = new CardLayout();
			JPanel wizardPanel = new JPanel();
			wizardPanel.setLayout(mCardLayout);
			wizardPanel.add(mAuthenticatePanel, "authenticate");
			wizardPanel.add(mDetailspDetailsPanel, "details");

			setContent(wizardPanel);

			getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			getHelpButton().addActionListener(new HelpAction());
			getHelpButton().setVisible(true);

			try {
				mSession = CFS_TCloudStorageServices.this.getBUCProxy().getAuthCtx(mType);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			pack();
		}

		@Override
		public void pack() {
			super.pack();

			/*
			 * double pack
			 */
			super.pack();
		}

		/**
		 * Field order and one-time validation match IdAndSecretAuthenticateDialog, except that the
		 * first successful validation only switches to "details" and relabels Yes to Create.
		 */
		@SuppressWarnings("boxing")
		@Override
		public void yes() {
			String accessKeyId = mAuthenticatePanel.getClientId();
			String secretAccessKey;
			String regionName;

			if (accessKeyId != null && !accessKeyId.trim().isEmpty()) {
				secretAccessKey = mAuthenticatePanel.getClientSecret();

				if (secretAccessKey != null && !secretAccessKey.trim().isEmpty()) {
					regionName = mAuthenticatePanel.getDefaultRegion();

					if (regionName != null && !regionName.trim().isEmpty()) {
						if (!mAuthenticatePanel.isTokenValidated()) {
							boolean valid = mAuthenticatePanel.validateToken();

							if (!valid) {
								Msg.err(this, Loc.translate("cfsupl.message.accesskeysnotvalid"), Loc.translate("cfsupl.info.accesskeysnotvalid"));
								mCardLayout.show((Container)getContent(), "authenticate");
								getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
							} else {
								mCardLayout.show((Container)getContent(), "details");
								getYesButton().setText(Loc.translate("applications.caption.CREATE"));
							}

							return;
						}
					} else {
						Msg.err(this, Loc.translate("cfsupl.message.completeregion"), Loc.translate("cfsupl.info.required"));
						return;
					}
				} else {
					Msg.err(this, Loc.translate("cfsupl.message.completesecretaccesskey"), Loc.translate("cfsupl.info.required"));
					return;
				}
			} else {
				Msg.err(this, Loc.translate("cfsupl.message.completeaccesskeyid"), Loc.translate("cfsupl.info.required"));
				return;
			}

			// The keys and region are read again from the first card on this final press, so the
			// values stored are the ones that were validated.
			String accountName = mDetailspDetailsPanel.getAccountName();

			if (accountName != null && !accountName.trim().isEmpty()) {
				// Same semicolon-joined token string as in the authenticate dialog, for example
				// "K1;s2".
				String tokenData = accessKeyId + ";" + secretAccessKey;

				BUC_TAuth account = new BUC_TAuth();
				account.setProtocol(mType);
				account.setCreationDate(new Date());
				account.setName(mDetailspDetailsPanel.getAccountName());
				account.setDescription(mDetailspDetailsPanel.getDescription());
				account.setTokenData(tokenData);
				account.setUser(regionName);

				try {
					CFS_TCloudStorageServices.this.getBUCProxy().CreateAuth(account, mSession);
					mAccount = account;
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(this, Loc.translate("cfsupl.message.createaccountfailed"), exception.getLocalizedMessage(), exception);
				}
			} else {
				Msg.err(this, Loc.translate("cfsupl.message.completenamefield"), Loc.translate("cfsupl.info.informationequired"));
				return;
			}

			try {
				CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			super.yes();
		}

		/**
		 * Frees the context once and clears it, as the other dialogs do.
		 */
		@Override
		public void cancel() {
			if (mSession != null) {
				try {
					CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
					mSession = null;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			super.cancel();
		}

		public BUC_TAuth getAccount() {
			return mAccount;
		}

		private String getTitleFromType(String type) {
			String name = getNameFromProtocol(type);
			return Loc.translate("cfsupl.title.addaccount", name);
		}

		/**
		 * Same key page as IdAndSecretAuthenticateDialog's, except that the region starts empty
		 * because no account exists yet.
		 */
		private class AuthenticatePanel extends BG_TPageBox {
			private BG_TTextField mClientId;
			private BG_TTextField mClientSecret;
			private BG_TTextField mDefaultRegion;
			private boolean mValidated;

			public AuthenticatePanel() {
				super();

				mClientId = new BG_TTextField(32);
				mClientId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mClientSecret = new BG_TTextField(32);
				mClientSecret.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mDefaultRegion = new BG_TTextField(32);
				mDefaultRegion.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				
				JButton openRegionChooserButton = new JButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
				openRegionChooserButton.setUI(new BG_TIconButtonUI());
				openRegionChooserButton.setFocusable(false);
				openRegionChooserButton.addActionListener(new SelectRegionAction(mDefaultRegion));
				BG_TTextFieldPane defaultRegionTextFieldPane = new BG_TTextFieldPane(mDefaultRegion);
				defaultRegionTextFieldPane.addButton(openRegionChooserButton);

				mValidated = false;

				BG_TParameterBox iconPanel = new BG_TParameterBox();
				iconPanel.add(Box.createHorizontalGlue());
				iconPanel.add(new JLabel(getIconFromProtocol(mType)));
				iconPanel.add(Box.createHorizontalGlue());

				JTextArea welcomeMessage = new JTextArea(Loc.translate("cfsupl.message.login.provideidandsecret"));
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				BG_TParameterGroup iconParameter = new BG_TParameterGroup(true);
				BG_TParameterGroup secretsParameter = new BG_TParameterGroup(true);

				add(new BG_TParameterContainer(iconParameter, iconPanel, null, 1));
				add(new BG_TParameterContainer(iconParameter, welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(secretsParameter, mClientId, new JLabel(Loc.translate("cfsupl.label.accesskeyid")), 1));
				add(new BG_TParameterContainer(secretsParameter, mClientSecret, new JLabel(Loc.translate("cfsupl.label.secretaccesskey")), 1));
				add(new BG_TParameterContainer(secretsParameter, defaultRegionTextFieldPane, new JLabel(Loc.translate("cfsupl.label.defaultregion")), 1));
			}

			public String getClientId() {
				return mClientId.getText();
			}

			public String getClientSecret() {
				return mClientSecret.getText();
			}
			
			public String getDefaultRegion() {
				return mDefaultRegion.getText();
			}

			public boolean isTokenValidated() {
				return mValidated;
			}

			/**
			 * Caches a true result; a false result or an exception leaves mValidated false, so the
			 * next press asks the server again.
			 */
			@SuppressWarnings("synthetic-access")
			public boolean validateToken() {
				if (mValidated) {
					return true;
				}
				boolean validated = false;
				try {
					String clientId = getClientId();
					String clientSecret = getClientSecret();
					String tokenData = clientId+";"+clientSecret;
					String defaultRegion = getDefaultRegion();
					validated = CFS_TCloudStorageServices.this.getBUCProxy().validateS3AuthCode(mSession, tokenData, defaultRegion);
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				return (mValidated = validated);
			}
		}

		private class DetailsPanel extends BG_TPageBox {
			@SuppressWarnings("synthetic-access")
			private BG_TTextField mName;
			@SuppressWarnings("synthetic-access")
			private JTextArea mDescription;

			public DetailsPanel() {
				super();

				mName = new BG_TTextField(25);
				mName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mDescription = new JTextArea(5, 10);
				mDescription.setLineWrap(true);
				mDescription.setWrapStyleWord(true);

				BG_TTextAreaScrollPane descriptionScrollPane = new BG_TTextAreaScrollPane(mDescription);

				BG_TParameterGroup itemParameters = new BG_TParameterGroup(true);

				JTextArea welcomeMessage = new JTextArea(Loc.translate("cfsupl.message.accessgrantedsuccessfully", getNameFromProtocol(mType)));
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				add(new BG_TParameterContainer(new BG_TParameterGroup(true), welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(itemParameters, mName, new JLabel(Loc.translate("cfsupl.label.accountname")), 1));
				add(new BG_TParameterContainer(itemParameters, descriptionScrollPane, new JLabel(Loc.translate("cfsupl.label.description")), 1));
				add(Box.createGlue());
			}

			public String getAccountName() {
				return mName.getText();
			}

			public String getDescription() {
				return mDescription.getText();
			}
		}

		/**
		 * Opens the S3-specific help topic instead of the page's general one.
		 */
		private class HelpAction extends AbstractAction {
			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				BG_THelpManager.getInstance().openContextHelp("ConfigCloudStorageAmazonS3");
			}
		}
	}

	/**
	 * Adds or re-authenticates OneDrive accounts through three cards. ODRIVE accounts use the
	 * "auth" card, where a code is checked against an auth context. O4B uses the "appauth" card,
	 * where user, tenant, client id and secret are either signed in through a background worker
	 * that returns a refresh token or, in manual mode, validated together with a typed refresh
	 * token. The "details" card then collects a name and description for new accounts, and Yes
	 * creates or updates the account plus, for O4B, its linked app-auth record.
	 */
	private class OneDriveLoginDialog extends BG_TOptionDialog {
		private String mType;
		private BG_TButton mConfigureManuallyButton;
		private AuthenticatePanel mAuthenticatePanel;
		private AppAuthenticatePanel mAppAuthenticatePanel;
		private DetailsPanel mDetailsPanel;
		private CardLayout mCardLayout;
		/**
		 * The running sign-in, kept so cancel can interrupt it.
		 */
		private SignInWorker mSignInWorker;
		/**
		 * App-auth record linked from mOldAccount's User field; null when adding, for non-O4B
		 * accounts, or when no single record was found.
		 */
		private BUC_TAppAuth mReferencedAppAuth;
		/**
		 * Account being re-authenticated; null when adding, which makes yes choose createAccount
		 * over updateAccount.
		 */
		private BUC_TAuth mOldAccount;
		private BUC_TAuth mAccount;
		/**
		 * Auth context for the code flow; in this dialog it is obtained lazily by LoginAction.
		 */
		private Hashtable<String, Object> mSession;

		public OneDriveLoginDialog(Window owner, String type) {
			// Add mode: only the protocol code is known.
			this(owner, type, null);
		}

		public OneDriveLoginDialog(Window owner, BUC_TAuth account) {
			// Re-authentication mode: the protocol is taken from the account itself.
			this(owner, account.getProtocol(), account);
		}

		/**
		 * Dispatches on the visible card, so each press performs one step; every card branch
		 * except the details one returns without closing the dialog.
		 */
		@Override
		public void yes() {
			// The code must be non-blank and validateAuthCode must then return true; an exception
			// counts as invalid. Success moves to "details".
			if (mAuthenticatePanel.isVisible()) {
				if (!mAuthenticatePanel.commit()) {
					return;
				}

				boolean valid = false;

				try {
					valid = CFS_TCloudStorageServices.this.getBUCProxy().validateAuthCode(mSession, mAuthenticatePanel.getToken());
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				if (!valid) {
					Msg.err(this, Loc.translate("cfsupl.message.codenotvalid"), Loc.translate("cfsupl.info.codenotvalid"));
				} else {
					mCardLayout.show(mDetailsPanel.getParent(), "details");
				}

				return;
			} else if (mAppAuthenticatePanel.isVisible()) {
				// All required app fields must be present before either sign-in path starts.
				if (!mAppAuthenticatePanel.commit()) {
					return;
				}

				// Manual mode validates the complete app-auth, refresh token included, on the
				// event thread; success moves to "details", hides the mode toggle and relabels Yes
				// to Continue.
				if (mAppAuthenticatePanel.isConfigureManually()) {
					BUC_TAppAuth account;

					boolean valid = false;

					try {
						account = createAppAuthWrapper();
						valid = CFS_TCloudStorageServices.this.getBUCProxy().validateAppAuth(account);
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					if (!valid) {
						Msg.err(this, Loc.translate("cfsupl.message.appauthnotvalid"), Loc.translate("cfsupl.info.appauthnotvalid"));
					} else {
						mCardLayout.show(mAppAuthenticatePanel.getParent(), "details");
						mConfigureManuallyButton.setVisible(false);
						getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					}
				} else {
					// Without manual mode the wrapper is built from the current fields and handed
					// to the worker, which signs in and returns a refresh token.
					BUC_TAppAuth account = createAppAuthWrapper();

					/*
					 * Sign in on a background worker while the throbber is shown.
					 */
					getThrobber().setVisible(true);
					// Yes stays disabled until the worker's done() runs, which prevents a second
					// sign-in from starting meanwhile.
					getYesButton().setEnabled(false);

					mSignInWorker = new SignInWorker(account);
					mSignInWorker.execute();
				}

				return;
			} else if (mDetailsPanel.isVisible()) {
				if (!mDetailsPanel.commit()) {
					return;
				}
			}

			// mOldAccount decides between creating and updating. Errors inside either method are
			// reported there, and the dialog closes regardless.
			if (mOldAccount == null) {
				createAccount();
			} else {
				updateAccount();
			}

			super.yes();
		}

		/**
		 * Interrupts a running sign-in first, so done() sees the cancellation and leaves the cards
		 * alone, then frees the context if LoginAction obtained one.
		 */
		@Override
		public void cancel() {
			if (mSignInWorker != null) {
				mSignInWorker.cancel(true);
				mSignInWorker = null;
			}

			if (mSession != null) {
				try {
					CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
					mSession = null;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			super.cancel();
		}

		public BUC_TAuth getAccount() {
			return mAccount;
		}

		/**
		 * The shared constructor behind both public ones; oldAccount is null in add mode.
		 */
		private OneDriveLoginDialog(Window owner, String type, BUC_TAuth oldAccount) {
			super(owner);

			setModal(true);
			setTitle((oldAccount == null) ? (getAddAccountTitle(type)) : (getAuthenticateAccountTitle(type)));
			setHeightForWidth(true);

			mType = type;
			mOldAccount = oldAccount;
			// mOldAccount must be assigned before this call, because getReferencedAccount reads
			// the field rather than its parameter.
			mReferencedAppAuth = getReferencedAccount(oldAccount);

			mConfigureManuallyButton = new BG_TButton(Loc.translate("cfsupl.button.configuremanually"));
			mConfigureManuallyButton.addActionListener(new ConfigureManuallyAction());
			mConfigureManuallyButton.setVisible(false);
			// The code card is always built for ODRIVE and the app-auth card for O4B, whatever the
			// type, since each protocol only ever uses its own card.
			mAuthenticatePanel = new AuthenticatePanel("ODRIVE", oldAccount);
			mAppAuthenticatePanel = new AppAuthenticatePanel("O4B", oldAccount, mReferencedAppAuth);
			mDetailsPanel = new DetailsPanel(type, oldAccount);

			mCardLayout = new CardLayout();
			JPanel wizardPanel = new JPanel();
			wizardPanel.setLayout(mCardLayout);
			// "appauth" is added first, so CardLayout shows it unless the code below switches
			// cards.
			wizardPanel.add(mAppAuthenticatePanel, "appauth");
			wizardPanel.add(mAuthenticatePanel, "auth");
			wizardPanel.add(mDetailsPanel, "details");

			setContent(wizardPanel);

			getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			addActionButton(mConfigureManuallyButton);

			// Re-authenticating ODRIVE opens the code card; O4B opens app-auth with the manual
			// toggle and the sign-in label; any other protocol throws. Adding always starts on
			// app-auth with the toggle visible.
			if (oldAccount != null) {
				if ("ODRIVE".equals(type)) {
					mCardLayout.show(mAuthenticatePanel.getParent(), "auth");
				} else if ("O4B".equals(type)) {
					mCardLayout.show(mAppAuthenticatePanel.getParent(), "appauth");
					mConfigureManuallyButton.setVisible(true);
					getYesButton().setText(Loc.translate("applications.logon.button.signin"));
				} else {
					throw new IllegalArgumentException("Unknown Protocol: " + type);
				}
			} else {
				mConfigureManuallyButton.setVisible(true);
				getYesButton().setText(Loc.translate("applications.logon.button.signin"));
			}

			pack();
		}

		private String getAddAccountTitle(String type) {
			String name = getNameFromProtocol(type);
			return Loc.translate("cfsupl.title.addaccount", name);
		}

		private String getAuthenticateAccountTitle(String type) {
			String name = getNameFromProtocol(type);
			return Loc.translate("cfsupl.title.authenticateappauth", name);
		}
		
		/**
		 * GDRIVE uses the code-only wording; other protocols also allow a URL.
		 */
		private String getSignInMessageFromType(String type) {
			String name = getNameFromProtocol(type);

			if ("GDRIVE".equals(type)) {
				return Loc.translate("cfsupl.message.signin.copycode", name);
			} else {
				return Loc.translate("cfsupl.message.signin.copycodeorurl", name);
			}
		}

		/**
		 * Re-authentication counterpart of the sign-in wording above, with the same GDRIVE split.
		 */
		private String getAuthenticateMessageFromType(String type) {
			String name = getNameFromProtocol(type);

			if ("GDRIVE".equals(type)) {
				return Loc.translate("cfsupl.message.authenticate.copycode", name);
			} else {
				return Loc.translate("cfsupl.message.authenticate.copycodeorurl", name);
			}
		}

		private String getCodeInfoFromType(String type) {
			String name = getNameFromProtocol(type);

			if ("GDRIVE".equals(type)) {
				return Loc.translate("cfsupl.info.entercodehere", name);
			} else {
				return Loc.translate("cfsupl.info.entercodeorurlhere", name);
			}
		}

		/**
		 * Builds an unsaved app-auth record from the app-auth card, including whatever text the
		 * refresh-token field holds; its id is left unset here.
		 */
		private BUC_TAppAuth createAppAuthWrapper() {
			BUC_TAppAuth account = new BUC_TAppAuth();
			account.setProtocol(mType);
			account.setCreationDate(new Date());
			account.setUser(mAppAuthenticatePanel.getUser());
			account.setClientId(mAppAuthenticatePanel.getClientId());
			account.setTenant(mAppAuthenticatePanel.getTenantId());
			account.setClientSecret(mAppAuthenticatePanel.getClientSecret());
			account.setRefreshToken(mAppAuthenticatePanel.getRefreshToken());

			// A random UUID name gives every created record a distinct name; the id is set later
			// from createAppAuth's result.
			String accountName = UUID.randomUUID().toString();
			account.setName(accountName);

			return account;
		}

		/**
		 * ODRIVE creates the account with the code flow's context and then frees that context.
		 */
		private void createAccount() {
			if ("ODRIVE".equals(mType)) {
				BUC_TAuth account = new BUC_TAuth();
				account.setProtocol(mType);
				account.setCreationDate(new Date());
				account.setName(mDetailsPanel.getAccountName());
				account.setDescription(mDetailsPanel.getDescription());

				try {
					CFS_TCloudStorageServices.this.getBUCProxy().CreateAuth(account, mSession);
					mAccount = account;
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(this, Loc.translate("cfsupl.message.createaccountfailed"), exception.getLocalizedMessage(), exception);
				}

				try {
					CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				// For O4B the app-auth record is stored first; the account is then created with
				// the returned id in its User field, which is how removal and re-authentication
				// later find the record.
				try {
					BUC_TAppAuth oldAppAuth = createAppAuthWrapper();
					String referencedAccountId = CFS_TCloudStorageServices.this.getBUCProxy().createAppAuth(oldAppAuth);
					BUC_TAppAuth referencedAccount = oldAppAuth.clone();
					referencedAccount.setId(referencedAccountId);

					BUC_TAuth account = new BUC_TAuth();
					account.setProtocol(mType);
					account.setCreationDate(new Date());
					account.setName(mDetailsPanel.getAccountName());
					account.setDescription(mDetailsPanel.getDescription());
					account.setUser(referencedAccount.getId());

					CFS_TCloudStorageServices.this.getBUCProxy().CreateAuth(account, mSession);
					mAccount = account;
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(this, Loc.translate("cfsupl.message.createaccountfailed"), exception.getLocalizedMessage(), exception);
				}
			}
		}

		/**
		 * ODRIVE sends the existing account together with the code flow's context, then frees the
		 * context.
		 */
		private void updateAccount() {
			if ("ODRIVE".equals(mType)) {
				try {
					CFS_TCloudStorageServices.this.getBUCProxy().UpdateAuth(mOldAccount.getName(), mOldAccount, mSession);
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(this, Loc.translate("cfsupl.message.updateaccountfailed"), exception.getLocalizedMessage(), exception);
				}

				try {
					CFS_TCloudStorageServices.this.getBUCProxy().freeAuthCtx(mSession);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				try {
					// With no linked record, one is created and linked by saving the account's new
					// User field, this time with a null context.
					if (mReferencedAppAuth == null) {
						mReferencedAppAuth = createAppAuthWrapper();
						String referencedAccountId = CFS_TCloudStorageServices.this.getBUCProxy().createAppAuth(mReferencedAppAuth);
						mReferencedAppAuth = mReferencedAppAuth.clone();
						mReferencedAppAuth.setId(referencedAccountId);
						mOldAccount.setUser(mReferencedAppAuth.getId());
						CFS_TCloudStorageServices.this.getBUCProxy().UpdateAuth(mOldAccount.getName(), mOldAccount, null);
					} else {
						// With a linked record, a clone carrying the newly entered credentials is
						// saved under the existing id, leaving mReferencedAppAuth itself
						// unchanged.
						BUC_TAppAuth updatedAppAuth = mReferencedAppAuth.clone();
						updatedAppAuth.setUser(mAppAuthenticatePanel.getUser());
						updatedAppAuth.setClientId(mAppAuthenticatePanel.getClientId());
						updatedAppAuth.setTenant(mAppAuthenticatePanel.getTenantId());
						updatedAppAuth.setClientSecret(mAppAuthenticatePanel.getClientSecret());
						updatedAppAuth.setRefreshToken(mAppAuthenticatePanel.getRefreshToken());
						CFS_TCloudStorageServices.this.getBUCProxy().updateAppAuth(updatedAppAuth.getId(), updatedAppAuth);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(this, Loc.translate("cfsupl.message.updateaccountfailed"), exception.getLocalizedMessage(), exception);
				}
			}
		}

		/**
		 * Returns null for new or non-O4B accounts and when the User field is blank or null.
		 */
		private BUC_TAppAuth getReferencedAccount(BUC_TAuth oldAccount) {
			if (oldAccount == null) {
				return null;
			} else if (!"O4B".equals(mOldAccount.getProtocol())) {
				return null;
			}

			BUC_TAppAuth referencedAccount = null;

			try {
				String referencedAppAuthName = mOldAccount.getUser();

				if (referencedAppAuthName != null && !referencedAppAuthName.isEmpty()) {
					DB_TFilterSet filters = new DB_TFilterSet();
					// Queries app-auth records whose column 0 equals the stored reference, asking
					// for at most one row; only an exact single result is accepted, and query
					// errors are printed and yield null.
					filters.Add(new DB_TFilter(BUC_TProxy.AppAuthsColumnName((short)0), " = ", referencedAppAuthName));

					short[] desiredColumns = new short[]{0};
					List<BUC_TAppAuth> referencedAppAuths = new ArrayList<BUC_TAppAuth>();
					int maxRows = 1;

					CFS_TCloudStorageServices.this.getBUCProxy().listAppAuths(referencedAppAuths, filters, desiredColumns, maxRows, 1);

					if (referencedAppAuths.size() == 1) {
						referencedAccount = referencedAppAuths.get(0);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			return referencedAccount;
		}

		/**
		 * Opens the sign-in URL for the code flow in the browser.
		 */
		private class LoginAction extends AbstractAction {
			public LoginAction() {
				super(Loc.translate("cfsupl.button.signin"));
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				// The context is requested on first use, since this dialog's constructor does not
				// request one; a failed request leaves it null, and the open below then fails and
				// is only printed.
				if (mSession == null) {
					try {
						mSession = CFS_TCloudStorageServices.this.getBUCProxy().getAuthCtx(mType);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

				try {
					BGUtilities.OpenURL((String)mSession.get("url"));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

		/**
		 * Toggles manual mode. Showing the refresh-token field relabels Yes to Continue and this
		 * button to Back; hiding it restores the sign-in labels.
		 */
		private class ConfigureManuallyAction implements ActionListener {
			public ConfigureManuallyAction() {
				super();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				// isConfigureManually reads the field's visibility, so this toggle and yes always
				// agree on the current mode.
				if (mAppAuthenticatePanel.isConfigureManually()) {
					mAppAuthenticatePanel.setConfigureManually(false);
					getYesButton().setText(Loc.translate("applications.logon.button.signin"));
					mConfigureManuallyButton.setText(Loc.translate("cfsupl.button.configuremanually"));
				} else {
					mAppAuthenticatePanel.setConfigureManually(true);
					getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					mConfigureManuallyButton.setText(Loc.translate("cfsupl.button.back"));
				}
			}
		}

		/**
		 * Code card; the service argument only chooses between sign-in and re-authentication
		 * wording.
		 */
		private class AuthenticatePanel extends BG_TPageBox {
			private BG_TTextField mToken;

			public AuthenticatePanel(String type, BUC_TAuth service) {
				super();

				mToken = new BG_TTextField(32);
				mToken.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

				BG_TParameterBox iconPanel = new BG_TParameterBox();
				iconPanel.add(Box.createHorizontalGlue());
				iconPanel.add(new JLabel(getIconFromProtocol(type)));
				iconPanel.add(Box.createHorizontalGlue());

				BG_TInfoPane codePane = new BG_TInfoPane(mToken, getCodeInfoFromType(type));

				BG_TButton loginButton = new BG_TButton(new LoginAction());

				BG_TParameterBox buttonPanel = new BG_TParameterBox();
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(loginButton);
				buttonPanel.add(Box.createHorizontalGlue());

				JTextArea welcomeMessage = new JTextArea((service == null) ? (getSignInMessageFromType(type)) : (getAuthenticateMessageFromType(type)));
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				BG_TParameterGroup iconParameter = new BG_TParameterGroup(true);
				BG_TParameterGroup codeParameter = new BG_TParameterGroup(true);

				add(new BG_TParameterContainer(iconParameter, iconPanel, null, 1));
				add(new BG_TParameterContainer(iconParameter, welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(iconParameter, buttonPanel, null, 1));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(codeParameter, codePane, new JLabel(Loc.translate("cfsupl.label.code")), 1));
			}

			public String getToken() {
				return mToken.getText();
			}

			/**
			 * Checks only that the code is non-blank; the server check happens afterwards in yes.
			 */
			public boolean commit() {
				String token = getToken();

				if (token != null && !token.trim().isEmpty()) {
					return true;
				} else {
					Msg.err(this, Loc.translate("cfsupl.message.completecodefield"), Loc.translate("cfsupl.info.coderequired"));
					return false;
				}
			}
		}

		/**
		 * Holds the app credentials. The refresh-token field sits in a sub-panel that is hidden by
		 * default, shown by manual mode and filled by SignInWorker.
		 */
		private class AppAuthenticatePanel extends BG_TPageBox {
			private BG_TPageBox mManualSettingsPanel;
			private BG_TTextField mUser;
			private BG_TTextField mTenantId;
			private BG_TTextField mClientId;
			private BG_TPasswordField mClientSecret;
			private BG_TPasswordField mRefreshToken;

			public AppAuthenticatePanel(String type, BUC_TAuth oldAccount, BUC_TAppAuth refferencedAccount) {
				super();

				mUser = new BG_TTextField(32);
				mUser.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mTenantId = new BG_TTextField(32);
				mTenantId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mClientId = new BG_TTextField(32);
				mClientId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mClientSecret = new BG_TPasswordField(32);
				mClientSecret.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mRefreshToken = new BG_TPasswordField(32);
				mRefreshToken.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

				BG_TParameterBox iconPanel = new BG_TParameterBox();
				iconPanel.add(Box.createHorizontalGlue());
				iconPanel.add(new JLabel(getIconFromProtocol(type)));
				iconPanel.add(Box.createHorizontalGlue());

				String welcomeMessageStr;

				if (oldAccount == null) {
					welcomeMessageStr = Loc.translate("cfsupl.message.signin.appauth." + type);
				} else {
					welcomeMessageStr = Loc.translate("cfsupl.message.authenticate.appauth." + type);
				}

				// Re-authentication prefills only the user from the linked record; the tenant,
				// client id and secret must always be entered again.
				if (refferencedAccount != null) {
					mUser.setText(refferencedAccount.getUser());
				}

				JTextArea welcomeMessage = new JTextArea(welcomeMessageStr);
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				BG_TParameterGroup iconParameter = new BG_TParameterGroup(true);
				BG_TParameterGroup secretsParameter = new BG_TParameterGroup(true);

				// The refresh-token row uses the same parameter group as the credential rows above
				// it, even though it lives in its own sub-panel.
				mManualSettingsPanel = new BG_TPageBox();
				mManualSettingsPanel.add(new BG_TParameterContainer(secretsParameter, mRefreshToken, new JLabel(Loc.translate("cfsupl.label.refreshtoken")), 1));

				BG_TInsetablePanel manualSettingsContainer = new BG_TInsetablePanel();
				manualSettingsContainer.setLayout(new BG_TOverlayLayout());
				manualSettingsContainer.add(mManualSettingsPanel);

				add(new BG_TParameterContainer(iconParameter, iconPanel, null, 1));
				add(new BG_TParameterContainer(iconParameter, welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(secretsParameter, mUser, new JLabel(Loc.translate("cfsupl.label.clientuser")), 1));
				add(new BG_TParameterContainer(secretsParameter, mTenantId, new JLabel(Loc.translate("cfsupl.label.tenantid")), 1));
				add(new BG_TParameterContainer(secretsParameter, mClientId, new JLabel(Loc.translate("cfsupl.label.clientid")), 1));
				add(new BG_TParameterContainer(secretsParameter, mClientSecret, new JLabel(Loc.translate("cfsupl.label.clientsecret")), 1));
				add(manualSettingsContainer);

				// Starts hidden, so new sign-ins default to the worker path.
				mManualSettingsPanel.setVisible(false);
			}

			/**
			 * Visibility of this sub-panel is the only record of the mode; nothing else stores it.
			 */
			public void setConfigureManually(boolean manually) {
				mManualSettingsPanel.setVisible(manually);
			}

			public boolean isConfigureManually() {
				return mManualSettingsPanel.isVisible();
			}

			public void setRefreshToken(String refreshToken) {
				mRefreshToken.setText(refreshToken);
			}

			public String getUser() {
				return mUser.getText();
			}

			public String getTenantId() {
				return mTenantId.getText();
			}

			public String getClientId() {
				return mClientId.getText();
			}

			public String getClientSecret() {
				return new String(mClientSecret.getPassword());
			}

			public String getRefreshToken() {
				return new String(mRefreshToken.getPassword());
			}

			/**
			 * Checks the required fields in screen order and focuses the first blank one; a
			 * whitespace-only value counts as blank.
			 */
			public boolean commit() {
				String user = getUser();

				if (user == null || user.trim().isEmpty()) {
					Msg.err(this, Loc.translate("cfsupl.message.completeclientuserfield"), Loc.translate("cfsupl.info.informationequired"));
					mUser.requestFocusInWindow();
					return false;
				}

				String tenantId = getTenantId();

				if (tenantId == null || tenantId.trim().isEmpty()) {
					Msg.err(this, Loc.translate("cfsupl.message.completetenantfield"), Loc.translate("cfsupl.info.informationequired"));
					mTenantId.requestFocusInWindow();
					return false;
				}

				String clientId = getClientId();

				if (clientId == null || clientId.trim().isEmpty()) {
					Msg.err(this, Loc.translate("cfsupl.message.completeclientidfield"), Loc.translate("cfsupl.info.informationequired"));
					mClientId.requestFocusInWindow();
					return false;
				}

				String clientSecret = getClientSecret();

				if (clientSecret == null || clientSecret.trim().isEmpty()) {
					Msg.err(this, Loc.translate("cfsupl.message.completeclientsecretfield"), Loc.translate("cfsupl.info.informationequired"));
					mClientSecret.requestFocusInWindow();
					return false;
				}

				// The refresh token is required only in manual mode, because on the other path the
				// worker supplies it.
				if (isConfigureManually()) {
					String refreshToken = getRefreshToken();

					if (refreshToken == null || refreshToken.trim().isEmpty()) {
						Msg.err(this, Loc.translate("cfsupl.message.completerefreshtokenfield"), Loc.translate("cfsupl.info.informationequired"));
						mRefreshToken.requestFocusInWindow();
						return false;
					}
				}

				return true;
			}
		}

		/**
		 * In re-authentication mode the name and description rows are left out and only the
		 * success message is shown; commit then passes without checks.
		 */
		private class DetailsPanel extends BG_TPageBox {
			@SuppressWarnings("synthetic-access")
			private BG_TTextField mName;
			@SuppressWarnings("synthetic-access")
			private JTextArea mDescription;

			public DetailsPanel(String type, BUC_TAuth oldAccount) {
				super();

				mName = new BG_TTextField(25);
				mName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mDescription = new JTextArea(5, 10);
				mDescription.setLineWrap(true);
				mDescription.setWrapStyleWord(true);

				BG_TTextAreaScrollPane descriptionScrollPane = new BG_TTextAreaScrollPane(mDescription);

				BG_TParameterGroup itemParameters = new BG_TParameterGroup(true);

				// Uses the dialog's mType, which is already set when the panel is built; the type
				// parameter is not read here.
				String welcomeMessageStr = Loc.translate("cfsupl.message.accessgrantedsuccessfully", getNameFromProtocol(mType));

				if (oldAccount == null) {
					welcomeMessageStr = welcomeMessageStr + "\n\n" + Loc.translate("cfsupl.message.fillinfieldsbelow");
				}

				JTextArea welcomeMessage = new JTextArea(welcomeMessageStr);
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				add(new BG_TParameterContainer(new BG_TParameterGroup(true), welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));

				if (oldAccount == null) {
					add(new BG_TParameterContainer(itemParameters, mName, new JLabel(Loc.translate("cfsupl.label.accountname")), 1));
					add(new BG_TParameterContainer(itemParameters, descriptionScrollPane, new JLabel(Loc.translate("cfsupl.label.description")), 1));
				}

				add(Box.createGlue());
			}

			public String getAccountName() {
				return mName.getText();
			}

			public String getDescription() {
				return mDescription.getText();
			}

			/**
			 * Only new accounts need a name. mDetailsPanel is this same panel, reached through the
			 * outer dialog.
			 */
			public boolean commit() {
				if (mOldAccount == null) {
					String accountName = mDetailsPanel.getAccountName();

					if (accountName == null || accountName.trim().isEmpty()) {
						Msg.err(OneDriveLoginDialog.this, Loc.translate("cfsupl.message.completenamefield"), Loc.translate("cfsupl.info.informationequired"));
						mDetailsPanel.mName.requestFocusInWindow();
						return false;
					}
				}

				return true;
			}
		}

		/**
		 * Calls loginAppAuth off the event thread and returns the refresh token it yields;
		 * SwingWorker runs done() on the event thread, where the result is applied.
		 */
		private class SignInWorker extends SwingWorker<String, Void> {
			private BUC_TAppAuth mAccount;

			public SignInWorker(BUC_TAppAuth account) {
				super();

				mAccount = account;
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public String doInBackground() throws Exception {
				return CFS_TCloudStorageServices.this.getBUCProxy().loginAppAuth(mAccount);
			}

			@Override
			public void done() {
				// The busy state is undone before the cancellation check, so Yes is usable again
				// after every outcome.
				getThrobber().setVisible(false);
				getYesButton().setEnabled(true);

				if (isCancelled()) {
					return;
				}

				try {
					// get rethrows a sign-in failure as an exception, which lands in the catch
					// below and keeps the app-auth card showing. On success the token goes into
					// the hidden field, so createAppAuthWrapper includes it when the account is
					// saved.
					String refreshToken = this.get();
					mAppAuthenticatePanel.setRefreshToken(refreshToken);
					mCardLayout.show(mDetailsPanel.getParent(), "details");
					mConfigureManuallyButton.setVisible(false);

					// New accounts still need the details step, while re-authentication can finish
					// with OK.
					if (mOldAccount == null) {
						getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					} else {
						getYesButton().setText(Loc.translate("applications.caption.OK"));
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(OneDriveLoginDialog.this, Loc.translate("cfsupl.message.failedtosignin"), Loc.translate("cfsupl.info.failedtosignin"), exception);
				}
			}
		}
	}

	/**
	 * Adds or re-authenticates GDv3 accounts with the same app-auth flow as OneDriveLoginDialog,
	 * minus the tenant field and the code card: sign in on a background worker or validate manual
	 * settings, then create or update the account and its linked app-auth record.
	 */
	private class GDriveLoginDialog extends BG_TOptionDialog {
		private String mType;

		private BG_TButton mConfigureManuallyButton;
		private AppAuthenticatePanel mAppAuthenticatePanel;
		private DetailsPanel mDetailsPanel;
		private CardLayout mCardLayout;
		private SignInWorker mSignInWorker;
		private BUC_TAppAuth mReferencedAppAuth;
		private BUC_TAuth mOldAccount;
		private BUC_TAuth mAccount;
		private Hashtable<String, Object> mSession;

		public GDriveLoginDialog(Window owner, String type) {
			this(owner, type, null);
		}

		public GDriveLoginDialog(Window owner, BUC_TAuth account) {
			this(owner, account.getProtocol(), account);
		}

		/**
		 * Dispatches on the visible card as in OneDriveLoginDialog; only the details step falls
		 * through to create or update.
		 */
		@Override
		public void yes() {
			if (mAppAuthenticatePanel.isVisible()) {
				if (!mAppAuthenticatePanel.commit()) {
					return;
				}

				// Manual mode validates the full app-auth synchronously; otherwise the worker
				// signs in and returns a refresh token.
				if (mAppAuthenticatePanel.isConfigureManually()) {
					BUC_TAppAuth account;

					boolean valid = false;

					try {
						account = createAppAuthWrapper();
						valid = CFS_TCloudStorageServices.this.getBUCProxy().validateAppAuth(account);
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					if (!valid) {
						Msg.err(this, Loc.translate("cfsupl.message.appauthnotvalid"), Loc.translate("cfsupl.info.appauthnotvalid"));
					} else {
						mCardLayout.show(mAppAuthenticatePanel.getParent(), "details");
						mConfigureManuallyButton.setVisible(false);
						getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					}
				} else {
					BUC_TAppAuth account = createAppAuthWrapper();

					/*
					 * Sign in on a background worker while the throbber is shown.
					 */
					getThrobber().setVisible(true);
					getYesButton().setEnabled(false);

					mSignInWorker = new SignInWorker(account);
					mSignInWorker.execute();
				}

				return;
			} else if (mDetailsPanel.isVisible()) {
				if (!mDetailsPanel.commit()) {
					return;
				}
			}

			// mOldAccount decides between creating and updating; errors are reported inside, and
			// the dialog then closes.
			if (mOldAccount == null) {
				createAccount();
			} else {
				updateAccount();
			}

			super.yes();
		}

		/**
		 * Only the sign-in worker is cancelled here; no auth context is freed in this dialog.
		 */
		@Override
		public void cancel() {
			if (mSignInWorker != null) {
				mSignInWorker.cancel(true);
				mSignInWorker = null;
			}

			super.cancel();
		}

		public BUC_TAuth getAccount() {
			return mAccount;
		}

		/**
		 * Re-authentication accepts only GDv3 and relabels Yes for sign-in, and any other protocol
		 * throws. When adding, the app-auth card shows with the toggle visible and the Continue
		 * label.
		 */
		private GDriveLoginDialog(Window owner, String type, BUC_TAuth oldAccount) {
			super(owner);

			setModal(true);
			setTitle((oldAccount == null) ? (getAddAccountTitle(type)) : (getAuthenticateAccountTitle(type)));
			setHeightForWidth(true);

			mType = type;
			mOldAccount = oldAccount;
			// As in OneDriveLoginDialog, mOldAccount has to be set first because
			// getReferencedAccount reads the field.
			mReferencedAppAuth = getReferencedAccount(oldAccount);

			mConfigureManuallyButton = new BG_TButton(Loc.translate("cfsupl.button.configuremanually"));
			mConfigureManuallyButton.addActionListener(new ConfigureManuallyAction());
			mAppAuthenticatePanel = new AppAuthenticatePanel("GDv3", oldAccount, mReferencedAppAuth);
			mDetailsPanel = new DetailsPanel(type, oldAccount);

			mCardLayout = new CardLayout();
			JPanel wizardPanel = new JPanel();
			wizardPanel.setLayout(mCardLayout);
			wizardPanel.add(mAppAuthenticatePanel, "appauth");
			wizardPanel.add(mDetailsPanel, "details");

			setContent(wizardPanel);

			getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			addActionButton(mConfigureManuallyButton);

			if (oldAccount != null) {
				if ("GDv3".equals(type)) {
					mCardLayout.show(mAppAuthenticatePanel.getParent(), "appauth");
					mConfigureManuallyButton.setVisible(true);
					getYesButton().setText(Loc.translate("applications.logon.button.signin"));
				} else {
					throw new IllegalArgumentException("Unknown Protocol: " + type);
				}
			}

			pack();
		}

		private String getAddAccountTitle(String type) {
			String name = getNameFromProtocol(type);
			return Loc.translate("cfsupl.title.addaccount", name);
		}

		private String getAuthenticateAccountTitle(String type) {
			String name = getNameFromProtocol(type);
			return Loc.translate("cfsupl.title.authenticateappauth", name);
		}

		/**
		 * Same as OneDriveLoginDialog's wrapper without a tenant; a random UUID names the record,
		 * and its id comes from createAppAuth.
		 */
		private BUC_TAppAuth createAppAuthWrapper() {
			BUC_TAppAuth account = new BUC_TAppAuth();
			account.setProtocol(mType);
			account.setCreationDate(new Date());
			account.setUser(mAppAuthenticatePanel.getUser());
			account.setClientId(mAppAuthenticatePanel.getClientId());
			account.setClientSecret(mAppAuthenticatePanel.getClientSecret());
			account.setRefreshToken(mAppAuthenticatePanel.getRefreshToken());

			String accountName = UUID.randomUUID().toString();
			account.setName(accountName);

			return account;
		}

		/**
		 * Stores the app-auth record first, then creates the account whose User field holds the
		 * returned id; any failure in either call is reported as a creation failure.
		 */
		private void createAccount() {
			try {
				BUC_TAppAuth oldAppAuth = createAppAuthWrapper();
				String referencedAccountId = CFS_TCloudStorageServices.this.getBUCProxy().createAppAuth(oldAppAuth);
				BUC_TAppAuth referencedAccount = oldAppAuth.clone();
				referencedAccount.setId(referencedAccountId);

				BUC_TAuth account = new BUC_TAuth();
				account.setProtocol(mType);
				account.setCreationDate(new Date());
				account.setName(mDetailsPanel.getAccountName());
				account.setDescription(mDetailsPanel.getDescription());
				account.setUser(referencedAccount.getId());

				CFS_TCloudStorageServices.this.getBUCProxy().CreateAuth(account, mSession);
				mAccount = account;
			} catch (Exception exception) {
				exception.printStackTrace();
				Msg.exerr(this, Loc.translate("cfsupl.message.createaccountfailed"), exception.getLocalizedMessage(), exception);
			}
		}

		/**
		 * With no linked record, one is created and linked through the account's User field;
		 * otherwise a clone carrying the new credentials is saved under the existing id.
		 */
		private void updateAccount() {
			try {
				if (mReferencedAppAuth == null) {
					mReferencedAppAuth = createAppAuthWrapper();
					String referencedAccountId = CFS_TCloudStorageServices.this.getBUCProxy().createAppAuth(mReferencedAppAuth);
					mReferencedAppAuth = mReferencedAppAuth.clone();
					mReferencedAppAuth.setId(referencedAccountId);
					mOldAccount.setUser(mReferencedAppAuth.getId());
					CFS_TCloudStorageServices.this.getBUCProxy().UpdateAuth(mOldAccount.getName(), mOldAccount, null);
				} else {
					BUC_TAppAuth updatedAppAuth = mReferencedAppAuth.clone();
					updatedAppAuth.setUser(mAppAuthenticatePanel.getUser());
					updatedAppAuth.setClientId(mAppAuthenticatePanel.getClientId());
					updatedAppAuth.setClientSecret(mAppAuthenticatePanel.getClientSecret());
					updatedAppAuth.setRefreshToken(mAppAuthenticatePanel.getRefreshToken());
					CFS_TCloudStorageServices.this.getBUCProxy().updateAppAuth(updatedAppAuth.getId(), updatedAppAuth);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				Msg.exerr(this, Loc.translate("cfsupl.message.updateaccountfailed"), exception.getLocalizedMessage(), exception);
			}
		}

		/**
		 * Unlike the OneDrive version, there is no protocol check: any existing account with a
		 * non-blank User field is looked up, and only a single match is accepted.
		 */
		private BUC_TAppAuth getReferencedAccount(BUC_TAuth oldAccount) {
			if (oldAccount == null) {
				return null;
			}

			BUC_TAppAuth referencedAccount = null;

			try {
				String referencedAppAuthName = mOldAccount.getUser();

				if (referencedAppAuthName != null && !referencedAppAuthName.isEmpty()) {
					DB_TFilterSet filters = new DB_TFilterSet();
					filters.Add(new DB_TFilter(BUC_TProxy.AppAuthsColumnName((short)0), " = ", referencedAppAuthName));

					short[] desiredColumns = new short[]{0};
					List<BUC_TAppAuth> referencedAppAuths = new ArrayList<BUC_TAppAuth>();
					int maxRows = 1;

					CFS_TCloudStorageServices.this.getBUCProxy().listAppAuths(referencedAppAuths, filters, desiredColumns, maxRows, 1);

					if (referencedAppAuths.size() == 1) {
						referencedAccount = referencedAppAuths.get(0);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			return referencedAccount;
		}

		/**
		 * Same mode toggle as in OneDriveLoginDialog: manual mode shows the refresh-token field
		 * and relabels both buttons.
		 */
		private class ConfigureManuallyAction implements ActionListener {
			public ConfigureManuallyAction() {
				super();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent event) {
				if (mAppAuthenticatePanel.isConfigureManually()) {
					mAppAuthenticatePanel.setConfigureManually(false);
					getYesButton().setText(Loc.translate("applications.logon.button.signin"));
					mConfigureManuallyButton.setText(Loc.translate("cfsupl.button.configuremanually"));
				} else {
					mAppAuthenticatePanel.setConfigureManually(true);
					getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					mConfigureManuallyButton.setText(Loc.translate("cfsupl.button.back"));
				}
			}
		}

		/**
		 * App credentials without a tenant; the refresh token lives in a hidden sub-panel that
		 * manual mode shows and the worker fills.
		 */
		private class AppAuthenticatePanel extends BG_TPageBox {
			private BG_TPageBox mManualSettingsPanel;
			private BG_TTextField mUser;
			private BG_TTextField mClientId;
			private BG_TPasswordField mClientSecret;
			private BG_TPasswordField mRefreshToken;

			public AppAuthenticatePanel(String type, BUC_TAuth oldAccount, BUC_TAppAuth refferencedAccount) {
				super();

				mUser = new BG_TTextField(32);
				mUser.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mClientId = new BG_TTextField(32);
				mClientId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mClientSecret = new BG_TPasswordField(32);
				mClientSecret.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mRefreshToken = new BG_TPasswordField(32);
				mRefreshToken.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

				BG_TParameterBox iconPanel = new BG_TParameterBox();
				iconPanel.add(Box.createHorizontalGlue());
				iconPanel.add(new JLabel(getIconFromProtocol(type)));
				iconPanel.add(Box.createHorizontalGlue());

				String welcomeMessageStr;

				if (oldAccount == null) {
					welcomeMessageStr = Loc.translate("cfsupl.message.signin.appauth." + type);
				} else {
					welcomeMessageStr = Loc.translate("cfsupl.message.authenticate.appauth." + type);
				}

				// Re-authentication prefills only the user from the linked record.
				if (refferencedAccount != null) {
					mUser.setText(refferencedAccount.getUser());
				}

				JTextArea welcomeMessage = new JTextArea(welcomeMessageStr);
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				BG_TParameterGroup iconParameter = new BG_TParameterGroup(true);
				BG_TParameterGroup secretsParameter = new BG_TParameterGroup(true);

				mManualSettingsPanel = new BG_TPageBox();
				mManualSettingsPanel.add(new BG_TParameterContainer(secretsParameter, mRefreshToken, new JLabel(Loc.translate("cfsupl.label.refreshtoken")), 1));

				BG_TInsetablePanel manualSettingsContainer = new BG_TInsetablePanel();
				manualSettingsContainer.setLayout(new BG_TOverlayLayout());
				manualSettingsContainer.add(mManualSettingsPanel);

				add(new BG_TParameterContainer(iconParameter, iconPanel, null, 1));
				add(new BG_TParameterContainer(iconParameter, welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));
				add(Box.createVerticalStrut(23));
				add(new BG_TParameterContainer(secretsParameter, mUser, new JLabel(Loc.translate("cfsupl.label.clientuser")), 1));
				add(new BG_TParameterContainer(secretsParameter, mClientId, new JLabel(Loc.translate("cfsupl.label.clientid")), 1));
				add(new BG_TParameterContainer(secretsParameter, mClientSecret, new JLabel(Loc.translate("cfsupl.label.clientsecret")), 1));
				add(manualSettingsContainer);

				mManualSettingsPanel.setVisible(false);
			}

			public void setConfigureManually(boolean manually) {
				mManualSettingsPanel.setVisible(manually);
			}

			public boolean isConfigureManually() {
				return mManualSettingsPanel.isVisible();
			}

			public void setRefreshToken(String refreshToken) {
				mRefreshToken.setText(refreshToken);
			}

			public String getUser() {
				return mUser.getText();
			}

			public String getClientId() {
				return mClientId.getText();
			}

			public String getClientSecret() {
				return new String(mClientSecret.getPassword());
			}

			public String getRefreshToken() {
				return new String(mRefreshToken.getPassword());
			}

			/**
			 * Checks user, client id and secret in screen order, focusing the first blank one; the
			 * refresh token counts only in manual mode.
			 */
			public boolean commit() {
				String user = getUser();

				if (user == null || user.trim().isEmpty()) {
					Msg.err(this, Loc.translate("cfsupl.message.completeclientuserfield"), Loc.translate("cfsupl.info.informationequired"));
					mUser.requestFocusInWindow();
					return false;
				}

				String clientId = getClientId();

				if (clientId == null || clientId.trim().isEmpty()) {
					Msg.err(this, Loc.translate("cfsupl.message.completeclientidfield"), Loc.translate("cfsupl.info.informationequired"));
					mClientId.requestFocusInWindow();
					return false;
				}

				String clientSecret = getClientSecret();

				if (clientSecret == null || clientSecret.trim().isEmpty()) {
					Msg.err(this, Loc.translate("cfsupl.message.completeclientsecretfield"), Loc.translate("cfsupl.info.informationequired"));
					mClientSecret.requestFocusInWindow();
					return false;
				}

				if (isConfigureManually()) {
					String refreshToken = getRefreshToken();

					if (refreshToken == null || refreshToken.trim().isEmpty()) {
						Msg.err(this, Loc.translate("cfsupl.message.completerefreshtokenfield"), Loc.translate("cfsupl.info.informationequired"));
						mRefreshToken.requestFocusInWindow();
						return false;
					}
				}

				return true;
			}
		}

		/**
		 * In re-authentication mode only the success message is shown, and commit skips the name
		 * check.
		 */
		private class DetailsPanel extends BG_TPageBox {
			@SuppressWarnings("synthetic-access")
			private BG_TTextField mName;
			@SuppressWarnings("synthetic-access")
			private JTextArea mDescription;

			public DetailsPanel(String type, BUC_TAuth oldAccount) {
				super();

				mName = new BG_TTextField(25);
				mName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
				mDescription = new JTextArea(5, 10);
				mDescription.setLineWrap(true);
				mDescription.setWrapStyleWord(true);

				BG_TTextAreaScrollPane descriptionScrollPane = new BG_TTextAreaScrollPane(mDescription);

				BG_TParameterGroup itemParameters = new BG_TParameterGroup(true);

				String welcomeMessageStr = Loc.translate("cfsupl.message.accessgrantedsuccessfully", getNameFromProtocol(mType));

				if (oldAccount == null) {
					welcomeMessageStr = welcomeMessageStr + "\n\n" + Loc.translate("cfsupl.message.fillinfieldsbelow");
				}

				JTextArea welcomeMessage = new JTextArea(welcomeMessageStr);
				welcomeMessage.setOpaque(false);
				welcomeMessage.setEditable(false);
				welcomeMessage.setFocusable(false);
				welcomeMessage.setLineWrap(true);
				welcomeMessage.setWrapStyleWord(true);
				welcomeMessage.setBorder(new EmptyBorder(0, 0, 0, 0));

				add(new BG_TParameterContainer(new BG_TParameterGroup(true), welcomeMessage, null, 1));
				add(Box.createVerticalStrut(23));

				if (oldAccount == null) {
					add(new BG_TParameterContainer(itemParameters, mName, new JLabel(Loc.translate("cfsupl.label.accountname")), 1));
					add(new BG_TParameterContainer(itemParameters, descriptionScrollPane, new JLabel(Loc.translate("cfsupl.label.description")), 1));
				}

				add(Box.createGlue());
			}

			public String getAccountName() {
				return mName.getText();
			}

			public String getDescription() {
				return mDescription.getText();
			}

			/**
			 * A name is required only when adding; mDetailsPanel refers to this same panel.
			 */
			public boolean commit() {
				if (mOldAccount == null) {
					String accountName = mDetailsPanel.getAccountName();

					if (accountName == null || accountName.trim().isEmpty()) {
						Msg.err(GDriveLoginDialog.this, Loc.translate("cfsupl.message.completenamefield"), Loc.translate("cfsupl.info.informationequired"));
						mDetailsPanel.mName.requestFocusInWindow();
						return false;
					}
				}

				return true;
			}
		}

		/**
		 * Background sign-in; done() runs on the event thread and stores the returned refresh
		 * token in the app-auth card.
		 */
		private class SignInWorker extends SwingWorker<String, Void> {
			private BUC_TAppAuth mAccount;

			public SignInWorker(BUC_TAppAuth account) {
				super();

				mAccount = account;
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public String doInBackground() throws Exception {
				return CFS_TCloudStorageServices.this.getBUCProxy().loginAppAuth(mAccount);
			}

			/**
			 * Restores the Yes button and hides the throbber before checking cancellation, so the
			 * dialog never stays busy.
			 */
			@Override
			public void done() {
				getThrobber().setVisible(false);
				getYesButton().setEnabled(true);

				if (isCancelled()) {
					return;
				}

				// A failure from get is reported and the app-auth card stays showing. On success
				// the token is stored and the details card appears, with Continue when adding and
				// OK when re-authenticating.
				try {
					String refreshToken = this.get();
					mAppAuthenticatePanel.setRefreshToken(refreshToken);
					mCardLayout.show(mDetailsPanel.getParent(), "details");
					mConfigureManuallyButton.setVisible(false);

					if (mOldAccount == null) {
						getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					} else {
						getYesButton().setText(Loc.translate("applications.caption.OK"));
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Msg.exerr(GDriveLoginDialog.this, Loc.translate("cfsupl.message.failedtosignin"), Loc.translate("cfsupl.info.failedtosignin"), exception);
				}
			}
		}
	}
}
