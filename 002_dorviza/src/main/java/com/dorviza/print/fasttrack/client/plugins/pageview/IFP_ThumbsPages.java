/*
 * Thumbnail view for the page list. It holds the drag-and-drop assigner passed to its constructor,
 * and a hierarchy listener turns drop on whenever the view starts showing and off whenever it
 * stops.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumbs;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public class IFP_ThumbsPages extends BV_Thumbs
{
	private PGV_DNDPageAssigner iDnDPageAssigner = null;
	
	public IFP_ThumbsPages(BV_TableAdapter aTableAdapter, PGV_DNDPageAssigner aDNDPageAssigner)
	{
		super(aTableAdapter);
		JM_Log.debug("IFP_ThumbsPages is created.");
		iDnDPageAssigner = aDNDPageAssigner;

		// Add the HierarchyHandler
		addHierarchyListener(new HierarchyHandler());
	}

	/**
	 Keeps track of whether the thumbnails are showing or not, in order to enable or disable Drop accordingly.
	 */
	private class HierarchyHandler implements HierarchyListener
	{
		public void hierarchyChanged(HierarchyEvent e) 
		{
			// Only showing changes matter here. Other hierarchy events, such as a parent being
			// moved, leave the drop state alone.
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
			{
				if (e.getComponent().isShowing())
					iDnDPageAssigner.enableDrop(e.getComponent());
				else
					iDnDPageAssigner.disableDrop(e.getComponent());
			}
		}
	}

	
}
