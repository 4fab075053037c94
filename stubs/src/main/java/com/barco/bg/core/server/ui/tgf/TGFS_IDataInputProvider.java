// Stand-in for the task framework's data input provider (TGFS_IDataInputProvider): the files a new task takes as inputs.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

public interface TGFS_IDataInputProvider
{
	BG_TFileInfo[] getData();
}
