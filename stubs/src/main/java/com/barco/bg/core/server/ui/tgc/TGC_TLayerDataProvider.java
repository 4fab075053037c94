// Stand-in for the task widgets' layer data provider (TGC_TLayerDataProvider): the layer names of the input files (none here: no layer reader is served, so layers are typed).
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.util.Vector;

public class TGC_TLayerDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
{
	private final FS_TProxy iFileServerProxy;
	private BG_TFileInfo[] iInputs;

	public TGC_TLayerDataProvider(FS_TProxy pFileServerProxy)
	{
		iFileServerProxy = pFileServerProxy;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}

	public Vector<?> getChoices(boolean pRefresh)
	{
		return new Vector<String>();
	}
}
