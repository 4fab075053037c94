// Stand-in for the task widgets' unlocker (TGC_TParameterUnlocker): unlocks its component only while the option holds the value.
package com.barco.bg.core.server.ui.tgc.panel;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TParameterUnlocker extends TGC_TOptionCondition implements TGC_ILocker
{
	public TGC_TParameterUnlocker(TGF_IOptions pModel, String pOption, Object pValue)
	{
		super(pModel, pOption, pValue);
	}

	public boolean isLocked()
	{
		return !optionHasValue();
	}
}
