/*
 * Ignores a request to select one index that is already selected, so an existing multi-selection
 * containing it stays instead of collapsing to that index.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import javax.swing.DefaultListSelectionModel;

public class ThumbsListSelectionModel extends DefaultListSelectionModel
{
	public ThumbsListSelectionModel()
	{
		super();
	}
	
	public void setSelectionInterval(int index0, int index1)
	{
		if (index0 == index1 && super.isSelectedIndex(index0))
			return;
	
		super.setSelectionInterval(index0, index1);
	}
	
}
