// Stand-in for the task widgets' ink selection source (TGC_IInkSelection): what the inks are read from, the inputs of the task chain.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

public interface TGC_IInkSelection
{
	public BG_TFileInfo[] getChainInputs();
}
