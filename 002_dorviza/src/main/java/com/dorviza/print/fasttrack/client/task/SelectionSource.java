package com.dorviza.print.fasttrack.client.task;

/**
	Interface which allows to get a selection.
 */
public interface SelectionSource {

	/** Returns the current selection. */
	Object getSelection();
	
}
