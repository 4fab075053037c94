// Stand-in for the task widgets' concealer (TGC_TParameterConcealer): hides its component while the option holds the value.
package com.barco.bg.core.server.ui.tgc.panel;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TParameterConcealer extends TGC_TOptionCondition implements TGC_IRevealer
{
	public TGC_TParameterConcealer(TGF_IOptions pModel, String pOption, Object pValue)
	{
		super(pModel, pOption, pValue);
	}

	public boolean isVisible()
	{
		return !optionHasValue();
	}
}
