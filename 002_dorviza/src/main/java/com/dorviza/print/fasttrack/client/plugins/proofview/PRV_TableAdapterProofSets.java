/*
 * Supplies the seven-column model of the proof sets table. The constructor sets per-column types,
 * localized names and tooltips, widths, alignment and flags. createCache reads the job model's
 * proof sets sorted by proof name and turns each into a row array through updateProofSet, then
 * publishes the row count as the description. Each row holds the value object at index 0 and the
 * visible cells shifted by iDataColumnOffset.
 */
package com.dorviza.print.fasttrack.client.plugins.proofview;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetValueObject;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.lib.ProofLib;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Table adapter listing the proof sets of the job model, sorted by name.
 */
public class PRV_TableAdapterProofSets extends BV_TableAdapter {
		
	/**
	 * Column indexes of the model; a column's cell is stored at its index plus iDataColumnOffset
	 * in the row array.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_NR_FLATS = 1;
	public static final int COLUMN_NR_PAGES = 2;
	public static final int COLUMN_PAGE_STATUS = 3;
	public static final int COLUMN_TASK_STATUS = 4;
	public static final int COLUMN_DATE = 5;
	public static final int COLUMN_PROOF_TYPE = 6;
	public static final DecimalFormat sSizeFormat = new DecimalFormat("###,###,###,##0.00");

	public PRV_TableAdapterProofSets(JLabel aLabel) {
		super(aLabel);		
		setColumnClass(new Class[] {
			String.class, 
			Integer.class, 
			Integer.class, 
			Icon.class, 
			Icon.class, 
			Date.class,
			String.class});
		setColumnNames(new String[] {									// localise the column names
			Loc.translate("ProofView.ProofSets.Table.Column.Name"),
			Loc.translate("ProofView.ProofSets.Table.Column.Flats"),
			Loc.translate("ProofView.ProofSets.Table.Column.Pages"),
			Loc.translate("ProofView.ProofSets.Table.Column.Status.Page"),
			Loc.translate("ProofView.ProofSets.Table.Column.Status.Task"),			
			Loc.translate("ProofView.ProofSets.Table.Column.Date"),
			Loc.translate("ProofView.ProofSets.Table.Column.Kind")});
		setColumnToolTip (new String[] { 								// localized tooltips for the header of the table
			Loc.translate("ProofView.ProofSets.Table.ToolTip.Name"),
			Loc.translate("ProofView.ProofSets.Table.ToolTip.Flats"),
			Loc.translate("ProofView.ProofSets.Table.ToolTip.Pages"),
			Loc.translate("ProofView.ProofSets.Table.ToolTip.Status.Page"),
			Loc.translate("ProofView.ProofSets.Table.ToolTip.Status.Task"),
			Loc.translate("ProofView.ProofSets.Table.ToolTip.Date"),
			Loc.translate("ProofView.ProofSets.Table.ToolTip.Kind")});		
		// Both status columns take the width of the status icon; the other widths are fixed pixel
		// values.
		setColumnSizes (new int[] {200, 50, 50, 
				BV_Convert.getHStatusIconSize().width, 
				BV_Convert.getHStatusIconSize().width, 
				100, 100});
		setColumnAlignment 	(new int[] {
			SwingConstants.LEFT, 
			SwingConstants.RIGHT, 
			SwingConstants.RIGHT, 
			SwingConstants.CENTER, 
			SwingConstants.CENTER,
			SwingConstants.LEFT, 
			SwingConstants.LEFT});		
		// All seven columns can be sorted, resized, selected and shown.
		setColumnSortAllowed(new boolean[] {true, true, true, true, true, true, true});		
		setColumnResizable (new boolean[] {true, true, true, true, true, true, true});	
		setColumnSelectable(new boolean[] {true, true, true, true, true, true, true});	
		setColumnVisible(new boolean[] {true, true, true, true, true, true, true});
	}

	/**
	 * Pairs a data column with a status column: flats (1) maps to page status (3), name (0) maps
	 * to task status (4), and every other column maps to -1.
	 */
	@Override
	public int getStatusColIdx(int aColIdx) {
		if (aColIdx == COLUMN_NR_FLATS)			
			return COLUMN_PAGE_STATUS;
		if (aColIdx == COLUMN_NAME)			
			return COLUMN_TASK_STATUS;
		return -1;
	}

