/*
 * Configures the proof sets table: rows only, no column selection, string rendering for the
 * Integer and Date columns, and header icons on the page status and task status columns, whose
 * header widths are then fixed.
 */
package com.dorviza.print.fasttrack.client.plugins.proofview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Renderer;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;

import java.util.Date;

import javax.swing.table.TableModel;

public class PRV_TableProofSets extends BV_Table {

	public PRV_TableProofSets (TableModel aTableModel) {
		super(aTableModel);
		setColumnSelectionAllowed(false);
		setDefaultRenderer(Integer.class, new BV_Renderer.StringRenderer());
		setDefaultRenderer(Date.class, new BV_Renderer.StringRenderer());

		/* Two images for the two status columns in the most upper row of the table */
		setColumnHeaderIcon(PRV_TableAdapterProofSets.COLUMN_PAGE_STATUS, BV_Convert.getIcon("column_page_status"));
		setColumnHeaderIcon(PRV_TableAdapterProofSets.COLUMN_TASK_STATUS, BV_Convert.getIcon("column_task_status"));

		// Keeps both icon-only status headers at a fixed width.
		fixateColumnHeaderWidth(this, PRV_TableAdapterProofSets.COLUMN_PAGE_STATUS);
		fixateColumnHeaderWidth(this, PRV_TableAdapterProofSets.COLUMN_TASK_STATUS);
	}

}
