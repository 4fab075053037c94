/*
 * Table for page slots, with no cell gap, 19-pixel rows, no column selection, status icons on
 * header columns 3 and 4, and header widths fixed for columns 0, 3 and 4. A hierarchy listener
 * ties the drop target of a page assigner to whether the table is on screen; the assigner is set
 * later through applyDnD.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;

import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.table.TableModel;

public class ISP_TableSlots extends BV_Table {		
	
	private PGV_DNDPageAssigner iDnDPageAssigner = null;
	
	public ISP_TableSlots(TableModel aModel, BV_Table aParentTable) {
		super(aModel, aParentTable);
		
		setIntercellSpacing(new Dimension(0, 0));
		setRowHeight(19);
		setColumnSelectionAllowed(false);
		setColumnHeaderIcon(3,BV_Convert.getIcon("column_page_status"));
		setColumnHeaderIcon(4,BV_Convert.getIcon("column_task_status"));
		fixateColumnHeaderWidth(this, 0);
		fixateColumnHeaderWidth(this, 3);
		fixateColumnHeaderWidth(this, 4);
		
		addHierarchyListener(new HierarchyHandler());
	}

	
	/**
	 * Takes effect only on the next showing change: an assigner applied while the table is already
	 * showing gets no enableDrop call until that state changes again.
	 */
	public void applyDnD(PGV_DNDPageAssigner dndHandler) {
		iDnDPageAssigner = dndHandler;
	}

	
	/**
	 **************************************************************************************
	 * Handler for disabling the Drop target when this component is no longer visible
	 **************************************************************************************
	 */
	private class HierarchyHandler implements HierarchyListener {
		public void hierarchyChanged(HierarchyEvent e) {
			// Reacts only to showing changes, and does nothing while no assigner has been applied.
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && iDnDPageAssigner != null) {
				if (e.getComponent().isShowing()) {
					iDnDPageAssigner.enableDrop(e.getComponent());
				}
				else {				
					iDnDPageAssigner.disableDrop(e.getComponent());
				}
			}
		}
	}
}
