// Stand-in for the task widgets' layer select provider (TGC_TLayerSelectProvider): offers the layers of the input files to pick into a field.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

public class TGC_TLayerSelectProvider
{
	private final boolean iMultiple;
	private BG_TFileInfo[] iInputs;

	public TGC_TLayerSelectProvider(boolean pMultiple)
	{
		iMultiple = pMultiple;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}
}
