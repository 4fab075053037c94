// Stand-in for the task widgets' ink select provider (TGC_TInkSelectProvider): offers the inks of the input files to pick into a field.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

public class TGC_TInkSelectProvider
{
	private final boolean iMultiple;
	private BG_TFileInfo[] iInputs;
	private boolean iProcessInksAllowed = true;

	public TGC_TInkSelectProvider(boolean pMultiple)
	{
		iMultiple = pMultiple;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}

	public void setProcessInksAllowed(boolean pAllowed)
	{
		iProcessInksAllowed = pAllowed;
	}
}
