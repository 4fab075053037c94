/*
 * Thumbnail view of page slots, built on a table adapter and a parent table. It enables the drop
 * target of the given page assigner while the view is showing and disables it once the view is
 * hidden.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumbs;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public class ISP_ThumbsSlots extends BV_Thumbs {
	
	
	private PGV_DNDPageAssigner iDnDPageAssigner = null;

	public ISP_ThumbsSlots(BV_TableAdapter aTableAdapter, PGV_DNDPageAssigner aDnDPageAssigner, BV_Table aParentTable) {
		super(aTableAdapter, aParentTable);
		JM_Log.debug("ISP_ThumbsSlots is created.");
		// The assigner is fixed at construction; this view has no method to replace it.
		iDnDPageAssigner = aDnDPageAssigner;
		
		addHierarchyListener(new HierarchyHandler());
	}	

	
	/**
	 **************************************************************************************
	 * Handler for disabling the Drop target when this component is no longer visible
	 **************************************************************************************
	 */
	private class HierarchyHandler implements HierarchyListener {
		public void hierarchyChanged(HierarchyEvent e) {
			// The assigner is used here without a null check, so the constructor must receive a
			// non-null one for showing changes to be handled.
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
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
