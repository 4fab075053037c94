/*
 * Builds the incoming files view as a horizontal split pane, with the files table on the left and
 * on the right the page thumbs, whose adapter is given that table and a label for the assigned
 * detail text. Mac OS X and other platforms get different headers and panel layouts but the same
 * split pane setup. Hiding and showing the right side goes through setShown, which records the
 * divider location on hide and restores it on show; the user preferences save and load that same
 * state plus the table's own preferences. BGFree stops the worker threads and removes the job
 * listener added in createFilesPanel.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TShowHideMenuItem;
import com.barco.bg.core.server.ui.general.BG_TSplitPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTheme;
import com.barco.bg.core.server.ui.general.BG_TZeroWidthSplitPaneUI;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_HeadedPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_RoundedHeader;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumbs;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_ThumbsLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Main view for Incoming Files Panel. It shows list of all available job files
 * (TableFiles) and job details (ThumbsPages).
 * 
 */
public class IFP_MainPanel extends BV_MainPanel
{
	/**
	 * Identifier returned by getViewIdentifier.
	 */
	private final String				cViewIncomingFiles	= "IncomingFilesView";

	/**
	 * One instance serves both the hide button and the popup menu item; it takes the new shown
	 * state from the source button's selection.
	 */
	private ToggleDetailsAction			iToggleDetailsAction;

	/**
	 * iLabelDescription goes to the table adapter, and iLabelDetailAssigned goes to the thumbs
	 * adapter and also sits in the details header.
	 */
	private JLabel						iLabelDetailAssigned, iLabelDescription;

	// Split pane
	private BG_TSplitPane				iSplitPane;
	/**
	 * Divider location restored when details are shown again; it stays -1 until loaded from
	 * preferences or recorded when the details are hidden.
	 */
	private int							iSplitPaneDividerLocation;

	// Table widgets
	private IFP_TableFiles				iTable;

	// Thumb widgets
	private IFP_ThumbsPages				iThumbsPages;

	// Misc
	private JButton						iButtonHide;
	/**
	 * Right side of the split pane, holding the details header and the thumbs scroll pane.
	 */
	private JPanel						iSplitPaneRight;
	private PGV_DNDPageAssigner			iDnDPageAssigner;

	IFP_MainPanel(PGV_DNDPageAssigner pDnDPageAssigner)
	{
		iSplitPaneDividerLocation = -1;
		iTable = null;
		iThumbsPages = null;
		iButtonHide = null;
		iLabelDetailAssigned = null;
		iLabelDescription = null;
		iSplitPane = null;
		iDnDPageAssigner = pDnDPageAssigner;

		// new action for the toggle button of the details panel
		iToggleDetailsAction = new ToggleDetailsAction();

		// Order matters: createPagesPanel hands iTable to the thumbs adapter and adds
		// iToggleDetailsAction to the hide button, so both must exist before it runs.
		JPanel tLeftPanel = createFilesPanel();
		iSplitPaneRight = createPagesPanel();

		// setup the split panel
		iSplitPane = new BG_TSplitPane(JSplitPane.HORIZONTAL_SPLIT, tLeftPanel, iSplitPaneRight);
		iSplitPane.setContinuousLayout(true);
		iSplitPane.setPreserveDividerLocation(true);
		// Initial preferred divider location of 280, until preferences or a hide and show cycle
		// set another one.
		iSplitPane.setPreferredDividerLocation(280);
		// Both branches install the same zero-width divider UI.
		if (BG_TSystem.MAC_OS_X)
		{
			iSplitPane.setUI(new BG_TZeroWidthSplitPaneUI());
		}				
		else
		{
			iSplitPane.setUI(new BG_TZeroWidthSplitPaneUI());
		}
		iSplitPane.setBorder(BorderFactory.createEmptyBorder());

		// add the split panel
		add(iSplitPane);
	}

	@Override
	public void BGFree()
	{
		// stop threads
		((BV_TableAdapter) iTable.getModel()).getWorker().stopThread();
		iThumbsPages.getModel().getWorker().stopThread();
		// Pairs with the addJobListener call in createFilesPanel, so the table stops receiving job
		// status updates.
		JM_Manager.getInstance().removeJobListener(iTable);

		// free the component to delete all listeners
		iThumbsPages.dispose();
	}