	/**
	 * Initial list of proof sets, ordered by name
	 * @return the rows of the table
	 */
	@Override
	protected Vector<Object[]> createCache(JM_Client aReadOnlyJobModel) {
		// If anything throws, the error is logged and the rows built so far are returned, without
		// updating the description.
		JM_Log.debug("Cache is being created.");		
		Vector results = new Vector();
		try {
			// Sorted with the job model's proof-name comparator, so the rows start out in name
			// order.
			Collection sets = (Collection)aReadOnlyJobModel.getProofSetElements_().sort(JM_ClientMaster.sProofSetByProofName);
			Iterator iter = sets.iterator();
			while (iter.hasNext()) {
				ProofSetValueObject set = (ProofSetValueObject)iter.next();
				results.add(updateProofSet(aReadOnlyJobModel, null, set));
			}
			// The description, for example with 3 proof sets, is the localized text filled with
			// the count 3; the adapter hands it to the label and to property listeners.
			setDescription(Loc.translate("ProofView.ProofSets.Description", Integer.valueOf(results.size())));
		} catch (Exception bgex) {
			JM_Log.error(bgex.getMessage(), bgex);
		}
		return results;
	}
	
	
	/**
	 * Passing null allocates a new row array of getColumnCount() + iDataColumnOffset slots;
	 * passing an existing array refills it in place.
	 */
	private Object[] updateProofSet(JM_Client aReadOnlyJobModel, Object[] result, ProofSetValueObject aProofSetVO) 
	{		
		int nrFlats = 0;
		int nrPages = 0;
		
		Iterator iter = aProofSetVO.getTheProofFileSet().iterator();
		while (iter.hasNext()) {
			ProofFileSet set = (ProofFileSet)iter.next();
			// Each proof file set counts as one flat and adds its page count; for example, file
			// sets of 4 and 8 pages give 2 flats and 12 pages.
			nrFlats +=1;
			nrPages +=set.getNrPages().intValue();
		}		
		
		// With no status returned, both status cells below are left null.
		MultipleStatus multipleStatus = aReadOnlyJobModel.getMaxStatus(aProofSetVO.getId());
		
		// The 1 or 2 becomes the suffix of the localization key for the proof type: 2 when
		// ProofLib reports an imposition, 1 otherwise.
		int ps = ProofLib.isImposition(aReadOnlyJobModel, aProofSetVO)? 2: 1;
		
		// Fill the Table implemented by an Array (can be default from BV_TableAdapter)
		if (result == null)
			result = new Object[getColumnCount() + iDataColumnOffset];
		
		// Index 0 carries the value object itself, ahead of the displayed cells.
		result[COLUMN_NAME] 		= aProofSetVO;
		result[COLUMN_NAME 				+ iDataColumnOffset] = aProofSetVO.getProofName();	
		result[COLUMN_NR_FLATS 			+ iDataColumnOffset] = Integer.valueOf(nrFlats);
		result[COLUMN_NR_PAGES 			+ iDataColumnOffset] = Integer.valueOf(nrPages);
		result[COLUMN_PAGE_STATUS 		+ iDataColumnOffset] = (multipleStatus != null)? BV_Convert.getHStatusIcon(multipleStatus.getStatus(Status.TYPE_APPROVAL).getStatus()): null;		
		result[COLUMN_TASK_STATUS 		+ iDataColumnOffset] = (multipleStatus != null)? BV_Convert.getHStatusIcon(multipleStatus.getStatus(Status.TYPE_NORMAL).getStatus()): null;		
		result[COLUMN_DATE 				+ iDataColumnOffset] = aProofSetVO.getLastModified();
		result[COLUMN_PROOF_TYPE		+ iDataColumnOffset] = Loc.translate("ProofView.ProofSets.Table.ProofType." + ps);
		
		return result;		
	}
     
}
