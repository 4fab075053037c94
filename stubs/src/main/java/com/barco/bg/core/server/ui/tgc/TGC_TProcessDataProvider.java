// Stand-in for the task widgets' process data provider (TGC_TProcessDataProvider): the colour processes the CMS knows for a process type (CMYK: 4 inks, RGB: 3, gray: 1).
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;

import java.util.Vector;

public class TGC_TProcessDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
{
	public enum ProcessType
	{
		CMYK(4), RGB(3), GRAY(1);

		private final int iInks;

		ProcessType(int pInks)
		{
			iInks = pInks;
		}
	}

	private final CMS_TProxy iCMSProxy;
	private final ProcessType iType;

	public TGC_TProcessDataProvider(CMS_TProxy pCMSProxy, ProcessType pType)
	{
		iCMSProxy = pCMSProxy;
		iType = pType;
	}

	public Vector<?> getChoices(boolean pRefresh)
	{
		try
		{
			return new Vector<Object>(iCMSProxy.GetConvertionTableProcesses(new BG_TUInt32(iType.iInks), null));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new Vector<Object>();
		}
	}

	public boolean isLocalized()
	{
		return false;
	}
}
