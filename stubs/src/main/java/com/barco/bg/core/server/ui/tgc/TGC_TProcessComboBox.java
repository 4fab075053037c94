// Stand-in for the task widgets' colour profile combo (TGC_TProcessComboBox): offers the ICC profiles of a CMS resource list and writes the chosen one to its option.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

public class TGC_TProcessComboBox extends TGC_TComboBox
{
	private int iProcList;

	public TGC_TProcessComboBox(TGF_IOptions pModel, String pOption)
	{
		super(pModel, pOption, new Vector(), null);
	}

	/** pList: which CMS resource list the profiles come from (e.g. 2: colour profiles, 3: target device profiles). */
	public void setProcList(int pList)
	{
		iProcList = pList;
		try
		{
			Vector<String> lProfiles = new CMS_TProxy(null).GetListOfDestinationProfiles(null, new BG_TUInt32(pList), null, null, new Vector(), null, null,
					null, null, null);
			SetChoices(new Vector(lProfiles), null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