	private JPanel createFilesPanel()
	{
		// create panel and constraints (layout for the panel)
		JPanel tPanel = new JPanel();
		GridBagConstraints tConstraintsPanel = new GridBagConstraints();

		tPanel.setLayout(new GridBagLayout());

		iLabelDescription = new JLabel();

		IFP_TableAdapterFiles tTableAdapter = new IFP_TableAdapterFiles(iLabelDescription);
		// The adapter's description changes are fired again by this panel as a status property
		// change.
		tTableAdapter.addPropertyChangeListener(new DescriptionChangeHandler());
		iTable = new IFP_TableFiles(tTableAdapter);
		// The same drag and drop assigner is given to the thumbs view in createPagesPanel.
		iTable.applyDnD(iDnDPageAssigner);

		// register to get status changes
		JM_Manager.getInstance().addJobListener(iTable);

		// On Mac OS X the table scroll pane alone fills the panel; elsewhere a title row sits
		// above it.
		if (BG_TSystem.MAC_OS_X)
		{
			JScrollPane tScrollPane = new BG_TScrollPane(iTable);
			tScrollPane.setBorder(BorderFactory.createEmptyBorder());
			tScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

			tConstraintsPanel.weightx = 1.0;
			tConstraintsPanel.weighty = 1.0;
			tConstraintsPanel.fill = GridBagConstraints.BOTH;

			tPanel.add(tScrollPane, tConstraintsPanel);
		}
		else
		{

			// add title of the table
			JLabel tTableTitle = new JLabel(Loc.translate("PageView.IncomingView.Title.IncomingFiles" + getLocPackStr()));
			// The constraints object is reused; weighty stays 0 here, so the title row keeps its
			// own height.
			tTableTitle.setBorder(new CompoundBorder(BG_TTheme.createTitleBorder(), new EmptyBorder(0, 5, 0, 0)));
			tConstraintsPanel.gridx = 0;
			tConstraintsPanel.gridy = 0;
			tConstraintsPanel.weightx = 1.0;
			tConstraintsPanel.fill = GridBagConstraints.HORIZONTAL;
			tPanel.add(tTableTitle, tConstraintsPanel);

			// add table itself
			JScrollPane tScrollPane = new BG_TScrollPane(iTable);
			tScrollPane.setBorder(BorderFactory.createEmptyBorder());
			tScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

			// Only the table row gets weighty 1.0, so all extra vertical space goes to it.
			tConstraintsPanel.gridx = 0;
			tConstraintsPanel.gridy = 1;
			tConstraintsPanel.weightx = 1.0;
			tConstraintsPanel.weighty = 1.0;
			tConstraintsPanel.fill = GridBagConstraints.BOTH;

			tPanel.add(tScrollPane, tConstraintsPanel);
		}

		return tPanel;
	}

