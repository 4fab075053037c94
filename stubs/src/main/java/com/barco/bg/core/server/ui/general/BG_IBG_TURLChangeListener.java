// Stand-in for the platform's URL field listener (BG_IBG_TURLChangeListener): told the new URL when the user changes a BG_TBG_TURL field (and the file name when one was dropped on it).
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public interface BG_IBG_TURLChangeListener
{
	void OutputSpecChanged(BG_TURL pURL, String pDraggedFileName) throws Exception;
}
