/*
 * Builds the proof view. When the license check passes, a vertical split pane holds a table of
 * proof sets on top and thumbnails of proof file sets below, and the thumbnails adapter is built
 * from that table. The table adapter's "description" property is relayed as this panel's "status"
 * property. Each time the panel becomes showing, a selection update is queued that reads the
 * focused selection observer under the job model's read lock and mirrors it into the table and the
 * thumbnails. Preferences carry the divider position and the table settings, and BGFree stops both
 * adapters' workers and detaches the table from job events.
 */
package com.dorviza.print.fasttrack.client.plugins.proofview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TGradientSplitPaneUI;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSplitPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTheme;
import com.barco.bg.core.server.ui.general.BG_TZeroWidthSplitPaneUI;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_ThumbsLayout;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.client.task.operations.FT_Selection;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Main panel of the proof view: a table of proof sets above the thumbnails
 * of the proof file sets of the selected proof set.
 */
public class PRV_MainPanel extends BV_MainPanel{

	/**
	 * Fixed identifier returned by getViewIdentifier.
	 */
	private final String cViewProof = "ProofView";
	
	/* Action command key of the column menu item */
	public static final String PROOF_SETS = "ProofSets";

	/* Description label handed to the proof sets adapter */
	private JLabel iLabelDescription = null;
	
	/**
	 * Stays null when the license check fails; getUserPreferences, setUserPreferences and
	 * setStatusType test it to skip work in that case.
	 */
	private BG_TSplitPane iSplitPane = null;
	
	/**
	 * Added as a job listener in createProofSetsPanel and removed again in BGFree; the thumbs
	 * adapter is also constructed from it.
	 */
	private PRV_TableProofSets iTable = null;

	/**
	 * Thumbnail grid whose model's parent proof set is switched by updateSelection.
	 */
	private PRV_ThumbsProofFiles iThumbsProofFileSets = null;
	
	private Action iActionProofSets = null;
	
	
	
