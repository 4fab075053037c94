/*
 * Table for layers, built with a parent table, with page-status and task-status header icons on
 * columns 2 and 3; cell spacing and header widths are left as the base table sets them.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;

import java.awt.Point;

import javax.swing.table.TableModel;

public class ISP_TableLayers extends BV_Table {	

	public ISP_TableLayers(final TableModel aModel, BV_Table aParentTable) {
		super(aModel, aParentTable);
		
		setColumnHeaderIcon(2,BV_Convert.getIcon("column_page_status"));
		setColumnHeaderIcon(3,BV_Convert.getIcon("column_task_status"));
	}

	
	/**
	 * Only column 0 uses the base rule; all other columns are forced.
	 */
	protected boolean isForcedBackground(int row, int col, Point point) {
		if (col != 0) {
			return true;
		}
		return super.isForcedBackground(row, col, point);
	}
}