	private JPanel createPagesPanel()
	{
		// create panel and constraints (layout fot the panel)
		JPanel tPanel = new JPanel();
		tPanel.setLayout(new GridBagLayout());

		iLabelDetailAssigned = new JLabel();
		// On Mac OS X the header row is visible only while the assigned label has non-empty text;
		// elsewhere the label gets a small icon and stays in a fixed header.
		if (BG_TSystem.MAC_OS_X)
		{
			// listen to changes of the label for hiding the title row if text is
			// empty
			iLabelDetailAssigned.addPropertyChangeListener("text", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (evt.getNewValue() == null || ((String) evt.getNewValue()).length() == 0)
					{
						iLabelDetailAssigned.getParent().setVisible(false);
					}
					else
					{
						iLabelDetailAssigned.getParent().setVisible(true);
					}
				}
			});
		}
		else
		{
			iLabelDetailAssigned.setIcon(new BG_TImageIcon("bolleke_5pix"));
			iLabelDetailAssigned.setIconTextGap(5);
		}

		iButtonHide = new JButton();
		iButtonHide.setMargin(new Insets(0, 0, 0, 0));
		iButtonHide.setBorder(null);
		iButtonHide.setContentAreaFilled(false);
		iButtonHide.setIcon(new BG_TImageIcon("close"));
		iButtonHide.setText(null);
		// A plain JButton is not a toggle, so isSelected() is false on it and a click always hides
		// the details through ToggleDetailsAction.
		iButtonHide.addActionListener(iToggleDetailsAction);

		// create the view and model
		IFP_ThumbsAdapterPages tThumbsAdapter = new IFP_ThumbsAdapterPages(iTable, iLabelDetailAssigned);
		iThumbsPages = new IFP_ThumbsPages(tThumbsAdapter, iDnDPageAssigner);
		// Thumbs are laid out in wrapping rows with no indent on the first cell.
		iThumbsPages.setLayout(new BV_ThumbsLayout(false));

		if (BG_TSystem.MAC_OS_X)
		{
			BV_HeadedPanel tHeadedPanel = new BV_HeadedPanel(new BV_RoundedHeader(iLabelDetailAssigned), iThumbsPages);
			tHeadedPanel.setFillsViewportHeight(true);

			JScrollPane tJScrollThumbs = new BG_TScrollPane(tHeadedPanel);
			tJScrollThumbs.setBorder(BorderFactory.createEmptyBorder());

			// attache it to panel on the right side
			GridBagConstraints tThumbsConstraints = new GridBagConstraints();
			tThumbsConstraints.insets = new Insets(0, 0, 0, 0);
			tThumbsConstraints.weightx = 1.0;
			tThumbsConstraints.weighty = 1.0;
			tThumbsConstraints.fill = GridBagConstraints.BOTH;
			tPanel.add(tJScrollThumbs, tThumbsConstraints);

			// The text listener only reacts to later changes, so the header starts hidden while
			// the label is still empty; getParent() relies on the label already being inside the
			// rounded header built above.
			iLabelDetailAssigned.getParent().setVisible(false);
		}
		else
		{
			// create the header for thumbs panel
			JPanel tJPanelHeader = new JPanel();
			tJPanelHeader.setLayout(new BoxLayout(tJPanelHeader, BoxLayout.LINE_AXIS));

			JLabel tLabelTitleRight = new JLabel(Loc.translate("PageView.IncomingView.Title.Details"));
			tJPanelHeader.add(tLabelTitleRight);
			tJPanelHeader.add(Box.createHorizontalStrut(5));
			tJPanelHeader.add(iLabelDetailAssigned);
			tJPanelHeader.add(Box.createHorizontalGlue());
			tJPanelHeader.add(iButtonHide);
			tJPanelHeader.setBorder(new CompoundBorder(BG_TTheme.createTitleBorder(), new EmptyBorder(0, 5, 0, 5)));

			// create scroll pane for thumbs
			JScrollPane tJScrollThumbs = new BG_TScrollPane(iThumbsPages);
			tJScrollThumbs.setBorder(BorderFactory.createEmptyBorder());

			// attache it to panel on the right side
			GridBagConstraints tThumbsConstraints = new GridBagConstraints();
			tThumbsConstraints.gridx = 0;
			tThumbsConstraints.gridy = 0;
			tThumbsConstraints.weightx = 1.0;
			// The header row fills horizontally only; the thumbs row below takes all spare space.
			tThumbsConstraints.fill = GridBagConstraints.HORIZONTAL;
			tPanel.add(tJPanelHeader, tThumbsConstraints);
			tThumbsConstraints.gridy = 1;
			tThumbsConstraints.weightx = 1.0;
			tThumbsConstraints.weighty = 1.0;
			tThumbsConstraints.fill = GridBagConstraints.BOTH;
			tPanel.add(tJScrollThumbs, tThumbsConstraints);
		}

		return tPanel;
	}

	/**
	 * Stores detailsVisible, splitpos and filesTable; when details are hidden, splitpos is the
	 * location saved on hide or loaded from preferences, and -1 if neither happened.
	 */
	public Object getUserPreferences()
	{
		Hashtable tPrefs = new Hashtable();

		if (iSplitPane.isRightComponentVisible())
		{
			// split pane is shown
			tPrefs.put("detailsVisible", Boolean.TRUE);
			tPrefs.put("splitpos", iSplitPane.getPreferredDividerLocation());
		}
		else
		{
			// split pain is hiden
			tPrefs.put("detailsVisible", Boolean.FALSE);
			tPrefs.put("splitpos", iSplitPaneDividerLocation);
		}

		tPrefs.put("filesTable", iTable.getPreferences());

		return tPrefs;
	}

	/**
	 * Anything but a Hashtable is ignored, splitpos must be an Integer and detailsVisible a
	 * Boolean or the casts throw. A missing detailsVisible counts as visible, and a missing
	 * splitpos leaves the location as it is; with details hidden the position is only kept for the
	 * next show. For example, {detailsVisible=false, splitpos=300} hides the details, and a later
	 * setShown(true) puts the divider back at 300.
	 */
	public void setUserPreferences(Object pPrefs)
	{
		if (pPrefs instanceof Hashtable)
		{
			Hashtable tHash = (Hashtable) pPrefs;
			Integer tPos = (Integer) tHash.get("splitpos");
			Boolean tVis = (Boolean) tHash.get("detailsVisible");

			if (tVis == null || tVis.equals(Boolean.TRUE))
			{

				iSplitPane.setRightComponentVisible(true);
				if (tPos != null)
				{
					iSplitPane.setPreferredDividerLocation(tPos);
				}
			}
			else
			{
				iSplitPane.setRightComponentVisible(false);
				if (tPos != null)
				{
					iSplitPaneDividerLocation = tPos;
				}
			}

			iTable.setPreferences(tHash.get("filesTable"));
		}
	}

	public String getViewIdentifier()
	{
		return cViewIncomingFiles;
	}

	public BV_Table getTable()
	{
		return iTable;
	}

	protected void showColumnSelectionDialog(ActionEvent pEvent)
	{
	}

	protected JMenuItem createColumnMenuItem()
	{
		return null;
	}

	/**
	 * The early return keeps a repeated hide from overwriting the saved location with that of the
	 * already hidden pane.
	 */
	public void setShown(boolean shown)
	{
		if (shown == isShown())
			return;

		if (!shown)
		{
			iSplitPaneDividerLocation = iSplitPane.getPreferredDividerLocation();
		}
		iSplitPane.setRightComponentVisible(shown);
		if (shown)
		{
			// Restores the location recorded on hide or loaded from preferences.
			iSplitPane.setPreferredDividerLocation(iSplitPaneDividerLocation);
		}
	}

	public boolean isShown()
	{
		return iSplitPane.isRightComponentVisible();
	}

	/**
	 * The type is not used; only the table is repainted.
	 */
	public void setStatusType(int type)
	{
		iTable.repaint();
	}

	public Action getToggleDetailsAction()
	{
		return iToggleDetailsAction;
	}

	////////////////////////////////
	// Action classes
	////////////////////////////////

	private class ToggleDetailsAction extends AbstractAction
	{
		public ToggleDetailsAction()
		{
			super(Loc.translate("PageView.IncomingView.Title.Details"));
		}

		public void actionPerformed(ActionEvent evt)
		{
			// The event source must be an AbstractButton; its selection becomes the new shown
			// state.
			boolean selected = ((AbstractButton) evt.getSource()).isSelected();
			setShown(selected);
			// Updating SELECTED_KEY keeps other components bound to this action in step with the
			// new state.
			this.putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
		}
	}

	/**
	 * refresh task list (and thumbnails)
	 */
	public void refresh()
	{
		updateTable(iTable);
		updateThumbs(iThumbsPages);
	}

	/**
	 * Dummy function. It is not supported in Incoming Files Panel
	 */
	public void taskId2Clipboard()
	{
	}

	/**
	 * Refreshes only the table, unlike refresh, which also updates the thumbs.
	 */
	protected void updateEventBroker()
	{
		updateTable(iTable);
	}

	/**
	 * Get menu items for the selected component
	 * 
	 * @param pInvoker
	 *            - the source of the context menu
	 * @return -the menu items for the given invoker
	 */
	protected JMenuItem[] getPopupMenuItems(Component pInvoker)
	{
		Container tContainer = getParent();

		// Without a PGV_MainPanel ancestor no menu items are offered.
		while (tContainer != null && !(tContainer instanceof PGV_MainPanel))
		{
			tContainer = tContainer.getParent();
		}

		// the Main plugin panel should be an ancestor of this panel
		if (tContainer == null)
		{
			return null;
		}

		// return hide/show details menu item if there is nothing selected in
		// table or Thumbs view
		JMenuItem[] tItem = null;
		// && binds tighter than ||, so the item appears only for a thumbs view with no selected
		// thumbs or a table with no selected rows; any other invoker gets null.
		if (pInvoker instanceof BV_Thumbs && ((BV_Thumbs) pInvoker).getSelectedIndices().length == 0 || pInvoker instanceof BV_Table && ((BV_Table) pInvoker).getSelectedRowCount() == 0)
		{

			Action tAction = getToggleDetailsAction();
			JMenuItem tMenuItem = new BG_TShowHideMenuItem(tAction);
			// The check state mirrors whether the details are shown right now.
			tMenuItem.setSelected(isShown());

			tItem = new JMenuItem[]
			{ tMenuItem, };
		}

		return tItem;
	}

	private class DescriptionChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pEvent)
		{
			// Only the table adapter's description changes are forwarded, renamed to status, with
			// old and new values kept.
			if (pEvent.getPropertyName().equals("description"))
			{
				firePropertyChange("status", pEvent.getOldValue(), pEvent.getNewValue());
			}
		}
	}
}
