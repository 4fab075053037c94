// Stand-in for the task widgets' ink combo (TGC_TSmartInkCombo): an editable combo offering the inks of the input files, that also takes typed ink names or smart names; bound to one option.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TSmartInkCombo extends TGC_TSmartCombo
{
	public TGC_TSmartInkCombo(TGF_IOptions pModel, String pOption, T_TName pTemplate, CMS_TProxy pCMSProxy)
	{
		super(pModel, pOption, new TGC_TInkDataProvider(pCMSProxy), pTemplate);
		setEditable(true);
	}

	/** Offers the inks of these files. */
	public void setInputs(BG_TFileInfo[] pInputs)
	{
		super.setInputs(pInputs);
		((TGC_TInkDataProvider) getDataProvider()).setInputs(pInputs);
		updateChoices();
		update();
	}

	/** Offers the inks of these files and shows the option's value. */
	public void update(BG_TFileInfo[] pInputs)
	{
		setInputs(pInputs);
	}
}