	/**
	 * Without the CP license only a centered message label is added and every view field stays
	 * null, so later methods must cope with that state.
	 */
	public PRV_MainPanel(){		
		/*  Check if  visible for the current license  */
		if (! JM_Manager.isLicenseCP()) {
			JLabel noLicensePanel = new JLabel(Loc.translate("FastTrack.Plugins.NoLicense"));			
			noLicensePanel.setHorizontalAlignment(SwingConstants.CENTER);
			add(noLicensePanel, BorderLayout.CENTER);
			return;
		}
		
		// Java evaluates the arguments left to right, so createProofSetsPanel assigns iTable
		// before createProofFileSetsPanel hands it to the thumbs adapter; swapping them would pass
		// a null table.
		iSplitPane = new BG_TSplitPane(JSplitPane.VERTICAL_SPLIT, 
						createProofSetsPanel(), 
						createProofFileSetsPanel());
		iSplitPane.setContinuousLayout(true);
		iSplitPane.setPreserveDividerLocation(true);
		// The same 200 is the fallback used by setUserPreferences when no "splitpos" is stored.
		iSplitPane.setPreferredDividerLocation(200);
		if (BG_TSystem.MAC_OS_X)
			iSplitPane.setUI(new BG_TGradientSplitPaneUI());
		else
			iSplitPane.setUI(new BG_TZeroWidthSplitPaneUI());
		iSplitPane.setBorder(BorderFactory.createEmptyBorder());
		
		add(iSplitPane);

		/* Update the selection when the panel gets shown */
		addHierarchyListener(new ImposeHierarchyListener());
	}
	
	
	private JPanel createProofSetsPanel() {
		JPanel panel = new JPanel();
		GridBagConstraints gbc;
		JLabel title = null;
		
		panel.setLayout(new GridBagLayout());

		/* Description of JobLevel status */		
		iLabelDescription = new JLabel();		
		// The adapter writes its description into this label and also fires it as a property
		// change, which DescriptionChangeHandler picks up.
		PRV_TableAdapterProofSets adapter = new PRV_TableAdapterProofSets(iLabelDescription);
		iTable = new PRV_TableProofSets(adapter);
		
		// Without this registration the table would not receive job model events; BGFree undoes
		// it.
		JM_Manager.getInstance().addJobListener(iTable);
		adapter.addPropertyChangeListener(new DescriptionChangeHandler());
		// On macOS the scroll pane fills the single cell with no title; elsewhere a title label
		// sits in row 0 and only the scroll pane in row 1 gets vertical weight, so only the table
		// grows.
		if (BG_TSystem.MAC_OS_X) {
			JScrollPane scrollPane = new BG_TScrollPane(iTable);		
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			
			gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(scrollPane, gbc);
		} else {
			title = new JLabel(Loc.translate("ProofView.ProofSets.Title"));
			title.setBorder(new CompoundBorder(BG_TTheme.createTitleBorder(), new EmptyBorder(0, 5, 0, 0)));
			gbc = new GridBagConstraints();		
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(title, gbc);
			
			JScrollPane scrollPane = new BG_TScrollPane(iTable);		
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			
			gbc = new GridBagConstraints();		
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(scrollPane, gbc);				
		}
		
		return panel;
	}

	
	private JPanel createProofFileSetsPanel() {
		JPanel panel = null;
		PRV_ThumbsAdapterProofFileSets adapter = null;		
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
			
		// Built from iTable, so this method must run after createProofSetsPanel.
		adapter = new PRV_ThumbsAdapterProofFileSets(iTable);
		iThumbsProofFileSets = new PRV_ThumbsProofFiles(adapter);
		iThumbsProofFileSets.setLayout(new BV_ThumbsLayout(false));
		
		if (BG_TSystem.MAC_OS_X) {
			JScrollPane scrollPane = new BG_TScrollPane(iThumbsProofFileSets);		
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(scrollPane, gbc);
		} else {
			/* Separate title bar */
			JLabel title = null;
			// The title border is put on a wrapper panel here, whereas the proof sets panel puts
			// it on the label itself.
			JPanel pnl = new JPanel(new BorderLayout());			
			title = new JLabel(Loc.translate("ProofView.Details.Title"));
			pnl.setBorder(new CompoundBorder(BG_TTheme.createTitleBorder(), new EmptyBorder(0, 5, 0, 0)));
			pnl.add(title, BorderLayout.CENTER);

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(pnl, gbc);
			
			JScrollPane scrollPane = new BG_TScrollPane(iThumbsProofFileSets);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			
			// A fresh constraints object keeps the row 0 settings from leaking into the scroll
			// pane's cell.
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(scrollPane, gbc);
			// Only the non-macOS layout gets this divider border around the whole lower panel.
			panel.setBorder(BG_TTheme.createZeroWidthDividerBorder(1));
		}
		
		return panel;
	}	
	
	
	@Override
	protected void showColumnSelectionDialog(ActionEvent anEvent) {			
		// The context menu action built in createColumnMenuItem reaches the table's dialog through
		// this override.
		iTable.showColumnSelectionDialog();
	}

