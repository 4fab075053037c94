// Stand-in for the task options framework's main (TGF_IMain): the task window that owns a model and knows its input files.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

public interface TGF_IMain
{
	public BG_TFileInfo[] getInputs();
}
