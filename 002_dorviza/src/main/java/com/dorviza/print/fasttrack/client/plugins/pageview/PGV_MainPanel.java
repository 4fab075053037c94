/*
 * Main page view panel. With the CP license present, it stacks the incoming files panel above the
 * impose slots panel in a vertical split pane, and both share one drag-and-drop page assigner;
 * otherwise it shows only a centered no-license label. It forwards status changes from the files
 * panel. It mirrors the slot view mode of the shared ISP_PageListTypeModel singleton in its radio
 * menu items and in whether the impose panel shows its slot table. It saves and restores the
 * divider position, child panel preferences and view mode as a Hashtable.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TGradientSplitPaneUI;
import com.barco.bg.core.server.ui.general.BG_TShowHideMenuItem;
import com.barco.bg.core.server.ui.general.BG_TSplitPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTheme;
import com.barco.bg.core.server.ui.general.BG_TZeroWidthSplitPaneUI;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class PGV_MainPanel extends BV_MainPanel {
	
	private final String cViewPage				= "PageView";
	/**
	 * Action commands that showColumnSelectionDialog uses to decide which table's column dialog to
	 * open.
	 */
	public static final String FILES			= "Files";
	public static final String IMPOSITIONS		= "Impositions";
	
	private IFP_MainPanel 					iIncomingFilesPanel					= null;
	private ISP_MainPanel 					iImposeSlotsPanel					= null;
	private BG_TSplitPane					iSplitPane							= null;
	private JRadioButtonMenuItem 			iMenuItemSlotViewThumbs				= null;
	private JRadioButtonMenuItem 			iMenuItemSlotViewTable             	= null;
	private JMenuItem 			 			iMenuItemViewDetails				= null;
	private ISP_PageListTypePanel			iSlotViewPanel            			= null;
	/**
	 * Created lazily and registered with the model singleton in getSlotViewPanel; BGFree removes
	 * it.
	 */
	private SlotViewListener				iSlotViewListener					= null;
	
	private Action							iActionFiles						= null;
	private Action							iActionImpositions					= null;

	
	/**
	 **************************************************************************************
	 * Builds the split pane with the incoming files and impose slots panels
	 **************************************************************************************
	 */
	public PGV_MainPanel(PGV_DNDPageAssigner dndHandler) {
		// Without the license the constructor returns here, so the split pane and both panels stay
		// null, which most methods below check before use.
		if(!JM_Manager.isLicenseCP()) {
			JLabel lNoLicenseLabel = new JLabel(Loc.translate("FastTrack.Plugins.NoLicense"));
			lNoLicenseLabel.setHorizontalAlignment(SwingConstants.CENTER);
			add(lNoLicenseLabel, BorderLayout.CENTER);
			return;
		}
		
		iIncomingFilesPanel = new IFP_MainPanel(dndHandler);
		iImposeSlotsPanel = new ISP_MainPanel(dndHandler);				
		if (!BG_TSystem.MAC_OS_X){
			// use a zero width divider border outside Mac OS X
			iImposeSlotsPanel.setBorder(BG_TTheme.createZeroWidthDividerBorder(1));
		}
		iSplitPane = new BG_TSplitPane(JSplitPane.VERTICAL_SPLIT, iIncomingFilesPanel, iImposeSlotsPanel);
		// Extra height is shared equally between the two panels. The divider starts at 200, the
		// same default setUserPreferences uses when no position was saved.
		iSplitPane.setResizeWeight(0.5);		
		iSplitPane.setContinuousLayout(true);
		iSplitPane.setPreserveDividerLocation(true);
		iSplitPane.setPreferredDividerLocation(200);				
		if (BG_TSystem.MAC_OS_X){
			iSplitPane.setUI(new BG_TGradientSplitPaneUI());
		} else {
			iSplitPane.setUI(new BG_TZeroWidthSplitPaneUI());
		}		
		iSplitPane.setBorder(BorderFactory.createEmptyBorder());		
		// Only status changes from the files panel are forwarded.
		iIncomingFilesPanel.addPropertyChangeListener(new StatusChangeHandler());
		add(iSplitPane);		
	}


	public String getViewIdentifier() {
		return cViewPage;
	}

	
	/**
	 * Undoes the listener registration made in getSlotViewPanel.
	 */
	public void BGFree() {
		//Disconnect this panel from the slot view model
		ISP_PageListTypeModel.getInstance().removePropertyChangeListener(iSlotViewListener);
	}

	public void setShowImposeTableSlots(boolean aState) {
		if (iImposeSlotsPanel != null) {
			iImposeSlotsPanel.setShowTableSlots(aState);
		}
	}

	/**
	 * Passes the status type to whichever panels exist.
	 */
	public void setStatusType(int aStatusType){
		if (iIncomingFilesPanel != null){
			iIncomingFilesPanel.setStatusType(aStatusType);
		}
		if (iImposeSlotsPanel != null){
			iImposeSlotsPanel.setStatusType(aStatusType);
		}
	}
	
	
	public void updatePagesPanel() {
	}
	
	public void refresh() {
		if (iIncomingFilesPanel != null) iIncomingFilesPanel.refresh();
		if (iImposeSlotsPanel != null) iImposeSlotsPanel.refresh();
	}


	public IFP_MainPanel getIncomingFilesPanel() {
		return iIncomingFilesPanel;
	}
	

	public ISP_MainPanel getImposeSlotsPanel() {
		return iImposeSlotsPanel;
	}
	
	
	/**
	 * Built once on first call, registering the slot view listener at the same time; returns null
	 * when unlicensed.
	 */
	public ISP_PageListTypePanel getSlotViewPanel() {
		if (iImposeSlotsPanel == null) {
			return null;
		}
		
		if (iSlotViewPanel == null) {
			iSlotViewPanel = new ISP_PageListTypePanel();
			ISP_PageListTypeModel.getInstance().addPropertyChangeListener(getSlotViewListener());
		}

		return iSlotViewPanel;
	}


	/**
	 * Lazily wraps the slot panel's table action, drops its icon and takes its initial selection
	 * from the model. Later changes reach it through SlotViewListener.
	 */
	public JRadioButtonMenuItem getMenuItemSlotViewTable() {
		if (iImposeSlotsPanel == null) {
			return null;
		}

		if (iMenuItemSlotViewTable == null) {
			iMenuItemSlotViewTable = new JRadioButtonMenuItem(getSlotViewPanel().getActionSlotViewTable());
			iMenuItemSlotViewTable.setIcon(null);
			iMenuItemSlotViewTable.setSelected(ISP_PageListTypeModel.getInstance().isSlotViewTable());
		}
		return iMenuItemSlotViewTable;
	}

	
	/**
	 * Same pattern as the table item, for the thumbs action.
	 */
	public JRadioButtonMenuItem getMenuItemSlotViewThumbs() {
		if (iImposeSlotsPanel == null) {
			return null;
		}

		if (iMenuItemSlotViewThumbs == null) {
			iMenuItemSlotViewThumbs = new JRadioButtonMenuItem(getSlotViewPanel().getActionSlotViewThumbs());
			iMenuItemSlotViewThumbs.setIcon(null);
			iMenuItemSlotViewThumbs.setSelected(ISP_PageListTypeModel.getInstance().isSlotViewThumbs());
		}
		return iMenuItemSlotViewThumbs;
	}


	/**
	 * On Mac OS X a show/hide item wraps the toggle-details action, elsewhere a check box item
	 * does; the initial check state follows isShown.
	 */
	public JMenuItem getMenuItemViewDetails() {
		if (iIncomingFilesPanel == null) {
			return null;
		}
		
		if (iMenuItemViewDetails == null) {
			Action lToggleDetailsAction = iIncomingFilesPanel.getToggleDetailsAction();
			iMenuItemViewDetails = (BG_TSystem.MAC_OS_X ? new BG_TShowHideMenuItem(lToggleDetailsAction) : new JCheckBoxMenuItem(lToggleDetailsAction));
			iMenuItemViewDetails.setSelected(iIncomingFilesPanel.isShown());
		}
		return iMenuItemViewDetails;
	}


	public SlotViewListener getSlotViewListener() {
		if (iSlotViewListener == null) {
			iSlotViewListener = new SlotViewListener();
		}
		
		return iSlotViewListener;
	}

	/**
	 * Child and view-mode entries are added only when non-null, because a Hashtable rejects null
	 * values. The split position and child preferences are saved only in the licensed layout. Keys
	 * must match those read by setUserPreferences, including the spelling of
	 * incommingFilesPreferences.
	 */
	public Object getUserPreferences() {
		Hashtable hash = new Hashtable();
		if (iSplitPane != null) {
			hash.put("splitpos", new Integer(iSplitPane.getPreferredDividerLocation()));
			
			Object prefs = iIncomingFilesPanel.getUserPreferences();
			if (prefs != null) {
				hash.put("incommingFilesPreferences", prefs);
			}
			prefs = iImposeSlotsPanel.getUserPreferences();
			if (prefs != null) {
				hash.put("imposeSlotsPreferences", prefs);
			}
		}
		String viewMode = ISP_PageListTypeModel.getInstance().getCurrStatusType();
		if(viewMode!=null){
			hash.put("viewMode",viewMode);
		}
		return hash;
	}
	
	
	/**
	 * Anything other than a Hashtable is ignored. A missing split position falls back to 200, and
	 * missing child entries reach the child panels as null. A saved view mode is pushed to the
	 * model and shows the slot table for any value except SV_Thumbs.
	 */
	public void setUserPreferences(Object userPreferences) {
		if (userPreferences instanceof Hashtable) {
			Hashtable hash = (Hashtable) userPreferences;
			int splitPos = 200;
			if (hash.containsKey("splitpos")) {
				splitPos = ((Number)hash.get("splitpos")).intValue();
			}
			if (iSplitPane != null) {
				iSplitPane.setPreferredDividerLocation(splitPos);
				
				iIncomingFilesPanel.setUserPreferences(hash.get("incommingFilesPreferences")); 
				iImposeSlotsPanel.setUserPreferences(hash.get("imposeSlotsPreferences"));
			}
			String viewMode = (String)hash.get("viewMode");
			if(viewMode!=null){
				ISP_PageListTypeModel.getInstance().currStatusTypeChanged(viewMode);
				setShowImposeTableSlots(!"SV_Thumbs".equals(viewMode));
			}
		}
	}

	
	/**
	 * Action commands other than FILES and IMPOSITIONS open no dialog.
	 */
	protected void showColumnSelectionDialog(ActionEvent aEvent) {
		String lActionCommand = aEvent.getActionCommand();
		
		if (FILES.equals(lActionCommand)) {
			// show the dialog for the Files table
			getIncomingFilesPanel().getTable().showColumnSelectionDialog();
		}
		else if (IMPOSITIONS.equals(lActionCommand)) {
			// show the dialog for the Impositions table
			getImposeSlotsPanel().getTableImpositions().showColumnSelectionDialog();
		}
	}


	/**
	 * Uses the impose slots panel directly, so it expects the licensed layout. The menu holds the
	 * files and impositions actions created here, followed by the layers and slots actions the
	 * impose panel supplies.
	 */
	protected JMenuItem createColumnMenuItem() {
		iActionFiles = new EditFilesTableColumns();
		iActionImpositions = new EditImpositionsTableColumns();
		
		Action lActionLayers = getImposeSlotsPanel().getEditLayersTableColumnsAction();
		Action lActionSlots = getImposeSlotsPanel().getEditPageSlotsTableColumnsAction();
		// create a menu with submenu-items. In the submenu show an action for each child (layers and pageslots) of the
		// impositions
		JMenu lMenu = new JMenu(Loc.translate("PageView.Menu.Columns"));
		lMenu.add(iActionFiles);
		lMenu.add(iActionImpositions);
		lMenu.add(lActionLayers);
		lMenu.add(lActionSlots);
		return lMenu;
	}


	/**
	 * Re-fires status events from the files panel as this panel's own, with the same old and new
	 * values.
	 */
	private class StatusChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("status")) {
				firePropertyChange("status", evt.getOldValue(), evt.getNewValue());
			}
		}
	}


	/**
	 * On a SlotView change, SV_Thumbs selects the thumbs item, clears the table item and hides the
	 * slot table; any other value does the opposite. The getters create the menu items if they do
	 * not exist yet.
	 */
	private class SlotViewListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if ("SlotView".equals(evt.getPropertyName())) {
				boolean isSlotViewThumbs = "SV_Thumbs".equals((String) evt.getNewValue());
				getMenuItemSlotViewThumbs().setSelected(isSlotViewThumbs);
				getMenuItemSlotViewTable().setSelected(!isSlotViewThumbs);

				setShowImposeTableSlots(!isSlotViewThumbs);
			}
		}
	}


	/**
	 **************************************************************************************
	 * Show the "edit files columns" dialog
	 **************************************************************************************
	 */
	private class EditFilesTableColumns extends AbstractAction {
		/**
		 * The action command routes the shared handler to the files table.
		 */
		public EditFilesTableColumns() {
			putValue(Action.ACTION_COMMAND_KEY, FILES);
			putValue(Action.NAME, Loc.translate("PageView.Menu.Columns.Files"));
		}

		public void actionPerformed(ActionEvent evt) {
			showColumnSelectionDialog(evt);
		}
	}

	
	/**
	 **************************************************************************************
	 * Show the "edit imposition columns" dialog
	 **************************************************************************************
	 */
	private class EditImpositionsTableColumns extends AbstractAction {
		/**
		 * The action command routes the shared handler to the impositions table.
		 */
		public EditImpositionsTableColumns() {
			putValue(Action.ACTION_COMMAND_KEY, IMPOSITIONS);
			putValue(Action.NAME, Loc.translate("PageView.Menu.Columns.Impositions"));
		}

		public void actionPerformed(ActionEvent evt) {
			showColumnSelectionDialog(evt);
		}
	}
}
