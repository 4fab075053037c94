// Stand-in for the task widgets' text formatter (TGC_TTextFieldFormatter): a value shown as its text, null as nothing.
package com.barco.bg.core.server.ui.tgc.format;

import com.barco.bg.core.server.ui.general.BG_IFormatter;

public class TGC_TTextFieldFormatter implements BG_IFormatter<Object>
{
	public String getString(Object pValue)
	{
		return pValue == null ? "" : pValue.toString();
	}
}
