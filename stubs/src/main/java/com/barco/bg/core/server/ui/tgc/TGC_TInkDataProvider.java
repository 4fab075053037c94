// Stand-in for the task widgets' ink data provider (TGC_TInkDataProvider): the inks of the input files, as read by the ink file plug-ins.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

import java.util.Vector;

public class TGC_TInkDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
{
	private final CMS_TProxy iCMSProxy;
	private BG_TFileInfo[] iInputs;

	public TGC_TInkDataProvider(CMS_TProxy pCMSProxy)
	{
		iCMSProxy = pCMSProxy;
	}

	public CMS_TProxy getCMSProxy()
	{
		return iCMSProxy;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}

	/** The ink names of the inputs, in the order the files list them; none without inputs. */
	public Vector<?> getChoices(boolean pRefresh)
	{
		Vector<String> lNames = new Vector<String>();
		if (iInputs == null)
			return lNames;
		final BG_TFileInfo[] lInputs = iInputs;
		TGC_InkTableModel lModel = new TGC_InkTableModel(new TGC_IInkSelection()
		{
			public BG_TFileInfo[] getChainInputs()
			{
				return lInputs;
			}
		}, null, true, true, false, true);
		lModel.addPlugin(new TGC_TPDFPlugIn());
		lModel.addPlugin(new TGC_TGrxPlugIn());
		lModel.addPlugin(new TGC_TTiffPlugIn());
		try
		{
			lModel.calculateJobInks(lInputs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		for (Object[] lInk : lModel.getInks())
		{
			if (!lNames.contains(lInk[0]))
				lNames.add((String) lInk[0]);
		}
		return lNames;
	}
}