	/**
	 * Creates the menu item that opens the column selection dialog of this view.
	 * 
	 * @see BV_MainPanel
	 * @return The columns menu item for this view.
	 */
	@Override
	protected JMenuItem createColumnMenuItem() {
		/*  Handle the update columns context menu  */
		iActionProofSets = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent anEvent) {
				showColumnSelectionDialog(anEvent);
			}
		};

		// PROOF_SETS serves as the action command, so listeners can tell this item apart by its
		// command string.
		iActionProofSets.putValue(Action.ACTION_COMMAND_KEY, PRV_MainPanel.PROOF_SETS);
		iActionProofSets.putValue(Action.NAME, Loc.translate("ProofView.Menu.Columns"));
		return new JMenuItem(iActionProofSets);
	}

	
	@Override
	public String getViewIdentifier() {
		return cViewProof;
	}


	/**
	 * Returns an empty Hashtable in the unlicensed case; otherwise "splitpos" holds the divider
	 * location and "proofSetsPreferences" the table's settings, the latter only when the table
	 * returns non-null.
	 */
	public Object getUserPreferences() {
		Hashtable result = new Hashtable();
		if (iSplitPane == null)
			return result;
		
		result.put("splitpos", Integer.valueOf(iSplitPane.getPreferredDividerLocation()));
		Object tablePrefs = iTable.getPreferences();
		if (tablePrefs != null)
			result.put("proofSetsPreferences", tablePrefs);
		
		return result;
	}

	/**
	 * Anything other than a Hashtable, or an unlicensed panel, is ignored. A missing "splitpos"
	 * falls back to 200, and a missing "proofSetsPreferences" reaches the table as null, because
	 * Hashtable.get returns null for an absent key.
	 */
	public void setUserPreferences(Object preferences) {
		if (preferences instanceof Hashtable && iSplitPane != null) {
			Hashtable pref = (Hashtable)preferences;
			
			int pos = 200;
			if (pref.containsKey("splitpos")) 
				pos = ((Number)pref.get("splitpos")).intValue();
			iSplitPane.setPreferredDividerLocation(pos);
			iTable.setPreferences(pref.get("proofSetsPreferences"));
		} 
	}	

	/**
	 * Reloads the table whenever the panel was built with a license.
	 */
	public void setStatusType(int aStatusType) {
		if (iSplitPane == null) {
		    return;
		}

		updateTable(iTable);
	}

	@Override
	public void refresh() {
		// The table and the thumbnails are reloaded one after the other.
		updateTable(iTable);
		updateThumbs(iThumbsProofFileSets);
	}

	/**
	 * Stops the worker threads of both adapters and removes the table's job listener; each is
	 * checked for null because of the unlicensed constructor path.
	 */
	@Override
	public void BGFree() {
		if (iTable != null) {
			((BV_TableAdapter)iTable.getModel()).getWorker().stopThread();
			JM_Manager.getInstance().removeJobListener(iTable);
		}
		if (iThumbsProofFileSets != null) {
			iThumbsProofFileSets.getModel().getWorker().stopThread();
			iThumbsProofFileSets.dispose();
		}
	}
	

	/**
	 * Updates the selection in table and thumbs to match the
	 * selection of the focused selection observer.
	 */
	private void updateSelection() {		
		// Runs on the event dispatch thread, queued by ImposeHierarchyListener.
		TaskLauncherClient taskLauncherClient =JM_Manager.getInstance().getTaskLauncherClient(getFrame());
		// With no focused observer there is no selection to mirror, so the method returns before
		// taking any lock.
		TaskLauncherClient.SelectionObserver so = taskLauncherClient.getFocusedObserver ();
				
		if (so == null)
			return;
		
		JM_Client jobModel = getJobModel();
		if (jobModel == null) {
			JM_Log.debug("JobModel is not set for this = " + this);
			return;
		}

		// The selection is taken before the read lock; only the conversion and the view updates
		// below run while it is held.
		ValueObject.Collection[] selections = so.getSelectedElements();

		/* Hold the read lock while converting the selection. */
		try {
			// The lock is taken inside the try, so every early return below still passes through
			// the finally that releases it.
			jobModel.lockRead();
			
			/* Update whole table selection */
			ProofSetValueObject.Collection listOfProofSets = 
				ProofSetValueObject.Collection.create(EntityConvertorLib.convertLocal(jobModel, 
						selections, 
						FT_Selection.getTypes(selections),
						"ProofSet",
						null), new Vector<>(), jobModel);
			// Both an empty selection and one with no proof set in it leave the views unchanged.
			if (listOfProofSets.size() == 0)
				return;
			
			// Only the first proof set of the selection drives the views; the rest are ignored.
			ProofSetValueObject firstProofSet = (ProofSetValueObject)trimFirst(listOfProofSets);
			// The table lookup uses the value object, while the thumbs lookup further down uses
			// the entity's getId().
			int row = ((BV_TableAdapter)iTable.getModel()).getRowForId(firstProofSet);
			if (row < 0) {
				/* selected element not available in table */
				return;
			}
			
			/* Update the thumbs view */			
			if (((PRV_ThumbsAdapterProofFileSets)iThumbsProofFileSets.getModel()).getParentProofSet() != firstProofSet) {
				// The parent is reset and the table row selected only when the thumbs show a
				// different proof set; the test compares references, not equality.
				iThumbsProofFileSets.getModel().setParentValueObj(firstProofSet, iTable.getClass(), true);	
				iTable.setRowSelectionInterval(row, row);
			}	
						
			// The same selection is converted a second time, now to proof file sets, to pick the
			// thumbnails.
			ProofFileSetValueObject.Collection listOfProofFileSets =
				ProofFileSetValueObject.Collection.create(EntityConvertorLib.convertLocal(jobModel, 
						selections, 
						FT_Selection.getTypes(selections),
						"ProofFileSet",
						null), new Vector<>(), jobModel);
						
			iThumbsProofFileSets.requestFocus();
			// Marking the selection as adjusting lets listeners see the clear and the following
			// additions as one change; the inner finally clears the flag even if a lookup throws.
			iThumbsProofFileSets.getSelectionModel().setValueIsAdjusting(true);
			try {	
				iThumbsProofFileSets.getSelectionModel().clearSelection();
				
				BV_TableAdapter adapter = iThumbsProofFileSets.getModel();
				Iterator iter = listOfProofFileSets.iterator();	
				while (iter.hasNext()) {	
					ProofFileSetValueObject proofFileSetVO = (ProofFileSetValueObject)iter.next();
					row = adapter.getRowForId(((ProofFileSet)proofFileSetVO).getId());
					// File sets not present in the current thumbs model return a negative row and
					// are skipped.
					if (row >= 0)
						iThumbsProofFileSets.getSelectionModel().addSelectionInterval(row, row);
				}
			} finally {
				iThumbsProofFileSets.getSelectionModel().setValueIsAdjusting(false);
			}
		} catch (Exception bgex) {
			// Any failure during conversion or selection is logged and swallowed, and the lock is
			// still released below.
			JM_Log.error(bgex.getMessage(), bgex);
		} finally {
			jobModel.unlockRead();
		}
		
	}	
	

	/**
	 * Updates the selection on the event dispatch thread when the showing
	 * state changes and the panel is showing.
	 */
	private class ImposeHierarchyListener implements HierarchyListener
	{						
		@Override
		public void hierarchyChanged(HierarchyEvent anEvent)
		{
			long flags = anEvent.getChangeFlags();
			// Acts only on the SHOWING_CHANGED bit while the component is showing, so hiding the
			// panel or other hierarchy changes queue nothing.
			if ((flags & HierarchyEvent.SHOWING_CHANGED) != 0 && anEvent.getComponent().isShowing()) {
				// An update is queued on the event dispatch thread for every such event.
				Runnable updateSelection = new Runnable() {
					@Override
					public void run() {
						updateSelection();
					}
				};
				SwingUtilities.invokeLater(updateSelection);
			}
		}
	}	
	
	
	/**
	 * Forwards the adapter's "description" as this panel's "status"; PRV_PLPlugin's
	 * StatusChangeHandler then turns that into the plugin status.
	 */
	private class DescriptionChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getPropertyName().equals("description")) {
				/* Set the description of the adapter as the status of the UserView panel */
				PRV_MainPanel.this.firePropertyChange("status", event.getOldValue(), event.getNewValue());
			}
		}
		
	}


}
