// Part of the stand-in for the task widgets' lockers and revealers: whether an option holds a given value (compared as text, so Boolean.TRUE matches "true").
package com.barco.bg.core.server.ui.tgc.panel;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

abstract class TGC_TOptionCondition
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private final Object iValue;

	TGC_TOptionCondition(TGF_IOptions pModel, String pOption, Object pValue)
	{
		iModel = pModel;
		iOption = pOption;
		iValue = pValue;
	}

	boolean optionHasValue()
	{
		Object lValue = iModel.getOption(iOption);
		if (lValue == null || iValue == null)
			return lValue == iValue;
		return lValue.equals(iValue) || lValue.toString().equals(iValue.toString());
	}
}
