// Stand-in for the task widgets' locker (TGC_TParameterLocker): locks its component while the option holds the value.
package com.barco.bg.core.server.ui.tgc.panel;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TParameterLocker extends TGC_TOptionCondition implements TGC_ILocker
{
	public TGC_TParameterLocker(TGF_IOptions pModel, String pOption, Object pValue)
	{
		super(pModel, pOption, pValue);
	}

	public boolean isLocked()
	{
		return optionHasValue();
	}
}
