/*
 * Configures a table for impositions: no gap between cells, page-status and task-status icons on
 * header columns 2 and 3, and header widths passed to fixateColumnHeaderWidth for columns 1 to 3.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.table.TableModel;

public class ISP_TableImpositions extends BV_Table {	

	public ISP_TableImpositions(TableModel aModel) {
		super(aModel);
		
		setIntercellSpacing(new Dimension(0, 0));
		
		setColumnHeaderIcon(2,BV_Convert.getIcon("column_page_status"));
		setColumnHeaderIcon(3,BV_Convert.getIcon("column_task_status"));
		fixateColumnHeaderWidth(this, 1);
		fixateColumnHeaderWidth(this, 2);
		fixateColumnHeaderWidth(this, 3);
	}

	
	/**
	 * Every column except 0 reports a forced background; column 0 follows the base table's rule.
	 */
	protected boolean isForcedBackground(int row, int col, Point point) {
		if (col != 0) {
			return true;
		}
		return super.isForcedBackground(row, col, point);
	}
}
