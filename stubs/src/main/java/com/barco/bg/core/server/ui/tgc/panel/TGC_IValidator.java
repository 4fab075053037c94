// Stand-in for the task widgets' validator (TGC_IValidator): the label of an invalid parameter is shown in red.
package com.barco.bg.core.server.ui.tgc.panel;

public interface TGC_IValidator
{
	public boolean isValid();

	/** The tip shown on the label of an invalid parameter; null for none. */
	public default String getToolTipText()
	{
		return null;
	}
}
