/*
 * Receives thumbs model change events listing removed, inserted and updated indices.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

public interface BV_ThumbsModelListener
{
	public void thumbsChanged(BV_ThumbsModelEvent pTEvent);
}
