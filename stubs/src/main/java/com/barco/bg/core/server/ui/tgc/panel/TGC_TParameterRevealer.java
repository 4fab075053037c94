// Stand-in for the task widgets' revealer (TGC_TParameterRevealer): shows its component only while the option holds the value.
package com.barco.bg.core.server.ui.tgc.panel;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TParameterRevealer extends TGC_TOptionCondition implements TGC_IRevealer
{
	public TGC_TParameterRevealer(TGF_IOptions pModel, String pOption, Object pValue)
	{
		super(pModel, pOption, pValue);
	}

	public boolean isVisible()
	{
		return optionHasValue();
	}
}
